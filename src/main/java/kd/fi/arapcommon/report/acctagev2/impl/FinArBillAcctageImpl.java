/*
 * Builds the settlement side of an ageing report for financing receivable bills.
 * getReserveDataSetX runs first. It loads into finPks the ids of bills that are not written off,
 * are dated on or before the query date, and are unsettled or partly settled. It then unions
 * receivable-side and payable-side settlement records dated after the query date. When any exist,
 * it also adds exchange gain or loss rows from rate adjustment bills. getSrcBlockFilter later adds
 * reversed ids to that same set and passes it to the base class's common filter, so it must run
 * after getReserveDataSetX.
 */
package kd.fi.arapcommon.report.acctagev2.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.input.OrmInput;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.fi.arapcommon.consts.BillTypeConsts;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.ArApXDBHelper;
import kd.fi.arapcommon.report.acctage.AcctageHelper;
import kd.fi.arapcommon.report.acctagev2.AbstractAcctage;
import kd.fi.arapcommon.util.DateUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 金融应收款台账账龄数据
 */
public class FinArBillAcctageImpl extends AbstractAcctage {

    /**
     * Ids of the bills in scope. It stays null until getReserveDataSetX assigns it, and
     * getSrcBlockFilter then grows it in place.
     */
    private Set<Long> finPks;

    public FinArBillAcctageImpl(ReportDataCtx ctx) {
        super(ctx);
        // A key already set by the base constructor is kept. Only a missing one falls back to the
        // financing receivable entity.
        if (entityKey == null) {
            entityKey = "ar_finarbill";
        }
    }

    @Override
    protected QFilter getSrcBlockFilter(Set<Long> reversePks) {
        // The reversed ids are added to the shared set itself, so finPks then holds both the
        // loaded and the reversed bills, and the returned filter covers both.
        finPks.addAll(reversePks);
        return getFinArApBillCommonFilter(finPks, "billtype");
    }

    @Override
    protected DataSetX getReserveDataSetX() {
        // The ids are loaded here before anything else, because getSrcBlockFilter adds to this set
        // and needs it non-null.
        this.finPks = getFinPks();
        DataSetX settleDataSetX =  getSettleDataSetX();
        DataSetX adjExchDataSetX = this.getAdjExchDataSetX();
        //结算记录与调整汇兑数据合并
        if (adjExchDataSetX != null) {
            // The rows are not grouped here, so one bill entry can appear in several rows. Without
            // adjustment rows, the settlement records are returned alone.
            settleDataSetX = settleDataSetX.union(adjExchDataSetX);
        }
        return settleDataSetX;
    }

    private Set<Long> getFinPks() {
        List<QFilter> filters = getFinFilters();
        DataSet finBillDataSet = ArApXDBHelper.queryDataSet(entityKey, "id", filters, null, "newacctage_ar_fin_idquery");
        Set<Long> pks = new HashSet<>(8);
        // Only the id column is read, and the set drops any duplicate ids.
        for (Row row : finBillDataSet) {
            pks.add(row.getLong("id"));
        }
        return pks;
    }

    private List<QFilter> getFinFilters() {
        List<QFilter> filters = new ArrayList<>(10);
        List<Object> orgIds = this.reportParam.getOrgIds();
        // With no orgs chosen, no org condition is added and bills of every org pass.
        if(orgIds != null && !orgIds.isEmpty()){
            filters.add(new QFilter("org", "in", orgIds));
        }
        //剔除核销单据
        QFilter isWrittenOffFilter = new QFilter("iswrittenoff", "=", Boolean.FALSE);
        filters.add(isWrittenOffFilter);
        //单据日期小于指定日期
        Date compareDate = DateUtils.getDataFormat(this.reportParam.getQueryDate(), false);
        QFilter bizDateFilter = new QFilter("bizdate", "<=", compareDate);
        filters.add(bizDateFilter);
        //结算状态为未结算和部分结算
        QFilter settleStatusFilter = new QFilter("settlestatus", "in", new String[]{"unsettle", "partsettle"});
        filters.add(settleStatusFilter);
        String asstactType = this.reportParam.getAsstactType();
        QFilter asstactTypeFilter;
        // If a counterparty type is chosen, bills must match it, and the chosen counterparties
        // narrow them further when any were picked. If none is chosen, any of the three listed
        // types is allowed.
        if (!ObjectUtils.isEmpty(asstactType)) {
            asstactTypeFilter = new QFilter("asstacttype", "=", asstactType);
            List<Object> asstactPks = this.reportParam.getAsstactPks();
            if (!ObjectUtils.isEmpty(asstactPks)) {
                QFilter asstactFilter = new QFilter("asstact", "in", asstactPks);
                filters.add(asstactFilter);
            }
        } else {
            asstactTypeFilter = new QFilter("asstacttype", "in", Arrays.asList(new String[]{"bd_supplier", "bd_customer", "bos_user"}));
        }
        filters.add(asstactTypeFilter);
        return filters;
    }



    //查找汇率调整单的调整明细-汇兑损益信息 并生成结算记录
    private DataSetX getAdjExchDataSetX() {
        // This stays null when there is no adjustment filter or the period map is empty, which
        // tells getReserveDataSetX to skip the union.
        DataSetX adjExchDataSetX = null;
        QFilter qFilter = getAdjExchFilter();
        if (qFilter != null) {
            // Each key is a date in epoch milliseconds, and its value is the orgs sharing that
            // previous period end. One adjustment query is made per date, limited to those orgs
            // and that exact date.
            Map<Long, List<Long>> map = AcctageHelper.getPreviousPeriodEndDate(entityKey, reportParam.getOrgIds(), reportParam.getQueryDate());
            for (Map.Entry<Long, List<Long>> entry : map.entrySet()) {
                Date bizDate = new Date(entry.getKey());
                List<Long> orgIds = entry.getValue();
                QFilter orgFilter = new QFilter("org", "in", orgIds);
                QFilter bizDateFilter = new QFilter("bizdate", "=", bizDate);
                // The adjustment entity follows the report entity. For ar_finarbill the key
                // contains "ar_", so ar_adjustexchbill is read. A key without it reads
                // ap_adjexchbill.
                boolean isAr = StringUtils.contains(entityKey, "ar_");
                String adjEntityKey = isAr?"ar_adjustexchbill":"ap_adjexchbill";
                // Source bill and entry ids are aliased to the settlement key columns, and the
                // exchange gain or loss becomes the local settled amount.
                OrmInput adjInput = new OrmInput("adjExchBill", adjEntityKey,
                        "entry.e_srcbillid as mainbillid, entry.e_srcentryid as mainbillentryid, entry.e_curgainloss as localtotalsettleamt", new QFilter[]{qFilter, orgFilter, bizDateFilter});
                DataSetX eachAdjExchDataSetX = ctx.getCurrentJob().fromInput(adjInput);
                //汇率调整没有结算金额，则设置为0
                Field[] fields = { new Field("totalsettleamt", DataType.BigDecimalType) };
                Object[] vals = {BigDecimal.ZERO};
                eachAdjExchDataSetX = eachAdjExchDataSetX.addFields(fields, vals);
                // Fixes the four columns to the same names and order as the settlement records
                // before any union.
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


    private DataSetX getSettleDataSetX() {
        //获取用户筛选的单据类型
        List<String> settleRecordBillTypes = getBillTypes();
        Date compareDate = DateUtils.getDataFormat(this.reportParam.getQueryDate(), false);
        List<QFilter> filters = getFilters(compareDate);
        // Copied so the main and assisting lists can each add their own conditions without
        // changing the shared base list.
        List<QFilter> mainFilters = new ArrayList<>(filters);
        String asstactType = this.reportParam.getAsstactType();
        if (!ObjectUtils.isEmpty(asstactType)) {
            mainFilters.add(new QFilter("mainasstacttype","=", asstactType));
        }
        List<Object> asstacts = this.reportParam.getAsstactPks();
        if (!ObjectUtils.isEmpty(asstacts)) {
            mainFilters.add(new QFilter("mainasstactid", "in", asstacts));
        }
        mainFilters.add(new QFilter("mainbizdate", "<=", compareDate));
        // 金融单据
        mainFilters.add(new QFilter("billentity", "=", "ar_finarbill"));
        // 汇总到融资应收款单上的结算记录
        if (!settleRecordBillTypes.isEmpty()) {
            // 设置单据类型过滤条件
            mainFilters.add(new QFilter("mainbilltype", "in", settleRecordBillTypes));
        }
        JobSession session = ctx.getCurrentJob();
        // 主表结算记录
        OrmInput mainInput = new OrmInput("mainSettle", "ar_settlerecord", "mainbillid,mainbillentryid,totalsettleamt,localtotalsettleamt",
                mainFilters.toArray(new QFilter[0]));
        // Main-side rows are those where the financing bill is the record's main bill, so its id,
        // entry and amounts are read directly.
        DataSetX mainSettle = session.fromInput(mainInput);
        // 辅方结算记录
        List<QFilter> asstFilters = new ArrayList<>(filters);
        if (!ObjectUtils.isEmpty(asstactType)) {
            asstFilters.add(new QFilter("entry.asstacttype", "=", asstactType));
        }
        asstFilters.add(new QFilter("entry.billdate", "<=", compareDate));
        // 金融单据
        asstFilters.add(new QFilter("entry.e_billentity", "=", "ar_finarbill"));
        // 应付冲应收及应收自身结算关联的结算记录
        asstFilters.add(new QFilter("settlerelation", "in", new String[] { SettleRelationEnum.APARSETTLE.getValue(), SettleRelationEnum.ARSELF.getValue() }));
        if (!settleRecordBillTypes.isEmpty()) {
            // 设置单据类型过滤条件
            asstFilters.add(new QFilter("entry.billtype", "in", settleRecordBillTypes));
        }
        if (!ObjectUtils.isEmpty(asstacts)) {
            asstFilters.add(new QFilter("entry.asstactid", "in", asstacts));
        }
        OrmInput asstInput = new OrmInput("asstSettle", "ap_settlerecord",
                "entry.billid as mainbillid,entry.billentryid as mainbillentryid,entry.settleamt as totalsettleamt,entry.localsettleamt as localtotalsettleamt",
                asstFilters.toArray(new QFilter[0]));
        // Assisting-side rows are payable settle record entries that point at a financing bill
        // through an AP-AR or AR-self settlement. They are aliased to the main column names so
        // both sets share one layout.
        DataSetX asstSettle = session.fromInput(asstInput);
        // 累计所有结算纪录
        DataSetX settleRecords = mainSettle.union(asstSettle);
        return settleRecords;
    }

    /**
     * Builds the conditions both settlement queries share: a settlement date after the query date
     * and, when orgs are chosen, the org.
     */
    private List<QFilter> getFilters(Date compareDate) {
        List<QFilter> filters = new ArrayList<>(8);
        // 结算日期大于查询日期
        filters.add(new QFilter("settledate", ">", compareDate));
        // 组织
        List<Object> orgIds = this.reportParam.getOrgIds();
        if (!orgIds.isEmpty()) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        return filters;
    }

    private List<String> getBillTypes() {
        List<String> settleRecordBillTypes = new LinkedList<>();
        List<DynamicObject> billTypes = this.reportParam.getBillTypes();
        if (!ObjectUtils.isEmpty(billTypes)) {
            // 按单据类型id映射结算记录单据类型，无映射时取单据类型编码
            for (DynamicObject billType : billTypes) {
                long billTypeId = billType.getLong("id");
                // Each chosen type's id is looked up in BillTypeConsts' map. An id with no entry
                // falls back to that type's own number, so a type absent from the map filters on
                // its code.
                String settleRecordBillType =  BillTypeConsts.getBillTypeMap().getOrDefault(billTypeId, billType.getString("number"));
                settleRecordBillTypes.add(settleRecordBillType);
            }
        }
        return settleRecordBillTypes;
    }
}
