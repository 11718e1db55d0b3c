// Stand-in for the host platform: the SDK extension interface of an extension giving the latest book date of bills (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.settle;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface IGetMaxBookDate {
    Date getMaxBookDate(Map<String, Set<Long>> billIdsMap, Date maxDate);
}
