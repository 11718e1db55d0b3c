package kd.fi.arapcommon.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the module's own mapping settings.
 */
public class BaseDataHelper {

    /**
     * The custom field mapping from a source bill to the journal: journal field name to the source field name
     * it takes its value from, kept as rows of arap_journalmapping (sourceentity, journalfield, sourcefield).
     * An entity without rows gives an empty map.
     */
    public static Map<String, String> getMapperProperties(String sourceEntity) {
        Map<String, String> mapping = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("arap_journalmapping", "journalfield, sourcefield",
                new QFilter[] {new QFilter("sourceentity", "=", sourceEntity)})) {
            mapping.put(row.getString("journalfield"), row.getString("sourcefield"));
        }
        return mapping;
    }
}
