package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Base data lookups and the module's own mapping settings.
 */
public class BaseDataHelper {

    /**
     * The custom field mapping from a source bill to the journal: journal field name to the source field name
     * it takes its value from, kept as rows of arap_journalmapping (sourceentity, journalfield, sourcefield).
     * An entity without rows gives an empty map.
     */
    public static Map<String, String> getMapperProperties(String sourceEntity) {
        // When several rows map the same journal field, the one read last wins.
        Map<String, String> mapping = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("arap_journalmapping", "journalfield, sourcefield",
                new QFilter[] {new QFilter("sourceentity", "=", sourceEntity)})) {
            mapping.put(row.getString("journalfield"), row.getString("sourcefield"));
        }
        return mapping;
    }
    /**
     * The ids of all versions of a base-data row: the rows of the entity whose master is the given one, and the
     * master row itself.
     */
    public static List<Long> getBaseDataIds(String entity, long masterId) {
        QFilter filter = new QFilter("id", "=", masterId);
        // Entities without a masterid field have no versions, so only the row with the given id is
        // found.
        if (MetadataServiceHelper.getDataEntityType(entity).getProperty("masterid") != null) {
            filter.or(new QFilter("masterid", "=", masterId));
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "id", new QFilter[] {filter})) {
            ids.add(row.getLong("id"));
        }
        // The given id is returned even when no row matches, so callers always get at least one id
        // to filter on.
        if (ids.isEmpty()) {
            ids.add(masterId);
        }
        return ids;
    }

    /**
     * Whether the current user holds the permission item of the entity in the app for the organisation.
     */
    public static boolean checkCurrentUserPermission(long orgId, String appId, String entity, String permItemId) {
        // Only a result of 1 counts as permitted. Any other value reads as no permission.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "bos_org", orgId, appId,
                entity, permItemId) == 1;
    }
}
