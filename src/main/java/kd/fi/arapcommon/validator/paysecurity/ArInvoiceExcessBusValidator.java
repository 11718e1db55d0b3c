/*
 * Configures the inherited excess-push check for receivable invoices (ar_invoice) against
 * receivable business bills (ar_busbill). initValidataLevel reads three execution-control records
 * to switch on the inherited quantity, price and amount flags, and getToleranceResult and
 * getMessage branch on the same validateType strings. getFilter restricts the invoices read by
 * status, getSelector names their columns, and writeAmtMessage adds an amount message to a result
 * without dropping earlier text. Unlike the payable class it keeps the inherited entry key and
 * disables pay-property checks the same way.
 */
package kd.fi.arapcommon.validator.paysecurity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.service.ToleranceMatchService;

/**
 * 开票单超额度下推控制校验
 *
 */
public class ArInvoiceExcessBusValidator extends FinArExcessBusValidator {
    @Override
    protected Map<String, Object> getToleranceResult(List<Map<String,Object>> toleranceParams,String validateType ){
        // Unlike the payable class, each check compares a field with the same name on both sides,
        // for example e_unitprice against e_unitprice for "price".
        ToleranceMatchService toleranceMatchService = new ToleranceMatchService();
        if("price".equals(validateType)){
            return toleranceMatchService.getAllResult("ar_invoice", "ar_busbill",
                    "e_unitprice", "e_unitprice", toleranceParams);
        }else if("amount".equals(validateType)){
            return toleranceMatchService.getAllResult("ar_invoice", "ar_busbill",
                    "e_amount", "e_amount", toleranceParams);
        }else{
            // Any validateType other than "price" or "amount", null included, is handled as a
            // quantity check.
            return toleranceMatchService.getAllResult("ar_invoice", "ar_busbill",
                    "e_quantity", "e_quantity", toleranceParams);
        }
    }

    @Override
    protected String getMessage(BusValidatorResult result,String validateType){
        // The bill number, entry seq and source business bill number from the result fill the
        // three placeholders in that order.
        if("price".equals(validateType)){
            return String.format(ResManager.loadKDString("单据编号“%1$s”监测到超额下推开票单。明细第%2$s行，按暂估应收单“%3$s”查询的开票单“单价”与暂估应收单“单价”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ArInvoiceExcessBusValidator_0","fi-arapcommon", new Object[0]), result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        }else if("amount".equals(validateType)){
            return String.format(ResManager.loadKDString("单据编号%1$s：监测到超额下推开票单。明细第%2$s行，按暂估应收单“%3$s”查询的开票单及手工冲回的暂估应收冲回单“金额”累计值与暂估应收单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ArInvoiceExcessBusValidator_1","fi-arapcommon", new Object[0]), result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        }else{
            return String.format(ResManager.loadKDString("单据编号“%1$s”监测到超额下推开票单。明细第%2$s行，按暂估应收单“%3$s”查询的开票单及手工冲回的暂估应收冲回单“数量”累计值与暂估应收单“数量”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ArInvoiceExcessBusValidator_2","fi-arapcommon", new Object[0]), result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        }
    }

    @Override
    protected void initValidataLevel() {
        //查询三个执行管控参数，判断校验是否需要执行
        DynamicObjectCollection execcontrols = QueryServiceHelper.query(
                "arap_execcontrol",
                "number,enable",
                new QFilter[]{new QFilter("number", "in",
                        new String[]{"SZJK-PRE-0112",  "SZJK-PRE-0113", "SZJK-PRE-0114"})});
        // Flags are only set to true, never cleared, so a disabled or missing control leaves them
        // as they were; the numbers are not in flag order: 0112 is quantity, 0114 price and 0113
        // amount.
        for(DynamicObject ctrl:execcontrols){
            String number = ctrl.getString("number");
            if("SZJK-PRE-0112".equals(number)){
                if(ctrl.getBoolean("enable")){
                    isValidataQty = true;
                }
            }else if("SZJK-PRE-0114".equals(number)){
                if(ctrl.getBoolean("enable")){
                    isValidataPrice = true;
                }
            }else if("SZJK-PRE-0113".equals(number)){
                if(ctrl.getBoolean("enable")){
                    isValidataAmt = true;
                }
            }
        }
    }

    @Override
    protected void writeAmtMessage(BusValidatorResult result) {
        // This text points the user to a system parameter rather than to the tolerance scheme
        // named in getMessage.
        String message = String.format(
                ResManager.loadKDString("单据编号%1$s：明细第%2$s行，按暂估应收单“%3$s”查询的开票单及手工冲回的暂估应收冲回单“金额”累计值与暂估应收单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>公共设置>参数配置>系统参数>应收>启用暂估开票超额控制”修改或配置容差范围。",
                        "ArInvoiceExcessBusValidator_3","fi-arapcommon", new Object[0]),
                result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        // Messages accumulate: with none yet the new one is stored alone; with an existing "A",
        // the result becomes "A", a newline, then the new text.
        if(result.getMessage() == null){
            result.setMessage(message);
        }else{
            result.setMessage(result.getMessage()+'\n'+message);
        }
    }

    @Override
    protected String getTargetEntity() {
        return "ar_invoice";
    }

    @Override
    protected QFilter getFilter() {
        // Only invoices whose invoicestatus is one of these four codes are read.
        return new QFilter("invoicestatus", "in", new String[]{"0", "1", "4", "8"});
    }

    @Override
    protected String getSelector() {
        // Same aliases as the payable selector; here price comes from e_unitprice and taxamt from
        // e_recamount.
        return "id,billno,org,sourcebilltype,entry.e_quantity qty,entry.e_unitprice price,"
                + "entry.id entryid,entry.seq seq,entry.e_recamount taxamt,entry.e_amount amount,"
                + "entry.e_sourcebillid srcbillid,entry.e_sourcebillentryid srcentryid";
    }

    @Override
    protected boolean needSetPayproperty() {
        // Pay-property handling is off, and the override below does nothing.
        return false;
    }

    @Override
    protected void validataPayproperty(List<BusValidatorResult> results,
                                       Map<Long, Long> currentEntryIdToBusEntryIds,
                                       Map<Long, AbstractBusBillPaySecurityValidator.BusValidatorParam> busValidatorParams) {}
}
