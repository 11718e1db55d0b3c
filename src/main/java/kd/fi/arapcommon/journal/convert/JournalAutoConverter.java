/*
 * Converts source bills into journal entity objects by mapping each journal field to a source
 * field with the same name, or else to one named in a custom mapping. Entry fields on both sides
 * are flattened into one list. The array convert clears the shared state, takes the entity keys
 * from the first bill and builds the map. It then picks the entry to read from the mapped
 * entry-level fields, reloads the bills if configured selectors are not loaded, and converts each
 * bill. The single-bill convert and getValue read the instance fields that the array convert sets,
 * so they must run after it.
 */
package kd.fi.arapcommon.journal.convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.arapcommon.helper.BaseDataHelper;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.util.EntityMetadataUtils;

/**
 * 源单到日记账的自动转换
 */
public abstract class JournalAutoConverter implements JournalConverter {

    protected String sourceEntityKey;
    protected String journalKey;
    protected String entryKey;
    /**
     * Keyed by journal field name. The value is the matched source property, or null for the three
     * source-link fields and for fields with no match.
     */
    protected Map<String, IDataEntityProperty> mapper;
    /**
     * Every flattened journal property by name; getValue uses it to give unmatched amount fields
     * zero instead of null.
     */
    private Map<String, IDataEntityProperty> journalFields;

    /**
     * These flags are not cleared at the start of convert, so once set true they stay true for
     * later calls on the same instance.
     */
    protected Boolean existMaterialField = Boolean.FALSE;
    protected Boolean existPlanField = Boolean.FALSE;

    @Override
    public List<DynamicObject> convert(DynamicObject[] sourceBills) {
        // Reset first so that an empty call, or a call with another source type, does not reuse
        // the previous call's mapping.
        sourceEntityKey = null;
        journalKey = null;
        entryKey = null;
        mapper = null;
        journalFields = null;
        if (sourceBills.length == 0) {
            return new ArrayList<>();
        }
        // Only the first bill's type is read; the other bills are handled as the same entity.
        sourceEntityKey = sourceBills[0].getDataEntityType().getName();
        journalKey = getJournalType(sourceEntityKey);
        buildRelation(sourceEntityKey, journalKey);

        // 多个entry情况下，找到符合条件的
        if (mapper != null) {
            // entryKey ends as the parent name of the last entry-level mapped property in the
            // HashMap's iteration order, so if mapped fields come from several entries, that order
            // decides which entry is used.
            for (IDataEntityProperty prop : mapper.values()) {
                if (prop == null)
                    continue;
                IDataEntityType parent = prop.getParent();
                if (parent instanceof EntryType) {
                    entryKey = parent.getName();
                    if (!existPlanField && "planentity".equals(entryKey))
                        existPlanField = Boolean.TRUE;
                    // The material flag is set when the mapping reads the detailentry entry of
                    // ap_finapbill or the entry entry of ar_finarbill.
                    if (!existMaterialField && ("ap_finapbill".equals(sourceEntityKey) && "detailentry".equals(entryKey)
                            || ("ar_finarbill".equals(sourceEntityKey) && "entry".equals(entryKey))))
                        existMaterialField = Boolean.TRUE;
                }
            }
        }

        Set<String> sourceBillRefKeys = getSourceBillSelectors();
        // 所配置的refKeys源单未加载
        List<String> properties = EntityMetadataUtils.getProperties(sourceBills[0]);
        // If any selector is not among the loaded properties, the bills are reloaded by id with a
        // sub-type holding just those selectors, and the passed array is replaced.
        if (!properties.containsAll(sourceBillRefKeys)) {
            List<Long> sourcePks = DynamicObjectHelper.getLongIds(Arrays.asList(sourceBills));
            sourceBills = BusinessDataServiceHelper.load(sourcePks.toArray(),
                    getSubEntityType(sourceEntityKey, sourceBillRefKeys));
        }
        List<DynamicObject> journals = new ArrayList<>();
        for (DynamicObject sourceBill : sourceBills) {
            journals.addAll(convert(sourceBill));
        }
        return journals;
    }

    protected String getJournalType(String sourceEntityKey) {
        // Reads the instance field, not the parameter, so sourceEntityKey must already be set:
        // "ap_finapbill" gives "ap_journal", and any key not starting with "ap" gives
        // "ar_journal".
        return this.sourceEntityKey.startsWith("ap") ? "ap_journal" : "ar_journal";
    }

    protected abstract Set<String> getSourceBillSelectors();

    protected Set<String> getSourceBillDefaultSelectors() {
        // Names of the matched source properties; unmatched and source-link entries (null) are
        // skipped.
        return mapper.values().stream().filter(p -> p != null).map(IMetadata::getName).collect(Collectors.toSet());
    }

    private static DynamicObjectType getSubEntityType(String entityName, final Iterable<? extends String> selectors) {
        HashSet<String> select = new HashSet<>();
        for (String prop : selectors) {
            select.add(prop.trim());
        }
        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }

    /**
     * 把一个源单转为一个或多个日记账对象
     */
    protected List<DynamicObject> convert(DynamicObject sourceBill) {
        List<DynamicObject> journals = new ArrayList<>();
        // With no entry-level mapping, each bill gives one journal; otherwise each row of entryKey
        // gives one, and a bill with no rows gives none.
        if (entryKey == null) {
            DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(journalKey);
            mapper.forEach((jouProp, sourceProp) -> {
                Object value = getValue(jouProp, sourceBill, null);
                if (value instanceof DynamicObject) {
                    // A referenced object is stored as its masterid when its type has that
                    // property, else as its id; if that value is 0 the object itself is kept.
                    DynamicProperty masterIdProperty =
                        ((DynamicObject)value).getDynamicObjectType().getProperty("masterid");
                    long masterId = ((DynamicObject)value).getLong((masterIdProperty == null ? "id" : "masterid"));
                    if (masterId != 0)
                        value = masterId;

                }
                journal.set(jouProp, value);
            });
            journals.add(journal);
        } else {
            DynamicObjectCollection sourceEntry = sourceBill.getDynamicObjectCollection(entryKey);
            sourceEntry.forEach(row -> {
                DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(journalKey);
                mapper.forEach((jouProp, sourceProp) -> {
                    Object value = getValue(jouProp, sourceBill, row);
                    if (value instanceof DynamicObject) {
                        DynamicProperty masterIdProperty =
                            ((DynamicObject)value).getDynamicObjectType().getProperty("masterid");
                        long masterId = ((DynamicObject)value).getLong((masterIdProperty == null ? "id" : "masterid"));
                        if (masterId != 0)
                            value = masterId;
                    }
                    journal.set(jouProp, value);
                });
                journals.add(journal);
            });
        }
        return journals;
    }

    protected Object getValue(String journalField, DynamicObject sourceBill, DynamicObject row) {
        // These four fields are filled from the bill itself whatever the mapping holds;
        // sourceentryid is 0 for a header-level conversion.
        if ("sourcebilltype".equals(journalField)) {
            return sourceEntityKey;
        } else if ("sourcebillid".equals(journalField)) {
            return sourceBill.getLong("id");
        } else if ("sourceentryid".equals(journalField)) {
            return row == null ? 0L : row.getLong("id");
        } else if ("billno".equals(journalField)) {
            return sourceBill.getString("billno");
        }

        IDataEntityProperty sourceProp = mapper.get(journalField);
        if (sourceProp != null) {
            IDataEntityType parent = sourceProp.getParent();
            // Reading from row is reached only when entryKey is set: a null entryKey means no
            // mapped property has an entry parent, so row is never null here.
            if (parent instanceof EntryType) {
                return row.get(sourceProp.getName());
            } else {
                return sourceBill.get(sourceProp.getName());
            }
        } else {
            // An unmatched amount field gets BigDecimal.ZERO so the journal amount is not null;
            // other unmatched fields get null.
            IDataEntityProperty property = journalFields.get(journalField);
            if (property instanceof AmountProp) {
                return BigDecimal.ZERO;
            } else {
                return null;
            }
        }
    }

    /**
     * 建立字段之间的对应关联
     */
    private void buildRelation(String sourceEntityKey, String journalKey) {
        mapper = new HashMap<>();
        journalFields = new HashMap<>();

        // 获取日记账字段
        List<IDataEntityProperty> journalProps = getProperties(journalKey);
        journalProps.forEach(jp -> journalFields.put(jp.getName(), jp));

        // 获取源单字段
        List<IDataEntityProperty> sourceBillProps = getProperties(sourceEntityKey);

        // 获取自定义的字段映射关系
        Map<String, String> propertyMap = BaseDataHelper.getMapperProperties(sourceEntityKey);

        // 根据相同字段名称赋值
        for (IDataEntityProperty jouProp : journalProps) {
            String jouFieldName = jouProp.getName();
            // Skipped fields never enter mapper, so convert never sets them: id, seq, names
            // containing "_lk", and names ending in "_id" or "_sid".
            if ("id".equals(jouFieldName) || "seq".equals(jouFieldName) || jouFieldName.contains("_lk")
                    || jouFieldName.endsWith("_id") || jouFieldName.endsWith("_sid")) {
                // id,seq和连接属性不赋值
            } else if ("sourcebilltype".equals(jouFieldName) || "sourcebillid".equals(jouFieldName)
                    || "sourceentryid".equals(jouFieldName)) {
                // A null placeholder keeps the field in mapper so that convert still sets it; its
                // value comes from getValue.
                mapper.put(jouFieldName, null);
            } else {
                mapper.put(jouFieldName, matchProp(jouProp, sourceBillProps, propertyMap));
            }
        }
    }

    protected IDataEntityProperty matchProp(IDataEntityProperty prop, List<IDataEntityProperty> sourceBillProps,
        Map<String, String> propertyMap) {
        // The first source property in list order that matches wins, either by equal name or by
        // the custom name. For journal "amount" mapped to "recamount", whichever of "amount" or
        // "recamount" comes first in the source list is returned.
        for (IDataEntityProperty sourceProp : sourceBillProps) {
            if (prop.getName().equals(sourceProp.getName())) {
                return sourceProp;
            }
            if (!propertyMap.isEmpty()) {
                String propName = propertyMap.get(prop.getName());
                if (sourceProp.getName().equals(propName)) {
                    return sourceProp;
                }
            }
        }
        return null;
    }

    private List<IDataEntityProperty> getProperties(String entityKey) {
        MainEntityType journalEntityDataType = MetadataServiceHelper.getDataEntityType(entityKey);
        List<IDataEntityProperty> props = new ArrayList<>();
        DataEntityPropertyCollection properties = journalEntityDataType.getProperties();
        for (IDataEntityProperty prop : properties) {
            // Only one level is flattened: an entry's own properties are added as they are,
            // including any nested entry property.
            if (prop instanceof EntryProp) { // 平铺所有分录字段
                DataEntityPropertyCollection entryProperties = ((EntryProp)prop)._collectionItemPropertyType.getProperties();
                for (IDataEntityProperty eProp : entryProperties) {
                    props.add(eProp);
                }
            } else {
                props.add(prop);
            }
        }
        return props;
    }
}
