// Stand-in for the host platform: builds entity types from the plain schema file entity-schema.json in the
// resources. Each entity lists its fields by kind (text, combo, date, datetime, amount, decimal, boolean, long,
// int, basedata:<entity>, org:<entity>, mainorg:<entity>, item:<type field>, mulbasedata:<entity>) and its
// entries as nested objects. Every entity and entry row has an id, every entry row a seq. An entity that the
// file does not list gets an open type whose properties are made on first use.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;

public final class Schema {
    private static final JSONObject SPEC = read("entity-schema.json");
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Schema() {
    }

    static JSONObject read(String resource) {
        try (InputStream in = Schema.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? new JSONObject() : JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    public static MainEntityType type(String entity) {
        MainEntityType t = TYPES.get(entity);
        if (t == null) {
            t = new MainEntityType(entity);
            t.addProperty(prop("id", "long"));
            JSONObject fields = SPEC.getJSONObject(entity);
            if (fields != null) {
                addFields(t, fields);
            }
            MainEntityType old = TYPES.putIfAbsent(entity, t);
            t = old != null ? old : t;
        }
        return t;
    }

    private static void addFields(DynamicObjectType t, JSONObject fields) {
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            if (f.getValue() instanceof JSONObject) {
                EntryType item = new EntryType(f.getKey());
                item.addProperty(prop("id", "long"));
                item.addProperty(prop("seq", "int"));
                addFields(item, (JSONObject) f.getValue());
                EntryProp entry = f.getKey().endsWith("_lk") ? new LinkEntryProp() : new EntryProp();
                entry.setName(f.getKey());
                entry._collectionItemPropertyType = item;
                t.addProperty(entry);
            } else {
                t.addProperty(prop(f.getKey(), f.getValue().toString()));
            }
        }
    }

    private static DynamicProperty prop(String name, String kind) {
        String arg = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : null;
        DynamicProperty p;
        switch (kind.contains(":") ? kind.substring(0, kind.indexOf(':')) : kind) {
            case "text": p = new TextProp(); break;
            case "combo": p = new ComboProp(); break;
            case "date": p = new DateProp(); break;
            case "datetime": p = new DateTimeProp(); break;
            case "amount": p = new AmountProp(); break;
            case "decimal": p = new DecimalProp(); break;
            case "boolean": p = new BooleanProp(); break;
            case "long": p = new LongProp(); break;
            case "int": p = new IntegerProp(); break;
            case "basedata": p = new BasedataProp(); break;
            case "org": p = new OrgProp(); break;
            case "mainorg": p = new MainOrgProp(); break;
            case "item":
                p = new ItemClassProp();
                ((ItemClassProp) p).setTypePropName(arg);
                break;
            case "mulbasedata": {
                MulBasedataProp m = new MulBasedataProp();
                EntryType item = new EntryType(name);
                item.addProperty(prop("id", "long"));
                item.addProperty(prop("fbasedataid", "basedata:" + arg));
                m._collectionItemPropertyType = item;
                p = m;
                break;
            }
            default: throw new IllegalArgumentException("unknown field kind " + kind + " of " + name);
        }
        if (p instanceof BasedataProp) {
            ((BasedataProp) p).setBaseEntityId(arg);
        }
        p.setName(name);
        return p;
    }

    /** Whether the schema file lists the entity (else its type is open). */
    public static boolean listed(String entity) {
        return SPEC.containsKey(entity);
    }
}
