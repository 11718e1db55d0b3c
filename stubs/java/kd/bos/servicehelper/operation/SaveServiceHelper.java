// Stand-in for the host platform: writes rows straight to the in-memory store, without operation plug-ins (the
// same as kd.bos.servicehelper.SaveServiceHelper).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        return kd.bos.servicehelper.SaveServiceHelper.save(dataEntities);
    }

    public static Object[] save(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object[] dataEntities) {
        return kd.bos.servicehelper.SaveServiceHelper.save(type, dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        kd.bos.servicehelper.SaveServiceHelper.update(dataEntity);
    }
}
