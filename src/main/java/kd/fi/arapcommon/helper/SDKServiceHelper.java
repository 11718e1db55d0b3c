/*
 * Gives JSON-string and SDK-parameter entry points to the AR/AP settlement and bill-push services.
 * Each settlement method fixes a ServiceNameEnum value and an assign flag and delegates to settle.
 * settle deserializes the JSON into AssignSettleParam or NoAssignSettleParam, calls the
 * ISettleService from ArApServiceAPIFactory, and serializes the SettleResult back to JSON. The
 * push, write-off and transfer methods fix a service name, and for write-off and transfer also the
 * source entity and entry identifiers. They then go through assignBillPush for whole bills or
 * assignBillEntryPush for entries, and both of those convert the SDK BillPushParam list into
 * AssignBillPushParam objects before calling the IPushBillService.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.fi.arapcommon.api.param.AssignBillPushParam;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.push.IPushBillService;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;
import kd.sdk.fi.arapcommon.param.BillPushParam;

public class SDKServiceHelper {

    /**
     * 非指定结算
     */
    public static String apPayNoAssignSettle(String param) {
       // Settlement pairs differ only in the ServiceNameEnum value. false selects the unassigned
       // path, so param must be JSON of a NoAssignSettleParam.
       return settle(ServiceNameEnum.APPAYSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String apPayAssignSettle(String param) {
       // true selects the assigned path, so param must be JSON of an AssignSettleParam rather than
       // a NoAssignSettleParam.
       return settle(ServiceNameEnum.APPAYSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String apArNoAssignSettle(String param) {
       // Routed to the APARSETTLE service name with the same JSON contract as the other unassigned
       // calls.
       return settle(ServiceNameEnum.APARSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String apArAssignSettle(String param) {
       return settle(ServiceNameEnum.APARSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String apSelfNoAssignSettle(String param) {
       return settle(ServiceNameEnum.APSELFSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String apSelfAssignSettle(String param) {
       return settle(ServiceNameEnum.APSELFSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String payRecNoAssignSettle(String param) {
       return settle(ServiceNameEnum.PAYRECSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String payRecAssignSettle(String param) {
       return settle(ServiceNameEnum.PAYRECSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String paySelfNoAssignSettle(String param) {
       return settle(ServiceNameEnum.PAYSELFSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String paySelfAssignSettle(String param) {
       return settle(ServiceNameEnum.PAYSELFSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String arRecNoAssignSettle(String param) {
       return settle(ServiceNameEnum.ARRECSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String arRecAssignSettle(String param) {
       return settle(ServiceNameEnum.ARRECSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String arApNoAssignSettle(String param) {
       return settle(ServiceNameEnum.ARAPSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String arApAssignSettle(String param) {
       return settle(ServiceNameEnum.ARAPSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String arSelfNoAssignSettle(String param) {
       return settle(ServiceNameEnum.ARSELFSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String arSelfAssignSettle(String param) {
       return settle(ServiceNameEnum.ARSELFSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String recPayNoAssignSettle(String param) {
       // The RECPAYSETTLE and RECSELFSETTLE pairs follow the same convention as every pair above:
       // false for the unassigned variant, true for the assigned one.
       return settle(ServiceNameEnum.RECPAYSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String recPayAssignSettle(String param) {
       return settle(ServiceNameEnum.RECPAYSETTLE.getValue(), param,true);
    }

    /**
     * 非指定结算
     */
    public static String recSelfNoAssignSettle(String param) {
       return settle(ServiceNameEnum.RECSELFSETTLE.getValue(), param,false);
    }

    /**
     * 指定结算
     */
    public static String recSelfAssignSettle(String param) {
       return settle(ServiceNameEnum.RECSELFSETTLE.getValue(), param,true);
    }

    /**
     * Resolves the service by name, parses param into the class the flag selects, calls
     * assignSettle or settle to match, and returns the result serialized with the same
     * SerializationUtils.
     */
    private static String settle(String serviceName,String param,boolean assign) {
        ISettleService settleService = ArApServiceAPIFactory.getSettleService(serviceName);
        SettleResult settleResult;
        if (assign) {
            // The flag, not the payload, decides the target class, so the JSON must match
            // AssignSettleParam's fields.
            AssignSettleParam assignSettleParam = SerializationUtils.fromJsonString(param, AssignSettleParam.class);
            settleResult = settleService.assignSettle(assignSettleParam);
        } else {
            NoAssignSettleParam noAssignSettleParam = SerializationUtils.fromJsonString(param, NoAssignSettleParam.class);
            settleResult = settleService.settle(noAssignSettleParam);
        }
        // Callers always receive JSON, never the SettleResult object.
        return SerializationUtils.toJsonString(settleResult);
    }

    /**
     * 单据源：财务应付单
     * 转换关系：整单
     * @param sourEntity    源单单据标识
     * @param paramList     源单参数列表
     * @return              转换结果列表
     */
    public static List<Object> assignBillPushFinAp(String sourEntity,List<BillPushParam> paramList){
       // Whole-bill push: sourEntity is passed through unchanged and all params are sent in a
       // single service call.
       return assignBillPush(ServiceNameEnum.PUSHFINAP.getValue(),sourEntity,paramList);
    }

    /**
     * 单据源：财务应付单
     * 转换关系：分录关联
     * @param sourEntity        源单单据标识
     * @param sourEntryEntity   源单分录标识
     * @param paramList         源单参数列表
     * @return                  转换结果列表
     */
    public static List<Object> assignBillEntryPushFinAp(String sourEntity,String sourEntryEntity,List<BillPushParam> paramList) {
        // Entry-level push also needs the source entry identifier. An empty one makes
        // assignBillEntryPush return an empty list without calling the service.
        return assignBillEntryPush(ServiceNameEnum.PUSHFINAP.getValue(),sourEntity,sourEntryEntity,paramList);
    }

    /**
     * 单据源：财务应收单
     * 转换关系：整单
     * @param sourEntity    源单单据标识
     * @param paramList     源单参数列表
     * @return              转换结果列表
     */
    public static List<Object> assignBillPushFinAr(String sourEntity, List<BillPushParam> paramList) {
        // The AR variants mirror the AP ones and differ only in the ServiceNameEnum value used.
        return assignBillPush(ServiceNameEnum.PUSHFINAR.getValue(),sourEntity,paramList);
    }

    /**
     * 单据源：财务应收单
     * 转换关系：分录关联
     * @param sourEntity        源单单据标识
     * @param sourEntryEntity   源单分录标识
     * @param paramList         源单参数列表
     * @return                  转换结果列表
     */
    public static List<Object> assignBillEntryPushFinAr(String sourEntity,String sourEntryEntity,List<BillPushParam> paramList) {
       return assignBillEntryPush(ServiceNameEnum.PUSHFINAR.getValue(),sourEntity,sourEntryEntity,paramList);
    }

    /**
     * 单据源：业务应付单
     * 转换关系：整单
     * @param sourEntity    源单单据标识
     * @param paramList     源单参数列表
     * @return              转换结果列表
     */
    public static List<Object> assignBillPushBusAp(String sourEntity,List<BillPushParam> paramList) {
        return assignBillPush(ServiceNameEnum.PUSHBUSAP.getValue(),sourEntity,paramList);
    }

    /**
     * 单据源：业务应付单
     * 转换关系：分录关联
     * @param sourEntity        源单单据标识
     * @param sourEntryEntity   源单分录标识
     * @param paramList         源单参数列表
     * @return                  转换结果列表
     */
    public static List<Object> assignBillEntryPushBusAp(String sourEntity,String sourEntryEntity,List<BillPushParam> paramList) {
        return assignBillEntryPush(ServiceNameEnum.PUSHBUSAP.getValue(),sourEntity,sourEntryEntity,paramList);
    }

    /**
     * 单据源：业务应收单
     * 转换关系：整单
     * @param sourEntity    源单单据标识
     * @param paramList     源单参数列表
     * @return              转换结果列表
     */
    public static List<Object> assignBillPushBusAr(String sourEntity,List<BillPushParam> paramList) {
        return assignBillPush(ServiceNameEnum.PUSHBUSAR.getValue(),sourEntity,paramList);
    }

    /**
     * 单据源：业务应收单
     * 转换关系：分录关联
     * @param sourEntity        源单单据标识
     * @param sourEntryEntity   源单分录标识
     * @param paramList         源单参数列表
     * @return                  转换结果列表
     */
    public static List<Object> assignBillEntryPushBusAr(String sourEntity,String sourEntryEntity,List<BillPushParam> paramList) {
        return assignBillEntryPush(ServiceNameEnum.PUSHBUSAR.getValue(),sourEntity,sourEntryEntity,paramList);
    }

    /**
     * 财务应付单核销
     * @param paramList         源单参数列表
     * @return                  核销结果列表
     */
    public static List<Object> finApBillWriteOff(List<BillPushParam> paramList) {
        // Write-off reuses the whole-bill push path with the source entity fixed to ap_finapbill;
        // only the service name differs from a plain push.
        return assignBillPush(ServiceNameEnum.FINAPWRITEOFF.getValue(), "ap_finapbill",paramList);
    }

    /**
     * 财务应收单核销
     * @param paramList         源单参数列表
     * @return                  核销结果列表
     */
    public static List<Object> finArBillWriteOff(List<BillPushParam> paramList) {
        return assignBillPush(ServiceNameEnum.FINARWRITEOFF.getValue(), "ar_finarbill", paramList);
    }

    /**
     * 财务应付单转结
     * @param paramList         源单参数列表
     * @return                  转结结果列表
     */
    public static List<Object> finApTransfer(List<BillPushParam> paramList) {
        // The transfer runs per entry. The AP financial bill's entry identifier is detailentry,
        // while the AR counterpart below uses entry.
        return assignBillEntryPush(ServiceNameEnum.FINAPTRANSFER.getValue(),"ap_finapbill","detailentry", paramList);
    }

    /**
     * 财务应收单转结
     * @param paramList         源单参数列表
     * @return                  转结结果列表
     */
    public static List<Object> finArTransfer(List<BillPushParam> paramList) {
        return assignBillEntryPush(ServiceNameEnum.FINARTRANSFER.getValue(), "ar_finarbill", "entry",paramList);
    }

    /**
     * 业务应付单核销
     * @param paramList         源单参数列表
     * @return                  核销结果列表
     */
    public static List<Object> busApBillWoff(List<BillPushParam> paramList) {
        return assignBillPush(ServiceNameEnum.BUSAPWOFF.getValue(),  "ap_busbill",paramList);
    }

    /**
     * 业务应付单核销
     * @param paramList         源单参数列表
     * @return                  核销结果列表
     */
    public static List<Object> busApEntryWoff(List<BillPushParam> paramList) {
        // The bill-level and entry-level write-offs for AP business bills share the BUSAPWOFF
        // service name; only the push path, whole bill or entry, differs.
        return assignBillEntryPush(ServiceNameEnum.BUSAPWOFF.getValue(), "ap_busbill", "entry",paramList);
    }

    /**
     * 业务应收单核销
     * @param paramList         源单参数列表
     * @return                  核销结果列表
     */
    public static List<Object> busArBillWoff(List<BillPushParam> paramList) {
        // The bill and entry variants share one service here too, as with the AP business-bill
        // pair.
        return assignBillPush(ServiceNameEnum.BUSARWOFF.getValue(), "ar_busbill", paramList);
    }

    /**
     * 业务应收单核销
     * @param paramList         源单参数列表
     * @return                  核销结果列表
     */
    public static List<Object> busArEntryWoff(List<BillPushParam> paramList) {
        return assignBillEntryPush(ServiceNameEnum.BUSARWOFF.getValue(), "ar_busbill","entry",paramList);
    }

    /**
     * 按照已设置的转换规则创建目标单据，同时允许设置目标单的字段值。
     * @param serviceName   服务名称（必录项）
     * @param sourEntity    源单单据标识（必录项）
     * @param paramList     源单参数列表（必录项）
     * @return              转换结果列表
     */
    private static List<Object> assignBillPush(String serviceName, String sourEntity, List<BillPushParam> paramList) {
        // An empty service name, entity identifier or parameter list short-circuits to a new empty
        // list, so the service is never looked up for empty input.
        if (ObjectUtils.isEmpty(serviceName) || ObjectUtils.isEmpty(sourEntity) || ObjectUtils.isEmpty(paramList)) {
            return new ArrayList<>(2);
        }
        // Conversion happens before the service lookup, and the converted list keeps the caller's
        // order.
        List<AssignBillPushParam> pushParams = sdkPushParamConvert(paramList);
        IPushBillService service = ArApServiceAPIFactory.getPushBillService(serviceName);
       return service.assignBillPush(sourEntity, pushParams);
    }

    /**
     * 按照已设置的转换规则按分录创建目标单据，同时允许设置目标单的字段值。
     * @param serviceName       服务名（必录项）
     * @param sourEntity        源单单据标识（必录项）
     * @param sourEntryEntity   源单分录标识（必录项）
     * @param paramList         源单参数列表（必录项）
     * @return                  转换结果列表
     */
    private static List<Object> assignBillEntryPush(String serviceName,String sourEntity,String sourEntryEntity,List<BillPushParam> paramList) {
        // Same guard as assignBillPush, plus the entry identifier.
        if (ObjectUtils.isEmpty(serviceName) || ObjectUtils.isEmpty(sourEntity) || ObjectUtils.isEmpty(sourEntryEntity) || ObjectUtils.isEmpty(paramList)) {
            return new ArrayList<>(2);
        }
        List<AssignBillPushParam> pushParams = sdkPushParamConvert(paramList);
        IPushBillService service = ArApServiceAPIFactory.getPushBillService(serviceName);
        return service.assignBillEntryPush(sourEntity,sourEntryEntity,pushParams);
    }

    /**
     * Maps each SDK BillPushParam one-to-one onto an AssignBillPushParam, in list order. Both
     * callers reach it only after their emptiness check on paramList.
     */
    private static List<AssignBillPushParam> sdkPushParamConvert(List<BillPushParam> paramList) {
        List<AssignBillPushParam> pushParams = new ArrayList<>(paramList.size());
        for (BillPushParam billPushParam : paramList) {
            // The source bill id goes through the constructor, and the other six values are passed
            // through setters. A property added to BillPushParam is dropped unless it is also
            // copied here.
            AssignBillPushParam pushParam = new AssignBillPushParam(billPushParam.getSourBillId());
            pushParam.setSourBillEntryId(billPushParam.getSourBillEntryId());
            pushParam.setTarFieldValueMap(billPushParam.getTarFieldValueMap());
            pushParam.setTarInvEntrys(billPushParam.getTarInvEntrys());
            pushParam.setTransferType(billPushParam.getTransferType());
            pushParam.setAdjustPushArgsMap(billPushParam.getAdjustPushArgsMap());
            pushParam.setReCalculate(billPushParam.isReCalculate());
            pushParams.add(pushParam);
        }
        return pushParams;
    }

}
