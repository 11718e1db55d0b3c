package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between receivable bills (main) and payment bills: a receivable refund.
 */
public class ArPayEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public ArPayEasRecordAnalysisImpl() {
        // Only receivable bills are main, and payment rows of any kind are assistant.
        super("ar_finarbill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        return SettleRelationEnum.ARPAYSETTLE.getValue();
    }
}
