// Stand-in for the host platform: the SDK extension interface of an extension called after a settlement (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.settle;

public interface IAfterSettleProcess {
    void afterProcess(String schemeJson, String settleRecordJson);
}
