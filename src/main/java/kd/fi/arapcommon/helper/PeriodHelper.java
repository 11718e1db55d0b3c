/*
 * Reads accounting period records (entity bd_period) through the platform's cached business-data
 * loader and compares periods by year and period number. Most lookups start from a period type id,
 * which getPeriodTypeId takes from an organization's system-status settings, then filter periods
 * by type, dates, year and number, and the adjust-period flag. The next and previous helpers step
 * the period number within 1..12, rolling the year over, and find the neighbour through
 * getPeriodByYearAndNumberNoT restricted to non-adjust periods. The comparison helpers order
 * periods by periodyear, then periodnumber, and return false whenever either argument is null. The
 * class holds no state beyond the field-list constant.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.fi.botp.helper.SystemStatusCtrolHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class PeriodHelper {

    /**
     * Field list passed to the loads that accept one. getPeriodById loads with it, and
     * getNextPeriod and getPrevPeriod then read periodyear, periodnumber and periodtype from that
     * result, so those three fields must stay in this list.
     */
    private static final String SELETOR = "id,number,name,periodyear,periodnumber," +
            "isadjustperiod,periodtype,begindate,enddate";

    /**
     * 获取当前公司的账期类型
     *
     * @param orgId 组织ID
     * @return
     */
    public static long getPeriodTypeId(long orgId) {
        DynamicObject periodType = SystemStatusCtrolHelper.getPeriodType(orgId);
        // Returns 0 when the organization has no period type configured, and callers pass that 0
        // straight into their periodtype filters.
        return periodType == null ? 0 : periodType.getLong("id");
    }

    /**
     * 获取账期类型下的非调整期间
     *
     * @param periodTypeId
     * @return
     */
    public static DynamicObjectCollection getPeriodList(long periodTypeId) {
        // Keeps only the regular periods of the given type; adjust periods are dropped by the flag
        // filter.
        QFilter[] filters = new QFilter[] {
                new QFilter("periodtype", "=", periodTypeId),
                new QFilter("isadjustperiod", "=", "0") };
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("bd_period");
        Map<Object, DynamicObject> periodMap = BusinessDataServiceHelper.loadFromCache(entityType, filters);
        // Copies the cached map's values into a new collection of the bd_period type with no
        // parent, so callers get a collection rather than the id-keyed map; the order is the map's
        // iteration order.
        DynamicObjectCollection periodColl = new DynamicObjectCollection(entityType, null);
        for (DynamicObject period : periodMap.values()) {
            periodColl.add(period);
        }
        return periodColl;
    }

    public static DynamicObject[] getPeriodListOrder(long periodTypeId) {
        QFilter[] filters = new QFilter[] {
                new QFilter("periodtype", "=", periodTypeId),
                new QFilter("isadjustperiod", "=", "0") };
        // Loads only the SELETOR fields, sorted by end date descending, and builds the array from
        // the map's values in iteration order.
        Map<Object, DynamicObject> periodMap = BusinessDataServiceHelper.loadFromCache("bd_period", SELETOR, filters, "enddate desc");
        return periodMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * 根据组织和日期获取期间
     *
     * @param date
     * @return
     */
    public static DynamicObject getPeriodByDate(long orgId, Date date) {
        // Resolves the organization's period type first. Both date bounds are inclusive, so a date
        // equal to a period's begin or end date matches that period.
        long periodTypeId = getPeriodTypeId(orgId);
        QFilter[] filters = new QFilter[] {
                new QFilter("begindate", "<=", date),
                new QFilter("enddate", ">=", date),
                new QFilter("periodtype", "=", periodTypeId) };
        return BusinessDataServiceHelper.loadSingleFromCache("bd_period", filters);
    }

    /**
     * 根据日期和期间类型获取期间
     *
     * @param periodTypeId
     * @param date
     * @return
     */
    public static DynamicObject getPeriodByDateAndPeriodType(long periodTypeId, Date date) {
        QFilter[] filters = new QFilter[] {
                new QFilter("begindate", "<=", date),
                new QFilter("enddate", ">=", date),
                new QFilter("periodtype", "=", periodTypeId) };
        return BusinessDataServiceHelper.loadSingleFromCache("bd_period", filters);
    }

    /**
     * 根据期间id
     *
     * @param id
     * @return 期间信息
     */
    public static DynamicObject getPeriodById(long id) {
        // Loads by primary key and fills only the SELETOR fields.
        return BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(id), "bd_period", SELETOR);
    }

    /**
     * 根据期间类型、年、期获取调整期间
     */
    public static DynamicObject getPeriodByYearAndNumber(long periodtypeId, int periodyear, int periodnumber) {
        // Passes true for the adjust flag, so only an adjust period matches; regular periods are
        // looked up through getPeriodByYearAndNumberNoT with false.
        return getPeriodByYearAndNumberNoT(periodtypeId, periodyear, periodnumber, true);
    }

    /**
     * 根据期间类型、年、期及是否调整期获取期间
     */
    public static DynamicObject getPeriodByYearAndNumberNoT(long periodtypeId, int periodyear, int periodnumber, boolean isAdjustPeriod) {
        // All four filters must match, and isAdjustPeriod decides whether a regular or an adjust
        // period is returned.
        QFilter[] filters = new QFilter[] {
                new QFilter("periodyear", "=", periodyear),
                new QFilter("periodnumber", "=", periodnumber),
                new QFilter("periodtype", "=", periodtypeId),
                new QFilter("isadjustperiod", "=", isAdjustPeriod) };
        return BusinessDataServiceHelper.loadSingleFromCache("bd_period", filters);
    }

    /**
     * 根据期间取下期间
     * 不含调整期
     */
    @SdkDeprecated
    public static DynamicObject getNextPeriod(long id) {
        DynamicObject period = PeriodHelper.getPeriodById(id);
        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        // Period 12 of year Y leads to period 1 of year Y+1; any other number n leads to n+1 in
        // the same year.
        if (periodNumber < 12) {
            periodNumber++;
        } else {
            periodYear++;
            periodNumber = 1;
        }
        // The neighbour is looked up under the same period type and always as a non-adjust period.
        DynamicObject nextPeriod = getPeriodByYearAndNumberNoT(period.getDynamicObject("periodtype").getLong("id"), periodYear, periodNumber, false);
        return nextPeriod;
    }

    /**
     * 根据期间取下期间
     * 不含调整期
     */
    public static DynamicObject getNextPeriodByDo(DynamicObject period) {
        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        if (periodNumber < 12) {
            periodNumber++;
        } else {
            periodYear++;
            periodNumber = 1;
        }
        // Same stepping as getNextPeriod, but year, number and periodtype are read from the
        // caller's object, which must carry those fields.
        DynamicObject nextPeriod = getPeriodByYearAndNumberNoT(period.getDynamicObject("periodtype").getLong("id"), periodYear, periodNumber, false);
        return nextPeriod;
    }

    /**
     * 根据期间取上期间
     * 不含调整期
     */
    public static DynamicObject getPrevPeriod(long id) {
        DynamicObject period = PeriodHelper.getPeriodById(id);
        return  getPrevPeriodByDO(period);
    }

    /**
     * 根据期间取上期间
     * 不含调整期
     */
    public static DynamicObject getPrevPeriodByDO(DynamicObject period) {

        // Null input yields null instead of failing on the field reads below.
        if (period == null) {
            return null;
        }

        int periodYear = period.getInt("periodyear");
        int periodNumber = period.getInt("periodnumber");
        // Period 1 of year Y steps back to period 12 of year Y-1; any other number n steps to n-1.
        if (periodNumber > 1) {
            periodNumber--;
        } else {
            periodYear--;
            periodNumber = 12;
        }
        DynamicObject nextPeriod = getPeriodByYearAndNumberNoT(period.getDynamicObject("periodtype").getLong("id"), periodYear, periodNumber, false);
        return nextPeriod;
    }

    /**
     * 根据期间集合取上期间主键集合
     *
     * @param periods 期间集合
     * @return
     */
    public static List<Long> getPrevPeriod(Collection<DynamicObject> periods) {
        // Result holds one id per input period that has a previous period, in the input's
        // iteration order.
        List<Long> prePeriodPks = new ArrayList<>(8);
        for (DynamicObject period : periods) {

            int periodYear = period.getInt("periodyear");
            int periodNumber = period.getInt("periodnumber");
            if (periodNumber > 1) {
                periodNumber--;
            } else {
                periodYear--;
                periodNumber = 12;
            }

            // Same 1..12 stepping as getPrevPeriodByDO, but the lookup filters on year, number and
            // type without the adjust flag and loads only the id field.
            QFilter[] filters = new QFilter[]{
                    new QFilter("periodyear", "=", periodYear),
                    new QFilter("periodnumber", "=", periodNumber),
                    new QFilter("periodtype", "=", period.getDynamicObject("periodtype").getLong("id"))
            };
            DynamicObject prePeriod = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "id", filters);
            // Skipped when no previous period exists, for example before the first configured
            // year.
            if (prePeriod != null) {
                prePeriodPks.add(prePeriod.getLong("id"));
            }
        }
        return prePeriodPks;
    }

    /**
     * 判断一个期间是否在另一期间之前
     */
    public static boolean before(DynamicObject period1, DynamicObject period2) {
        if (period1 != null && period2 != null) {
            // Year decides first and the period number only breaks ties within a year. Example:
            // (Y-1, 12) is before (Y, 1), and (Y, 3) is before (Y, 5).
            return (period1.getInt("periodyear") < period2.getInt("periodyear")) || (period1.getInt("periodyear") == period2.getInt("periodyear") && period1.getInt("periodnumber") < period2.getInt("periodnumber"));
        } else {
            return false;
        }
    }

    /**
     * 判断一个期间是否在另一期间之前或相等
     */
    public static boolean beforeEquals(DynamicObject period1, DynamicObject period2) {
        if (period1 != null && period2 != null) {
            // Like before, but equal year and number also count, so a period is beforeEquals to
            // itself.
            return (period1.getInt("periodyear") < period2.getInt("periodyear")) || (period1.getInt("periodyear") == period2.getInt("periodyear") && period1.getInt("periodnumber") <= period2.getInt("periodnumber"));
        } else {
            return false;
        }
    }

    /**
     * 判断一个期间是否在另一期间之后
     */
    public static boolean after(DynamicObject period1, DynamicObject period2) {
        if (period1 != null && period2 != null) {
            // Mirror of before: (Y, 1) is after (Y-1, 12), and (Y, 5) is after (Y, 3).
            return (period1.getInt("periodyear") > period2.getInt("periodyear")) || (period1.getInt("periodyear") == period2.getInt("periodyear") && period1.getInt("periodnumber") > period2.getInt("periodnumber"));
        } else {
            return false;
        }
    }

    /**
     * 判断一个期间是否在另一期间之后或相等
     */
    @SdkDeprecated
    public static boolean afterEquals(DynamicObject period1, DynamicObject period2) {
        if (period1 != null && period2 != null) {
            // Equal year and number also return true.
            return (period1.getInt("periodyear") > period2.getInt("periodyear")) || (period1.getInt("periodyear") == period2.getInt("periodyear") && period1.getInt("periodnumber") >= period2.getInt("periodnumber"));
        } else {
            return false;
        }
    }

    /**
     * 判断两个期间是否相同
     */
    public static boolean identical(DynamicObject period1, DynamicObject period2) {
        if (period1 != null && period2 != null) {
            // Compares only year and number, not ids or period type, so periods of different types
            // with the same year and number count as identical.
            return (period1.getInt("periodyear") == period2.getInt("periodyear")) && (period1.getInt("periodnumber") == period2.getInt("periodnumber"));
        } else {
            return false;
        }
    }

    public static DynamicObject getLastPeriod(long orgid) {
        // Covers every period of the organization's period type, adjust periods included, sorted
        // by begin date descending. The first map value is returned as the latest period, and a
        // null or empty map yields null.
        QFilter[] filters = new QFilter[]{new QFilter("periodtype", "=", PeriodHelper.getPeriodTypeId(orgid))};
        Map<Object, DynamicObject> periodArrMap = BusinessDataServiceHelper.loadFromCache("bd_period", SELETOR, filters, "begindate desc");
        return periodArrMap != null && periodArrMap.size() > 0 ? periodArrMap.values().toArray(new DynamicObject[0])[0] : null;
    }

    /**
     * 根据组织获取当前期间及启用期间以来的各期间，按开始日期倒序
     *
     * @param orgId
     * @return
     */
    public static List<DynamicObject> getOriginPeriods(long orgId) {
        List<DynamicObject> nearstPeriods = new ArrayList<>(10);
        //获取启用期间，当前期间
        DynamicObject startPeriod = SystemStatusCtrolHelper.getStartPeriod(orgId);
        DynamicObject currentPeriod = SystemStatusCtrolHelper.getCurrentPeriod(orgId);

        // If either the start or the current period is missing, the list is returned empty.
        if (null != startPeriod && null != currentPeriod) {

            // The current period goes in first, ahead of the earlier periods appended below.
            nearstPeriods.add(currentPeriod);
            //获取启用期间至当前期间之前的期间
            QFilter[] filters = new QFilter[]{
                    new QFilter("periodtype", "=", PeriodHelper.getPeriodTypeId(orgId)),
                    new QFilter("begindate", "<", currentPeriod.getDate("begindate")),
                    new QFilter("begindate", ">=", startPeriod.getDate("begindate")),
            };
            // Begin dates run from the start period's (inclusive) up to the current period's
            // (exclusive), newest first. Example: a start at period 1 and a current period 4 give
            // the list [4, 3, 2, 1].
            Map<Object, DynamicObject> periods = BusinessDataServiceHelper.loadFromCache("bd_period", SELETOR, filters, "begindate desc");

            nearstPeriods.addAll(periods.values());
            return nearstPeriods;
        }
        return nearstPeriods;
    }

    /**
     * 获取组织的系统状态控制信息
     * @param orgId
     * @return
     */
    public static DynamicObject getCasInitInfo(long orgId) {
        return SystemStatusCtrolHelper.getSystemStatusCtrol(orgId);
    }

    /**
     * 校验期初启用日期
     *
     * @param orgId
     * @param cPeriod
     * @param endDate
     * @return
     */
    public static DynamicObject getBeginPeriod(Long orgId, DynamicObject cPeriod, Date endDate) {
        if (cPeriod == null) {
            return null;
        }
        Date cPeriodEndDate = cPeriod.getDate("enddate");
        // An endDate later than the current period's end returns the current period itself.
        // Otherwise the period containing endDate is resolved under the organization's period
        // type.
        if (endDate.after(cPeriodEndDate)) {
            return cPeriod;
        }
        return getPeriodByDate(orgId, endDate);
    }
}
