/*
 * Save plugin for receivable bad-debt loss bills synced through the cooperation platform; its
 * single hook hands the after-operation event to the shared status write-back helper.
 */
package kd.fi.arapcommon.ct.convert;

import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 合作平台同步应收坏账损失单保存插件
 */
public class CtBaddebtLossSynSavePlugin implements ICtSavePlugIn {

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        //回写合作状态
        CtBotpHelper.updateCoopstatus(e);
    }

}
