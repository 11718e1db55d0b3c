/*
 * Base data check for tenants other than the group tenant. It sends a batch of bill ids of one
 * entity to a check service that the subclass supplies, checking against the group tenant and
 * account. It then turns each bill the service reports into an AbnormalBillInfo that carries the
 * bill number. Subclasses supply the service and may extend getFilter. By default getFilter adds a
 * bill status condition to the parent filter.
 */
package kd.fi.arapcommon.ct.checkitem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.check.base.AbnormalBillInfo;
import kd.fi.arapcommon.check.interf.AbstractDataCheckService;
import kd.fi.arapcommon.check.param.DataCheckTaskParam;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.DataECCheckParam;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;

public abstract class CtDataBaseECCheckItem extends AbstractDataCheckService {

    private static final Log logger = LogFactory.getLog(CtDataBaseECCheckItem.class);

    @Override
    protected List<AbnormalBillInfo> doCheck(DataCheckTaskParam param, List<Long> idList) {
        List<AbnormalBillInfo> abnormalBillList = new ArrayList<>(10);
        // In the group tenant this check returns an empty list; the period-close plugins in this
        // package run only there.
        if(CtBotpHelper.isGroupTenant()){
            return abnormalBillList;
        }
        String entityKey = param.getEntity();
        ICtDataECCheckService checkService = getCheckService();
        DataECCheckParam checkParam = new DataECCheckParam();
        checkParam.setBillEntity(param.getEntity());
        checkParam.setBillIds(idList);
        // The check runs against the group tenant and account, not the bill organization's own
        // tenant.
        CtsyTenant ctGroupsyTenant = CtBotpHelper.getCtGroupsyTenant();
        checkParam.setAccountId(ctGroupsyTenant.getAccountId());
        checkParam.setTenantId(ctGroupsyTenant.getTenantId());
        Map<Long, String> checkResult = checkService.check(checkParam);
        logger.info("CtDataBaseECCheckItem-checkResult:"+checkResult);
        if(!ObjectUtils.isEmpty(checkResult)){
            // Only the flagged ids are loaded, and only billno is read, to build the abnormal
            // records.
            DynamicObject[] bills = BusinessDataServiceHelper.load(entityKey, "billno", new QFilter[]{new QFilter("id", "in", checkResult.keySet())});
            // Ids come from primary keys, so each key appears once and toMap sees no duplicate.
            Map<Long,DynamicObject> billByIdMap = Arrays.stream(bills).collect(Collectors.toMap(t->t.getLong("id"), bill->bill));
            for (Map.Entry<Long, String> entry : checkResult.entrySet()) {
                Long billId = entry.getKey();
                DynamicObject bill = billByIdMap.get(billId);
                // Each service entry yields one record with id, number, entity and the service's
                // message, e.g. three flagged ids give three records.
                AbnormalBillInfo billInfo = new AbnormalBillInfo(bill.getLong("id"), bill.getString("billno"), param.getEntity(), entry.getValue());
                abnormalBillList.add(billInfo);
            }
        }
        return abnormalBillList;
    }

    protected abstract ICtDataECCheckService getCheckService();

    @Override
    protected QFilter getFilter(DataCheckTaskParam param) {
        QFilter filter = super.getFilter(param);
        // Only bills whose billstatus is B or C pass, for every subclass that builds on super.
        filter.and("billstatus", "in",new String[]{"B","C"});
        return filter;
    }
}
