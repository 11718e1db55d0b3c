// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.settle;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

public interface IPaySettleWarnFilter {
    QFilter addPayFilter(IDataModel model);

    QFilter addPaidFilter(IDataModel model);
}
