// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.list;

import kd.bos.form.IFormView;
import kd.bos.list.ListFilterParameter;

public interface IPayeeBankInfoFilter {
    void setIFilters(ListFilterParameter lfp, IFormView view);
}
