package kd.fi.arapcommon.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Reads the module's switch-like settings: one value per group and key, kept as rows of arap_settingmapper
 * (group, key, value).
 */
public class SettingMapperHelper {

    private static final String ENTITY = "arap_settingmapper";

    /**
     * Gives null both when no row exists and when the row holds a null value.
     */
    public static String getValue(String group, String key) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value",
                new QFilter[] {new QFilter("group", "=", group), new QFilter("key", "=", key)});
        return row == null ? null : row.getString("value");
    }

    public static String getValueFromCache(String group, String key) {
        // Reads the table on every call, as getValue does.
        return getValue(group, key);
    }
    /**
     * The setting's value; a setting without a row is created with the default value, which is returned.
     */
    public static String getOrCreateValueFromCache(String group, String key, String defaultValue) {
        String value = getValue(group, key);
        if (value != null) {
            return value;
        }
        // The new row is saved at once, so the next read finds it and does not create another.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("group", group);
        row.set("key", key);
        row.set("value", defaultValue);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return defaultValue;
    }
}
