/*
 * Reads entity metadata to find properties across a bill's header and its entry collections,
 * including date and main-org fields and whether a field lives on an entry. Entry collections come
 * from getEntryProps, which skips link entries. Header properties are always searched before entry
 * properties, and entries are searched in declaration order. The last method builds a sub-entity
 * type that holds only a chosen, comma-separated set of fields.
 */
package kd.fi.arapcommon.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class EntityMetadataUtils {

    @SdkDeprecated
    public static List<DateTimeProp> getDateProps(String entity) {
       // Header date fields are listed first, then those of each non-link entry, one entry after
       // another. Sub-entries inside an entry are not searched.
       MainEntityType dt = MetadataServiceHelper.getDataEntityType(entity);
       DataEntityPropertyCollection properties = dt.getProperties();
       List<DateTimeProp> result = new ArrayList<>();
       for (IDataEntityProperty prop : properties) {
           if (prop instanceof DateTimeProp) {
               result.add((DateTimeProp)prop);
           }
       }
       
       List<EntryProp> entryProps = getEntryProps(dt);
       for (EntryProp entryProp : entryProps) {
           properties = entryProp._collectionItemPropertyType.getProperties();
           for (IDataEntityProperty prop : properties) {
               if (prop instanceof DateTimeProp) {
                   result.add((DateTimeProp)prop);
               }
           }
       }
       
       return result;
    }

    /**
     * 支持从分录中获取字段
     * @param entityKey 单据标识
     * @param key 字段名称
     * @return 字段对象
     */
    @SdkDeprecated
    public static DynamicProperty getProperty(String entityKey, String key) {
        MainEntityType dt = MetadataServiceHelper.getDataEntityType(entityKey);
        return getProperty(dt,key);
    }

    /**
     * 支持从分录中获取字段
     * @param dt 单据实体
     * @param key 字段名称
     * @return 字段对象
     */
    public static DynamicProperty getProperty(MainEntityType dt, String key) {
        // The header wins on a name clash. Otherwise the first entry, in declaration order, that
        // has the key supplies the property, and null means no level has it.
        DynamicProperty property = dt.getProperty(key);
        if (property == null){
            List<EntryProp> entryProps = getEntryProps(dt);
            for (EntryProp entryProp : entryProps) {
                property = entryProp._collectionItemPropertyType.getProperty(key);
                if (property != null){
                    break;
                }
            }
        }
        return property;
    }

    /**
     * 是否存在字段
     */
    public static boolean containsProperty(IDataEntityType dataEntityType,String fieldName) {
        boolean exists = false;
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        for (IDataEntityProperty p : properties) {
            // Matching ignores case and looks only at the given type's own properties, not inside
            // entries.
            if (p.getName().equalsIgnoreCase(fieldName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
    

    /**
     * 检查是否包含分录字段
     */
    public static boolean containsEntryField(Collection<String> fields,MainEntityType dataEntityType) {
        for (String field : fields) {
            // Stops at the first entry field found; an empty collection yields false.
            if (isEntryField(dataEntityType,field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是分录字段
     */
    public static boolean isEntryField(MainEntityType dt, String propName) {
        List<EntryProp> entryProps = getEntryProps(dt);
        String prefix = getPrefix(propName);
        for (EntryProp entryProp : entryProps) {
            // The part before the first dot is the field's owner, so "entryentity.amount" is
            // checked against the entry named "entryentity".
            if (entryProp.getName().equalsIgnoreCase(prefix)) {
                return true;
            }
        }
        DynamicProperty property = dt.getProperty(prefix);
        // A name that is neither an entry nor a header property is also reported as an entry
        // field.
        if (property == null){
            return true;
        }
        return false;
    }

    private static String getPrefix(String str) {
        int index = str.indexOf('.');
        // A dot at position 0 or no dot at all keeps the whole string, so ".x" stays ".x".
        index = index > 0 ? index : str.length();
        return str.substring(0, index);
    }

    public static List<String>  getProperties(DynamicObject bill) {
        List<String> props = new ArrayList<>();
        DataEntityPropertyCollection properties = bill.getDataEntityType().getProperties();
        for(IDataEntityProperty prop:properties){
            // For entry properties, their child field names come first and the entry's own name is
            // added after them. Link entries are included here, since only the EntryProp type is
            // tested.
            if (prop instanceof EntryProp){
                DataEntityPropertyCollection entryProperties = ((EntryProp) prop)._collectionItemPropertyType.getProperties();
                for(IDataEntityProperty eProp:entryProperties){
                    props.add(eProp.getName());
                }
            }
            props.add(prop.getName());
        }
        return props;
    }

    public static List<IDataEntityProperty> getProperties(String entityKey) {
        MainEntityType journalEntityDataType = MetadataServiceHelper.getDataEntityType(entityKey);
        List<IDataEntityProperty> props = new ArrayList<>();
        DataEntityPropertyCollection properties = journalEntityDataType.getProperties();
        for(IDataEntityProperty prop:properties){
            if (prop instanceof EntryProp){
                DataEntityPropertyCollection entryProperties = ((EntryProp) prop)._collectionItemPropertyType.getProperties();
                for(IDataEntityProperty eProp:entryProperties){
                    props.add(eProp);
                }
                // Unlike the DynamicObject overload, an entry is replaced by its child properties
                // and is not listed itself.
                continue;
            }
            props.add(prop);
        }
        return props;
    }

    public static List<EntryProp> getEntryProps(IDataEntityType dataType){
        List<EntryProp> entrys = new ArrayList<>();
        DataEntityPropertyCollection properties = dataType.getProperties();
        for(IDataEntityProperty pro:properties){
            // Link entries are left out, so the callers in this class never search them.
            if (pro instanceof EntryProp && !(pro instanceof LinkEntryProp)){
                entrys.add((EntryProp)pro);
            }
        }
        return entrys;
    }

    public static IDataEntityProperty getMainOrgProp(String entityKey) {
        MainEntityType dt = MetadataServiceHelper.getDataEntityType(entityKey);
        DataEntityPropertyCollection properties = dt.getProperties();
        for (IDataEntityProperty prop : properties) {
            // Returns the first main-org property on the header, or null when the entity has none.
            if (prop instanceof MainOrgProp) {
                return prop;
            }
        }
        return null;
    }

    @SdkDeprecated
    public static boolean isExistProperty(DynamicObject bill,String propertyName){
        boolean isExistProperty = false;
        DynamicObjectType dynamicObjectType = bill.getDynamicObjectType();
        // A missing type is reported as no such property.
        if(dynamicObjectType!=null){
            DynamicProperty property=dynamicObjectType.getProperty(propertyName);
            if(property!=null){
                isExistProperty=true;
            }
        }
        return isExistProperty;
    }

    /**
     * 计算子实体类型信息
     * @param entityName 实体标识
     * @param selectProperties 逗号分隔的字段
     * @return 子实体类型
     */
    public static DynamicObjectType getSubEntityType(String entityName, String selectProperties){
        // Names are trimmed and de-duplicated, so "id, billno ,id" asks for {id, billno}.
        String[] properties = selectProperties.split(",");
        Set<String> select = new HashSet<>(properties.length);
        for(String prop:properties){
            select.add(prop.trim());
        }
        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }
}
