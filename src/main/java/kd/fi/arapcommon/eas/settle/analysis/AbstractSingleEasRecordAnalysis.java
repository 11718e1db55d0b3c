package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.eas.settle.AbstractEasSettleAnalysis;

/**
 * Analysis of an EAS settle record among bills of one kind (a red-blue offset): the rows marked
 * main (e_ismain) are the main side.
 */
abstract class AbstractSingleEasRecordAnalysis extends AbstractEasSettleAnalysis {

    private final String settleRelation;

    AbstractSingleEasRecordAnalysis(String settleRelation) {
        this.settleRelation = settleRelation;
    }

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        // The relation is fixed by the subclass, and the record's content never changes it.
        return settleRelation;
    }

    @Override
    protected boolean isMain(DynamicObject easRecordRow) {
        // All rows are of one kind, so only the row flag can mark the main side.
        return easRecordRow.getBoolean("e_ismain");
    }
}
