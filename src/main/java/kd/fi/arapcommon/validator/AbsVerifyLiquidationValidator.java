/*
 * Validates unsettled-item clearance bills for AP or AR, with the subclass supplying the bill
 * entity and the side. It first checks each entry's clearance amount against its amount and
 * collects source entry ids. It then rejects entries whose source entry already appears on a bill
 * of the same entity in status B or C. For bills sourced from pay or receive bills, it also checks
 * the range: per source bill number, the sum of this bill's clearance amounts and those on other
 * non-D bills must lie within the org's range from system parameters.
 */
package kd.fi.arapcommon.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;

/**
 * Subclasses supply getBillEntity, which is used for metadata, queries and filtering, and isAp,
 * which picks the parameter keys and error wording.
 */
public abstract class AbsVerifyLiquidationValidator extends AbstractValidator {

    @Override
    public void validate() {
        // An empty batch returns before any metadata lookup or query.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        // Only bills whose source type is one of these four pay/receive types take part in the
        // range check that runs at the end.
        List<ExtendedDataEntity> needCheckClearAmtRangeBills = new ArrayList<>(dataEntities.length);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(getBillEntity());
        Set<Long> sourceEntryIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();

            String sourcebilltype = info.getString("sourcebilltype");
            if ("cas_paybill".equals(sourcebilltype) || "ap_paidbill".equals(sourcebilltype)
                || "cas_recbill".equals(sourcebilltype) || "ar_receivedbill".equals(sourcebilltype)) {
                needCheckClearAmtRangeBills.add(dataEntity);
            }

            DynamicObjectCollection entryCol = info.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryInfo : entryCol) {
                BigDecimal amount = entryInfo.getBigDecimal("amount");
                BigDecimal unsettleamt = entryInfo.getBigDecimal("unsettleamt");
                // Display name of the amount field, used only inside the error messages.
                String amountName = entityType.findProperty("amount").getDisplayName().getLocaleValue();

                // A positive amount needs 0 ≤ unsettleamt ≤ amount: with amount 100, an
                // unsettleamt of 120 or -5 fails, while 0 and 100 pass. A negative amount needs
                // amount ≤ unsettleamt ≤ 0: with -50, an unsettleamt of -60 fails. A zero amount
                // gets no check.
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    if (unsettleamt.compareTo(BigDecimal.ZERO) < 0 || unsettleamt.compareTo(amount) > 0) {
                        addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("分录第%1$s行，“清理金额”须满足：%2$s≥清理金额＞0，请检查。", "AbsVerifyLiquidationValidator_1",
                                "fi-arapcommon", new Object[0]),
                            entryInfo.getInt("seq"), amountName));
                    }
                } else if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    if (unsettleamt.compareTo(BigDecimal.ZERO) > 0 || unsettleamt.compareTo(amount) < 0) {
                        addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("分录第%1$s行，“清理金额”须满足条件：0＞清理金额≥“%2$s”，请检查。",
                                "AbsVerifyLiquidationValidator_2",
                                "fi-arapcommon", new Object[0]),
                            entryInfo.getInt("seq"), amountName));
                    }
                }

                // Source entry ids are gathered from every entry of every bill, not only the
                // range-checked ones.
                Long sourceEntryId = entryInfo.getLong("sourceentryid");
                sourceEntryIds.add(sourceEntryId);
            }
        }

        if (sourceEntryIds.size() > 0) {
            // Matches stored bills of the same entity in status B or C that share a source entry
            // id; the query does not filter by bill id.
            QFilter filter = new QFilter("entryentity.sourceentryid", "in", sourceEntryIds);
            filter.and(new QFilter("billstatus", "in", new String[] {"B", "C"}));
            DynamicObjectCollection billCol =
                QueryServiceHelper.query(getBillEntity(), "entryentity.sourceentryid", new QFilter[] {filter});
            List<Long> existsList =
                billCol.stream().map((p) -> p.getLong("entryentity.sourceentryid")).collect(Collectors.toList());
            if (existsList.size() > 0) {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject info = dataEntity.getDataEntity();
                    DynamicObjectCollection entryCol = info.getDynamicObjectCollection("entryentity");
                    for (DynamicObject entryInfo : entryCol) {
                        Long sourceEntryId = entryInfo.getLong("sourceentryid");
                        // Each matching entry adds its own message, so one bill can collect
                        // several.
                        if (existsList.contains(sourceEntryId)) {
                            addErrorMessage(dataEntity,
                                ResManager.loadKDString("分录第%s行，已存在未清项清理单，不允许提交。", "AbsVerifyLiquidationValidator_3",
                                    "fi-arapcommon", new Object[] {entryInfo.getInt("seq")}));
                        }
                    }
                }
            }
        }

        // 应付付款单、应收收款单, 未结算金额+上游单清理金额合计必须在清理范围内
        checkClearAmtRange(needCheckClearAmtRangeBills);
    }

    /**
     * 校验应付付款单、应收收款单, 未结算金额+上游单清理金额合计必须在清理范围内
     */
    private void checkClearAmtRange(List<ExtendedDataEntity> needCheckClearAmtRangeBills) {
        // No pay/receive-sourced bills means no parameter lookups and no history query.
        if (needCheckClearAmtRangeBills.size() == 0) {
            return;
        }
        // 上游单据id集合
        Set<Long> sourceBillIds = new HashSet<>(needCheckClearAmtRangeBills.size());
        // 参与应付付款单、应收收款单的所有组织id
        Set<Long> orgIds = new HashSet<>(needCheckClearAmtRangeBills.size());
        // Ids of the bills under validation, excluded from the history query so their own stored
        // rows are not counted twice.
        Set<Long> billIds = new HashSet<>(needCheckClearAmtRangeBills.size());

        for (ExtendedDataEntity dataEntity : needCheckClearAmtRangeBills) {
            DynamicObject bill = dataEntity.getDataEntity();
            orgIds.add(bill.getLong("org.id"));
            billIds.add(bill.getLong("id"));

            DynamicObjectCollection entryCol = bill.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryCol) {
                // The history query filters by source bill id, but totals are keyed by source bill
                // number.
                sourceBillIds.add(entry.getLong("sourcebillid"));
            }
        }

        // 获取每个组织的清理范围上下限
        Map<Long, Tuple<BigDecimal, BigDecimal>> clearAmtRangeOrgMap = getclearAmtRangeOrgMap(new ArrayList<>(orgIds));

        // 根据sourcebillno算出历史录单的清理总额
        Map<String, BigDecimal> clearAmtTotalBySrcBillNoHistory = new HashMap<>(8);
        // History is loaded only when some org returned a range. Any status except D counts toward
        // history, so other draft bills also add to the total.
        if (clearAmtRangeOrgMap.size() > 0) {
            // 过滤作废的单据
            QFilter sourceBillFilter = new QFilter("entryentity.sourcebillid", "in", sourceBillIds);
            QFilter billStatusFilter = new QFilter("billstatus", "!=", "D");
            QFilter selfFilter = new QFilter("id", "not in", billIds);
            // Returns one row per matching entry, with its clearance amount and source bill
            // number.
            DataSet apDataSet = QueryServiceHelper.queryDataSet("query-liquidation", getBillEntity(),
                "entryentity.unsettleamt,entryentity.sourcebillno",
                new QFilter[] {sourceBillFilter, billStatusFilter, selfFilter}, "");

            // The history totals are keyed by source bill number, while the query filters by
            // source bill id. The bills being validated are left out of this sum, as their rows
            // count in the current totals.
            for (Row row : apDataSet) {
                String sourceBillNo = row.getString("entryentity.sourcebillno");
                BigDecimal clearAmt = row.getBigDecimal("entryentity.unsettleamt");

                BigDecimal clearAmtTotal = clearAmtTotalBySrcBillNoHistory.get(sourceBillNo);
                // The first row for a number seeds the total and later rows add to it; rows for
                // number X with 30 and 20 give 50.
                if (ObjectUtils.isEmpty(clearAmtTotal)) {
                    clearAmtTotalBySrcBillNoHistory.put(sourceBillNo, clearAmt);
                } else {
                    clearAmtTotalBySrcBillNoHistory.put(sourceBillNo, clearAmtTotal.add(clearAmt));
                }
            }
            // Closes the DataSet once all rows are summed.
            apDataSet.close();
        }

        // 校验未结算金额+上游单历史录单清理总额+上游单当前录单清理额合计必须在清理范围内
        for (ExtendedDataEntity dataEntity : needCheckClearAmtRangeBills) {
            DynamicObject bill = dataEntity.getDataEntity();
            Long orgId = bill.getLong("org.id");
            String sourcebilltype = bill.getString("sourcebilltype");

            // item1 is the lower bound and item2 the upper, in the order Tuple.create receives
            // them in getclearAmtRangeOrgMap.
            Tuple<BigDecimal, BigDecimal> clearRangeAmt = clearAmtRangeOrgMap.get(orgId);
            BigDecimal clearAmtDownRange = clearRangeAmt.item1;
            BigDecimal clearAmtUpRange = clearRangeAmt.item2;

            // 根据sourcebillno算出当前录单清理总额
            Map<String, BigDecimal> clearAmtTotalBySrcBillNo = new HashMap<>(8);

            // Totals are built per bill, so only this bill's entries join the history; other bills
            // in the same batch are not added.
            DynamicObjectCollection entryCol = bill.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryInfo : entryCol) {
                String sourceBillNo = entryInfo.getString("sourcebillno");
                BigDecimal unsettleamt = entryInfo.getBigDecimal("unsettleamt");

                BigDecimal clearAmtTotal = clearAmtTotalBySrcBillNo.get(sourceBillNo);
                if (ObjectUtils.isEmpty(clearAmtTotal)) {
                    clearAmtTotalBySrcBillNo.put(sourceBillNo, unsettleamt);
                } else {
                    clearAmtTotalBySrcBillNo.put(sourceBillNo, clearAmtTotal.add(unsettleamt));
                }
            }

            for (Map.Entry<String, BigDecimal> entry : clearAmtTotalBySrcBillNo.entrySet()) {
                String srcBillNo = entry.getKey();
                BigDecimal clearAmtTotal =
                    entry.getValue().add(clearAmtTotalBySrcBillNoHistory.getOrDefault(srcBillNo, BigDecimal.ZERO));

                // Both bounds are inclusive. With range [-10, 100], a current 60 plus history 50
                // gives 110, which is over 100 and fails; 100 exactly passes.
                if (clearAmtTotal.compareTo(clearAmtUpRange) > 0 || clearAmtTotal.compareTo(clearAmtDownRange) < 0) {
                    // The message names the source bill type by its metadata display name,
                    // followed by the source bill number.
                    String entityDisplayName =
                        MetadataServiceHelper.getDataEntityType(sourcebilltype).getDisplayName().getLocaleValue();

                    // The messages differ only in which system parameter page they point to, AP
                    // payment or AR receipt.
                    if (this.isAp()) {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString(
                            "未结算金额+上游%1$s%2$s已关联未清项清理单的清理金额合计，不在清理范围内，如需继续清理，请修改“系统参数>应付>付款”清理范围。",
                            "AbsVerifyLiquidationValidator_4",
                            "fi-arapcommon", new Object[0]), entityDisplayName, srcBillNo));
                    } else {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString(
                            "未结算金额+上游%1$s%2$s已关联未清项清理单的清理金额合计，不在清理范围内，如需继续清理，请修改“系统参数>应收>收款”清理范围。",
                            "AbsVerifyLiquidationValidator_5",
                            "fi-arapcommon", new Object[0]), entityDisplayName, srcBillNo));
                    }
                }
            }

        }
    }

    /**
     * 获取每个组织的清理范围上下限
     */
    private Map<Long, Tuple<BigDecimal, BigDecimal>> getclearAmtRangeOrgMap(List<java.lang.Long> orgIds) {
        // 每个组织的清理范围上下限
        Map<Long, Tuple<BigDecimal, BigDecimal>> clearAmtRangeOrgMap = new HashMap<>(orgIds.size());

        // AP reads ap_036/ap_037 and AR reads ar_033/ar_037, with the first argument false for AP
        // and true for AR.
        Map<Long, Object> clearAmtUpRangeOrgMap;
        Map<Long, Object> clearAmtDownRangeOrgMap;
        if (isAp()) {
            // 清理范围上限
            clearAmtUpRangeOrgMap =
                SystemParameterHelper.batchGetAppParameter(false, orgIds, "ap_036");
            // 清理范围下限
            clearAmtDownRangeOrgMap =
                SystemParameterHelper.batchGetAppParameter(false, orgIds, "ap_037");
        } else {
            // 清理范围上限
            clearAmtUpRangeOrgMap =
                SystemParameterHelper.batchGetAppParameter(true, orgIds, "ar_033");
            // 清理范围下限
            clearAmtDownRangeOrgMap =
                SystemParameterHelper.batchGetAppParameter(true, orgIds, "ar_037");
        }

        // Each parameter value is parsed through toString into BigDecimal and stored as (lower,
        // upper) for every requested org.
        for (Long orgId : orgIds) {
            BigDecimal clearAmtDownRange = new BigDecimal(clearAmtDownRangeOrgMap.get(orgId).toString());
            BigDecimal clearAmtUpRange = new BigDecimal(clearAmtUpRangeOrgMap.get(orgId).toString());
            clearAmtRangeOrgMap.put(orgId, Tuple.create(clearAmtDownRange, clearAmtUpRange));
        }

        return clearAmtRangeOrgMap;
    }

    protected abstract String getBillEntity();

    protected abstract boolean isAp();

}
