// Stand-in for the AR module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ar.extpoint.invoice;

public interface IInvIssueCallback {
    void afterProcess(String callBackVoJson);
}
