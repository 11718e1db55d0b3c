// Stand-in for the host platform: bill numbering rules. A rule is a row of the stand-in's entity "bos_coderule"
// (bizobject: the entity number, org); isExist answers whether the entity has a rule in the organisation.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CodeRuleServiceHelper {
    public static boolean isExist(String entityNumber, DynamicObject dataEntity, String orgId) {
        QFilter filter = new QFilter("bizobject", "=", entityNumber);
        filter.and(new QFilter("org", "=", Long.valueOf(orgId)));
        return QueryServiceHelper.exists("bos_coderule", new QFilter[] {filter});
    }
}
