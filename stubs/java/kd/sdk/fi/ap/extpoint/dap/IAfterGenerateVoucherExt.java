// Stand-in for the host platform: the SDK extension interface of an extension called after vouchers are made (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.dap;

import java.util.Map;

public interface IAfterGenerateVoucherExt {
    void afterGenerateVoucher(String voucherOpValue, String billEntityNumber, Map<Long, Long> billPkMap);
}
