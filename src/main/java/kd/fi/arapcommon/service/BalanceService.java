package kd.fi.arapcommon.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.balance.BalJouMapper;
import kd.fi.arapcommon.balance.BalanceCalculateParam;
import kd.fi.arapcommon.balance.BalanceCalculator;
import kd.fi.arapcommon.balance.BalanceSettingParser;
import kd.fi.arapcommon.util.DateUtils;

/**
 * Writes the balance table (ar_balance/ap_newbalance): the balances of an organisation at a close, one row
 * per dimension combination, hung on the close record by its id (closeid).
 */
public class BalanceService {

    private final boolean isAp;

    /**
     * Only "ap" selects the payable balance; any other name selects receivable.
     */
    public BalanceService(String appName) {
        // A null or any other name selects receivable.
        this.isAp = "ap".equals(appName);
    }

    /**
     * Saves the balances at the close on the stop date: the balances of the previous close (the one on the day
     * before the start; none when start is null) plus the journals up to the stop date. The close record of the
     * stop date must exist; its earlier balance rows are replaced.
     */
    public void saveBalance(Long orgId, Date startDate, Date stopDate) {
        CloseRecordService closeRecordService = new CloseRecordService(isAp);
        DynamicObject closeRecord = closeRecordService.queryCloseRecord(orgId, stopDate);
        // The record must be dated the stop date itself, compared by day. On any other day, or
        // with no record, the method fails before anything is deleted.
        if (closeRecord == null
                || !DateUtils.truncateDate(closeRecord.getDate("closedate")).equals(DateUtils.truncateDate(stopDate))) {
            throw new KDBizException("no close record of org " + orgId + " on " + stopDate);
        }
        long closeId = closeRecord.getLong("id");
        BalJouMapper mapper = BalJouMapper.getMapper(isAp);
        BalanceSettingParser parser = new BalanceSettingParser(mapper);
        List<String> dimensions = parser.getBalanceDimensions();

        BalanceCalculateParam param = new BalanceCalculateParam();
        param.setOrgId(orgId);
        param.setBalanceDimensions(dimensions);
        param.setBalanceDate(stopDate);
        param.setBalanceFormulas(parser.getBalanceFormulas());
        if (startDate != null) {
            // The previous close is looked up on the day before the start. If there is none, the
            // parameter carries no last close date or id.
            DynamicObject lastClose = closeRecordService.queryCloseRecord(orgId, DateUtils.getLastDay(startDate, 1));
            if (lastClose != null) {
                param.setLastCloseDate(lastClose.getDate("closedate"));
                param.setLastCloseId(lastClose.getLong("id"));
            }
        }

        String balanceEntity = mapper.getBalanceEntityKey();
        // The close's earlier rows are removed first, so a rerun replaces its balances rather than
        // adding to them.
        DeleteServiceHelper.delete(balanceEntity, new QFilter[] {new QFilter("closeid", "=", closeId)});
        List<DynamicObject> balances = new ArrayList<>();
        try (DataSet ds = new BalanceCalculator(mapper).calculateBalance(param)) {
            // Every result column is copied by name, so each must be a field of the balance
            // entity.
            String[] columns = new String[ds.getRowMeta().getFieldCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = ds.getRowMeta().getFieldName(i);
            }
            for (Row row : ds) {
                DynamicObject balance = BusinessDataServiceHelper.newDynamicObject(balanceEntity);
                // Set before the columns, so a closeid column in the result would overwrite it.
                balance.set("closeid", closeId);
                for (int i = 0; i < columns.length; i++) {
                    balance.set(columns[i], row.get(i));
                }
                balances.add(balance);
            }
        }
        SaveServiceHelper.save(balances.toArray(new DynamicObject[0]));
    }

    /**
     * Removes all balances of the organisation (at anti-initialisation or a new start).
     */
    public void deleteBalanceByInit(long orgId) {
        // Removes the rows of every close of the org, not of one closeid.
        DeleteServiceHelper.delete(isAp ? "ap_newbalance" : "ar_balance",
                new QFilter[] {new QFilter("org", "=", orgId)});
    }
}
