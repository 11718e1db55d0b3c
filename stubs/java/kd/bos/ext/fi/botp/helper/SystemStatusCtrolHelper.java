// Stand-in for the host platform: an organisation's cashier start-up state (the cas_cashmgtinit row of the org
// in the store): its period type, start period and current period.
package kd.bos.ext.fi.botp.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemStatusCtrolHelper {
    public static DynamicObject getSystemStatusCtrol(long orgId) {
        return BusinessDataServiceHelper.loadSingle("cas_cashmgtinit", "org,periodtype,startperiod,currentperiod",
                new QFilter[] {new QFilter("org", "=", orgId)});
    }

    public static DynamicObject getPeriodType(long orgId) {
        return field(orgId, "periodtype");
    }

    public static DynamicObject getStartPeriod(long orgId) {
        return field(orgId, "startperiod");
    }

    public static DynamicObject getCurrentPeriod(long orgId) {
        return field(orgId, "currentperiod");
    }

    private static DynamicObject field(long orgId, String name) {
        DynamicObject init = getSystemStatusCtrol(orgId);
        return init == null ? null : init.getDynamicObject(name);
    }
}
