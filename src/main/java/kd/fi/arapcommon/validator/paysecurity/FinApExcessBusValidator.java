/*
 * Checks ap_finapbill rows pushed from ap_busbill for price, amount and quantity differences
 * beyond the configured tolerance, by overriding hooks of AbstractBusBillPaySecurityValidator.
 * initValidataLevel enables the three checks from arap_execcontrol records, getFilter and
 * getSelector choose the target bills and columns, and getToleranceResult picks the compared
 * fields by tag. The payment-property check is requested, but validataPayproperty runs the
 * inherited one only while a further control record is enabled. The message methods word quantity,
 * price, amount, payment-property and direction failures.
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

import org.apache.commons.lang.StringUtils;

/**
 * 暂估应付单下推确认财务应付单超额校验
 */
public class FinApExcessBusValidator extends AbstractBusBillPaySecurityValidator {

    /**
     * Control number that gates the payment-property check in validataPayproperty.
     */
    private static final String SZKD_PPM_0028 = "SZJK-PRE-0132";

    @Override
    protected boolean needSetPayproperty() {
        return true;
    }

    @Override
    protected void validataPayproperty(List<BusValidatorResult> result, Map<Long, Long> currentEntryToSourceEntryId, Map<Long, BusValidatorParam> paramMap) {
        // Both number and enable=true are required, so queryOne returns null when the record is
        // absent or disabled and the inherited check is skipped.
        QFilter[] ctorFilters = new QFilter[]{
                new QFilter("number", "in", new String[]{SZKD_PPM_0028}),
                new QFilter("enable", "=", true),
        };
        DynamicObject execcontrol = QueryServiceHelper.queryOne("arap_execcontrol", "number,enable", ctorFilters);
        if (execcontrol != null) {
            super.validataPayproperty(result, currentEntryToSourceEntryId, paramMap);
        }
    }

    @Override
    protected String getMessage(BusValidatorResult busValidatorResult, String tag) {
        // Tags other than "price" and "amount" fall through to the quantity text.
        if ("price".equals(tag)) {
            return String.format(ResManager.loadKDString("单据编号%1$s：监测到超额确认财务应付单。明细第%2$s行，按暂估应付单“%3$s”查询的财务应付单“单价”与暂估应付单“单价”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "FinApExcessBusValidator_0", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        } else if ("amount".equals(tag)) {
            return String.format(ResManager.loadKDString("单据编号“%1$s”监测到超额确认财务应付单。明细第%2$s行，按暂估应付单“%3$s”查询的财务应付单及手工冲回的暂估应付冲回单的“金额”累计值与暂估应付单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "FinApExcessBusValidator_1", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        } else {
            return String.format(ResManager.loadKDString("单据编号%1$s：监测到超额确认财务应付单。明细第%2$s行，按暂估应付单“%3$s”查询的财务应付单及手工冲回的暂估应付冲回单“数量”累计值与暂估应付单“数量”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "FinApExcessBusValidator_2", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        }
    }

    @Override
    protected void setPayPropertyMessage(BusValidatorResult toleranceCheckRes) {
        // Only the bill number is formatted in; no row sequence appears in this message.
        toleranceCheckRes.setMessage(String.format(ResManager.loadKDString("单据编号“%1$s”：款项性质的“是否金额基准”需与上游暂估应付单一致，请修改。",
                "FinApExcessBusValidator_3", "fi-arapcommon"), toleranceCheckRes.getBillNo()));
    }

    @Override
    protected void setDirectionMessage(BusValidatorResult toleranceCheckRes, List<Integer> splitlist) {
        // isBasedonAmt chooses whether the mismatch is reported on amount or on quantity; the row
        // numbers in splitlist are joined with "、", so rows 2 and 5 print as 2、5.
        if (toleranceCheckRes.isBasedonAmt()) {
            toleranceCheckRes.setMessage(String.format(ResManager.loadKDString("单据编号“%1$s”：存在与上游暂估应付单“金额”方向不一致的明细行（第%2$s行），请修改。",
                    "FinApExcessBusValidator_4", "fi-arapcommon"), toleranceCheckRes.getBillNo(), StringUtils.join(splitlist, "、")));
        } else {
            toleranceCheckRes.setMessage(String.format(ResManager.loadKDString("单据编号“%1$s”：存在与上游暂估应付单“数量”方向不一致的明细行（第%2$s行），请修改。",
                    "FinApExcessBusValidator_5", "fi-arapcommon"), toleranceCheckRes.getBillNo(), StringUtils.join(splitlist, "、")));
        }
    }

    @Override
    protected Map<String, Object> getToleranceResult(List<Map<String, Object>> toleranceInputList, String tag) {
        ToleranceMatchService toleranceMatchService = new ToleranceMatchService();
        if ("price".equals(tag)) {
            // Here price, e_amount and quantity on ap_finapbill are set against e_unitprice,
            // e_amount and e_quantity on ap_busbill.
            return toleranceMatchService.getAllResult("ap_finapbill", "ap_busbill",
                    "price", "e_unitprice", toleranceInputList);
        } else if ("amount".equals(tag)) {
            return toleranceMatchService.getAllResult("ap_finapbill", "ap_busbill",
                    "e_amount", "e_amount", toleranceInputList);
        } else {
            return toleranceMatchService.getAllResult("ap_finapbill", "ap_busbill",
                    "quantity", "e_quantity", toleranceInputList);
        }

    }

    @Override
    protected void initValidataLevel() {
        // SZJK-PRE-0091 drives quantity, 0106 price and 0107 amount; a disabled or absent record
        // leaves its flag unchanged.
        QFilter[] filters = new QFilter[]{
                new QFilter("number", "in", new String[]{"SZJK-PRE-0091", "SZJK-PRE-0106", "SZJK-PRE-0107"})
        };
        DynamicObjectCollection execcontrols = QueryServiceHelper.query("arap_execcontrol", "number,enable", filters);
        for (DynamicObject ctrl : execcontrols) {
            String number = ctrl.getString("number");
            if ("SZJK-PRE-0091".equals(number)) {
                if (ctrl.getBoolean("enable")) {
                    isValidataQty = true;
                }
            } else if ("SZJK-PRE-0106".equals(number)) {
                if (ctrl.getBoolean("enable")) {
                    isValidataPrice = true;
                }
            } else if ("SZJK-PRE-0107".equals(number)) {
                if (ctrl.getBoolean("enable")) {
                    isValidataAmt = true;
                }
            }
        }
    }

    @Override
    protected String getTargetEntity() {
        return "ap_finapbill";
    }

    @Override
    protected String getSrcEntity() {
        return "ap_busbill";
    }

    @Override
    protected QFilter getFilter() {
        // Bills flagged istanspay or ispremium, and those whose bill type number is
        // ApFin_borr_BT_S, are left out of the check.
        return new QFilter("istanspay", "=", false)
                .and(new QFilter("ispremium", "=", false))
                .and("billtypeid.number", "!=", "ApFin_borr_BT_S");
    }

    @Override
    protected String getSelector() {
        // Besides the usual bill and entry columns, this adds sourcebilltype, the payment
        // property's isbasedonamt and the source bill and entry ids carried on each detail row.
        return "id,billno,org,sourcebilltype,payproperty.isbasedonamt isbasedonamt,detailentry.quantity qty," +
                "detailentry.price price,detailentry.id entryid,detailentry.seq seq,detailentry.e_pricetaxtotal taxamt,detailentry.e_amount amount,detailentry.e_sourcebillid srcbillid,detailentry.e_sourcebillentryid srcentryid";
    }

    /**
     * detailentry is the entry collection whose fields the selector reads.
     */
    @Override
    protected String getEntryKey() {
        return "detailentry";
    }
}
