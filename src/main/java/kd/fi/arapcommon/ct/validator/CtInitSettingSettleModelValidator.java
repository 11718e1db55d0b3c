/*
 * In a CT environment, rejects each initialization setting whose settlement model is "2" and tells
 * the user to choose settlement by material line; outside CT nothing is checked.
 */
package kd.fi.arapcommon.ct.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 初始化设置-结算模型校验：不允许结算模型为“2”
 */
public class CtInitSettingSettleModelValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 是否为cloudCT环境
        boolean isCt = CtBotpHelper.isCt();
        // Outside CT every settlement model is allowed.
        if (!isCt) {
            return;
        }

        ExtendedDataEntity[] datas = this.getDataEntities();
        // 结算模型为“2”的单据报错
        for (ExtendedDataEntity data : datas) {
            DynamicObject dataEntity = data.getDataEntity();
            String settlemodel = dataEntity.getString("settlemodel");
            // Only the exact value "2" fails; null or any other value passes.
            if ("2".equals(settlemodel)) {
                addErrorMessage(
                        data,
                        ResManager.loadKDString("结算模型校验失败：请选择“按物料行结算”。", "CtInitSettingSettleModelValidator_0", "fi-arapcommon"));
            }
        }
    }
}
