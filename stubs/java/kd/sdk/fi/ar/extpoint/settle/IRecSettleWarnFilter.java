// Stand-in for the AR module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ar.extpoint.settle;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

public interface IRecSettleWarnFilter {
    QFilter addRecFilter(IDataModel model);

    QFilter addReceiveFilter(IDataModel model);
}
