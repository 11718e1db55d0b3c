package kd.fi.arapcommon.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 金额范围校验：amount and decimal fields are stored with at most 13 integer digits (decimal(23,10)); a bill
 * with a header or entry value at or beyond 10^13 (either sign) cannot be stored and is refused, naming the first
 * such field.
 */
public class DecimalScopeValidator extends AbstractValidator {

    /**
     * The smallest absolute value that no longer fits: 10^13.
     */
    private static final BigDecimal LIMIT = BigDecimal.TEN.pow(13);

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String field = findOutOfScope(dataEntity.getDataEntity());
            if (field != null) {
                // One message per bill, naming only the first field found out of range.
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString(
                        "字段“%s”的值超出了允许的范围（整数部分最多13位），请检查。", "DecimalScopeValidator_0",
                        "fi-arapcommon"), field));
            }
        }
    }

    /**
     * The name of the first decimal field of the row or of its entry rows whose value is out of scope, or null.
     */
    private String findOutOfScope(DynamicObject row) {
        // Fields are checked in the order the type lists its properties. Entry collections are
        // searched recursively, so sub-entries are covered as well.
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                for (DynamicObject entryRow : row.getDynamicObjectCollection(property.getName())) {
                    String field = findOutOfScope(entryRow);
                    if (field != null) {
                        return field;
                    }
                }
            } else if (property instanceof DecimalProp) {
                BigDecimal value = row.getBigDecimal(property.getName());
                // The absolute value is compared, so negatives have the same limit.
                // 9999999999999.99 passes; 10000000000000 fails.
                if (value != null && value.abs().compareTo(LIMIT) >= 0) {
                    // Answers the field's key, not its display name.
                    return property.getName();
                }
            }
        }
        return null;
    }
}
