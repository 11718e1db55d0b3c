// Stand-in for the host platform: writes rows straight to the in-memory store, without operation plug-ins
// (the same effect as kd.bos.servicehelper.SaveServiceHelper, under the package the code imports).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        return kd.bos.servicehelper.SaveServiceHelper.save(dataEntities);
    }
}
