package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between receivable bills (main) and receipt bills.
 */
public class ArRecEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public ArRecEasRecordAnalysisImpl() {
        // Only receivable bills are main, and receipt rows of any kind are assistant.
        super("ar_finarbill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        return SettleRelationEnum.RECSETTLE.getValue();
    }
}
