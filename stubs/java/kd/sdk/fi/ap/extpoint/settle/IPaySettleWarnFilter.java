// Stand-in for the host platform: the SDK extension interface of extra filters of the AP settle warning (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.settle;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

public interface IPaySettleWarnFilter {
    QFilter addPayFilter(IDataModel model);

    QFilter addPaidFilter(IDataModel model);
}
