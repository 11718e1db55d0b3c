package kd.fi.arapcommon.balance;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Rebuilds an organisation's AR or AP balance from its journals.
 */
public class BalanceRebuildService {

    private static final List<String> DIMENSIONS = Arrays.asList("asstacttype", "asstact", "currency");

    private final long orgId;
    private final Date startDate;
    private final boolean isAp;

    /**
     * @param orgId     organisation
     * @param startDate the balance covers the journals dated after this day
     * @param appId     "ap" or "ar"
     */
    public BalanceRebuildService(long orgId, Date startDate, String appId) {
        this.orgId = orgId;
        this.startDate = startDate;
        this.isAp = "ap".equals(appId);
    }

    /**
     * Replaces the organisation's balance rows (ap_newbalance or ar_balance) with one row per
     * partner type, partner and currency of its journals (ap_journal or ar_journal) dated after the
     * start date, holding the sum of each journal amount under the same name.
     */
    public void rebuild() {
        String balanceEntity = isAp ? "ap_newbalance" : "ar_balance";
        DeleteServiceHelper.delete(balanceEntity, new QFilter[] {new QFilter("org", "=", orgId)});
        QFilter filter = new QFilter("org", "=", orgId);
        if (startDate != null) {
            filter.and(new QFilter("bizdate", ">", startDate));
        }
        DynamicObject[] journals = BusinessDataServiceHelper.load(isAp ? "ap_journal" : "ar_journal", "", new QFilter[] {filter});
        Map<String, DynamicObject> balances = new LinkedHashMap<>();
        for (DynamicObject journal : journals) {
            StringBuilder key = new StringBuilder();
            for (String dimension : DIMENSIONS) {
                key.append(journal.getString(dimension)).append('|');
            }
            DynamicObject balance = balances.computeIfAbsent(key.toString(), k -> newBalance(balanceEntity, journal));
            for (IDataEntityProperty prop : journal.getDataEntityType().getProperties()) {
                Object value = journal.get(prop.getName());
                if (value instanceof BigDecimal) {
                    balance.set(prop.getName(), balance.getBigDecimal(prop.getName()).add((BigDecimal) value));
                }
            }
        }
        SaveServiceHelper.save(balances.values().toArray(new DynamicObject[0]));
    }

    private DynamicObject newBalance(String balanceEntity, DynamicObject journal) {
        DynamicObject balance = BusinessDataServiceHelper.newDynamicObject(balanceEntity);
        balance.set("org", journal.get("org"));
        for (String dimension : DIMENSIONS) {
            balance.set(dimension, journal.get(dimension));
        }
        balance.set("startdate", startDate);
        return balance;
    }
}
