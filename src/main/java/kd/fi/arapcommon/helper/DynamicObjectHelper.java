/*
 * Small static utilities over DynamicObject rows. One group collects ids, master ids or
 * multi-basedata primary keys into lists. The collection overloads return an empty list for null
 * input. Another group reads and writes single properties, storing a referenced object as its
 * primary key and falling back from locale strings to plain strings.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 单据对象助手
 */
@SdkDeprecated
public class DynamicObjectHelper {

    public static List<Object> getMasterIds(Collection<DynamicObject> objs) {
        // A null collection yields a fresh empty list, not null, so callers can iterate without
        // checks.
        if (objs == null) {
            return new ArrayList<>();
        }
        List<Object> pks = new ArrayList<>(objs.size());
        for (DynamicObject obj : objs) {
            pks.add(obj.get("masterid"));
        }
        return pks;
    }

    public static List<Long> getLongIds(Collection<DynamicObject> objs) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<Long> pks = new ArrayList<>(objs.size());
        for (DynamicObject obj : objs) {
            pks.add(obj.getLong("id"));
        }
        return pks;
    }

    /**
     * The array overload has no null guard; it sizes the list from infos.length.
     */
    public static List<Object> getIdList(DynamicObject[] infos) {
        List<Object> idList = new ArrayList<>(infos.length);
        for (DynamicObject info : infos) {
            idList.add(info.get("id"));
        }
        return idList;
    }

    public static List<Object> getIdList(Collection<DynamicObject> objs) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<Object> pks = new ArrayList<>(objs.size());
        for (DynamicObject obj : objs) {
            pks.add(obj.get("id"));
        }
        return pks;
    }

    public static List<Object> getIdList4MultiBase(DynamicObjectCollection objs) {
        if (objs == null) {
            return new ArrayList<>();
        }
        List<Object> pks = new ArrayList<>(objs.size());
        for (DynamicObject obj : objs) {
            // Each row of a multi-basedata collection holds the referenced object under
            // fbasedataid, and its primary key is what gets collected.
            pks.add(obj.getDynamicObject("fbasedataid").getPkValue());
        }
        return pks;
    }

    /**
     * 设置DO的值
     */
    public static void setValue(DynamicObject obj, String prop, Object value) {
        // When given a whole DynamicObject, only its primary key is stored in the property.
        if (value instanceof DynamicObject) {
            obj.set(prop, ((DynamicObject) value).getPkValue());
        } else {
            obj.set(prop, value);
        }
    }
    
    /**
     * 获取主键属性上的值
     */
    public static Long getPk(DynamicObject obj, String prop) {
        // The property must hold a Long or an object whose primary key is a Long; any other type
        // fails the cast.
        Object value = obj.get(prop);
        if (value instanceof DynamicObject) {
           return (Long)((DynamicObject) value).getPkValue();
        } else {
            return (Long)value;
        }
    }

    /**
     * 为空时设置值
     */
    public static void setValueIfAbsent(DynamicObject obj, String prop, Object value) {
        // Emptiness is decided by EmptyUtils.isEmpty, and an object value is still reduced to its
        // primary key through setValue.
        if (EmptyUtils.isEmpty(obj.get(prop))) {
            setValue(obj, prop, value);
        }
    }

    /**
     * 值是否为空
     */
    public static boolean isEmpty(DynamicObject obj, String prop) {
        return EmptyUtils.isEmpty(obj.get(prop));
    }

    /**
     * 获取字符串属性（多语言属性）值
     */
    @SdkDeprecated
    public static String getLocalStringValue(DynamicObject obj, String prop) {
        // Returns the current-locale text for multilingual properties; plain string properties
        // have no locale string, so getString is used instead.
        ILocaleString localeString = obj.getLocaleString(prop);
        if (localeString == null) {
            return obj.getString(prop);
        } else {
            return localeString.getLocaleValue();
        }
    }
}
