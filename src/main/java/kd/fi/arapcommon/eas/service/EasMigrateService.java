/*
 * Moves EAS-side data into this system's structures: pending EAS settle records are turned into Xh
 * settle records, and receivable and payable balances are rebuilt. easRecordToXhRecord loads
 * records whose Xh status is unproduced or failed and passes them in row-bounded batches to
 * EasSettleRecordConvertService. It then gathers the returned Xh record ids across all batches.
 * rebuildBalance runs one BalanceRebuildService per AP and per AR init row. easMigrateBeforeCheck
 * only logs its input and returns an empty map.
 */
package kd.fi.arapcommon.eas.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.balance.BalanceRebuildService;
import kd.fi.arapcommon.eas.helper.EasSettleRecordHelper;
import kd.fi.arapcommon.enums.EasRecordToXhStatusEnum;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.StdConfig;

/**
 * eas转迁服务
 */
public class EasMigrateService {

    private static final Log logger = LogFactory.getLog(EasMigrateService.class);

    /**
     * eas核销关系日志表中未处理的转为星瀚核销关系日志
     *
     * @return 星瀚核销关系日志Id集合
     */
    public Long[] easRecordToXhRecord() {
        logger.info("EasSettleRecordConvertService easRecordToXhRecord begin.");
        // Failed records are selected together with unproduced ones, so every call retries earlier
        // failures.
        QFilter filter = new QFilter("xhrecordstatus", "in",
                Arrays.asList(EasRecordToXhStatusEnum.UNPRODUCE.getValue(), EasRecordToXhStatusEnum.PRODUCEFAIL.getValue()));
        DynamicObject[] easSettleRecords = BusinessDataServiceHelper.load("ap_eassettlerecord",
                String.join(",",EasSettleRecordHelper.getEasSettleRecordSelectors()),
                new QFilter[]{filter});
        if (ObjectUtils.isEmpty(easSettleRecords)) {
            logger.info("EasSettleRecordConvertService easRecordToXhRecord easSettleRecords is Empty.");
            return new Long[0];
        }
        // The batch limit comes from StdConfig and defaults to 5000 when unset. A non-numeric
        // value makes Integer.parseInt throw before any conversion runs.
        String easSettleRecordSplitNumber = StdConfig.get("easSettleRecordSplitNumber");
        int splitNumber = ObjectUtils.isEmpty(easSettleRecordSplitNumber) ? 5000 : Integer.parseInt(easSettleRecordSplitNumber);
        List<DynamicObject> hasSpiltEasSettleRecords = new ArrayList<>(64);
        List<Long> allXhSettleRecordIds = new ArrayList<>(64);
        int hasAddRowSize = 0;
        EasSettleRecordConvertService convertService = new EasSettleRecordConvertService();
        for (DynamicObject easSettleRecord : easSettleRecords) {
            hasSpiltEasSettleRecords.add(easSettleRecord);
            // Batches are sized by entry rows, not by record count, and a batch closes only after
            // a record pushes the total to the limit. With a limit of 5000, records with 3000 and
            // 2500 rows form one batch of 5500 rows.
            hasAddRowSize += easSettleRecord.getDynamicObjectCollection("entry").size();
            if (hasAddRowSize >= splitNumber) {
                Long[] xhRecordIds = convertService.easRecordToXhRecord(hasSpiltEasSettleRecords.toArray(new DynamicObject[0]));
                allXhSettleRecordIds.addAll(Arrays.asList(xhRecordIds));
                // Clearing the list and the counter after each conversion keeps records out of a
                // second batch.
                hasSpiltEasSettleRecords.clear();
                hasAddRowSize = 0;
            }
        }
        // Records left after the last full batch are converted here, so a total below the limit
        // still gets converted.
        if (!hasSpiltEasSettleRecords.isEmpty()) {
            Long[] xhRecordIds = convertService.easRecordToXhRecord(hasSpiltEasSettleRecords.toArray(new DynamicObject[0]));
            allXhSettleRecordIds.addAll(Arrays.asList(xhRecordIds));
        }
        logger.info("EasSettleRecordConvertService easRecordToXhRecord end.");
        return allXhSettleRecordIds.toArray(new Long[0]);
    }

    /**
     * 余额表重建
     */
    public void rebuildBalance() {
        // A null filter loads every AP init row, and each row triggers its own rebuild.
        DynamicObjectCollection apInitColl = QueryServiceHelper.query("ap_init",
                "org.id,startdate",
                null);
        for (DynamicObject apInit : apInitColl) {
            long orgId = apInit.getLong("org.id");
            Date startdate = apInit.getDate("startdate");
            // The rebuild date is DateUtils.getLastDay applied to the init start date with
            // argument 1, not the start date itself.
            startdate = DateUtils.getLastDay(startdate, 1);
            BalanceRebuildService service = new BalanceRebuildService(orgId, startdate, "ap");
            service.rebuild();
        }

        // AR init rows are handled the same way, after all AP rebuilds are done.
        DynamicObjectCollection arInitColl = QueryServiceHelper.query("ar_init",
                "org.id,startdate",
                null);
        for (DynamicObject arInit : arInitColl) {
            long orgId = arInit.getLong("org.id");
            Date startdate = arInit.getDate("startdate");
            startdate = DateUtils.getLastDay(startdate, 1);
            BalanceRebuildService service = new BalanceRebuildService(orgId, startdate, "ar");
            service.rebuild();
        }
    }

    /**
     * 转迁前检查
     *
     * @param inputArgs 入参
     * @return 检查结果
     */
    public Map<String, Object> easMigrateBeforeCheck(Map<String, Object> inputArgs) {
        logger.info("EasSettleRecordConvertService easMigrateBeforeCheck begin,inputArgs is : " + inputArgs);
        // No check fills this map, so callers always get an empty result whatever inputArgs holds.
        Map<String, Object> result = new HashMap<>(8);
        logger.info("EasSettleRecordConvertService easMigrateBeforeCheck end.");
        return result;
    }
}
