package kd.fi.arapcommon.excecontrol;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 执行控制帮助类。
 * Reads the exec-control rows (arap_execcontrol: number, name, enable, entity, operation, validator,
 * datafilterjson_tag) and makes their validators. A row binds a validator class to an entity and an operation
 * key; it is in force while it is enabled. The validator class is an AbstractExecControlValidator, or an
 * IOthersExecCtrlService check on another system's bills, which is run through OthersExecCtrlValidator.
 */
public class ExecCtrlHelper {

    private static final String EXEC_CONTROL = "arap_execcontrol";

    private static final String SELECTORS = "id,number,name,enable,entity,operation,validator,datafilterjson_tag";

    /**
     * The enabled exec-control rows of the entity and operation key, in number order; empty when there are none.
     */
    public static DynamicObject[] getNormalExecControl(String entity, String opKey) {
        QFilter filter = new QFilter("entity", "=", entity);
        filter.and(new QFilter("operation", "=", opKey));
        filter.and(new QFilter("enable", "=", Boolean.TRUE));
        // Rows are sorted by number, so their validators are made and listed in that order.
        return BusinessDataServiceHelper.load(EXEC_CONTROL, SELECTORS, new QFilter[] {filter}, "number");
    }

    /**
     * One validator for each exec-control row, made from the row's validator class and bound to the row.
     */
    public static List<AbstractExecControlValidator> getExecControlValidator(DynamicObject[] execControls) {
        List<AbstractExecControlValidator> validators = new ArrayList<>(execControls.length);
        for (DynamicObject execControl : execControls) {
            AbstractExecControlValidator validator = createValidator(execControl);
            // The row is bound even to a wrapped IOthersExecCtrlService, so its data filter
            // applies when the bills are set.
            validator.setExecControl(execControl);
            validators.add(validator);
        }
        return validators;
    }

    private static AbstractExecControlValidator createValidator(DynamicObject execControl) {
        String className = execControl.getString("validator");
        Object instance;
        try {
            // getDeclaredConstructor finds a non-public no-argument constructor, but newInstance
            // then throws, which lands in the catch below.
            instance = Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            instance = null;
        }
        // A class that is both kinds is used directly and is not wrapped.
        if (instance instanceof AbstractExecControlValidator) {
            return (AbstractExecControlValidator) instance;
        }
        if (instance instanceof IOthersExecCtrlService) {
            return new OthersExecCtrlValidator((IOthersExecCtrlService) instance);
        }
        throw new KDBizException(String.format(ResManager.loadKDString("执行控制“%1$s”的校验器“%2$s”不可用。",
                "ExecCtrlHelper_0", "fi-arapcommon"), execControl.getString("number"), className));
    }

    /**
     * All entry rows of the bill, entry by entry.
     */
    static List<Object> entryRows(DynamicObject bill) {
        List<Object> rows = new ArrayList<>();
        // Only the bill's own collection properties are read, so rows nested inside entry rows are
        // not listed separately. Order follows property order.
        for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                rows.addAll(bill.getDynamicObjectCollection(property.getName()));
            }
        }
        return rows;
    }
}
