package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.fi.arapcommon.helper.PeriodHelper;

/**
 * The aging groups of the aging reports. Each user keeps one setting for receivables and one for payables, and
 * may keep further ones under a group key (one per report); a user without a setting gets the default groups.
 * Also the period end dates the aging reports take exchange adjustments from.
 */
public class AcctageHelper {

    private static final String SETTING_PREFIX = "acctagegroup_";

    /**
     * A null group key gives the side's main setting, e.g. "acctagegroup_ar". A key "k" on
     * payables gives "acctagegroup_ap_k", so each report's setting is kept apart from the main
     * one.
     */
    private static String settingKey(boolean isAr, String groupKey) {
        String key = SETTING_PREFIX + (isAr ? "ar" : "ap");
        return groupKey == null ? key : key + "_" + groupKey;
    }

    /**
     * The current user's groups for receivables or payables, or the default groups when none are saved.
     *
     * @throws KDBizException when the saved setting cannot be read
     */
    public static List<AcctageGroup> getGroups(boolean isAr) {
        return getGroups(isAr, null);
    }

    /**
     * The current user's groups saved under the group key, or the default groups when none are saved.
     *
     * @throws KDBizException when the saved setting cannot be read
     */
    public static List<AcctageGroup> getGroups(boolean isAr, String groupKey) {
        String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), settingKey(isAr, groupKey));
        // A null, empty or blank setting falls back to the defaults. A saved empty array does not:
        // it parses to an empty list, which is returned as it is.
        if (setting == null || setting.trim().isEmpty()) {
            return getDefaultGroups(isAr);
        }
        try {
            JSONArray rows = JSON.parseArray(setting);
            List<AcctageGroup> groups = new ArrayList<>(rows.size());
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // A key missing from a saved row reads as null, so a row saved without an end day
                // comes back open-ended.
                AcctageGroup group = new AcctageGroup(row.getString("displayName"), row.getInteger("beginDay"),
                        row.getInteger("endDay"));
                group.remark = row.getString("remark");
                groups.add(group);
            }
            return groups;
        } catch (JSONException | ClassCastException e) {
            throw new KDBizException(ResManager.loadKDString("账龄分组设置有误，已使用默认分组。", "AcctageHelper_0",
                    "fi-arapcommon", new Object[0]));
        }
    }

    /**
     * The default groups: within 30 days, 31-60, 61-90, 91-180, 181-365 days and above 365 days. Receivables and
     * payables use the same ranges.
     */
    public static List<AcctageGroup> getDefaultGroups(boolean isAr) {
        // Each end closes one group, and the next group begins the day after it. This gives 0-30,
        // 31-60, 61-90, 91-180 and 181-365, then 366 and above.
        int[] ends = {30, 60, 90, 180, 365};
        List<AcctageGroup> groups = new ArrayList<>(ends.length + 1);
        int begin = 0;
        for (int end : ends) {
            // Only the first group, which begins at day 0, is named by its end alone ("within 30
            // days"). The others are named by both bounds.
            String name = begin == 0
                    ? String.format(ResManager.loadKDString("%s天以内", "AcctageHelper_1", "fi-arapcommon", new Object[0]), end)
                    : String.format(ResManager.loadKDString("%1$s-%2$s天", "AcctageHelper_2", "fi-arapcommon", new Object[0]), begin, end);
            groups.add(new AcctageGroup(name, begin, end));
            // Ranges are inclusive at both ends, so the next group must start one day later, or
            // day 30 would fall in two groups.
            begin = end + 1;
        }
        // After the loop begin is 366, while the name shows the last end, 365 ("above 365 days").
        // The null end makes this group open-ended.
        groups.add(new AcctageGroup(String.format(ResManager.loadKDString("%s天以上", "AcctageHelper_3", "fi-arapcommon",
                new Object[0]), ends[ends.length - 1]), begin, null));
        return groups;
    }

    /** Saves the groups as the current user's setting for receivables or payables. */
    public static boolean saveGroupSetting(List<AcctageGroup> groups, boolean isAr) {
        return saveGroupSetting(groups, isAr, null);
    }

    /** Saves the groups as the current user's setting under the group key. */
    public static boolean saveGroupSetting(List<AcctageGroup> groups, boolean isAr, String groupKey) {
        JSONArray rows = new JSONArray();
        for (AcctageGroup group : groups) {
            // An ordered object keeps the keys in this order. With fastjson's default output a
            // null field is not written, so a null end day is dropped and reads back as null,
            // still open-ended.
            JSONObject row = new JSONObject(true);
            row.put("displayName", group.displayName);
            row.put("beginDay", group.beginDay);
            row.put("endDay", group.endDay);
            row.put("remark", group.remark);
            rows.add(row);
        }
        return UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), settingKey(isAr, groupKey),
                rows.toJSONString());
    }

    /**
     * For each org, the end date of the period before the one the date falls in, in the period type of the org's
     * receivable (an entity whose name holds "ar_") or payable init; the dates as epoch milliseconds, each with
     * the orgs that share it. Orgs without an init or without such periods are left out.
     */
    public static Map<Long, List<Long>> getPreviousPeriodEndDate(String entity, List<Object> orgIds, Date date) {
        // A null entity, or any name without "ar_", reads the payable init.
        String initEntity = entity != null && entity.contains("ar_") ? "ar_init" : "ap_init";
        Map<Long, List<Long>> orgsByEndDate = new LinkedHashMap<>(4);
        DynamicObjectCollection inits = QueryServiceHelper.query(initEntity, "org,periodtype",
                new QFilter[] {new QFilter("org", "in", orgIds)});
        for (DynamicObject init : inits) {
            DynamicObject period = PeriodHelper.getPeriodByDateAndPeriodType(init.getLong("periodtype"), date);
            DynamicObject prevPeriod = period == null ? null : PeriodHelper.getPrevPeriod(period.getLong("id"));
            if (prevPeriod != null) {
                // Keyed by the end date in epoch milliseconds. Orgs whose previous periods end on
                // the same day share one list, and the keys keep the order in which they were
                // first met.
                orgsByEndDate.computeIfAbsent(prevPeriod.getDate("enddate").getTime(), k -> new ArrayList<>())
                        .add(init.getLong("org"));
            }
        }
        return orgsByEndDate;
    }
}
