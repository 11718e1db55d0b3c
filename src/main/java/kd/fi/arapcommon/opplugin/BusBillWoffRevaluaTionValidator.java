package kd.fi.arapcommon.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 暂估单冲回重估校验：a bill made by a revaluation (isrevaluation) or already revalued (hadrevaluation) may not
 * be written off in batch; its revaluation must be undone first.
 */
public class BusBillWoffRevaluaTionValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Every bill is checked, and each failing bill gets its own error instead of the check
        // stopping at the first.
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // isrevaluation is checked first, so a bill with both flags gets only the first
            // message.
            if (bill.getBoolean("isrevaluation")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("重估生成的暂估单不允许冲回。",
                        "BusBillWoffRevaluaTionValidator_0", "fi-arapcommon"));
            } else if (bill.getBoolean("hadrevaluation")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("暂估单已重估，请先取消重估再冲回。",
                        "BusBillWoffRevaluaTionValidator_1", "fi-arapcommon"));
            }
        }
    }
}
