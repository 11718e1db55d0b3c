/*
 * When the initial period is finished in the group account set, each partner tenant is told to
 * finish it too for the organizations of its records. onAddValidators registers
 * CtApAntFinishInitValidator, and onPreparePropertys loads org and isfinishinit.
 * endOperationTransaction groups the records by tenant with getCtsyTenantByBills and posts one web
 * API request per tenant to the FINISANTFINSHINIT url. Nothing is posted when isCt() is false,
 * when this is not the group tenant, or when getCtGroupsyTenant finds none.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.TenantParam;
import kd.fi.arapcommon.ct.validator.CtApAntFinishInitValidator;

/**
 * 结束期初
 */
public class CtFinishInitOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(CtFinishInitOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CtApAntFinishInitValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // org is needed because each request sends org.number for every record of a tenant.
        fieldKeys.add("org");
        fieldKeys.add("isfinishinit");
    }


    /**
     * 结束期初操作后，集团账套通知各下级账套按组织结束期初
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (!CtBotpHelper.isCt()) {
            return;
        }
        if (!CtBotpHelper.isGroupTenant()) {
            return;
        }
        DynamicObject[] inits = e.getDataEntities();
        List<DynamicObject> needRemoteBills = new ArrayList<>(10);
        for (DynamicObject init : inits) {
            needRemoteBills.add(init);
        }

        logger.info("needRemoteBills is" + needRemoteBills);
        // The list holds every entity, so this is false only for an empty batch, which also keeps
        // inits[0] below from being read out of range.
        if (needRemoteBills.size() > 0) {
            List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(needRemoteBills);
            // Every request carries the form name of the first record as its entity.
            String billForm = inits[0].getDynamicObjectType().getName();
            CtsyTenant mainTenant = CtBotpHelper.getCtGroupsyTenant();
            if (mainTenant == null) {
                return;
            }
            logger.info("mainTenant is not null");
            for (TenantParam tenantParam : TenantParamList) {
                CtsyTenant tenant = tenantParam.getTenant();
                // Numbers are taken per record without removing repeats, so two records of one org
                // and one of another send a list such as [A, A, B].
                List<String> orgNumbers = tenantParam.getBills().stream().map(t -> t.getString("org.number")).collect(Collectors.toList());
                Map<String, Object> param = new HashMap<>(8);
                param.put("orgs", orgNumbers);
                param.put("isFinish", "1");
                param.put("entity", billForm);
                logger.info("FinisAntFinshInit request param is" + param);
                CtBotpHelper.doPostWebApi(tenant, ApiUrlEnum.FINISANTFINSHINIT.getValue(), param);
            }
        }

    }
}
