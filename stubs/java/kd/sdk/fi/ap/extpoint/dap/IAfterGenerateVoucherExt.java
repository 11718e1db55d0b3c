// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.dap;

import java.util.Map;

public interface IAfterGenerateVoucherExt {
    void afterGenerateVoucher(String voucherOpValue, String billEntityNumber, Map<Long, Long> billPkMap);
}
