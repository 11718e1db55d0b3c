package kd.fi.arapcommon.check.interf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.check.base.AbnormalBillInfo;
import kd.fi.arapcommon.check.param.DataCheckResult;
import kd.fi.arapcommon.check.param.DataCheckTaskParam;

/**
 * Base of a data check item. A run selects the ids of the task's entity by {@link #getFilter}, hands them to
 * {@link #doCheck} and reports the abnormal bills found, with the counts, in a {@link DataCheckResult}.
 */
public abstract class AbstractDataCheckService {

    /**
     * Runs the check for one task.
     *
     * @param param the entity, organisation and date range to check
     * @return the counts and the abnormal bills
     */
    public DataCheckResult execute(DataCheckTaskParam param) {
        DataCheckResult result = new DataCheckResult();
        // The begin time is taken before the query, so the recorded span includes selecting the
        // ids.
        result.setExecBeginTime(new Date());
        result.setOrgId(param.getOrgId());
        result.setBeginDate(param.getBeginDate());
        result.setEndDate(param.getEndDate());
        List<Long> idList = new ArrayList<>();
        // Each key is parsed from its string form. A key that is not a number throws
        // NumberFormatException and fails the whole run.
        for (Object pk : QueryServiceHelper.queryPrimaryKeys(param.getEntity(), new QFilter[]{getFilter(param)}, "", -1)) {
            idList.add(Long.valueOf(pk.toString()));
        }
        // doCheck is never called with an empty list, so implementations may assume there is at
        // least one id.
        List<AbnormalBillInfo> abnormalBills = idList.isEmpty() ? new ArrayList<>(1) : doCheck(param, idList);
        // The bill count is the number selected. The error count is the number of entries, so a
        // bill reported twice counts twice.
        result.setBillCount(idList.size());
        result.setErrorCount(abnormalBills.size());
        result.setEntries(abnormalBills);
        // The end time is set only after doCheck returns, so it covers the whole check.
        result.setExecEndTime(new Date());
        return result;
    }

    /**
     * Checks the selected bills.
     *
     * @param param the task
     * @param idList ids of the bills selected by {@link #getFilter}
     * @return one entry per abnormal bill
     */
    protected abstract List<AbnormalBillInfo> doCheck(DataCheckTaskParam param, List<Long> idList);

    /**
     * The bills of the task: those of its organisation whose business date lies in its date range. Subclasses
     * add their own conditions to the filter answered here.
     */
    protected QFilter getFilter(DataCheckTaskParam param) {
        QFilter filter = new QFilter("org", "=", param.getOrgId());
        // Both bounds are inclusive.
        filter.and("bizdate", ">=", param.getBeginDate());
        filter.and("bizdate", "<=", param.getEndDate());
        return filter;
    }
}
