package kd.fi.arapcommon.excecontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.arapcommon.helper.BOTPConditionHelper;

/**
 * 执行控制校验器基类：由执行控制（arap_execcontrol）记录启用的校验器。
 * The base of the validators that an exec-control row turns on for an entity and operation. A validator made
 * from a row checks only the bills that match the row's data filter (datafilterjson_tag); the others are not
 * handed to it.
 */
public abstract class AbstractExecControlValidator extends AbstractValidator {

    /**
     * The exec-control row that turned this validator on, or null when it was added by hand.
     */
    private DynamicObject execControl;

    /**
     * The fields the validator reads from the bills, loaded by the operation for it.
     */
    public abstract Set<String> preparePropertys();

    public DynamicObject getExecControl() {
        return execControl;
    }

    public void setExecControl(DynamicObject execControl) {
        this.execControl = execControl;
    }

    /**
     * Keeps only the bills that match the exec-control row's data filter; with no filter every bill is kept.
     */
    @Override
    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        // A validator with no row, added by hand, checks every bill.
        String dataFilter = execControl == null ? null : execControl.getString("datafilterjson_tag");
        // A filter of only whitespace counts as no filter.
        if (dataFilter == null || dataFilter.trim().isEmpty()) {
            super.setDataEntities(dataEntities);
            return;
        }
        // Matching bills keep their given order.
        List<ExtendedDataEntity> matched = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (BOTPConditionHelper.isMatch(dataEntity.getDataEntity(), dataFilter)) {
                matched.add(dataEntity);
            }
        }
        // When no bill matches, the validator still gets an empty array; it is not skipped.
        super.setDataEntities(matched.toArray(new ExtendedDataEntity[0]));
    }
}
