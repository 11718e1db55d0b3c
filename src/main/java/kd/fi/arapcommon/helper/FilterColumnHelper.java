/*
 * Turns a single QFilter condition on an entity property into a FilterColumnSetting for a filter
 * column, and converts such settings to and from plain maps. createCommonFilterSetting looks up
 * the property in the entity metadata and picks a date or common column type. It fills default
 * values from the filter's operator and value, then calls createComboItem to add display names for
 * those values based on the property type. Operators other than =, in and != produce null. toMap
 * and fromMap share key names, and fromMap expects filterType as an enum name string.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.arapcommon.vo.FilterColumnSetting;

/**
 * 过滤字段帮助类
 */
public class FilterColumnHelper {

    public static FilterColumnSetting createCommonFilterSetting(QFilter filter, String entityName) {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);

        String cp = filter.getCP();

        // The property is found by the filter's field name in the entity's metadata.
        DynamicProperty property = dataEntityType.getProperty(filter.getProperty());

        FilterColumnSetting filterInfo = null;
        if (property instanceof DateProp) {
            filterInfo = new FilterColumnSetting(FilterColumnSetting.FilterType.DateFilterColumn, property.getName(),
                property.getDisplayName().getLocaleValue());
        } else {
            filterInfo = new FilterColumnSetting(FilterColumnSetting.FilterType.CommonFilterColumn, property.getName(),
                property.getDisplayName().getLocaleValue());
        }

        if ("=".equals(cp)) {
            List<Object> values = new ArrayList<>();
            // For = the single value is stored as its string form, so later combo matching and
            // basedata lookups receive a string.
            values.add(filter.getValue().toString());

            filterInfo.setDefaultValues(values);

            createComboItem(property, values, filterInfo);

        } else if ("in".equals(cp)) {
            // For in, the filter value is taken as the list of values itself and shared with the
            // setting.
            List<Object> values = (List<Object>)filter.getValue();
            filterInfo.setDefaultValues(values);

            createComboItem(property, values, filterInfo);
        } else if ("!=".equals(cp)) { // 对不等于的特殊处理下。
            if (!(property instanceof ComboProp)) {
                return null;
            }
            // Defaults become every combo value except the excluded one: with items A, B, C and
            // filter != B, the defaults are [A, C].
            List<Object> seletedValues = new ArrayList<>();
            List<ValueMapItem> comboItems = ((ComboProp)property).getComboItems();
            for (ValueMapItem item : comboItems) {
                if (!item.getValue().equals(filter.getValue())) {
                    seletedValues.add(item.getValue());
                }
            }

            filterInfo.setDefaultValues(seletedValues);
            createComboItem(property, seletedValues, filterInfo);

        } else {
            // Any other operator, such as > or like, produces no column setting.
            return null;
        }

        return filterInfo;
    }

    /**
     * 根据属性创建下拉项
     */
    private static void createComboItem(DynamicProperty property, List<Object> values, FilterColumnSetting filterInfo) {
        // Item-class basedata adds no combo items; other basedata loads the referenced records by
        // the default values and labels each one with its display property.
        if (property instanceof BasedataProp) {
            if (property instanceof ItemClassProp) {
                return;
            }

            String baseEntityId = ((BasedataProp)property).getBaseEntityId();

            Map<Object, DynamicObject> baseDatas =
                BusinessDataServiceHelper.loadFromCache(values.toArray(new Object[values.size()]), baseEntityId);

            // Items are added in the iteration order of the loaded map, keyed by primary key
            // string, so values not found in the cache get no item.
            baseDatas.forEach((k, v) -> {
                String displayProp = ((BasedataProp)property).getDisplayProp();
                String displayName = v.getString(displayProp);
                filterInfo.addComboItem(displayName, k.toString());
            });

        } else if (property instanceof ComboProp) {
            List<ValueMapItem> comboItems = ((ComboProp)property).getComboItems();

            // Combo items follow the order of values, and each value takes the name of its first
            // matching item; unmatched values are skipped.
            for (Object value : values) {
                for (ValueMapItem item : comboItems) {
                    if (item.getValue().equals(value)) {
                        filterInfo.addComboItem(item.getName().toString(), value.toString());
                        break;
                    }
                }
            }
        } else if (property instanceof DateProp) {
            // Date columns get no combo items; the same values are set again as defaults.
            filterInfo.setDefaultValues(values);
        } else if (property instanceof BooleanProp) {
            // Only the first value is checked: "1" adds a single yes item, and anything else adds
            // a single no item with value "0".
            if (values.get(0).equals("1")) {
                filterInfo.addComboItem(ResManager.loadKDString("是", "FilterColumnHelper_0", "fi-arapcommon", new Object[0]),
                    "1");
            } else {
                filterInfo.addComboItem(ResManager.loadKDString("否", "FilterColumnHelper_1", "fi-arapcommon", new Object[0]),
                    "0");
            }
        }
    }

    public static List<Map<String, Object>> toMap(List<FilterColumnSetting> infos) {
        List<Map<String, Object>> list = new LinkedList<>();
        for (FilterColumnSetting info : infos) {
            list.add(toMap(info));
        }
        return list;
    }

    public static Map<String, Object> toMap(FilterColumnSetting info) {
        // Keys must match those read in fromMap, including the comboItemValus spelling.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("filterType", info.getFilterType());
        map.put("fieldName", info.getFieldName());
        map.put("caption", info.getCaption());
        map.put("comboItemNames", info.getComboItemNames());
        map.put("comboItemValus", info.getComboItemValus());
        map.put("defaultValues", info.getDefaultValues());
        map.put("isAppend", info.isAppend());
        return map;
    }

    public static List<FilterColumnSetting> fromMap(List<Map<String, Object>> map) {
        List<FilterColumnSetting> result = new LinkedList<>();
        for (Map<String, Object> each : map) {
            result.add(fromMap(each));
        }
        return result;
    }

    public static FilterColumnSetting fromMap(Map<String, Object> map) {
        // filterType must be stored as the enum constant name string.
        FilterColumnSetting.FilterType filterType = FilterColumnSetting.FilterType.valueOf((String)map.get("filterType"));
        String fieldName = (String)map.get("fieldName");
        String caption = (String)map.get("caption");
        // isAppend is unboxed, so the map must contain a Boolean under that key.
        boolean isAppend = (Boolean)map.get("isAppend");
        List<String> comboItemNames = (List<String>)map.get("comboItemNames");
        List<String> comboItemValus = (List<String>)map.get("comboItemValus");
        List<Object> defaultValues = (List<Object>)map.get("defaultValues");

        FilterColumnSetting info = new FilterColumnSetting(filterType, fieldName, caption);
        info.setComboItemNames(comboItemNames);
        info.setComboItemValus(comboItemValus);
        info.setDefaultValues(defaultValues);
        info.setAppend(isAppend);

        return info;
    }
}
