// Stand-in for the host platform: the SDK extension interface of an extension called after bill data is imported (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.importext;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;

public interface IAfterImportDataExt {
    void afterImportData(ImportDataEventArgs e, IDataModel model);
}
