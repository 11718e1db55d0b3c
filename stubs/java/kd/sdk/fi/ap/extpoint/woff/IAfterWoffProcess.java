// Stand-in for the host platform: the SDK extension interface of an extension called after a write-off (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.woff;

import java.util.List;
import java.util.Set;

public interface IAfterWoffProcess {
    void afterProcess(boolean isWoff, String woffMode, Set<Long> finBillIds, Set<Long> srcBusBillIds, List<Object> woffBillIds);
}
