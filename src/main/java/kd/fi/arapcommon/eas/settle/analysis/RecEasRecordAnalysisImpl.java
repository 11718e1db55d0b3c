package kd.fi.arapcommon.eas.settle.analysis;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record among receipt bills (cas_recbill or ar_receivedbill): red-blue offset (RECSELF).
 */
public class RecEasRecordAnalysisImpl extends AbstractSingleEasRecordAnalysis {

    public RecEasRecordAnalysisImpl() {
        // Both receipt kinds share RECSELF, and e_ismain decides the main side.
        super(SettleRelationEnum.RECSELF.getValue());
    }
}
