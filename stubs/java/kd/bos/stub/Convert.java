// Stand-in for the host platform: the conversion push. A rule is bound in bindings.json under "convertrules" by
// its id: {"source": entity, "target": entity, "plugins": [conversion plug-in classes]}. For each picked source
// bill it makes one target bill (not stored): the same-named header fields are copied (not the id; billstatus
// starts at A), and each source entry row (of the picked rows, when rows are picked) becomes a row of the
// same-named target entry with its same-named fields and a link row in "<entry>_lk" naming the source table,
// bill and row. A rule may also map a source entry to a differently named target entry ("entries": {"<target
// entry>": "<source entry>"}, rows made the same way) and set fields ("fields": {"<target field>": "<source
// field>" or "'constant'"}, the source field "id" being the bill's or the row's id; "<target entry>.<field>":
// "<source entry>.<field>" row by row). The bound plug-ins then get afterConvert with the push's custom parameters
// as option variables.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

public final class Convert {
    private Convert() {
    }

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String ruleId = args.getRuleId();
        String source = Bindings.value("convertrules", ruleId, "source", null);
        String target = Bindings.value("convertrules", ruleId, "target", null);
        if (source == null || !source.equals(args.getSourceEntityNumber()) || !target.equals(args.getTargetEntityNumber())) {
            result.setSuccess(false);
            result.setMessage("no conversion rule " + ruleId + " from " + args.getSourceEntityNumber() + " to "
                    + args.getTargetEntityNumber());
            return result;
        }
        Set<Object> billIds = new LinkedHashSet<>();
        Set<Object> rowIds = new HashSet<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            billIds.add(Store.key(row.getPrimaryKeyValue()));
            if (row.getEntryPrimaryKeyValue() != null) {
                rowIds.add(Store.key(row.getEntryPrimaryKeyValue()));
            }
        }
        MainEntityType tgtType = EntityMetadataCache.getDataEntityType(target);
        List<DynamicObject> targets = new ArrayList<>();
        for (Object billId : billIds) {
            DynamicObject src = Store.get(source, billId);
            if (src != null) {
                DynamicObject tgt = convert(src, tgtType, rowIds);
                mapRule(ruleId, src, tgt, rowIds);
                targets.add(tgt);
            }
        }
        OperateOption option = OperateOption.create();
        args.getCustomParams().forEach(option::setVariableValue);
        for (String name : Bindings.classes("convertrules", ruleId, "plugins")) {
            AbstractConvertPlugIn plugin = Bindings.create(name);
            plugin.setContext(EntityMetadataCache.getDataEntityType(source), tgtType, option);
            plugin.afterConvert(new AfterConvertEventArgs(new ExtendedDataEntitySet(targets)));
        }
        targets.forEach(result::addTarget);
        if (targets.isEmpty()) {
            result.setSuccess(false);
            result.setMessage("no source bill to push");
        }
        return result;
    }

    private static DynamicObject convert(DynamicObject src, MainEntityType tgtType, Set<Object> rowIds) {
        DynamicObject tgt = new DynamicObject(tgtType);
        String source = src.getDataEntityType().getName();
        for (IDataEntityProperty p : src.getDataEntityType().getProperties()) {
            String name = p.getName();
            if ("id".equals(name) || !hasField(tgtType, name)) {
                continue;
            }
            if (!(p instanceof DynamicCollectionProperty)) {
                tgt.set(name, "billstatus".equals(name) ? "A" : src.get(name));
                continue;
            }
            Long tableId = EntityMetadataCache.loadTableDefine(source, name).getTableId();
            for (DynamicObject srcRow : src.getDynamicObjectCollection(name)) {
                if (!rowIds.isEmpty() && !rowIds.contains(Store.key(srcRow.getPkValue()))) {
                    continue;
                }
                addRow(src, srcRow, tgt, name, tableId);
            }
        }
        return tgt;
    }

    /** Adds a target row copied from the source row (same-named fields) with a link row naming the source row. */
    private static void addRow(DynamicObject src, DynamicObject srcRow, DynamicObject tgt, String tgtEntry, Long tableId) {
        String lk = tgtEntry + "_lk";
        DynamicObjectType rowType = tgt.getDynamicObjectCollection(tgtEntry).getDynamicObjectType();
        DynamicObject tgtRow = new DynamicObject(rowType);
        for (IDataEntityProperty f : srcRow.getDataEntityType().getProperties()) {
            if (!"id".equals(f.getName()) && !(f instanceof DynamicCollectionProperty)
                    && (rowType.getProperty(f.getName()) != null || !Schema.listed(tgt.getDataEntityType().getName()))) {
                tgtRow.set(f.getName(), srcRow.get(f.getName()));
            }
        }
        DynamicObject link = new DynamicObject(tgtRow.getDynamicObjectCollection(lk).getDynamicObjectType());
        link.set(lk + "_stableid", tableId);
        link.set(lk + "_sbillid", Values.toLong(src.getPkValue()));
        link.set(lk + "_sid", Values.toLong(srcRow.getPkValue()));
        tgtRow.getDynamicObjectCollection(lk).add(link);
        tgt.getDynamicObjectCollection(tgtEntry).add(tgtRow);
    }

    /** The rule's entry and field mappings. */
    private static void mapRule(String ruleId, DynamicObject src, DynamicObject tgt, Set<Object> rowIds) {
        JSONObject rule = Bindings.section("convertrules").getJSONObject(ruleId);
        JSONObject entries = rule.getJSONObject("entries");
        for (String tgtEntry : entries == null ? new HashSet<String>() : entries.keySet()) {
            String srcEntry = entries.getString(tgtEntry);
            Long tableId = EntityMetadataCache.loadTableDefine(src.getDataEntityType().getName(), srcEntry).getTableId();
            for (DynamicObject srcRow : selected(src.getDynamicObjectCollection(srcEntry), rowIds)) {
                addRow(src, srcRow, tgt, tgtEntry, tableId);
            }
        }
        JSONObject fields = rule.getJSONObject("fields");
        for (String tgtPath : fields == null ? new HashSet<String>() : fields.keySet()) {
            String srcPath = fields.getString(tgtPath);
            int dot = tgtPath.indexOf('.');
            if (dot < 0) {
                tgt.set(tgtPath, value(src, srcPath));
                continue;
            }
            int srcDot = srcPath.indexOf('.');
            List<DynamicObject> srcRows = srcDot < 0 ? null
                    : selected(src.getDynamicObjectCollection(srcPath.substring(0, srcDot)), rowIds);
            DynamicObjectCollection tgtRows = tgt.getDynamicObjectCollection(tgtPath.substring(0, dot));
            for (int i = 0; i < tgtRows.size(); i++) {
                tgtRows.get(i).set(tgtPath.substring(dot + 1), srcRows == null ? value(src, srcPath)
                        : i < srcRows.size() ? value(srcRows.get(i), srcPath.substring(srcDot + 1)) : null);
            }
        }
    }

    private static Object value(DynamicObject src, String path) {
        if (path.length() > 1 && path.startsWith("'") && path.endsWith("'")) {
            return path.substring(1, path.length() - 1);
        }
        return "id".equals(path) ? src.getPkValue() : src.get(path);
    }

    private static List<DynamicObject> selected(DynamicObjectCollection rows, Set<Object> rowIds) {
        List<DynamicObject> picked = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (rowIds.isEmpty() || rowIds.contains(Store.key(row.getPkValue()))) {
                picked.add(row);
            }
        }
        return picked;
    }

    private static boolean hasField(DynamicObjectType type, String name) {
        return type.getProperty(name) != null || !Schema.listed(type.getName());
    }
}
