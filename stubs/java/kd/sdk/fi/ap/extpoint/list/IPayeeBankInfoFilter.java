// Stand-in for the host platform: the SDK extension interface of extra filters of the payee bank list (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.list;

import kd.bos.form.IFormView;
import kd.bos.list.ListFilterParameter;

public interface IPayeeBankInfoFilter {
    void setIFilters(ListFilterParameter lfp, IFormView view);
}
