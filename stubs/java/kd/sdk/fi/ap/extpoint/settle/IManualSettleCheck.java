// Stand-in for the host platform: the SDK extension interface of a check before manual settlement (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.settle;

import kd.bos.form.IFormView;

public interface IManualSettleCheck {
    Boolean check(IFormView view);
}
