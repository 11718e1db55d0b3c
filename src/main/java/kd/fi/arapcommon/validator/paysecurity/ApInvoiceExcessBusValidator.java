/*
 * Configures the inherited excess-push check for payable invoices (ap_invoice) against payable
 * business bills (ap_busbill). initValidataLevel reads three execution-control records and turns
 * on the inherited quantity, price and amount flags. getToleranceResult and getMessage branch on
 * the same validateType strings, so one type picks both the compared field pair and the error
 * text. getTargetEntity, getEntryKey and getSelector state which invoice rows and columns are
 * read, and the pay-property hooks are switched off.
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
 * 应付发票超额度下推控制校验
 *
 */
public class ApInvoiceExcessBusValidator extends FinApExcessBusValidator {
    @Override
    protected Map<String, Object> getToleranceResult(List<Map<String,Object>> toleranceParams, String validateType){
        // A new service is built on each call; the entity pair stays fixed and only the field pair
        // changes with validateType, for example "amount" compares e_amount with e_amount.
        ToleranceMatchService toleranceMatchService = new ToleranceMatchService();
        if("price".equals(validateType)){
            return toleranceMatchService.getAllResult("ap_invoice", "ap_busbill",
                    "price", "e_unitprice", toleranceParams);
        }else if("amount".equals(validateType)){
            return toleranceMatchService.getAllResult("ap_invoice", "ap_busbill",
                    "e_amount", "e_amount", toleranceParams);
        }else{
            // Any other validateType, null included, lands here as a quantity check, because
            // equals is called on the literals.
            return toleranceMatchService.getAllResult("ap_invoice", "ap_busbill",
                    "quantity", "e_quantity", toleranceParams);
        }
    }

    @Override
    protected String getMessage(BusValidatorResult result, String validateType){
        // Each message fills %1$s with the bill number, %2$s with the entry seq and %3$s with the
        // source business bill number, all taken from the result.
        if("price".equals(validateType)){
            return String.format(ResManager.loadKDString("单据编号“%1$s”：监测到超额下推收票单。明细第%2$s行，按暂估应付单“%3$s”查询的收票单“单价”与暂估应付单“单价”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ApInvoiceExcessBusValidator_0","fi-arapcommon", new Object[0]), result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        }else if("amount".equals(validateType)){
            return String.format(ResManager.loadKDString("单据编号%1$s：监测到超额下推收票单。明细第%2$s行，按暂估应付单“%3$s”查询的收票单与手工冲回的暂估应付冲回单的“金额”累计值与暂估应付单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ApInvoiceExcessBusValidator_1","fi-arapcommon", new Object[0]), result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        }else{
            return String.format(ResManager.loadKDString("单据编号“%1$s”：监测到超额下推收票单。明细第%2$s行，按暂估应付单“%3$s”查询的收票单及手工冲回的暂估应付冲回单“数量”累计值与暂估应付单“数量”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ApInvoiceExcessBusValidator_2","fi-arapcommon", new Object[0]), result.getBillNo(), result.getSeq(), result.getSrcBusNo());
        }
    }

    @Override
    protected void initValidataLevel() {
        //查询三个执行管控参数，判断校验是否需要执行
        DynamicObjectCollection execcontrols = QueryServiceHelper.query(
                "arap_execcontrol",
                "number,enable",
                new QFilter[]{new QFilter("number", "in",
                        new String[]{"SZJK-PRE-0092",  "SZJK-PRE-0108", "SZJK-PRE-0109"})});
        // A flag is only ever set to true here, so a control that is disabled or not found leaves
        // the inherited value unchanged; 0109 maps to quantity, 0108 to price and 0092 to amount.
        for(DynamicObject ctrl:execcontrols){
            String number = ctrl.getString("number");
            if("SZJK-PRE-0109".equals(number)){
                if(ctrl.getBoolean("enable")){
                    isValidataQty = true;
                }
            }else if("SZJK-PRE-0108".equals(number)){
                if(ctrl.getBoolean("enable")){
                    isValidataPrice = true;
                }
            }else if("SZJK-PRE-0092".equals(number)){
                if(ctrl.getBoolean("enable")){
                    isValidataAmt = true;
                }
            }
        }
    }

    @Override
    protected String getTargetEntity() {
        return "ap_invoice";
    }

    @Override
    protected QFilter getFilter() {
        // No extra invoice filter is supplied for payables, while the receivable variant limits
        // invoice status.
        return null;
    }

    @Override
    protected String getEntryKey(){
        return "entry";
    }

    @Override
    protected String getSelector() {
        // The aliases match those in the receivable selector, so the rest of the check reads the
        // same column names; here price comes from entry.price and taxamt from e_pricetaxtotal.
        return "id,billno,org,sourcebilltype,entry.quantity qty,entry.price price,entry.id entryid,"
                + "entry.seq seq,entry.e_pricetaxtotal taxamt,entry.e_amount amount,entry.e_sourcebillid srcbillid,"
                + "entry.e_sourcebillentryid srcentryid";
    }

    @Override
    protected boolean needSetPayproperty() {
        // Pay-property handling is off for this check, and the override below does nothing.
        return false;
    }

    @Override
    protected void validataPayproperty(List<BusValidatorResult> results,
                                       Map<Long, Long> currentEntryIdToBusEntryIds,
                                       Map<Long, AbstractBusBillPaySecurityValidator.BusValidatorParam> busValidatorParams) {}
}
