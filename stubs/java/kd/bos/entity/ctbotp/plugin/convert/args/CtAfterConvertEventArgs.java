// Stand-in for the host platform: the event after the bills of a push between tenants are converted into data
// entities; the plug-in may change their field values before they are sent.
package kd.bos.entity.ctbotp.plugin.convert.args;

import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;

public class CtAfterConvertEventArgs {
    private final CtExtendedDataEntitySet ctExtendedDataEntitySet;

    public CtAfterConvertEventArgs(CtExtendedDataEntitySet set) {
        ctExtendedDataEntitySet = set;
    }

    public CtExtendedDataEntitySet getCtExtendedDataEntitySet() {
        return ctExtendedDataEntitySet;
    }
}
