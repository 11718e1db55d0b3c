package kd.fi.arapcommon.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.vo.UnSettleParam;

/**
 * Base of the settle (核销) algorithms, one subclass per settle relation (registered in SettleServiceFactory).
 */
public abstract class AbstractSettleTemplate {

    /**
     * Reverses the given settle records: the settled amounts go back to the bills of the records.
     *
     * @param settleRecords settle records (with their entries) to reverse
     * @param param how to reverse: through the list operation or not, with red settle records or by deleting them
     */
    public abstract void unSettle(DynamicObject[] settleRecords, UnSettleParam param);
}
