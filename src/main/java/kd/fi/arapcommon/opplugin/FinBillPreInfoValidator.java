/*
 * Checks the advance-receipt or advance-payment links ("preentry" rows) on a financial receivable
 * or payable bill during submit and audit. On submit, each non-history bill is checked in three
 * ways: links are rejected when the bill total is zero; each linked row's amount and settle amount
 * must have the same sign as the total; and the summed settle amounts must not exceed the total
 * minus "premiumamt". Bills are then grouped by org, and a single batch parameter lookup decides
 * which bills get the unsettled-amount check at submit and which get it at audit.
 * validateUnsettleAmt loads each linked advance bill and compares the row's settle amount with
 * that bill's unsettled amount for the same org. historyBills is filled in the submit loop and is
 * passed to validateUnsettleAmt so it can skip those bills.
 */
package kd.fi.arapcommon.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.helper.ArApRecOrPayBillHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class FinBillPreInfoValidator extends AbstractValidator {
    // isAr为true时是应收单校验；否则为应付单校验
    private boolean isAr;

    /**
     * Leaves isAr false, so the validator reads the payable-side fields and reports payable
     * messages.
     */
    public FinBillPreInfoValidator() {
    }

    public FinBillPreInfoValidator(boolean isAr) {
        this.isAr = isAr;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        String operateKey = this.getOperateKey();

        List<DynamicObject> historyBills = new ArrayList<>(10);
        // 提交时预入账信息具体金额检查
        if ("submit".equals(operateKey)) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject bill = dataEntity.getDataEntity();
                // 历史数据不校验预入账信息
                boolean isHistory = ArApRecOrPayBillHelper.isHistoryPreEntryBill(bill);
                if(isHistory) {
                    historyBills.add(bill);
                    continue;
                }

                DynamicObjectCollection entry = bill.getDynamicObjectCollection("preentry");
                // The bill total comes from "recamount" on the receivable side and from
                // "pricetaxtotal" on the payable side; the sign checks and the settle limit below
                // all measure against it.
                BigDecimal priceTaxTotal =  bill.getBigDecimal(isAr ? "recamount" : "pricetaxtotal");
                // 应收金额或应付金额总金额为0时，禁止录入预入账信息
                if (priceTaxTotal.compareTo(BigDecimal.ZERO) == 0 && !ObjectUtils.isEmpty(entry)) {
                    // The continue skips the sign and total checks for this bill, so a zero-total
                    // bill with links reports only this error.
                    addErrorMessage(dataEntity, isAr ? ResManager.loadKDString("财务应收单“应收金额”为0，不允许关联预收款单。", "FinBillPreInfoValidator_2", "fi-arapcommon") : ResManager.loadKDString("财务应付单“应付金额”为0，不允许关联预付款单。", "FinBillPreInfoValidator_11", "fi-arapcommon"));
                    continue;
                }

                for (DynamicObject row : entry) {
                    long preBillId = row.getLong("y_billid");
                    BigDecimal amount = row.getBigDecimal("y_amount");
                    // A negative product means opposite signs. For example, total 100 and amount
                    // -20 give -2000, which raises an error. A zero amount gives 0 and passes.
                    // Rows with y_billid 0 are not linked and are never flagged here.
                    if (preBillId != 0 && priceTaxTotal.multiply(amount).compareTo(BigDecimal.ZERO) < 0) {
                        // 预收信息第X行关联的预收款单“应收金额”与财务应收单整单“应收金额”方向不同，请修改。
                        addErrorMessage(dataEntity, isAr ? String.format(ResManager.loadKDString("预收信息第%1$s行关联的预收款单“应收金额”与财务应收单整单“应收金额”方向不同，请修改。", "FinBillPreInfoValidator_3", "fi-arapcommon"), row.getInt("seq"))
                                // 预付信息第X行关联的预付款单“应付金额”与财务应付单整单“应付金额”方向不同，请修改。
                                : String.format(ResManager.loadKDString("预付信息第%s行关联的预付款单“应付金额”与财务应付单整单“应付金额”方向不同，请修改。", "FinBillPreInfoValidator_12", "fi-arapcommon"), row.getInt("seq")));

                    }

                    BigDecimal settleAmt = row.getBigDecimal("y_settleamt");
                    // Uses the same product test as above, applied to the row's settle amount
                    // instead of its amount.
                    if (preBillId != 0 && priceTaxTotal.multiply(settleAmt).compareTo(BigDecimal.ZERO) < 0) {
                        // 预收信息第X行的“本次结算金额”与财务应收单整单“应收金额”方向不同，请修改。
                        addErrorMessage(dataEntity, isAr ? String.format(ResManager.loadKDString("预收信息第%s行的“本次结算金额”与财务应收单整单“应收金额”方向不同，请修改。", "FinBillPreInfoValidator_4", "fi-arapcommon"), row.getInt("seq"))
                                // 预付信息第X行的“本次结算金额”与财务应付单整单“应付金额”方向不同，请修改。
                                : String.format(ResManager.loadKDString("预付信息第%s行的“本次结算金额”与财务应付单整单“应付金额”方向不同，请修改。", "FinBillPreInfoValidator_13", "fi-arapcommon"), row.getInt("seq")));
                    }
                }

                BigDecimal premiumAmt = bill.getBigDecimal("premiumamt");
                // The settle limit is the total minus the premium amount. For example, total 1000
                // and premium 100 give a limit of 900; settle amounts summing to 950 fail because
                // |900| < |950|.
                priceTaxTotal = priceTaxTotal.subtract(premiumAmt);
                BigDecimal settleAmtSum = BigDecimal.ZERO;
                // The sum includes every preentry row, including rows with no linked bill.
                for (DynamicObject row : entry) {
                    settleAmtSum = settleAmtSum.add(row.getBigDecimal("y_settleamt"));
                }

                // 预收信息的“本次结算金额”汇总值不能超过可结算金额（应收金额减质保金金额），请修改。
                if (priceTaxTotal.abs().compareTo(settleAmtSum.abs()) < 0) {
                    // 预付信息的“本次结算金额”汇总值不能超过可结算金额（应付金额扣除质保金金额），请修改。
                    String message = ResManager.loadKDString("预付信息的“本次结算金额”汇总值不能超过可结算金额（应付金额扣除质保金金额），请修改。", "FinBillPreInfoValidator_5", "fi-arapcommon");
                    if (isAr) {
                        message = ResManager.loadKDString("预收信息的“本次结算金额”汇总值不能超过可结算金额（应收金额减质保金金额），请修改。", "FinBillPreInfoValidator_6", "fi-arapcommon");
                    }
                    addErrorMessage(dataEntity, message);
                }
            }
        }

        // 按照组织分组，方便参数批量获取
        Map<Long, List<ExtendedDataEntity>> map = new HashMap<>(4);
        // Bills are grouped by org id so that the parameter can be fetched once for all orgs
        // instead of once per bill.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            long orgId = bill.getLong("org.id");
            List<ExtendedDataEntity> entities = map.get(orgId);
            if (entities == null) {
                entities = new ArrayList<>(10);
            }
            entities.add(dataEntity);
            map.put(orgId, entities);
        }

        // 存放提交时校验未结算金额的单据
        List<ExtendedDataEntity> submitSettleDatas = new ArrayList<>(10);

        // Looks up parameter ar_016 or ap_016 for every org in one call. The result maps org id to
        // that org's parameter value.
        Map<Long, Object> paramMap =  SystemParameterHelper.batchGetAppParameter(isAr, new ArrayList<>(map.keySet()), isAr ? "ar_016" : "ap_016" );
        for (Map.Entry<Long, Object> entry : paramMap.entrySet()) {
            // 组织启用了该参数，获取当前分组的单据
            Long orgId = entry.getKey();
            Object value = entry.getValue();
            // Only an org whose value is true has its bills checked at submit. A null or false
            // value leaves them for the audit-time check.
            if (value != null && (boolean) value) {
                List<ExtendedDataEntity> entities = map.get(orgId);
                if (entities != null) {
                    submitSettleDatas.addAll(entities);
                }
            }
        }

        // 提交时，启用参数的单据校验未结算金额
        if (!ObjectUtils.isEmpty(submitSettleDatas) && "submit".equals(operateKey)) {
            // Runs only on submit, and only for bills whose org enabled the parameter.
            validateUnsettleAmt(submitSettleDatas, historyBills);
        }

        // On audit, every bill not already picked for the submit-time check is checked here, so
        // each bill gets the unsettled-amount check in only one of the two operations.
        if ("audit".equals(operateKey)) {
            // 提交时没有校验未结算金额的，在审核时校验未结算金额
            List<ExtendedDataEntity> entities = new ArrayList<>(Arrays.asList(dataEntities));
            if (!ObjectUtils.isEmpty(submitSettleDatas)) {
                entities.removeAll(submitSettleDatas);
            }
            if (!ObjectUtils.isEmpty(entities)) {
                validateUnsettleAmt(entities, historyBills);
            }
        }
    }

    /**
     * For each linked preentry row, adds up the "e_unsettledamt" of the advance bill's entries
     * whose settle org equals this bill's org. It reports an error when the row's settle amount is
     * larger in absolute value than that sum. Unlinked rows and bills in historyBills are skipped.
     */
    private void validateUnsettleAmt(List<ExtendedDataEntity> entities, List<DynamicObject> historyBills) {
        for (ExtendedDataEntity entity : entities) {
            DynamicObject bill = entity.getDataEntity();
            // 历史单据不校验未结算金额
            if(historyBills.contains(bill)) {
                continue;
            }
            Long orgId = bill.getLong("org.id");

            DynamicObjectCollection preEntry = bill.getDynamicObjectCollection("preentry");
            // 预收款单、预付款单结算组织
            long settleOrgId = 0;
            for (DynamicObject preRow : preEntry) {
                String preBillType = preRow.getString("y_billtype");
                long preBillId = preRow.getLong("y_billid");
                // 未关联预收/付款单的行不需要校验
                if (0 == preBillId) {
                    continue;
                }
                BigDecimal settleAmt = preRow.getBigDecimal("y_settleamt");
                BigDecimal unsettleAmt = BigDecimal.ZERO;

                // 直接load下预收/付款单
                DynamicObject[] preBills = BusinessDataServiceHelper.load(preBillType, String.join(",", this.getSelectors(preBillType)), new QFilter[]{new QFilter("id", "=", preBillId)});
                if (ObjectUtils.isEmpty(preBills)) {
                    // A linked bill that cannot be loaded raises an error, and the row is skipped
                    // without the amount comparison.
                    addErrorMessage(entity, isAr ? String.format(ResManager.loadKDString("没有可参与结算的预收款单（编号：%s），请修改。", "FinBillPreInfoValidator_7", "fi-arapcommon"), preRow.getString("y_billno")) : String.format(ResManager.loadKDString("没有可参与结算的预付款单“%s”，请修改。", "FinBillPreInfoValidator_10", "fi-arapcommon"), preRow.getString("y_billno")));
                    continue;
                }
                DynamicObject preBill = preBills[0];
                settleOrgId = preBill.getLong("org.id");
                for (DynamicObject row : preBill.getDynamicObjectCollection("entry")) {
                    // 出纳收付款单按分录业务类型过滤，结算组织取分录上的结算组织
                    if (preBillType.startsWith("cas_")) {
                        // Cash pay bills read "e_paymenttype"; the other cas_ type reads
                        // "e_receivingtype". Entries with no type, or whose biztype is not the
                        // code expected for the bill type, add nothing to the unsettled sum.
                        DynamicObject paymentType = row.getDynamicObject("cas_paybill".equals(preBillType) ? "e_paymenttype" : "e_receivingtype");
                        if (ObjectUtils.isEmpty(paymentType) || !("cas_paybill".equals(preBillType) ? "202" : "101").equals(paymentType.getString("biztype"))) {
                            continue;
                        }
                        // Pay bills read the entry field "settleorg.id"; the other cas_ type reads
                        // "e_settleorg.id".
                        settleOrgId = row.getLong("cas_paybill".equals(preBillType)? "settleorg.id" : "e_settleorg.id");
                    }

                    if (orgId.equals(settleOrgId)) {
                        unsettleAmt = unsettleAmt.add(row.getBigDecimal("e_unsettledamt"));
                    }
                }

                // Compared by absolute value. For example, a settle amount of -500 against an
                // unsettled sum of -300 fails because 500 > 300. A row whose advance bill has no
                // entry for this org sums to zero, so any non-zero settle amount fails.
                if (settleAmt.abs().compareTo(unsettleAmt.abs()) > 0) {
                    addErrorMessage(entity, isAr ? String.format(ResManager.loadKDString("预收信息第%1$s行，预收款单（编号：%2$s）“未结算金额”不足，请修改。", "FinBillPreInfoValidator_8", "fi-arapcommon"), preRow.getInt("seq"), preRow.getString("y_billno")) : String.format(ResManager.loadKDString("预付信息第%1$s行，预付款单（编号：%2$s）“未结算金额”不足，请修改。", "FinBillPreInfoValidator_9", "fi-arapcommon"), preRow.getInt("seq"), preRow.getString("y_billno")));
                }
            }
        }
    }

    /**
     * Always selects the entry's unsettled amount and the header org. For cas_paybill and
     * cas_recbill it adds the entry settle-org and type fields that validateUnsettleAmt reads for
     * those types; other types get only the two base fields.
     */
    private List<String> getSelectors(String preBillType) {
        List<String> selectors = new ArrayList<>(4);
        selectors.add("entry.e_unsettledamt");
        selectors.add("org");
        if ("cas_paybill".equals(preBillType)) {
            // 付款单分录的结算组织和付款类型
            selectors.add("entry.settleorg");
            selectors.add("entry.e_paymenttype");
        } else if ("cas_recbill".equals(preBillType)) {
            // 收款单分录的结算组织和收款类型
            selectors.add("entry.e_settleorg");
            selectors.add("entry.e_receivingtype");
        }
        return selectors;
    }
}
