package kd.fi.arapcommon.eas.settle.analysis;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record among payable bills: red-blue offset (APSELF).
 */
public class ApEasRecordAnalysisImpl extends AbstractSingleEasRecordAnalysis {

    public ApEasRecordAnalysisImpl() {
        // Both sides are payable bills, so e_ismain decides which side is main.
        super(SettleRelationEnum.APSELF.getValue());
    }
}
