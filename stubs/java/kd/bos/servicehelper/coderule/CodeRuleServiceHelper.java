// Stand-in for the host platform: code rules: the next number of an entity, "<entity>-<n>" counted per entity.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class CodeRuleServiceHelper {
    public static String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        return entityName + "-" + (Store.all(entityName).size() + 1);
    }
}
