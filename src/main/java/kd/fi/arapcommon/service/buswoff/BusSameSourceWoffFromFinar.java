package kd.fi.arapcommon.service.buswoff;

import java.util.Collections;
import java.util.List;

/**
 * Mode "samesource" (同源) of the receivable: the finance row and the business row were made from the same
 * source row.
 */
public class BusSameSourceWoffFromFinar extends AbstractBusWoffService {

    @Override
    public void initMatchSelector(List<String> finMatchFields, List<String> busMatchFields) {
        // The names differ on the two sides; the i-th finance field pairs with the i-th business
        // field.
        Collections.addAll(finMatchFields, "e_srcid", "e_srcentryid");
        Collections.addAll(busMatchFields, "e_srcbillid", "e_srcentryid");
    }
}
