// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.importext;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;

public interface IAfterImportDataExt {
    void afterImportData(ImportDataEventArgs e, IDataModel model);
}
