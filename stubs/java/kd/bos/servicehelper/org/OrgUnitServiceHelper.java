// Stand-in for the host platform: business relations between organisations, kept as rows of "bos_org_bizrelation"
// (org, toorg, number: the relation type).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class OrgUnitServiceHelper {
    /** The organisations the relation of that type leads to from the organisation. */
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : Query.load("bos_org_bizrelation", new QFilter[] {new QFilter("org", "=", param.getOrgId()),
            new QFilter("number", "=", param.getNumber())}, null, -1)) {
            ids.add(row.getLong("toorg"));
        }
        return ids;
    }
}
