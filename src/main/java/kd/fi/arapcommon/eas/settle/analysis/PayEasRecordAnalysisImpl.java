package kd.fi.arapcommon.eas.settle.analysis;

import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record among payment bills (cas_paybill or ap_paidbill): red-blue offset (PAYSELF).
 */
public class PayEasRecordAnalysisImpl extends AbstractSingleEasRecordAnalysis {

    public PayEasRecordAnalysisImpl() {
        // Both payment kinds share PAYSELF, and e_ismain decides the main side.
        super(SettleRelationEnum.PAYSELF.getValue());
    }
}
