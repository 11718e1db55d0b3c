package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between payment bills (main) and receipt bills.
 */
public class PayRecEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public PayRecEasRecordAnalysisImpl() {
        // Only cas_paybill is main, so ap_paidbill rows fall to the assistant side here.
        super("cas_paybill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        return SettleRelationEnum.PAYRECSETTLE.getValue();
    }
}
