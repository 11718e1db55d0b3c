package kd.fi.arapcommon.service.buswoff;

import java.util.Collections;
import java.util.List;

/**
 * Mode "corebill" of the receivable: the finance row and the business row have the same core bill and core
 * bill row.
 */
public class BusCoreBillWoffFromFinar extends AbstractBusWoffService {

    @Override
    public void initMatchSelector(List<String> finMatchFields, List<String> busMatchFields) {
        // Both fields must be set and non-zero, or the row pairs with no business row.
        Collections.addAll(finMatchFields, "corebillid", "corebillentryid");
        Collections.addAll(busMatchFields, "e_corebillid", "e_corebillentryid");
    }
}
