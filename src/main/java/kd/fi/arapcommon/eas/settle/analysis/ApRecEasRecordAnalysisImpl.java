package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between payable bills (main) and receipt bills: a payable refund.
 */
public class ApRecEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public ApRecEasRecordAnalysisImpl() {
        super("ap_finapbill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        // The relation is fixed, and the assistant kind is not read.
        return SettleRelationEnum.APRECSETTLE.getValue();
    }
}
