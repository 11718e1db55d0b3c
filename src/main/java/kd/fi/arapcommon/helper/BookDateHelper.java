package kd.fi.arapcommon.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DateUtils;

/**
 * 记账日期帮助类。
 */
public class BookDateHelper {

    /**
     * Sets each bill's bookdate: its bizdate, or the org's current date (ar_init/ap_init.currentdate, the first
     * day after the last month-end close) when the bizdate falls in a closed period. A bill without a bizdate, or
     * of an org without an init record, gets its bizdate as it is.
     */
    public static void setBookDate(DynamicObject[] bills, boolean isAr) {
        if (bills == null || bills.length == 0) {
            return;
        }
        Set<Long> orgIds = new HashSet<>(bills.length);
        for (DynamicObject bill : bills) {
            // The organisations are gathered so that all init records are read in one query.
            orgIds.add(bill.getLong("org.id"));
        }
        Map<Long, Date> currentDates = new HashMap<>(orgIds.size());
        QFilter filter = new QFilter("org", "in", orgIds);
        for (DynamicObject init : QueryServiceHelper.query(isAr ? "ar_init" : "ap_init", "org, currentdate",
                new QFilter[] {filter})) {
            Date currentDate = init.getDate("currentdate");
            // An init record without a current date is skipped, so the bills of that organisation
            // keep their bizdate.
            if (currentDate != null) {
                currentDates.put(init.getLong("org"), DateUtils.getDataFormat(currentDate, true));
            }
        }
        for (DynamicObject bill : bills) {
            Date bizDate = bill.getDate("bizdate");
            Date currentDate = currentDates.get(bill.getLong("org.id"));
            // Only a bizdate strictly before the current date moves. With the current date on the
            // 1st, a bizdate on the 20th of the month before becomes the 1st. A bizdate on the 1st
            // or later stays.
            if (bizDate != null && currentDate != null && bizDate.before(currentDate)) {
                bill.set("bookdate", currentDate);
            } else {
                bill.set("bookdate", bizDate);
            }
        }
    }
}
