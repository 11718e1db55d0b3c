// Stand-in for the data-migration app (imsc.dmw): the EAS control dates of orgs. GetControlDateByOrg(app, orgIds)
// answers {"data": {orgId: "yyyy-MM-dd"}} from the rows of dmw_eascontroldate (app, org, controldate as text);
// an org without a row is left out.
package kd.imsc.dmw;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EASMigrateService {
    public Map<String, Object> GetControlDateByOrg(String app, List<Long> orgIds) {
        Map<Long, String> dates = new HashMap<>();
        QFilter filter = new QFilter("app", "=", app);
        filter.and(new QFilter("org", "in", orgIds));
        for (DynamicObject row : QueryServiceHelper.query("dmw_eascontroldate", "org, controldate", new QFilter[] {filter})) {
            dates.put(row.getLong("org"), row.getString("controldate"));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", dates);
        return result;
    }
}
