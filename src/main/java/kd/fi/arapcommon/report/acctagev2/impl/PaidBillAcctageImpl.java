/*
 * Builds the settlement side of an ageing report for payment bills. getReserveDataSetX first
 * stores the ids of matching bills in paidPks. A bill matches when it is dated on or before the
 * query date, its payment type has business type 202 and allows partial payment, and its entry
 * unsettled amount is non-zero. It then collects main-side and assisting-side settlement records
 * dated after the query date, adds exchange adjustment rows when present, and sums them per bill
 * entry. getSrcBlockFilter adds reversed ids to paidPks and builds its filter on them, so it
 * depends on getReserveDataSetX having run.
 */
package kd.fi.arapcommon.report.acctagev2.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.input.OrmInput;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.fi.arapcommon.report.acctage.AcctageHelper;
import kd.fi.arapcommon.report.acctagev2.AbstractAcctage;
import kd.fi.arapcommon.util.DateUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.StringUtils;

/**
 * 付款单台账账龄数据
 */
@SdkDeprecated
public class PaidBillAcctageImpl extends AbstractAcctage{
    /**
     * Payment bill ids in scope. getReserveDataSetX assigns them and getSrcBlockFilter extends
     * them; the field is null before then.
     */
    private Set<Long> paidPks;

    public PaidBillAcctageImpl(ReportDataCtx ctx) {
        super(ctx);
        // Falls back to the payment bill entity only when the base constructor left no key.
        if (entityKey == null) {
            entityKey = "ap_paidbill";
        }
    }

    @Override
    protected QFilter getSrcBlockFilter(Set<Long> reversePks) {
        // Reversed ids join the shared set, so the id condition below covers both loaded and
        // reversed bills.
        this.paidPks.addAll(reversePks);
        QFilter filter = new QFilter("id", "in", paidPks);
        List<Object> orgIds = this.reportParam.getOrgIds();
        if(orgIds != null && !orgIds.isEmpty()){
            filter.and(new QFilter("org", "in", orgIds));
        }
        //付款单审核状态
        filter.and("billstatus", "in", new String[] { "C" });
        List<Object> paymentTypePks = this.reportParam.getPaymentTypePks();
        if (!ObjectUtils.isEmpty(paymentTypePks)) {
            filter.and("paymenttype", "in", paymentTypePks);
        }
        String asstactType = this.reportParam.getAsstactType();
        // The same payee rule as getPaidFilters applies. A chosen type must match and chosen
        // payees narrow it further; otherwise any of the three listed types is accepted.
        if (!ObjectUtils.isEmpty(asstactType)) {
            filter.and(new QFilter("payeetype", "=", asstactType));
            List<Object> asstactPks = this.reportParam.getAsstactPks();
            if (!ObjectUtils.isEmpty(asstactPks)) {
                filter.and(new QFilter("payee", "in", asstactPks));
            }
        } else {
            filter.and(new QFilter("payeetype", "in", Arrays.asList(new String[]{"bd_supplier", "bd_customer", "bos_user"})));
        }
        return filter;
    }

    @Override
    protected DataSetX getReserveDataSetX() {
        this.paidPks = getPaidPks();
        DataSetX settleDataSetX =  getSettleDataSetX();
        DataSetX adjExchDataSetX = this.getAdjExchDataSetX();
        DataSetX groupByDataSetX = null;
        // Both branches group by bill and entry and sum both amounts; adjustment rows are unioned
        // in first only when present. For example, settlements of 100 and 50 (local 100 and 50)
        // plus an adjustment row of 0 and 3 on one entry become a single row of 150 and 153.
        if (adjExchDataSetX == null) {
            groupByDataSetX = settleDataSetX.groupBy(new String[]{"mainbillid","mainbillentryid"})
                    .sum("totalsettleamt").sum("localtotalsettleamt");
        }else {
            DataSetX settleRecords = settleDataSetX.union(adjExchDataSetX);
            groupByDataSetX = settleRecords.groupBy(new String[] { "mainbillid", "mainbillentryid" }).sum("totalsettleamt")
                    .sum("localtotalsettleamt");
        }
        return groupByDataSetX;
    }

    private Set<Long> getPaidPks() {
        List<QFilter> filters = getPaidFilters();
        // Ids are read through the query service rather than the job session. Collecting to a set
        // drops any duplicate ids.
        DynamicObjectCollection paidBills = QueryServiceHelper.query(entityKey, "id", filters.toArray(new QFilter[0]));
        return paidBills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toSet());
    }

    private List<QFilter>  getPaidFilters() {
        List<QFilter> filters = new ArrayList<>(10);
        //核算组织
        List<Object> orgIds = this.reportParam.getOrgIds();
        if(orgIds != null && !orgIds.isEmpty()){
            filters.add(new QFilter("org", "in", orgIds));
        }
        //单据日期小于指定日期
        Date compareDate = DateUtils.getDataFormat(this.reportParam.getQueryDate(), false);
        QFilter bizDateFilter = new QFilter("bizdate", "<=", compareDate);
        filters.add(bizDateFilter);
        //付款类型的业务类型为202
        QFilter bizTypeFilter = new QFilter("paymenttype.biztype", "=", "202");
        filters.add(bizTypeFilter);
        //部分付款标记为true
        QFilter isPartPaymentFilter = new QFilter("paymenttype.ispartpayment", "=", Boolean.TRUE);
        filters.add(isPartPaymentFilter);
        // Bills whose entry unsettled amount is zero are left out.
        QFilter settleAmtFilter = new QFilter("entry.e_unsettledamt", "<>", 0);
        filters.add(settleAmtFilter);
        String asstactType = this.reportParam.getAsstactType();
        QFilter asstactTypeFilter;
        if (!ObjectUtils.isEmpty(asstactType)){
            asstactTypeFilter = new QFilter("payeetype","=", asstactType);
            List<Object> asstactPks = this.reportParam.getAsstactPks();
            if (!ObjectUtils.isEmpty(asstactPks)) {
                QFilter asstactFilter = new QFilter("payee", "in", asstactPks);
                filters.add(asstactFilter);
            }
        }else{
            asstactTypeFilter = new QFilter("payeetype", "in", Arrays.asList(new String[]{"bd_supplier", "bd_customer", "bos_user"}));
        }
        filters.add(asstactTypeFilter);
        return filters;
    }

    private DataSetX getSettleDataSetX() {
        Date compareDate = DateUtils.getDataFormat(this.reportParam.getQueryDate(), false);
        List<QFilter> filters = getFilters(compareDate);
        List<QFilter> mainFilters = new ArrayList<>(filters);
        String asstactType = this.reportParam.getAsstactType();
        //往来类型
        if (!ObjectUtils.isEmpty(asstactType)) {
            mainFilters.add(new QFilter("mainasstacttype","=", asstactType));
        }
        List<Object> asstacts = this.reportParam.getAsstactPks();
        if (!ObjectUtils.isEmpty(asstacts)) {
            mainFilters.add(new QFilter("mainasstactid", "in", asstacts));
        }
        mainFilters.add(new QFilter("mainbizdate", "<=", compareDate));
        mainFilters.add(new QFilter("billentity", "=", "ap_paidbill"));
        List<Object> paymentTypePks = this.reportParam.getPaymentTypePks();
        // When payment types are chosen, both settlement queries also require the report's pay
        // property type and a pay property field among those types.
        if (!paymentTypePks.isEmpty()) {
            mainFilters.add(new QFilter("paypropertytype", "=", this.reportParam.getPaymentType()));
            mainFilters.add(new QFilter("paypropertyfield", "in", paymentTypePks));
        }
        // All three settlement inputs are created from this job session.
        JobSession session = ctx.getCurrentJob();
        // 主表结算记录
        OrmInput mainInput = new OrmInput("mainSettle", "ap_settlerecord", "mainbillid,mainbillentryid,totalsettleamt,localtotalsettleamt",
                mainFilters.toArray(new QFilter[0]));
        DataSetX mainSettle = session.fromInput(mainInput);
        // 辅方结算记录
        List<QFilter> asstFilters = new ArrayList<>(filters);
        if (!ObjectUtils.isEmpty(asstactType)) {
            asstFilters.add(new QFilter("entry.asstacttype", "=", asstactType));
        }
        if (!ObjectUtils.isEmpty(asstacts)) {
            asstFilters.add(new QFilter("entry.asstactid", "in", asstacts));
        }
        asstFilters.add(new QFilter("entry.billdate", "<=", compareDate));
        asstFilters.add(new QFilter("entry.e_billentity", "=", "ap_paidbill"));
        if (!paymentTypePks.isEmpty()) {
            asstFilters.add(new QFilter("entry.e_paypropertytype", "=", this.reportParam.getPaymentType()));
            asstFilters.add(new QFilter("entry.e_paypropertyfield", "in", paymentTypePks));
        }
        // The assisting-side records are read from the payable settle record and, for settlements
        // made from the receivable side, from the receivable one. The aliases line their columns
        // up with the main set for the union.
        String asstFields = "entry.billid as mainbillid,entry.billentryid as mainbillentryid,entry.settleamt as totalsettleamt,entry.localsettleamt as localtotalsettleamt";
        OrmInput asstInput = new OrmInput("asstSettle", "ap_settlerecord", asstFields,
                asstFilters.toArray(new QFilter[0]));
        DataSetX asstSettle = session.fromInput(asstInput);
        // The same conditions and aliases are reused against the receivable settle record, so its
        // rows fit the same four columns.
        OrmInput arAsstInput = new OrmInput("arAsstSettle", "ar_settlerecord", asstFields,
                asstFilters.toArray(new QFilter[0]));
        // 累计所有结算纪录
        return mainSettle.union(asstSettle).union(session.fromInput(arAsstInput));
    }

    /**
     * Shared conditions are a settlement date after the query date, the chosen orgs, and the
     * chosen main currencies when any are given. The currency condition is absent from the
     * financing bill version.
     */
    private List<QFilter>  getFilters(Date compareDate) {
        List<QFilter> filters = new ArrayList<>(8);
        // 结算日期大于查询日期
        filters.add(new QFilter("settledate", ">", compareDate));
        // 组织
        List<Object> orgIds = this.reportParam.getOrgIds();
        if (!orgIds.isEmpty()) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        List<Object> currencyIds = this.reportParam.getCurrencyIds();
        //单据币种
        if (!ObjectUtils.isEmpty(currencyIds)) {
            filters.add(new QFilter("maincurrency", "in", currencyIds));
        }
        return filters;
    }

    //查找汇率调整单的调整明细-汇兑损益信息 并生成结算记录
    private DataSetX getAdjExchDataSetX() {
        // This stays null when there is no adjustment filter or no period entries, and
        // getReserveDataSetX then groups the settlement rows alone.
        DataSetX adjExchDataSetX = null;
        QFilter qFilter = getAdjExchFilter();
        if (qFilter != null) {
            // Each key is a date in epoch milliseconds, and its value is the orgs sharing that
            // previous period end. One query is made per date.
            Map<Long, List<Long>> map = AcctageHelper.getPreviousPeriodEndDate(entityKey, this.reportParam.getOrgIds(), this.reportParam.getQueryDate());
            for (Map.Entry<Long, List<Long>> entry : map.entrySet()) {
                Date bizDate = new Date(entry.getKey());
                List<Long> orgIds = entry.getValue();
                QFilter orgFilter = new QFilter("org", "in", orgIds);
                QFilter bizDateFilter = new QFilter("bizdate", "=", bizDate);
                // For ap_paidbill the key has no "ar_", so ap_adjexchbill is read.
                boolean isAr = StringUtils.contains(entityKey, "ar_");
                String adjEntityKey = isAr?"ar_adjustexchbill":"ap_adjexchbill";
                OrmInput adjInput = new OrmInput("adjExchBill", adjEntityKey,
                        "entry.e_srcbillid as mainbillid,entry.e_srcentryid as mainbillentryid, entry.e_curgainloss as localtotalsettleamt", new QFilter[]{qFilter, orgFilter, bizDateFilter});
                DataSetX eachAdjExchDataSetX = ctx.getCurrentJob().fromInput(adjInput);
                //汇率调整没有结算金额，则设置为0
                Field[] fields = { new Field("totalsettleamt", DataType.BigDecimalType) };
                Object[] vals = {BigDecimal.ZERO};
                eachAdjExchDataSetX = eachAdjExchDataSetX.addFields(fields, vals);
                // Matches the settlement column names and order, so the union and the later
                // group-by see one layout.
                eachAdjExchDataSetX = eachAdjExchDataSetX.select(new String[]{"mainbillid","mainbillentryid", "totalsettleamt", "localtotalsettleamt"});
                //依次进行union
                if (adjExchDataSetX == null) {
                    adjExchDataSetX = eachAdjExchDataSetX;
                } else {
                    adjExchDataSetX = adjExchDataSetX.union(eachAdjExchDataSetX);
                }
            }
        }
        return adjExchDataSetX;
    }

}
