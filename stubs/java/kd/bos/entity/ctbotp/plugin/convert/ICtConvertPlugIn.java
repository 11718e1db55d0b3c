// Stand-in for the host platform: a conversion plug-in of a conversion rule between tenants; the push
// (kd.bos.servicehelper.CtConvertServiceHelper) calls ctAfterConvert in the source tenant, once the bills are
// handed over as data entities and before they are sent to the target tenant.
package kd.bos.entity.ctbotp.plugin.convert;

import kd.bos.entity.ctbotp.plugin.convert.args.CtAfterConvertEventArgs;

public interface ICtConvertPlugIn {
    default void ctAfterConvert(CtAfterConvertEventArgs e) {
    }
}
