// Stand-in for the host platform: the SDK extension interface of a filter of the bills whose difference may be adjusted (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.adjustDiff;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;

public interface IFilterAdjustDiffBill {
    void filterAdjustDiffFinAp(DynamicObject[] finApBills, List<DynamicObject> canAdjustDiffBills);
}
