/*
 * Passes ar_busbill bills to CtBotpHelper.ctSyncToCenter after their submit transaction. It runs
 * only when isCt is true and isGroupTenant is false. The only bills passed are those whose
 * billsrctype is not "21" and whose isperiod is true, and the list handed over may be empty.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtBusArSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("isperiod");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        if (!CtBotpHelper.isCt()) {
            return;
        }
        if (CtBotpHelper.isGroupTenant()) {
            return;
        }
        // 需要同步到中台的单据
        List<DynamicObject> needCtSync2Centerbills = new ArrayList<>(entities.length);
        for (DynamicObject bill : entities) {
            // 单据来源类型
            String billsrctype = bill.getString("billsrctype");
            boolean isPeriod = bill.getBoolean("isperiod");
            // 非中心来源,并且isperiod已勾选
            if (!"21".equals(billsrctype) && isPeriod) {
                needCtSync2Centerbills.add(bill);
            }
        }
        CtBotpHelper.ctSyncToCenter(needCtSync2Centerbills, "ar_busbill");
    }
}
