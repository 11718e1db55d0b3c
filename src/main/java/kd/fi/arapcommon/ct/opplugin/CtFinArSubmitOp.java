/*
 * Works on receivable bill submit: a validator is added, and after the transaction ends, bills are
 * pushed to the center tenant. The push needs CT to be enabled, the current tenant not to be the
 * group tenant, and the config key finarsync to equal "true". Bills with billsrctype "21" are left
 * out of the push.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.validator.CtSrcBusBillECValidator;
import kd.fi.arapcommon.util.StdConfig;

public class CtFinArSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //本SaaS不是源头单据校验是否有关联的BusAr单据。
        e.addValidator(new CtSrcBusBillECValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("isperiod");
        fieldKeys.add("istransfer");
        fieldKeys.add("billtype");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        if(!CtBotpHelper.isCt()) return;
        //本SaaS不是源头不做推送
        if(CtBotpHelper.isGroupTenant()) return;

        List<DynamicObject> needCtSync2Centerbills = new ArrayList<>(entities.length);
        for(DynamicObject bill : entities){
            String billsrctype = bill.getString("billsrctype");
            //中心直接回写的单据不再同步
            if(!"21".equals(billsrctype))
                needCtSync2Centerbills.add(bill);
        }

        // Any value other than the exact string "true", including a missing one, turns the push
        // off.
        String finarsync = StdConfig.get("finarsync");
        //是否开启应收单同步
        if("true".equals(finarsync)){
            CtBotpHelper.ctSyncToCenter(needCtSync2Centerbills, "ar_finarbill");
        }
    }
}
