/*
 * After payment bills are submitted in a non-group account set, passes every one of them to
 * CtBotpHelper.ctSyncToCenter under the ap_paidbill entity. Nothing is passed when isCt() is false
 * or isGroupTenant() is true.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 付款单提交操作插件
 */
public class CtFinPaidBillSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * 提交后操作
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        if (!CtBotpHelper.isCt()) {
            return;
        }
        if (CtBotpHelper.isGroupTenant()) {
            return;
        }
        CtBotpHelper.ctSyncToCenter(Arrays.asList(entities), "ap_paidbill");
    }
}
