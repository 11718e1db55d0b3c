package kd.fi.arapcommon.eas.settle.analysis;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.eas.settle.AbstractEasSettleAnalysis;

/**
 * Intermediate records made from migrated bills themselves (origin "frombill": transfers,
 * write-offs, red-blue offsets, bad-debt losses): the record names its relation, and the rows
 * marked main (e_ismain) are the main side.
 */
public class InsertSettleRecordAnalysisImpl extends AbstractEasSettleAnalysis {

    @Override
    protected String getSettleRelation(DynamicObject easSettleRecord) {
        // The relation is whatever the record stores, with no check against known relations.
        return easSettleRecord.getString("settlerelation");
    }

    @Override
    protected boolean isMain(DynamicObject easRecordRow) {
        return easRecordRow.getBoolean("e_ismain");
    }
}
