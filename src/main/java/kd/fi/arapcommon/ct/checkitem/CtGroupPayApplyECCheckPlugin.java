/*
 * Period-close check for ap_payapply. The base class handles the tenant gates and the service
 * call. Unlike the other bill plugins, this class matches the context organization on settleorg
 * and the period on applydate, with billsrctype "21". getBillIds returns the primary keys for the
 * base class to check. getBills loads the same set with amount fields.
 */
package kd.fi.arapcommon.ct.checkitem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class CtGroupPayApplyECCheckPlugin extends AbstractGroupBillECCheckPlugin {


    @Override
    protected List<DynamicObject> getBills(CheckContext context) {
        Long orgId = context.getOrgId();
        Date periodStartDate = context.getPeriodStartDate();
        Date periodEndDate = context.getPeriodEndDate();
        // Same four conditions as getBillIds; both applydate bounds are inclusive, so applications
        // dated on the period start or end are included.
        DynamicObject[] bills = BusinessDataServiceHelper.load("ap_payapply",
                "billno,billstatus,applyamount,approvalamount",
                new QFilter[]{
                        new QFilter("settleorg", "=", orgId),
                        new QFilter("applydate", ">=", periodStartDate),
                        new QFilter("applydate", "<=", periodEndDate),
                        new QFilter("billsrctype", "=", "21")});
        return Arrays.asList(bills);
    }

    @Override
    protected List<Long> getBillIds(CheckContext context) {
        Long orgId = context.getOrgId();
        Date periodStartDate = context.getPeriodStartDate();
        Date periodEndDate = context.getPeriodEndDate();
        // Filters on settleorg, not org, matching getBills, so both methods describe the same
        // applications.
        List<Object> primaryKeys = QueryServiceHelper.queryPrimaryKeys(getEntity(),
                new QFilter[]{
                        new QFilter("settleorg", "=", orgId),
                        new QFilter("applydate", ">=", periodStartDate),
                        new QFilter("applydate", "<=", periodEndDate),
                        new QFilter("billsrctype", "=", "21")}, "", -1);
        // Keys arrive as Object and are converted through their string form, so a key 123 becomes
        // 123L; a non-numeric key would throw NumberFormatException.
        List<Long> billIds = new ArrayList<>(primaryKeys.size());
        for (Object primaryKey : primaryKeys) {
            billIds.add(Long.parseLong(primaryKey.toString()));
        }
        return billIds;
    }

    @Override
    protected String getEntity() {
        // Entity key used by getBillIds and by the base class to pick the check service.
        return "ap_payapply";
    }
}
