package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between prepaid bills (main) and receipt bills.
 */
public class PaidRecEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public PaidRecEasRecordAnalysisImpl() {
        // Only prepaid bills are main, so cas_paybill rows fall to the assistant side here.
        super("ap_paidbill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        return SettleRelationEnum.PAYRECSETTLE.getValue();
    }
}
