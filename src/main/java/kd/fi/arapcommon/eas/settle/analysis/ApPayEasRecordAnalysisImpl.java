package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between payable bills (main) and payment bills: a payment settlement, or an
 * opening prepayment settlement when the payments are prepaid bills (ap_paidbill).
 */
public class ApPayEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public ApPayEasRecordAnalysisImpl() {
        super("ap_finapbill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        // Only the first assistant row decides. A record with no assistant row falls to
        // APPAYSETTLE.
        return "ap_paidbill".equals(getAsstEntity(easSettleRecord))
                ? SettleRelationEnum.APPAIDSETTLE.getValue() : SettleRelationEnum.APPAYSETTLE.getValue();
    }
}
