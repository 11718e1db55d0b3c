// Stand-in for the host platform: removes rows from the in-memory store, without operation plug-ins
// (the same effect as kd.bos.servicehelper.DeleteServiceHelper, under the package the code imports).
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        return kd.bos.servicehelper.DeleteServiceHelper.delete(entityName, filters);
    }
}
