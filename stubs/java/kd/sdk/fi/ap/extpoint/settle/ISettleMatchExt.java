// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.settle;

public interface ISettleMatchExt {
    Boolean match(String mainBillSettleVoJson, String asstBillSettleVoJson, String schemeJson);
}
