package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Base data lookups.
 */
public class BaseDataHelper {

    /**
     * The ids of all rows of the base data entity that share the master id (every version of one partner).
     */
    public static List<Long> getBaseDataIds(String entityName, long masterId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entityName, "id",
                new QFilter[] {new QFilter("masterid", "=", masterId)})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
