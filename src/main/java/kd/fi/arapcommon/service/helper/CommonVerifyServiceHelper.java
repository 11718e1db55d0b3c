/*
 * Coordinates verification (核销) of main bills against counterpart bills. Locking first takes an
 * account-wide distributed lock, adds bill concurrency controls for both sides and caches them in
 * VerifyLockCtrlContext, then polls for unfinished distributed transactions on those bills.
 * Release reads the cached controls, frees each one and clears the context, so it must follow a
 * successful add in the same context. The transactional variant registers that release to run when
 * the local transaction ends. The remaining helpers allocate numeric verification sequence numbers
 * from the code rule, read the im_invdbparam "iswriteoffplan" setting to decide which bills or
 * organizations may be verified, and classify verify records by writeofftypeid.
 */
package kd.fi.arapcommon.service.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.service.concurrency.IBillConcurrencyCtrlStrategy;
import kd.fi.arapcommon.service.concurrency.VerifyLockCtrlContext;
import kd.fi.arapcommon.util.StdConfig;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 核销公共处理
 */
public class CommonVerifyServiceHelper {

    private static final Log logger = LogFactory.getLog(CommonVerifyServiceHelper.class);

    /**
     *添加核销互斥锁
     * @param mainIds 核销主单id
     * @param mainEntity 主单实体标识
     * @param asstIds 核销对象单据id
     * @param asstEntity 核销对象实体标识
     * @param needWait 是否等待未完成的分布式事务结束
     */
    public static void verifyAddMutexCtrl(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity,
                                          boolean needWait){
        // If either id set is null or either entity is empty, nothing is locked and the
        // unfinished-transaction check is skipped too.
        if(mainIds == null || StringUtils.isEmpty(mainEntity) || asstIds == null || StringUtils.isEmpty(asstEntity)){
            return;
        }

        //同一实体时，核销对象中去除与主单重复的单据
        Set<Long> lockMainIds = new HashSet<>(mainIds);
        // Both sets are copied, so the removeAll below never changes the caller's sets.
        Set<Long> lockAsstIds = new HashSet<>(asstIds);
        // When both sides are the same entity, an id present in both would be locked twice; for
        // example main {1,2} and counterpart {2,3} lock main {1,2} and counterpart only {3}.
        if(mainEntity.equals(asstEntity)){
            lockAsstIds.removeAll(lockMainIds);
        }

        //核销互斥加锁（单据加锁）
        String lockKey = RequestContext.get().getAccountId() + "-verifyAddMutexCtrl";
        DLock lock = DLock.createReentrant(lockKey);
        lock.fastMode();
        lock.lock();
        try {
            //添加主单互斥锁
            IBillConcurrencyCtrlStrategy mainCtrl = ConcurrencyCtrlUtil.addCtrl(mainEntity,"verify"
                    , lockMainIds, needWait);
            //宿主服务中缓存主单锁
            VerifyLockCtrlContext.setVerifyLockCtrl(mainCtrl);
            //添加核销对象互斥锁
            IBillConcurrencyCtrlStrategy asstCtrl = ConcurrencyCtrlUtil.addCtrl(asstEntity,"verify"
                    , lockAsstIds, needWait);
            //宿主服务中缓存核销对象锁
            VerifyLockCtrlContext.setVerifyLockCtrl(asstCtrl);

        }finally {
            // The lock is freed in finally even if addCtrl throws; any control already cached
            // stays in the context until verifyReleaseMutexCtrl runs.
            lock.unlock();
        }

        // Runs after the account lock is released and uses the original, unfiltered id sets.
        verifyUnfinishedTx(mainIds, mainEntity, asstIds, asstEntity, needWait);
    }

    /**
     * 释放互斥锁
     */
    public static void verifyReleaseMutexCtrl() {

        // This key differs from the add key, so a release and an add do not wait on each other
        // through this lock.
        String lockKey = RequestContext.get().getAccountId() + "-verifyReleaseMutexCtrl";
        DLock lock = DLock.createReentrant(lockKey);
        lock.fastMode();
        lock.lock();
        try{
            List<IBillConcurrencyCtrlStrategy> verifyLockCtrlList = VerifyLockCtrlContext.getVerifyLockCtrl();
            if(!ObjectUtils.isEmpty(verifyLockCtrlList)){
                for (IBillConcurrencyCtrlStrategy ctrl: verifyLockCtrlList){
                    if(ctrl != null){
                        // Every cached control is released in cache order; null entries are
                        // skipped.
                        ctrl.releaseCtrl();
                    }
                }
            }
        }finally {
            // The context is cleared in finally, even when a releaseCtrl call throws.
            VerifyLockCtrlContext.remove();
            lock.unlock();
        }
    }

    /**
     * 添加核销互斥锁
     * @param mainIds 核销主单id
     * @param mainEntity 主单实体标识
     * @param asstIds 核销对象单据id
     * @param asstEntity 核销对象实体标识
     * @param needWait 是否等待未完成的分布式事务结束
     */
    @SdkDeprecated
    public static void verifyAddMutexCtrlInTX(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity,
                                              boolean needWait){
        // Outside a local transaction nothing is locked; only an info message is logged.
        if (!TX.inTX()) {
            logger.info("本地事务没有开启");
            return;
        }

        //本地事务结束后释放核销互斥锁
        TX.addCommitListener(new CommitListener() {
            @Override
            public void onEnded(boolean rollbacked) {
                CommonVerifyServiceHelper.verifyReleaseMutexCtrl();
            }
        });

        verifyAddMutexCtrl(mainIds, mainEntity, asstIds, asstEntity, needWait);
    }


    /**
     * 手工核销添加互斥锁
     *
     * @param mainEntity     主单实体编号
     * @param mainRows       本次核销的主单行
     * @param asstEntity     核销对象实体编号
     * @param asstRows       本次核销的核销对象行
     */
    public static void addManualVerifyLockCtrl(String mainEntity, DynamicObject[] mainRows, String asstEntity, DynamicObject[] asstRows) {
        // Null or empty row arrays, or an empty entity, skip locking entirely.
        if ((null == mainRows) || (null == asstRows) || (0 == mainRows.length) || (0 == asstRows.length) || ObjectUtils.isEmpty(mainEntity) ||
                ObjectUtils.isEmpty(asstEntity)) {
            return;
        }

        // 主单id
        Set<Long> mainBillIdSet = new HashSet<>(mainRows.length);
        for (DynamicObject main : mainRows) {
            // Several rows of the same bill give one id, because the set removes duplicates.
            mainBillIdSet.add(main.getLong("main_id"));
        }

        // 对方id
        Set<Long> asstBillIdSet = new HashSet<>(asstRows.length);
        for (DynamicObject asst : asstRows) {
            asstBillIdSet.add(asst.getLong("asst_id"));
        }

        // 添加核销互斥锁
        CommonVerifyServiceHelper.verifyAddMutexCtrlInTX(mainBillIdSet, mainEntity, asstBillIdSet, asstEntity, false);
    }

    /**
     *
     * @param results 核销返回结果
     * @param verifyRecordEntity 核销记录表名
     * @return map<序列单号 , 核销序列>
     */
    public static Map<String, Integer> getVerifySeqMap(DynamicObject[] results, String verifyRecordEntity) {

        // Keys are "mainBillId-asstBillId" taken from each result's first entry row. Duplicates
        // are kept once, in first-seen order; two results 10/20 give the single key "10-20".
        Map<String, Integer> verifySeqMap = new HashMap<>(64);
        List<String> verifySeqPks = new ArrayList<>(results.length);
        // 主单Id-对方单据id
        for (DynamicObject result : results) {
            long mainBillId = result.getLong("billid");
            DynamicObjectCollection entry = result.getDynamicObjectCollection("entry");
            // Each result needs at least one entry row; only the first row's e_billid is read.
            long asstBillId = entry.get(0).getLong("e_billid");
            String verifyNumber = mainBillId + "-" + asstBillId;
            if (!verifySeqPks.contains(verifyNumber)) {
                verifySeqPks.add(verifyNumber);
            }
        }

        // The organization and the code-rule context come from the first result, so results must
        // be non-empty.
        DynamicObject org = results[0].getDynamicObject("org");
        // One number is requested for each distinct pair, and the i-th number is paired with the
        // i-th key below.
        String[] batchVerifySeq =  CodeRuleServiceHelper.getBatchNumber(verifyRecordEntity, results[0],
                org.getPkValue().toString(), verifySeqPks.size());

        if (ObjectUtils.isEmpty(batchVerifySeq)) {
            throw new KDBizException(ResManager.loadKDString("核销记录没有启用的编码规则。", "CommonVerifyServiceHelper_0", "fi-arapcommon", new Object[0]));
        }

        try {
            // Each number must parse as an Integer, so "15" becomes 15; a number with non-digit
            // characters raises NumberFormatException, which is reported as a code-rule error.
            for (int i = 0; i < verifySeqPks.size(); i++) {
                // 核销序号须为数值
                verifySeqMap.put(verifySeqPks.get(i), Integer.valueOf(batchVerifySeq[i]));
            }
            return verifySeqMap;
        } catch (NumberFormatException e) {
            throw new KDBizException(ResManager.loadKDString("核销记录编码规则不允许扩展，请修改。", "CommonVerifyServiceHelper_1", "fi-arapcommon", new Object[0]));
        }

    }

    /**
     * 核销分布式事务控制
     */
    private static void verifyUnfinishedTx(Set<Long> mainIds, String mainEntity, Set<Long> asstIds, String asstEntity, boolean needWait){
        // The check runs unless either setting equals exactly "false"; a missing or other value
        // leaves it enabled.
        if(!"false".equals(StdConfig.get("verifyim_ec_enable")) && !"false".equals(StdConfig.get("verify_lock_ec"))){
            String businessType = "";
            // Only im_purinbill and ap_finapbill main bills query payable-side transactions; every
            // other entity queries receivable-side.
            if("im_purinbill".equals(mainEntity) || "ap_finapbill".equals(mainEntity)){
                //采购入库单、财务应付单按应付核销处理，其余按应收核销处理
                businessType = "ap_verify";
            }else {
                businessType = "ar_verify";
            }

            //核销主单id与核销对象id求并集
            Set<Long> unionIds = new HashSet<>(8);
            unionIds.addAll(mainIds);
            unionIds.addAll(asstIds);

            //尝试次数,等待时间，默认等待20s,否则报异常
            int try_again = 1;
            int waitTime = 500;
            if(needWait){
                //等待时间
                String waittime = StdConfig.get("verify_lock_ec_waittime");
                if(!StringUtils.isEmpty(waittime)){
                    // The configured value is read as milliseconds and applies only when needWait
                    // is true; a non-numeric value throws NumberFormatException.
                    waitTime = Integer.parseInt(waittime);
                }
            }
            checkUnFinishedIds(businessType, unionIds, needWait, try_again, waitTime);
        }
    }

    private static void checkUnFinishedIds(String businessType, Set<Long> unionIds, boolean needWait, int try_again, int waitTime){

        List<String> unFinishedIds = ECServiceHelper.loadUnfinishedTx(businessType, unionIds);
        // A null or empty list means no open transaction, and the method returns normally.
        if(unFinishedIds != null && unFinishedIds.size() > 0){
            if(!needWait || try_again >= 40){
                //不等待;或者大于等待次数40,直接抛出异常
                throw new KDBizException(ResManager.loadKDString("存在未完成的核销分布式事务，不能进行核销，请通过“联查>联查事务日志”功能查看对应的信息或在“分布式管理>分布式事务>事务查询”菜单查看相关信息。", "CommonVerifyServiceHelper_2", "fi-arapcommon", new Object[0]));
            }
            //等待指定时间
            try {
                // An interruption is only logged; polling then continues.
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                logger.info(e.getMessage());
            }

            //累加尝试次数,递归检查
            try_again++;
            logger.info("-----try_again:" + try_again);
            // Each retry recurses with the counter raised by one, so the depth stays below 40
            // calls.
            checkUnFinishedIds(businessType, unionIds, needWait, try_again, waitTime);
        }
    }

    public static boolean isVerify(){
        //根据核销持久化方案设置，进行不同处理。
        QFilter filter = new QFilter("key", "=", "iswriteoffplan");
        DynamicObject verifyConfig = BusinessDataServiceHelper.loadSingleFromCache("im_invdbparam", new QFilter[]{filter});
        if(verifyConfig == null){
            // With no matching parameter row, verification is treated as allowed.
            return true;
        }
        // Only a value of exactly "0" returns true; any other value returns false. No organization
        // filter is applied here.
        return verifyConfig.getString("value").equals("0");
    }

    public static List<DynamicObject> filterVerifyEntity(DynamicObject[] entities){
        // The bills are copied into a new list so they can be filtered without touching the input
        // array.
        List<DynamicObject> bills = Arrays.stream(entities).collect(Collectors.toList());

        //根据核销持久化方案设置，进行不同处理。
        QFilter filter = new QFilter("key", "=", "iswriteoffplan");
        // The row with organization 0 holds the global setting.
        QFilter orgFilter = new QFilter("org", "=", 0L);
        DynamicObject verifyConfig = BusinessDataServiceHelper.loadSingleFromCache("im_invdbparam", new QFilter[]{filter.and(orgFilter)});
        if(verifyConfig == null) {
            return bills;
        }

        // A global value of "1" excludes every bill, so an empty list is returned.
        if("1".equals(verifyConfig.getString("value"))){
            bills = new ArrayList<DynamicObject>();
            return bills;
        }

        //取启用核销持久化的组织
        Set<Long> orgIds = new HashSet<>(2);
        // Otherwise, bills whose organization has its own row set to "1" are removed. With org 100
        // enabled, bills from orgs 100 and 200 leave only the org 200 bills.
        Map<Object, DynamicObject> verifyOrgConfig = BusinessDataServiceHelper.loadFromCache("im_invdbparam",
                new QFilter[]{new QFilter("key", "=", "iswriteoffplan"), new QFilter("value", "=", "1")});
        for (Map.Entry<Object, DynamicObject> entrySet : verifyOrgConfig.entrySet()){
            orgIds.add(entrySet.getValue().getLong("org"));
        }

        Iterator<DynamicObject> iterator = bills.iterator();
        while (iterator.hasNext()) {
            DynamicObject bill = iterator.next();
            // Each bill must carry an org reference.
            Long orgId = bill.getDynamicObject("org").getLong("id");
            if (orgIds.contains(orgId)) {
                iterator.remove();
            }
        }

        return bills;
    }

    /**
     * 判断是否可以手工核销
     * 不启用核销持久化，或者启用持久化-业务组织不受核销持久化管控，允许手工核销
     *
     * @param orgId 业务组织
     * @return true:允许手工核销,false:不允许手工核销
     */
    public static boolean filterManualVerifyEntity(Long orgId) {
        boolean isVerify = true;
        //根据核销持久化方案设置，进行不同处理。
        QFilter filter = new QFilter("key", "=", "iswriteoffplan");
        // The global row (org 0) and the given organization's row are both read. A "1" in either
        // one forbids manual verification; for example global "0" with org "1" returns false.
        QFilter orgFilter = new QFilter("org", "in", new Long[]{0L, orgId});
        Map<Object, DynamicObject> verifyConfig = BusinessDataServiceHelper.loadFromCache("im_invdbparam", new QFilter[]{filter.and(orgFilter)});
        if (verifyConfig != null) {
            for (Map.Entry<Object, DynamicObject> entrySet : verifyConfig.entrySet()) {
                //启用核销持久化
                if (entrySet.getValue().getString("value").equals("1")) {
                    isVerify = false;
                    break;
                }
            }
        }
        return isVerify;
    }

    /**
     * 根据核销记录判断是否核销产生/核销不产生
     */
    public static boolean isFiVerifyRecord(Set<Long> vrPKs, boolean isAr) {
        // The result stays true unless some record found has a non-null, non-zero writeofftypeid.
        // An id set that matches no records also returns true.
        boolean isFiverify = true;
        String entityName = isAr ? "ar_verifyrecord" : "ap_verifyrecord";
        QFilter filter = new QFilter("id", "in", vrPKs);
        try (DataSet verifyRecords = QueryServiceHelper.queryDataSet("query_verifyrecord", entityName,
                        "id,writeofftypeid", new QFilter[]{filter}, "")) {
            if (!verifyRecords.isEmpty()) {
                while (verifyRecords.hasNext()) {
                    Row row = verifyRecords.next();
                    Long recordTypeId = row.getLong("writeofftypeid");
                    // The first such record decides the result, so the scan stops there.
                    if (recordTypeId != null && recordTypeId != 0L) {
                        isFiverify = false;
                        break;
                    }
                }
            }
        }
        return isFiverify;
    }

}
