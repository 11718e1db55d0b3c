// Stand-in for the host platform: the SDK extension interface of extra filters of the pre-settle bill lists (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.settle;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public interface IPreSettleFilter {
    QFilter getPayExtFilter(IFormView view);

    QFilter getPaidExtFilter(IFormView view);

    QFilter getRecExtFilter(IFormView view);

    QFilter getReceivedExtFilter(IFormView view);
}
