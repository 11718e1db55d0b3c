// Stand-in for the host platform: the SDK extension interface of a check of a settle match (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.settle;

public interface ISettleMatchExt {
    Boolean match(String mainBillJson, String asstBillJson, String schemeJson);
}
