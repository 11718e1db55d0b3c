package kd.fi.arapcommon.eas.settle.analysis;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record among receivable bills: red-blue offset (ARSELF).
 */
public class ArEasRecordAnalysisImpl extends AbstractSingleEasRecordAnalysis {

    public ArEasRecordAnalysisImpl() {
        // Both sides are receivable bills, so e_ismain decides which side is main.
        super(SettleRelationEnum.ARSELF.getValue());
    }
}
