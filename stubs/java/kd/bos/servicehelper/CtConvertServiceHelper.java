// Stand-in for the host platform: the push between tenants. The source bills (selected rows, current tenant) are
// handed over, then, in the target tenant: the rule's save plug-ins get them (beforeFieldMapping), each target bill
// is made from its source bill by same-named fields (header and entries, new ids) and the rule's "fields" mappings
// ("<target path>": "<source path>" or "'constant'"; entry paths map entry by entry), the plug-ins' beforeSave runs,
// the bills are saved by the target's save operation, the links are recorded (source tenant), and
// afterTargetBillOperation runs. The result fails when any bill is not saved. The rule's conversion plug-ins
// (ctAfterConvert) run in the source tenant on the handed-over bills, keyed by the target entity. A text value or a
// base data id that the plug-ins change on the handed-over bills is what the target bill gets (the base data of
// that id in the target tenant).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.plugin.convert.ICtConvertPlugIn;
import kd.bos.entity.ctbotp.plugin.convert.args.CtAfterConvertEventArgs;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.stub.Bindings;
import kd.bos.stub.Operations;
import kd.bos.stub.Store;
import kd.bos.stub.TenantApis;
import kd.bos.stub.Tenants;

public class CtConvertServiceHelper {
    public static CtConvertOperationResult ctPush(CtPushArgs args) {
        CtConvertOperationResult result = new CtConvertOperationResult();
        CtConvertRuleElement rule = CtConvertRuleCache.loadRule(args.getRuleId());
        if (rule == null) {
            result.setSuccess(false);
            result.setMessage("no conversion rule " + args.getRuleId());
            return result;
        }
        String sTenant = RequestContext.get().getTenantId();
        String sAccount = RequestContext.get().getAccountId();
        String sEntity = args.getSourceEntityNumber();
        List<DynamicObject> sources = new ArrayList<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject bill = Store.get(sEntity, row.getPrimaryKeyValue());
            if (bill != null) {
                sources.add(bill);
            }
        }
        List<ICtSavePlugIn> plugins = new ArrayList<>();
        for (String name : rule.getPlugins()) {
            Object plugin = Bindings.create(name);
            if (plugin instanceof ICtSavePlugIn) {
                plugins.add((ICtSavePlugIn) plugin);
            }
        }
        List<CtDataEntity> handed = new ArrayList<>();
        for (DynamicObject source : sources) {
            handed.add(handOver(source));
        }
        CtExtendedDataEntitySet converted = new CtExtendedDataEntitySet();
        List<CtExtendedDataEntity> extended = new ArrayList<>();
        handed.forEach(d -> extended.add(new CtExtendedDataEntity(d)));
        converted.getExtDataEntityMap().put(args.getTargetEntityNumber(), extended);
        for (String name : rule.getPlugins()) {
            Object plugin = Bindings.create(name);
            if (plugin instanceof ICtConvertPlugIn) {
                ((ICtConvertPlugIn) plugin).ctAfterConvert(new CtAfterConvertEventArgs(converted));
            }
        }
        BeforeFieldMappingEventArgs mapping = new BeforeFieldMappingEventArgs(handed);

        String tEntity = args.getTargetEntityNumber();
        Tenants.call(args.gettTenantCode(), () -> {
            plugins.forEach(p -> p.beforeFieldMapping(mapping));
            List<DynamicObject> targets = new ArrayList<>();
            for (int s = 0; s < sources.size(); s++) {
                DynamicObject source = sources.get(s);
                DynamicObject target = new DynamicObject(EntityMetadataCache.getDataEntityType(tEntity));
                copy(source, target);
                converted(handed.get(s), source, target);
                for (Map.Entry<String, String> f : rule.getFields().entrySet()) {
                    map(source, target, f.getKey(), f.getValue());
                }
                Store.assignIds(target);
                targets.add(target);
            }
            BeforeSaveEventArgs beforeSave = new BeforeSaveEventArgs(targets);
            plugins.forEach(p -> p.beforeSave(beforeSave));
            OperationResult saved = Operations.execute("save", tEntity, targets.toArray(new DynamicObject[0]), null);
            AfterTargetBillOperationEventArgs after = new AfterTargetBillOperationEventArgs();
            CtAddLinkArgs links = new CtAddLinkArgs();
            links.setsTenantCode(sTenant);
            links.setsAccountId(sAccount);
            links.setsEntityKey(sEntity);
            links.settTenantCode(args.gettTenantCode());
            links.settAccountId(args.gettAccountId());
            links.settEntityKey(tEntity);
            List<Object> ok = new ArrayList<>();
            for (Object pk : saved.getSuccessPkIds()) {
                ok.add(Store.key(pk));
            }
            for (int i = 0; i < targets.size(); i++) {
                long tId = targets.get(i).getLong("id");
                long sId = sources.get(i).getLong("id");
                CtBillLk lk = new CtBillLk();
                lk.setsTenantCode(sTenant);
                lk.setsAccountId(sAccount);
                lk.setsEntityKey(sEntity);
                lk.setSBillId(sId);
                lk.setTBillId(tId);
                after.getCtBillLks().add(lk);
                if (ok.contains(tId)) {
                    after.getSaveSuccessIds().add(tId);
                    result.getTargetBillIds().add(tId);
                    CtLinkItem item = new CtLinkItem();
                    item.setsLkEntityKey(sEntity);
                    item.setsBillId(sId);
                    item.setsId(sId);
                    item.settLkEntityKey(tEntity);
                    item.settBillId(tId);
                    item.settId(tId);
                    links.getCtLinkItems().add(item);
                } else {
                    String msg = TenantApis.message(saved);
                    after.getFailIds().put(tId, msg);
                    result.getReporter().getFailIds().put(sId, msg);
                }
            }
            if (!links.getCtLinkItems().isEmpty()) {
                CtBillLkServiceHelper.addCtBillLinks(links);
            }
            plugins.forEach(p -> p.afterTargetBillOperation(after));
            return null;
        });
        result.setSuccess(result.getReporter().getFailIds().isEmpty());
        return result;
    }

    private static CtDataEntity handOver(DynamicObject bill) {
        CtDataEntity data = new CtDataEntity();
        for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
            Object v = bill.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    data.getChildEntity(p.getName()).add(handOver(row));
                }
                continue;
            }
            CtDataEntityField field = new CtDataEntityField();
            field.setName(p.getName());
            CtDataEntityFieldValue value = new CtDataEntityFieldValue();
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                field.setBaseDataNumber(p instanceof DynamicComplexProperty ? ((DynamicComplexProperty) p).getRefEntity(bill) : null);
                CtDataBaseDataValue bd = new CtDataBaseDataValue();
                bd.setId(String.valueOf(ref.getPkValue()));
                bd.setNumber(ref.containsProperty("number") ? ref.getString("number") : null);
                value.setBaseDataValue(bd);
            } else {
                value.setValue(v == null ? null : String.valueOf(v));
            }
            field.setValue(value);
            data.getFields().add(field);
        }
        return data;
    }

    private static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            String name = p.getName();
            Object v = source.get(name);
            if ("id".equals(name) || name.endsWith("_lk")) {
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject item = new DynamicObject(rows.getDynamicObjectType());
                    copy(row, item);
                    rows.add(item);
                }
            } else if (v instanceof DynamicObject) {
                target.set(name, Store.copy((DynamicObject) v, false));
            } else {
                target.set(name, v);
            }
        }
    }

    /** Sets on the target the text values and base data ids that a plug-in changed on the handed-over bill. */
    private static void converted(CtDataEntity data, DynamicObject source, DynamicObject target) {
        for (CtDataEntityField field : data.getFields()) {
            String value = field.getValue() == null ? null : field.getValue().getValue();
            Object before = source.get(field.getName());
            CtDataBaseDataValue bd = field.getValue() == null ? null : field.getValue().getBaseDataValue();
            if (bd != null && before instanceof DynamicObject
                    && !String.valueOf(((DynamicObject) before).getPkValue()).equals(bd.getId())) {
                target.set(field.getName(), Store.ref(field.getBaseDataNumber(), bd.getId()));
            }
            if (value != null && !(before instanceof DynamicObject) && !value.equals(String.valueOf(before))) {
                target.set(field.getName(), before instanceof Long ? Long.valueOf(value)
                        : before instanceof Integer ? Integer.valueOf(value)
                        : before instanceof java.math.BigDecimal ? new java.math.BigDecimal(value) : value);
            }
        }
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            Object v = source.get(p.getName());
            if (v instanceof DynamicObjectCollection && !p.getName().endsWith("_lk")) {
                List<CtDataEntity> rows = data.getChildEntity(p.getName());
                DynamicObjectCollection sRows = (DynamicObjectCollection) v;
                DynamicObjectCollection tRows = target.getDynamicObjectCollection(p.getName());
                for (int i = 0; i < rows.size() && i < sRows.size() && i < tRows.size(); i++) {
                    converted(rows.get(i), sRows.get(i), tRows.get(i));
                }
            }
        }
    }

    private static void map(DynamicObject source, DynamicObject target, String targetPath, String sourcePath) {
        boolean constant = sourcePath.startsWith("'") && sourcePath.endsWith("'");
        int dot = targetPath.indexOf('.');
        if (dot < 0) {
            target.set(targetPath, constant ? sourcePath.substring(1, sourcePath.length() - 1) : source.get(sourcePath));
            return;
        }
        String entry = targetPath.substring(0, dot);
        String field = targetPath.substring(dot + 1);
        DynamicObjectCollection tRows = target.getDynamicObjectCollection(entry);
        DynamicObjectCollection sRows = source.getDynamicObjectCollection(entry);
        for (int i = 0; i < tRows.size(); i++) {
            Object v;
            if (constant) {
                v = sourcePath.substring(1, sourcePath.length() - 1);
            } else if (sourcePath.startsWith(entry + ".")) {
                v = sRows.get(i).get(sourcePath.substring(entry.length() + 1));
            } else {
                v = source.get(sourcePath);
            }
            tRows.get(i).set(field, v == null ? null : String.valueOf(v));
        }
    }
}
