package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Lookups shared by the import plug-ins.
 */
public class QueryUtil {

    /**
     * The organisation's initialisation row of the init entity (ap_init or ar_init): start date, current date
     * and periods; null when the organisation has none.
     */
    public DynamicObject getInitObj(long orgId, String initEntity) {
        // Read through the cache and filtered by org only; each org has a single init row per init
        // entity.
        return BusinessDataServiceHelper.loadSingleFromCache(initEntity, new QFilter[] {new QFilter("org", "=", orgId)});
    }
}
