// Stand-in for the host platform: the SDK extension interface of an AR invoice-issue callback extension (implemented by customers' plug-ins).
package kd.sdk.fi.ar.extpoint.invoice;

public interface IInvIssueCallback {
    void afterProcess(String callBackVoJson);
}
