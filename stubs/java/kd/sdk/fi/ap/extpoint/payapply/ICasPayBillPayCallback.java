// Stand-in for the host platform: the SDK extension interface of an extension called after a cashier payment (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.payapply;

public interface ICasPayBillPayCallback {
    void afterProcess(Object params);
}
