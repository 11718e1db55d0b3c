/*
 * Period-close check for ar_finarbill. The base class handles the tenant gates and the service
 * call. This class selects bills of the context organization with bizdate inside the period and
 * billsrctype "21". getBillIds returns their primary keys for the base class to check. getBills
 * loads the same set with amount fields.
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

public class CtGroupFinArECCheckPlugin extends AbstractGroupBillECCheckPlugin {

    @Override
    protected List<DynamicObject> getBills(CheckContext context) {
        Long orgId = context.getOrgId();
        Date periodStartDate = context.getPeriodStartDate();
        Date periodEndDate = context.getPeriodEndDate();
        // Same four conditions as getBillIds; both date bounds are inclusive, so bills dated
        // exactly on the period start or end are included.
        DynamicObject[] bills = BusinessDataServiceHelper.load("ar_finarbill",
                "billno,billstatus,recamount,unsettleamount",
                new QFilter[]{
                        new QFilter("org", "=", orgId),
                        new QFilter("bizdate", ">=", periodStartDate),
                        new QFilter("bizdate", "<=", periodEndDate),
                        new QFilter("billsrctype", "=", "21")});
        return Arrays.asList(bills);
    }

    @Override
    protected List<Long> getBillIds(CheckContext context) {
        Long orgId = context.getOrgId();
        Date periodStartDate = context.getPeriodStartDate();
        Date periodEndDate = context.getPeriodEndDate();
        // The filter must match getBills so both methods describe the same bills; the entity comes
        // from getEntity.
        List<Object> primaryKeys = QueryServiceHelper.queryPrimaryKeys(getEntity(),
                new QFilter[]{
                        new QFilter("org", "=", orgId),
                        new QFilter("bizdate", ">=", periodStartDate),
                        new QFilter("bizdate", "<=", periodEndDate),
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
        return "ar_finarbill";
    }
}
