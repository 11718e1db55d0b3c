/*
 * Keeps per-organization close records in the AP or AR close-record entity chosen at construction,
 * each linked by closeid to balance rows in a paired balance entity. Saving first removes any
 * record with the same org and date, along with its balance rows. Anti-close removes records after
 * a day, and anti-init removes all of the org's records. The two queries return the latest record
 * on or before a day, or the latest overall.
 */
package kd.fi.arapcommon.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 关账记录服务类，记录各个核算组织，关账状况的基础数据服务类
 */
@SdkDeprecated
public class CloseRecordService {
    private String entityKey;
    private String balanceKey;

    /**
     * Only the exact name "ap" selects the AP entities; any other value, null included, selects
     * the AR ones.
     */
    public CloseRecordService(String appName) {
        this("ap".equals(appName));
    }

    public CloseRecordService(boolean isAp) {
        if (isAp) {
            entityKey = "ap_closerecord";
            balanceKey = "ap_newbalance";
        } else {
            entityKey = "ar_closerecord";
            balanceKey = "ar_balance";
        }
    }

    /**
     * 用来保存关账状况表数据的
     * 
     * @param orgId 关账的核算组织ID
     * @param closeDate 关账日期
     */
    public void saveCloseRecord(Long orgId, Date closeDate) {
        // 保存之前，校验关账记录是否存在，如果存在，则删除存在的记录
        checkRepCloseRecord(orgId, closeDate);
        // 构造一条新的基础数据数据的关账记录
        DynamicObject closeRecord = BusinessDataServiceHelper.newDynamicObject(entityKey);
        // checkRepCloseRecord has already removed records of this org whose closedate equals
        // closeDate exactly, so the save leaves one record for that org and time. Here closeDate
        // is stored as passed, while anti-close and queries first set it to midnight.
        closeRecord.set("org", orgId);
        closeRecord.set("closedate", closeDate);
        SaveServiceHelper.save(new DynamicObject[] {closeRecord});
    }

    /**
     * 某个组织，在某个日期，在关账状况表中是否已经有关账状况的数据。 如果有，则先删除
     * 
     * @param orgId 关账的核算组织ID
     * @param closeDate 关账日期
     */
    private void checkRepCloseRecord(Long orgId, Date closeDate) {
        // 获取，指定核算组织，关账日期的关账记录。
        DynamicObjectCollection closeRecords =
            QueryServiceHelper.query(entityKey, "id", new QFilter[] {new QFilter("org", "=", orgId), new QFilter("closedate", "=", closeDate)});
        // 转换成关账记录ID的集合
        List<Long> closeIds = closeRecords.stream().map(c -> c.getLong("id")).collect(Collectors.toList());
        // 根据关账状况的ID，删除对应的关账期初的余额数据
        DeleteServiceHelper.delete(balanceKey, new QFilter[] {new QFilter("closeid", "in", closeIds)});
        // 根据关账状况的ID，删除关账状况表的关账记录
        DeleteServiceHelper.delete(entityKey, new QFilter[] {new QFilter("id", "in", closeIds)});
    }

    /**
     * 删除关账状态记录，在反初始化
     * 
     * @param orgId 关账核算组织
     */
    public void deleteCloseRecordByAntiInit(Long orgId) {
        // Removes every close record of the org, whatever its date.
        DeleteServiceHelper.delete(entityKey, new QFilter[] {new QFilter("org", "=", orgId)});
    }

    /**
     * 删除关账状态记录，在反关账
     * 
     * @param orgId 关账核算组织
     * @param closeDate 关账日期
     */
    public void deleteCloseRecordByAntiClose(Long orgId, Date closeDate) {
        // 用DateUtils.getDataFormat把closeDate处理成零点时间点
        Date standardCloseDate = DateUtils.getDataFormat(closeDate, false);
        // The comparison is strictly greater, so a record on the day itself stays. For example, a
        // closeDate of day D at 14:30 becomes D at midnight: records dated D+1 or later are
        // deleted, and D is kept.
        QFilter filters = new QFilter("org", "=", orgId);
        // 关账核算组织大于此关账日期时候的关账状况，都可以删除
        filters.and("closedate", ">", standardCloseDate);
        DeleteServiceHelper.delete(entityKey, new QFilter[] {filters});
    }

    /**
     * @param orgId 关账核算组织
     * @param closeDate 指定日期，包括此天
     * @return 关账日期不晚于closeDate的第一条数据(以closeDate的倒序取第一条数据)
     */
    @SdkDeprecated
    public DynamicObject queryCloseRecord(Long orgId, Date closeDate) {
        // A null date returns null without querying.
        if (null == closeDate) {
            return null;
        }
        Date standardCloseDate = DateUtils.getDataFormat(closeDate, false);

        QFilter filters = new QFilter("org", "=", orgId);
        // 关账核算组织小于等于此时间,closeDate的倒序取第一条数据
        filters.and("closedate", "<=", standardCloseDate);
        // Records are sorted by closeDate descending with a limit of 1, so this is the latest
        // record on or before the midnight of closeDate.
        DynamicObject[] closeRecords = BusinessDataServiceHelper.load(entityKey, "id,org,closedate", new QFilter[] {filters}, "closeDate desc", 1);
        if (closeRecords.length > 0) {
            return closeRecords[0];
        }
        return null;
    }

    /**
     * @param orgId 关账核算组织
     * @return 最近的一次的关账记录
     */
    public DynamicObject queryLastestCloseRecord(Long orgId) {
        QFilter filters = new QFilter("org", "=", orgId);
        // 无限制,closeDate的倒序取第一条数据
        DynamicObject[] closeRecords = BusinessDataServiceHelper.load(entityKey, "id,org,closedate", new QFilter[] {filters}, "closeDate desc", 1);
        if (closeRecords.length > 0) {
            return closeRecords[0];
        }
        return null;
    }
}
