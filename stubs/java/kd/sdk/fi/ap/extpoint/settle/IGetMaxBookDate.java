// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.settle;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface IGetMaxBookDate {
    Date getMaxBookDate(Map<String, Set<Long>> billIdsMap, Date maxDate);
}
