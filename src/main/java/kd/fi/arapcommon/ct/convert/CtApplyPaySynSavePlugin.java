/*
 * Save plugin for payment application bills synced through the cooperation platform. Before save
 * it validates the source fields of each bill in the list. After the target bill operation it
 * hands the event to the shared status write-back helper.
 */
package kd.fi.arapcommon.ct.convert;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 合作平台同步付款申请单保存插件
 */
public class CtApplyPaySynSavePlugin implements ICtSavePlugIn {

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        //回写合作状态
        CtBotpHelper.updateCoopstatus(e);
    }

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        List<DynamicObject> datas = e.getDynamicObjects();
        for (DynamicObject object : datas) {
            //校验来源字段
        	CtBotpHelper.validSrcFileds(object);
        }
    }

}
