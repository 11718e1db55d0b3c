// Stand-in for the host platform: host services by interface. The licence service reports a multi-organisation
// deployment (mode 2), or the mode in the app parameter row "licence.modetype" of sys_appparameter when given.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.license.api.ILicenseService;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ILicenseService.class) {
            return (T) (ILicenseService) () -> {
                for (DynamicObject row : Query.load("sys_appparameter",
                        new QFilter[] {new QFilter("key", "=", "licence.modetype")}, null, 1)) {
                    return row.getInt("value");
                }
                return 2;
            };
        }
        // Any other interface throws here, while the host's factory serves many more.
        throw new IllegalArgumentException("no host service " + type.getName());
    }
}
