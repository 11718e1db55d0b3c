package kd.fi.arapcommon.service.buswoff;

import java.util.Collections;
import java.util.List;

/**
 * Mode "direct" (立即生成) of the receivable: the finance row was pushed from the business row, so its link row
 * names the business row.
 */
public class BusBotpWoffFromFinar extends AbstractBusWoffService {

    @Override
    public void initMatchSelector(List<String> finMatchFields, List<String> busMatchFields) {
        // Only the first link row's source id is read; any other link row is ignored.
        Collections.addAll(finMatchFields, "entry_lk.entry_lk_sid");
        Collections.addAll(busMatchFields, "id");
    }
}
