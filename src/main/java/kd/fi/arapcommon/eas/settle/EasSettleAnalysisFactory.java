/*
 * Picks the analysis implementation for an EAS settle record, either from the bill entity types
 * taking part or from a clearing settle relation, and returns a new instance on every call. The
 * type lookup parses a "-"-joined list of one or two entity names and throws KDBizException when
 * nothing matches. The clearing lookup returns null instead.
 */
package kd.fi.arapcommon.eas.settle;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.eas.settle.analysis.ApArEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.ApEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.ApPayEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.ApRecEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.ArEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.ArPayEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.ArRecEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.InsertSettleRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.PaidRecEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.PayEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.PayRecEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.analysis.RecEasRecordAnalysisImpl;
import kd.fi.arapcommon.eas.settle.liquidate.ApEasSettleLiquidateImpl;
import kd.fi.arapcommon.eas.settle.liquidate.ArEasSettleLiquidateImpl;
import kd.fi.arapcommon.eas.settle.liquidate.PayEasSettleLiquidateImpl;
import kd.fi.arapcommon.eas.settle.liquidate.RecEasSettleLiquidateImpl;
import kd.fi.arapcommon.enums.SettleRelationEnum;

public class EasSettleAnalysisFactory {
    /**
     * 获取结算记录解析实现类
     * 根据参与结算的单据类型（以“-”分隔，一种或两种）匹配对应的解析实现类，未匹配时抛出异常
     * @param billEntitys
     * @return
     */
    public static IEasSettleRecordAnalysis getIEasSettleAnalysisImpl(String billEntitys) {
        // The pair checks below use contains, so name order does not matter:
        // "cas_paybill-ap_finapbill" and "ap_finapbill-cas_paybill" both give
        // ApPayEasRecordAnalysisImpl. A single name matches by equality; cas_paybill and
        // ap_paidbill share one class, as do cas_recbill and ar_receivedbill.
        List<String> billEntityList = Arrays.stream(billEntitys.trim().split("-")).collect(Collectors.toList());
        if (billEntityList.size() == 1) {
            String billEntity = billEntityList.get(0);
            if ("ap_finapbill".equals(billEntity)) {
                return new ApEasRecordAnalysisImpl();
            } else if ("ar_finarbill".equals(billEntity)) {
                return new ArEasRecordAnalysisImpl();
            } else if ("cas_paybill".equals(billEntity) || "ap_paidbill".equals(billEntity)) {
                return new PayEasRecordAnalysisImpl();
            } else if ("cas_recbill".equals(billEntity) || "ar_receivedbill".equals(billEntity)) {
                return new RecEasRecordAnalysisImpl();
            }
        } else if (billEntityList.size() == 2) {
            // Pair checks run in order and the first match wins. E.g. "ap_finapbill-ar_finarbill"
            // fails the four payment and receipt pairs and reaches ApArEasRecordAnalysisImpl.
            // Pairs outside these seven, such as cas_paybill with ap_paidbill, fall through to the
            // exception.
            if (billEntityList.contains("ap_finapbill") && (billEntityList.contains("cas_paybill") || billEntityList.contains("ap_paidbill"))) {
                return new ApPayEasRecordAnalysisImpl();
            } else if (billEntityList.contains("ar_finarbill") && (billEntityList.contains("cas_recbill") || billEntityList.contains("ar_receivedbill"))) {
                return new ArRecEasRecordAnalysisImpl();
            } else if (billEntityList.contains("cas_paybill") && (billEntityList.contains("cas_recbill") || billEntityList.contains("ar_receivedbill"))) {
                return new PayRecEasRecordAnalysisImpl();
            } else if (billEntityList.contains("ap_paidbill") && (billEntityList.contains("cas_recbill") || billEntityList.contains("ar_receivedbill"))) {
                return new PaidRecEasRecordAnalysisImpl();
            } else if (billEntityList.contains("ap_finapbill") && billEntityList.contains("ar_finarbill")) {
                return new ApArEasRecordAnalysisImpl();
            } else if(billEntityList.contains("ap_finapbill") && (billEntityList.contains("cas_recbill") || billEntityList.contains("ar_receivedbill"))){
                return new ApRecEasRecordAnalysisImpl();
            } else if(billEntityList.contains("ar_finarbill") && (billEntityList.contains("cas_paybill") || billEntityList.contains("ap_paidbill"))){
                return new ArPayEasRecordAnalysisImpl();
            }
        }
        // Reached for three or more names, or for names not covered above; the message embeds the
        // raw input.
        throw new KDBizException(String.format(ResManager.loadKDString("当前单据类型“%1$s”未找到适配的结算金额解析实现类，请确认数据后重试。", "EasSettleAnalysisFactory_0", "fi-arapcommon"), billEntitys));
    }

    /**
     * 获取自结算插入的结算记录解析实现类
     */
    public static IEasSettleRecordAnalysis getIEasSettleAnalysisImplByFinSelf() {
        // Takes no input and returns a new InsertSettleRecordAnalysisImpl on each call.
        return new InsertSettleRecordAnalysisImpl();
    }


    /**
     * 获取清算-结算记录解析实现类
     * @param settleRelation 清算结算关联关系
     * @return 未匹配到实现类时返回null
     */
    public static IEasSettleRecordAnalysis getIEasSettleAnalysisImplByLiquidate(String settleRelation) {
        // Compares against the four clearing values of SettleRelationEnum; any other relation,
        // including null, gives null, so callers must check the result.
        if (SettleRelationEnum.APLIQUIDATIONSETTLE.getValue().equals(settleRelation)) {
            return new ApEasSettleLiquidateImpl();
        } else if (SettleRelationEnum.ARLIQUIDATIONSETTLE.getValue().equals(settleRelation)) {
            return new ArEasSettleLiquidateImpl();
        } else if (SettleRelationEnum.RECCLEARINGSETTLE.getValue().equals(settleRelation)) {
            return new RecEasSettleLiquidateImpl();
        } else if (SettleRelationEnum.PAYCLEARINGSETTLE.getValue().equals(settleRelation)){
            return new PayEasSettleLiquidateImpl();
        }
        return null;
    }


}
