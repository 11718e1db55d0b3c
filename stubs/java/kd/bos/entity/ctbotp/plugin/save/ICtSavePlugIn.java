// Stand-in for the host platform: a save plug-in of a conversion rule between tenants; the push
// (kd.bos.servicehelper.CtConvertServiceHelper) calls beforeFieldMapping, beforeSave, afterTargetBillOperation.
package kd.bos.entity.ctbotp.plugin.save;

import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

public interface ICtSavePlugIn {
    default void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
    }

    default void beforeSave(BeforeSaveEventArgs e) {
    }

    default void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
    }
}
