package kd.fi.arapcommon.api.push;

import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Script-visible push service; each call takes the target bill entity and a list of push
 * parameters, and the overloads differ only in entry-level push and an explicit rule ID.
 */
@KSObject
public interface IPushBillService {

    /**
     * 单据推单
     *
     * @param tgtEntityNum 目标单据的实体
     * @param assignPushParams 推单参数集合
     */
    @KSMethod
    @SdkDeprecated
    List<Object> assignBillPush(String tgtEntityNum, List<AssignBillPushParam> assignPushParams);

    /**
     * 单据推单并指定处理规则ID
     * @param tgtEntityNum
     * @param assignPushParams
     * @param ruleId
     */
    @KSMethod
    List<Object> assignBillPush(String tgtEntityNum, List<AssignBillPushParam> assignPushParams, String ruleId);

    /**
     * 单据分录推单
     *
     * @param tgtEntityNum 目标单据的实体
     * @param entryKey 源单分录字段标识
     * @param assignPushParams 推单参数集合
     */
    @KSMethod
    @SdkDeprecated
    List<Object> assignBillEntryPush(String tgtEntityNum, String entryKey, List<AssignBillPushParam> assignPushParams);

    /**
     * 单据分录推单并指定处理规则ID
     * @param tgtEntityNum
     * @param entryKey
     * @param assignPushParams
     * @param ruleId
     */
    @KSMethod
    @SdkDeprecated
    List<Object> assignBillEntryPush(String tgtEntityNum, String entryKey, List<AssignBillPushParam> assignPushParams, String ruleId);


    /**
     * 获取推单服务名称
     */
    @KSMethod
    @SdkDeprecated
    String getServiceName();
}
