// Stand-in for the host platform: the SDK extension interface of extra filters of the AR settle warning (implemented by customers' plug-ins).
package kd.sdk.fi.ar.extpoint.settle;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

public interface IRecSettleWarnFilter {
    QFilter addRecFilter(IDataModel model);

    QFilter addReceiveFilter(IDataModel model);
}
