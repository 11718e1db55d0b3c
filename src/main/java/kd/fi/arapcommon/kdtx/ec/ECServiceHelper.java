/*
 * Static helpers for EC transaction groups. They begin a global session, reentrant or combined
 * depending on the current session's scene, and register a branch after beginning. They query
 * unfinished transactions for business ids through TxCheckUtil, and they read feature switches
 * from ECServiceSwitch and StdConfig.
 */
package kd.fi.arapcommon.kdtx.ec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.bos.kdtx.sdk.constant.GlobalSessionType;
import kd.bos.kdtx.sdk.context.DtxContext;
import kd.bos.kdtx.sdk.ext.consumer.ECServiceSwitch;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.kdtx.sdk.session.ec.ECSession;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class ECServiceHelper {
    /**
     * 开始一个事务群
     *
     * @param scenesCode 场景编码
     */
    public static void begin(String scenesCode) {
        // No current session, or one with another scene code, leads to a COMBINATION session;
        // scenesCode must be non-null, since equals is called on it.
        ECSession session = (ECSession) (Object) DtxContext.getDtxSession();
        if (session != null && scenesCode.equals(session.getScenesCode())) {
            ECGlobalSession.begin(scenesCode, DBRoute.of("fi"), GlobalSessionType.REENTRANT);
        } else {
            // 非同一场景时以复合事务方式开始
            ECGlobalSession.begin(scenesCode, DBRoute.of("fi"), GlobalSessionType.COMBINATION);
        }
        // Async is set after begin, on the session just started.
        ECGlobalSession.setAsync(true);
    }

    /**
     * 开始事务群并注册一个事务群分支
     *
     * @param scenesCode 场景编码
     * @param branchScenesCode 分支场景编码
     * @param cloudId 云标识
     * @param appId 应用标识
     * @param serviceName  服务名
     * @param param 反向补偿方法的参数 {@link Param}
     * @param bizId 业务标识
     */
    public static void beginAndRegister(String scenesCode, String branchScenesCode, String cloudId, String appId, String serviceName, Param param, String bizId) {
        begin(scenesCode);
        // Registration must follow begin, so the branch joins the session opened there.
        ECGlobalSession.register(cloudId, appId, serviceName, param, branchScenesCode, bizId);
    }

    /***
     * 开始事务群并注册一个事务群分支，同时设置业务类型和业务信息
     * 业务类型为事务群场景的编码，业务信息为业务主键
     * @param scenesCode 场景编码
     * @param branchScenesCode 分支场景编码
     * @param cloudId 云标识
     * @param appId 应用标识
     * @param serviceName  服务名
     * @param param 反向补偿方法的参数 {@link Param}
     * @param bizId 业务标识
     * @param businessPks 业务主键
     */
    @SuppressWarnings("checkstyle:JavadocType")
    @SdkDeprecated
    public static void beginAndRegisterWithBusInfo(String scenesCode, String branchScenesCode, String cloudId, String appId, String serviceName, Param param, String bizId, List<Object> businessPks) {
        begin(scenesCode);
        // Each primary key is turned into a string with toString, so no element may be null.
        List<String> businessInfo = new ArrayList<>(10);
        if (businessPks != null && !businessPks.isEmpty()) {
            for (Object pk : businessPks) {
                businessInfo.add(pk.toString());
            }
        }
        ECGlobalSession.register(cloudId, appId, serviceName, param, branchScenesCode, businessInfo);
        ECGlobalSession.setBusinessType(scenesCode);
        // The business type is always set to the scene code; business info is set only when keys
        // were given.
        if (businessInfo.size() > 0) {
            ECGlobalSession.setBusinessInfo(businessInfo);
        }
    }

    /**
     * 加载指定单据的所有未完成事务的单据id
     *
     * @param entityName     实体类型
     * @param businessIds 单据id
     * @return Set<String>
     */
    public static Set<String> loadAllUnfinishedTxAndVerifyBillId(String entityName, List<String> businessIds) {
        // 校验数据
        if (StringUtils.isEmpty(entityName) || ObjectUtils.isEmpty(businessIds)) {
            return new HashSet<>(2);
        }

        // 同时按单据id和"实体类型#单据id"两种形式查询
        List<String> tempBusinessIds = new ArrayList<>(32);
        // Each id is queried in two forms: for entity "ar_finarbill" and id "100", both "100" and
        // "ar_finarbill#100".
        for (String businessId : businessIds) {
            tempBusinessIds.add(businessId);
            tempBusinessIds.add(entityName + "#" + businessId);
        }

        Map<String, Set<String>> unFinishedTxInfoMap = loadAllUnfinishedTxInfoMap(tempBusinessIds);

        // Keys in the "entity#id" form are reduced to the bare bill id.
        Set<String> billIds = new HashSet<>(unFinishedTxInfoMap.size());
        String prefix = entityName + "#";
        for (String key : unFinishedTxInfoMap.keySet()) {
            // Both forms collapse to one bill id in the set, so "ar_finarbill#100" and "100" both
            // give "100".
            billIds.add(key.startsWith(prefix) ? key.substring(prefix.length()) : key);
        }
        return billIds;
    }

    /**
     * 加载指定单据的所有未完成事务的单据id
     *
     * @param businessIds 单据id
     * @return Set<String> billIds 单据标识
     */
    public static Set<String> loadAllUnfinishedTxBillId(List<String> businessIds) {
        // 校验数据
        if (ObjectUtils.isEmpty(businessIds)) {
            return new HashSet<>(2);
        }

        Map<String, Set<String>> unFinishedTxInfoMap = loadAllUnfinishedTxInfoMap(businessIds);
        // The map's key set is returned directly rather than copied into a new set.
        return unFinishedTxInfoMap.keySet();
    }

    /**
     * 加载指定单据的所有未完成事务的单据id,和事务标识txBizNos
     *
     * @param businessIds 单据id
     * @return Map<String, Set < String>> key:单据标识  value:txBizNos 事务标识
     */
    public static Map<String, Set<String>> loadAllUnfinishedTxInfoMap(List<String> businessIds) {
        // 校验数据
        if (ObjectUtils.isEmpty(businessIds)){
            return new HashMap<>(8);
        }
        // 存储最终需要的数据
        Map<String, Set<String>> unFinishedTxInfoMap = new HashMap<>(64);
        // The lookup result is keyed by transaction number with a list of bill ids, and it is
        // inverted below.
        Map<String, List<String>> unfinishedTxBusinessInfo =
                TxCheckUtil.loadUnfinishedTxBusinessInfo(businessIds);
        if (ObjectUtils.isEmpty(unfinishedTxBusinessInfo)) {
            return unFinishedTxInfoMap;
        }

        for (Map.Entry<String, List<String>> entrySet : unfinishedTxBusinessInfo.entrySet()) {
            List<String> billIds = entrySet.getValue();
            String txBizNo = entrySet.getKey();
            for (String billId : billIds) {
                // Inversion example: {"tx1":["a","b"],"tx2":["a"]} becomes
                // {"a":{"tx1","tx2"},"b":{"tx1"}}; duplicate numbers for a bill collapse in its
                // set.
                Set<String> txBizNos = unFinishedTxInfoMap.getOrDefault(billId, new HashSet<>(8));
                txBizNos.add(txBizNo);
                unFinishedTxInfoMap.put(billId, txBizNos);
            }
        }

        return unFinishedTxInfoMap;
    }

    /**
     * 加载指定事务类型的未完成的单据id
     *
     * @param businessType 查询条件,业务类型
     * @param businessIds  查询条件,业务标识
     * @return List<String>
     */
    public static List<String> loadUnfinishedTx(String businessType, List<String> businessIds) {
        // 校验数据
        if (StringUtils.isEmpty(businessType) || ObjectUtils.isEmpty(businessIds)) {
            return new ArrayList<>(1);
        }

        List<String> unFinishedIds = TxCheckUtil.loadUnfinishedTx(businessType, businessIds);
        return unFinishedIds;
    }

    public static List<String> loadUnfinishedTx(String businessType, Set<Long> businessIds) {
        // 校验数据
        if (StringUtils.isEmpty(businessType) || ObjectUtils.isEmpty(businessIds)) {
            return new ArrayList<>(1);
        }

        List<String> businessIdList = new ArrayList<>(businessIds.size());
        // Each Long id becomes its decimal string before the query by string ids.
        for (Long businessId : businessIds){
            businessIdList.add(businessId.toString());
        }

        return loadUnfinishedTx(businessType,businessIdList);
    }

    /**
     * Both switch checks require ECServiceSwitch to be on; this config key counts as enabled
     * unless it is exactly "false", so a missing key means enabled.
     */
    public static boolean isVerifyImOpened() {
        return ECServiceSwitch.isOpened() && !"false".equals(StdConfig.get("verifyim_ec_enable"));
    }

    public static boolean isVerifyCalOpened() {
        return ECServiceSwitch.isOpened() && !"false".equals(StdConfig.get("verifycal_ec_enable"));
    }

    public static boolean isSettleWbOrderOpened() {
        // Unlike the other switches, this one is enabled only when the key is exactly "true", so a
        // missing key means disabled.
        return ECServiceSwitch.isOpened() && "true".equals(StdConfig.get("settlewborder_ec_enable"));
    }

    public static boolean isSettleWbOrderAndConOpened() {
        return ECServiceSwitch.isOpened() && !"false".equals(StdConfig.get("settlewborderandcon_ec_enable"));
    }
}
