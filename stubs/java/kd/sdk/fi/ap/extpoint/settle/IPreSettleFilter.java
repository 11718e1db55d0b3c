// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.settle;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public interface IPreSettleFilter {
    QFilter getPayExtFilter(IFormView view);

    QFilter getPaidExtFilter(IFormView view);

    QFilter getRecExtFilter(IFormView view);

    QFilter getReceivedExtFilter(IFormView view);
}
