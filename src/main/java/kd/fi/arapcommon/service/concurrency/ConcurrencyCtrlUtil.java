/*
 * Acquires and describes business concurrency locks on bills. The addCtrl overloads wrap entity,
 * business key and ids into BillConcuControlParam objects, hand them to
 * BillConcuCtrlStrategyFactory, call addCtrl on the chosen strategy and return it. addCtrlInTX
 * does the same inside a local transaction: it skips ids already recorded in BizCtrlContext for
 * that business key and registers a listener that releases the lock when the transaction ends.
 * getConCuCtrlMsg builds the user message for a failed lock. The rest build and read per-business
 * lock lists cached as JSON in an IAppCache, and drop entries whose owning instance is no longer
 * alive.
 */
package kd.fi.arapcommon.service.concurrency;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.dlock.DLockUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.IAppCache;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class ConcurrencyCtrlUtil {
    private static final Log logger = LogFactory.getLog(ConcurrencyCtrlUtil.class);

    /**
     * 申请并发控制锁
     *
     * @param billEntity 单据实体标识
     * @param biz        业务标识
     * @param billIds    单据ID列表
     * @return 控制策略
     */
    public static IBillConcurrencyCtrlStrategy addCtrl(String billEntity, String biz, Set<Long> billIds) {
        BillConcuControlParam param = new BillConcuControlParam(billEntity, biz, billIds);
        return addCtrl(param);
    }

    /**
     * 申请并发控制锁
     *
     * @param billEntity 单据实体标识
     * @param biz        业务标识
     * @param billIds    单据ID列表
     * @return 控制策略
     */
    public static IBillConcurrencyCtrlStrategy addCtrl(String billEntity, String biz, Set<Long> billIds, boolean needWait) {
        BillConcuControlParam param = new BillConcuControlParam(billEntity, biz, billIds, needWait);
        return addCtrl(param);
    }

    /**
     * 申请并发控制锁
     */
    public static IBillConcurrencyCtrlStrategy addCtrl(String biz, String mainEntity, String asstEntity, Set<Long> mainBillIds, Set<Long> asstBillIds, boolean needWait) {

        // An empty id set adds no param, so with one side empty only the other entity is locked;
        // null sets throw NullPointerException here.
        List<BillConcuControlParam> params = new ArrayList<>(2);
        if (!mainBillIds.isEmpty()) {
            BillConcuControlParam mainParam = new BillConcuControlParam(mainEntity, biz, mainBillIds, needWait);
            params.add(mainParam);
        }

        if (!asstBillIds.isEmpty()) {
            BillConcuControlParam asstParam = new BillConcuControlParam(asstEntity, biz, asstBillIds, needWait);
            params.add(asstParam);
        }

        // Locking happens inside ctrlStrategy.addCtrl(). The returned strategy is what must later
        // be released, as the transactional variant does with releaseCtrl().
        IBillConcurrencyCtrlStrategy ctrlStrategy = BillConcuCtrlStrategyFactory.getCtrlStrategy(params);
        ctrlStrategy.addCtrl();
        return ctrlStrategy;
    }

    /**
     * 申请并发控制锁
     */
    public static IBillConcurrencyCtrlStrategy addCtrl(BillConcuControlParam param) {

        // This is the same flow with a single param; the other non-transactional overloads end
        // here.
        List<BillConcuControlParam> params = new ArrayList<>(1);
        params.add(param);
        IBillConcurrencyCtrlStrategy ctrlStrategy = BillConcuCtrlStrategyFactory.getCtrlStrategy(params);
        ctrlStrategy.addCtrl();
        return ctrlStrategy;
    }

    /**
     * 事务启用下申请业务并发控制锁，并且在事务结束前持有锁。
     * 使用前请确保已开启事务
     *
     * @param billEntity 单据实体标识
     * @param biz        业务标识
     * @param billIds    单据ID列表
     */
    @SdkDeprecated
    public static void addCtrlInTX(final String billEntity, final String biz, Set<Long> billIds) {
        BillConcuControlParam param = new BillConcuControlParam(billEntity, biz, billIds);
        addCtrlInTX(param);
    }

    /**
     * 事务启用下申请业务并发控制锁，并且在事务结束前持有锁。
     * 使用前请确保已开启事务
     *
     * @param billEntity 单据实体标识
     * @param biz        业务标识
     * @param billIds    单据ID列表
     * @param needWait   是否等待
     */
    public static void addCtrlInTX(final String billEntity, final String biz, Set<Long> billIds, boolean needWait) {
        BillConcuControlParam param = new BillConcuControlParam(billEntity, biz, billIds, needWait);
        addCtrlInTX(param);
    }

    /**
     * 事务启用下申请业务并发控制锁，并且在事务结束前持有锁。
     * 使用前请确保已开启事务
     *
     * @param param 业务参数
     */
    public static void addCtrlInTX(BillConcuControlParam param) {
        // Outside a transaction the method only logs and returns, so no lock is taken and the
        // caller gets no signal.
        if (!TX.inTX()) {
            logger.info("本地事务没有开启");
            return;
        }

        Set<Long> needAddCtrlBillIds = param.getBillIds();
        if (needAddCtrlBillIds == null || needAddCtrlBillIds.isEmpty()) {
            return;
        }

        // The ids are copied so that removing already-held ids does not change the set the caller
        // passed in.
        Set<Long> lockBillIds = new HashSet<>(needAddCtrlBillIds);
        if (lockBillIds.isEmpty()) {
            return;
        }
        final String biz = param.getBiz();
        // Ids recorded by an earlier call in this context for the same biz are already held; for
        // example, a request for {1,2,3} while {2} is recorded locks only {1,3}.
        Set<Long> ctrlIds = BizCtrlContext.getCtrlIds(biz);
        if (ctrlIds != null && !ctrlIds.isEmpty()) {
            lockBillIds.removeAll(ctrlIds);
        }
        if (lockBillIds.isEmpty()) {
            return;
        }
        List<BillConcuControlParam> params = new ArrayList<>(1);
        // The caller's param is changed in place: its billIds now hold only the filtered set.
        param.setBillIds(lockBillIds);
        params.add(param);
        final IBillConcurrencyCtrlStrategy ctrlStrategy = BillConcuCtrlStrategyFactory.getCtrlStrategy(params);
        ctrlStrategy.addCtrl();
        // The set is recorded only after addCtrl() returns, so if acquisition throws, nothing is
        // registered and no release listener is added.
        BizCtrlContext.setCtrlIds(lockBillIds, biz);
        // The listener releases the lock and clears the context whatever the boolean is, so the
        // lock lasts until the transaction ends, whether it commits or not.
        TX.addCommitListener(new CommitListener() {
            @Override
            public void onEnded(boolean b) {
                ctrlStrategy.releaseCtrl();
                BizCtrlContext.remove();
            }
        });
    }

    public static String getConCuCtrlMsg(String billEntity, String biz, Set<Long> ctrlIds) {
        logger.info("billEntity:" + billEntity + ",biz:" + biz + ",ctrlIds:" + ctrlIds);
        // A missing entity, biz or id set yields a fixed diagnostic string instead of a user
        // message.
        if (StringUtils.isEmpty(billEntity) || StringUtils.isEmpty(biz) || ObjectUtils.isEmpty(ctrlIds)) {
            return "getConCuCtrlMsg-param is null";
        }

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billEntity);
        String bizDesc = biz;
        // This is the same biz-to-name mapping as getBizDesc; an unknown biz is shown as its raw
        // value.
        if (ConcuCtrlBizEnum.SETTLE.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.SETTLE.getName();
        } else if (ConcuCtrlBizEnum.VERIFY.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.VERIFY.getName();
        } else if (ConcuCtrlBizEnum.WOFF.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.WOFF.getName();
        } else if (ConcuCtrlBizEnum.WRITEOFF.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.WRITEOFF.getName();
        }

        // At most five ids are collected for display, taken in the set's iteration order.
        int count = 0;
        Set<Long> showIds = new HashSet<>(8);
        for (Long id : ctrlIds) {
            showIds.add(id);
            count++;
            if (count >= 5) {
                break;
            }
        }

        StringBuilder showBillsInfo = new StringBuilder();

        MainEntityType dt = MetadataServiceHelper.getDataEntityType(billEntity);
        // Bill numbers are queried only when the entity has a "billno" property; otherwise the
        // brackets in the message stay empty.
        if (dt != null && dt.getProperty("billno") != null) {
            try (DataSet rows = QueryServiceHelper.queryDataSet("queryBillno", billEntity, "billno", new QFilter[]{new QFilter("id", "in", showIds)}, "")) {
                for (Row row : rows) {
                    showBillsInfo.append(row.getString("billno")).append(',');
                }
            }
            // This drops the trailing comma; for example, "A1,A2," becomes "A1,A2".
            if (!ObjectUtils.isEmpty(showBillsInfo.toString())) {
                showBillsInfo.deleteCharAt(showBillsInfo.length() - 1);
            }
            // "......" shows that more than the five displayed bills are locked.
            if (ctrlIds.size() > 5) {
                showBillsInfo.append("......");
            }
        }

        // The placeholders are filled in order with the business name, the entity's display name
        // and the bill numbers.
        String msg = String.format(ResManager.loadKDString("并发冲突，申请互斥锁失败，当前存在正在进行%1$s相关业务的%2$s[%3$s]，请稍后再试。", "LightLockCtrlStrategy_0", "fi-arapcommon", new Object[0]),
                bizDesc, dataEntityType.getDisplayName(), showBillsInfo);
        return msg;

    }


    /**
     * Maps one of four known business values to its display name and returns any other value
     * unchanged.
     */
    public static String getBizDesc(String biz) {
        String bizDesc = biz;
        if (ConcuCtrlBizEnum.SETTLE.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.SETTLE.getName();
        } else if (ConcuCtrlBizEnum.VERIFY.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.VERIFY.getName();
        } else if (ConcuCtrlBizEnum.WOFF.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.WOFF.getName();
        } else if (ConcuCtrlBizEnum.WRITEOFF.getValue().equals(biz)) {
            bizDesc = ConcuCtrlBizEnum.WRITEOFF.getName();
        }
        return bizDesc;
    }

    /**
     * Each id gets its own param, but all share one trace id, one timestamp and this instance's
     * id, so the locks can later be traced to the request and node that took them.
     */
    public static List<AppCacheLockParam> buildLockParamListByIds(Set<Long> lockIds) {
        if (ObjectUtils.isEmpty(lockIds)) {
            return Collections.emptyList();
        }

        List<AppCacheLockParam> paramList = new ArrayList<>(lockIds.size());
        String traceId = RequestContext.get().getTraceId();
        Date lockTime = new Date();
        String instanceId = Instance.getInstanceId();

        for (Long lockId : lockIds) {
            AppCacheLockParam param = new AppCacheLockParam(lockId, traceId, lockTime, instanceId);
            paramList.add(param);
        }
        return paramList;
    }

    /**
     * 按业务标识从缓存读取锁信息
     */
    public static Map<String, List<AppCacheLockParam>> getCacheLockMapByBiz(IAppCache cache, String biz) {
        // An empty map, not null, is returned when the cache or biz is missing, so callers can
        // iterate it without checks.
        Map<String, List<AppCacheLockParam>> lockMap = new HashMap<>(4);
        if (cache == null || StringUtils.isEmpty(biz)) {
            return lockMap;
        }
        String cacheLocks = null;
        try {
            // Entries are normally JSON strings; reading as String throws when an older entry was
            // stored as a Map<String, List<Long>>.
            cacheLocks = cache.get(biz, String.class);
        } catch (Exception e) {
            //为了兼容以前的Map结构
            @SuppressWarnings("unchecked")
            Map<String, List<Long>> historyLockMap = cache.get(biz, Map.class);
            // Older entries hold only ids, so the converted params carry no trace, time or
            // instance id, and the liveness filter would keep them.
            for (Map.Entry<String, List<Long>> entry : historyLockMap.entrySet()) {
                List<Long> value = entry.getValue();
                if (ObjectUtils.isEmpty(value)) {
                    continue;
                }
                String key = entry.getKey();
                List<AppCacheLockParam> newLockParamList = new ArrayList<>(value.size());
                for (Long id : value) {
                    AppCacheLockParam lockParam = new AppCacheLockParam();
                    lockParam.setId(id);
                    newLockParamList.add(lockParam);
                }
                lockMap.put(key, newLockParamList);
            }
            // The converted map is written back as JSON so later reads take the string path; this
            // branch returns before the liveness filter runs.
            cache.put(biz, SerializationUtils.toJsonString(lockMap), 86400);
            return lockMap;
        }
        if (StringUtils.isEmpty(cacheLocks)) {
            return lockMap;
        } else {
            // The date format must match the one lockTime is written with, or Gson cannot parse
            // the timestamps.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            lockMap = gson.fromJson(cacheLocks, new TypeToken<Hashtable<String, List<AppCacheLockParam>>>() {
            }.getType());
        }
        //过滤已经不存活的InstanceId下的锁
        processInstanceAlive(lockMap);
        return lockMap;
    }

    /**
     * Removes, in place, every lock param whose instance id DLockUtil reports as not alive; params
     * without an instance id are kept.
     */
    private static void processInstanceAlive(Map<String, List<AppCacheLockParam>> lockMap) {
        if (ObjectUtils.isEmpty(lockMap)) {
            return;
        }
        Map<String, Boolean> instanceAliveMap = new HashMap<>(4);
        List<AppCacheLockParam> removeParamList = new ArrayList<>(10);

        for (Map.Entry<String, List<AppCacheLockParam>> mapEntry : lockMap.entrySet()) {
            List<AppCacheLockParam> lockParamList = mapEntry.getValue();
            if (ObjectUtils.isEmpty(lockParamList)) {
                continue;
            }
            // The loop walks backwards so that removing index i does not shift elements that have
            // not yet been visited.
            for (int i = lockParamList.size() - 1; i >= 0; --i) {
                AppCacheLockParam appCacheLockParam = lockParamList.get(i);
                String instanceId = appCacheLockParam.getInstanceId();
                if (StringUtils.isEmpty(instanceId)) {
                    continue;
                }
                // Liveness is looked up once per distinct instance id and then reused for every
                // later param with the same id.
                Boolean exist = instanceAliveMap.get(instanceId);
                if (exist == null) {
                    exist = DLockUtil.isInstanceAlive(instanceId);
                }
                instanceAliveMap.put(instanceId, exist);
                // Removed params are collected only so they can be logged below.
                if (!exist) {
                    lockParamList.remove(i);
                    removeParamList.add(appCacheLockParam);
                }
            }
        }
        if (!removeParamList.isEmpty()) {
            logger.info("removeParamList:" + removeParamList);
        }
    }

}
