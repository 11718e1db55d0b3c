package kd.fi.arapcommon.service.buswoff;

import java.util.Collections;
import java.util.List;

/**
 * Mode "groupcorebill" (集团核心单据) of the receivable: the same core bill across the group, known by its type,
 * number and row number rather than by the ids of one organisation's copy.
 */
public class BusGroupWoffFromFinar extends AbstractBusWoffService {

    @Override
    public void initMatchSelector(List<String> finMatchFields, List<String> busMatchFields) {
        // Here the finance fields carry the same names as the business fields; all three must be
        // set.
        Collections.addAll(finMatchFields, "e_corebilltype", "e_corebillno", "e_corebillentryseq");
        Collections.addAll(busMatchFields, "e_corebilltype", "e_corebillno", "e_corebillentryseq");
    }
}
