// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.payapply;

public interface ICasPayBillPayCallback {
    void afterProcess(Object params);
}
