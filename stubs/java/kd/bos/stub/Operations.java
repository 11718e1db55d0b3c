// Stand-in for the host platform: runs an operation on bills. The plug-ins and validators bound to
// (entity, op key) go through the host's life cycle: initialize, onPreparePropertys, onAddValidators, the
// validators (a bill with an error leaves the operation; on unaudit, unsubmit and invalid also
// CtBotpLinkValidator), beforeExecuteOperationTransaction (which may cancel), then, in a transaction
// (kd.bos.db.tx.TX) whose commit listeners such as the EC services run when it ends:
// beginOperationTransaction, the operation's own plain effect and endOperationTransaction (an exception in
// between rolls back the store's writes since beginOperationTransaction); then afterExecuteOperationTransaction.
// The operation's kind is the binding's "type" (e.g. "submit" for a submit under another key), else its key.
// The effect by kind: save stores; submit, audit, unsubmit and unaudit set billstatus to B, C, A and B and
// store; delete removes; any other operation changes nothing by itself.
// The operation's name (validators quote it) is the binding's "name", else its key. A failed operation's message
// says how many of its bills failed.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;

public final class Operations {
    private Operations() {
    }

    public static OperationResult execute(String opKey, String entity, Object[] pks, OperateOption option) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = Store.get(entity, pk);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return execute(opKey, entity, bills.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        OperationResult result = new OperationResult();
        String key = entity + "." + opKey;
        String opType = Bindings.value("operations", key, "type", opKey);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String name : Bindings.classes("operations", key, "plugins")) {
            AbstractOperationServicePlugIn plugin = Bindings.create(name);
            plugin.setContext(type, opKey, opt, result);
            plugin.setOperationType(opType);
            plugin.initialize(new InitOperationArgs(opKey));
            plugins.add(plugin);
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        List<AbstractValidator> validators = new ArrayList<>();
        for (String name : Bindings.classes("operations", key, "validators")) {
            validators.add(Bindings.create(name));
        }
        AddValidatorsEventArgs add = new AddValidatorsEventArgs(validators);
        plugins.forEach(p -> p.onAddValidators(add));
        if (CtBotpLinkValidator.OPERATIONS.contains(opKey) && !"false".equals(opt.getVariableValue("ischeckctbotplk", "true"))) {
            validators.add(new CtBotpLinkValidator());
        }

        List<DynamicObject> valid = validate(entity, opKey, opt, bills, validators, result);
        if (valid.isEmpty() && bills.length > 0) {
            result.setSuccess(false);
            result.setMessage(summary(opKey, bills.length, bills.length));
            return result;
        }
        DynamicObject[] rows = valid.toArray(new DynamicObject[0]);
        BeforeOperationArgs before = new BeforeOperationArgs(opKey, rows);
        for (AbstractOperationServicePlugIn p : plugins) {
            p.beforeExecuteOperationTransaction(before);
            if (before.isCancel()) {
                result.setSuccess(false);
                result.setMessage(before.getCancelMessage());
                return result;
            }
        }
        rows = before.getDataEntities();
        Object undo = Store.snapshot();
        boolean committed = false;
        kd.bos.db.tx.TX.begin();
        try {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(opKey, rows);
            plugins.forEach(p -> p.beginOperationTransaction(begin));
            rows = begin.getDataEntities();
            effect(opType, entity, rows);
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(opKey, rows);
            plugins.forEach(p -> p.endOperationTransaction(end));
            committed = true;
        } catch (RuntimeException e) {
            // the transaction rolls back: every store write since it began is undone
            Store.restore(undo);
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            result.getAllErrorInfo().add(new OperateErrorInfo(opKey, e.getMessage(), ErrorLevel.Error, null));
            return result;
        } finally {
            kd.bos.db.tx.TX.end(committed);
        }
        AfterOperationArgs after = new AfterOperationArgs(opKey, rows);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
        for (DynamicObject row : rows) {
            result.getSuccessPkIds().add(row.getPkValue());
        }
        result.setSuccess(result.getValidateResult().isSuccess());
        if (!result.isSuccess()) {
            result.setMessage(summary(opKey, bills.length - rows.length, bills.length));
        }
        return result;
    }

    /** The summary message of a failed operation, before its bills' errors. */
    private static String summary(String opKey, int failed, int total) {
        return "operation " + opKey + ": " + failed + " of " + total + " bills failed";
    }

    private static List<DynamicObject> validate(String entity, String opKey, OperateOption option, DynamicObject[] bills,
            List<AbstractValidator> validators, OperationResult result) {
        List<DynamicObject> valid = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Store.assignIds(bill);
            valid.add(bill);
        }
        for (AbstractValidator validator : validators) {
            if (valid.isEmpty()) {
                break;
            }
            ExtendedDataEntity[] ext = new ExtendedDataEntity[valid.size()];
            for (int i = 0; i < ext.length; i++) {
                ext[i] = new ExtendedDataEntity(valid.get(i), i, 0);
            }
            ValidateResult vr = new ValidateResult();
            validator.setEntityKey(entity);
            validator.setOperateKey(opKey);
            validator.setOperationName(Bindings.value("operations", entity + "." + opKey, "name", null));
            validator.setOption(option);
            validator.setDataEntities(ext);
            validator.setValidateResult(vr);
            validator.validate();
            result.getValidateResult().addValidateError(vr);
            Set<Object> failed = new LinkedHashSet<>();
            for (OperateErrorInfo info : vr.getAllErrorInfo()) {
                failed.add(Store.key(info.getPkValue()));
            }
            valid.removeIf(b -> failed.contains(Store.key(b.getPkValue())));
        }
        return valid;
    }

    private static void effect(String opKey, String entity, DynamicObject[] rows) {
        String status;
        switch (opKey) {
            case "save": status = null; break;
            case "submit": status = "B"; break;
            case "audit": status = "C"; break;
            case "unsubmit": status = "A"; break;
            case "unaudit": status = "B"; break;
            case "delete":
                for (DynamicObject row : rows) {
                    Store.delete(entity, row.getPkValue());
                }
                return;
            default: return;
        }
        for (DynamicObject row : rows) {
            if (status != null) {
                row.set("billstatus", status);
            }
            Store.save(row);
        }
    }
}
