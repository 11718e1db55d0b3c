// Stand-in for the host platform (compile-only shape; the conversion area owns kd.bos.entity.botp): the
// conversion rules, kept as rows of the stand-in entity "botp_convertrule" (id, enabled). A rule without a row
// is not found (null).
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class ConvertRuleCache {
    public static ConvertRuleElement loadRule(String ruleId) {
        DynamicObject row = Store.get("botp_convertrule", ruleId);
        return row == null ? null : new ConvertRuleElement(ruleId, row.getBoolean("enabled"));
    }
}
