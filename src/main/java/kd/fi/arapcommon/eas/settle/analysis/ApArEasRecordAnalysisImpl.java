package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * EAS settle record between payable bills (main) and receivable bills.
 */
public class ApArEasRecordAnalysisImpl extends AbstractPairEasRecordAnalysis {

    public ApArEasRecordAnalysisImpl() {
        super("ap_finapbill");
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        // The relation is fixed whatever receivable kind appears on the assistant side.
        return SettleRelationEnum.APARSETTLE.getValue();
    }
}
