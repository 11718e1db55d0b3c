package kd.fi.arapcommon.service.buswoff;

import java.util.List;

/**
 * Mode "prepaid" (预收) of the receivable. Nothing in this module tells on which fields a receivable row and an
 * estimated receivable row pair in this mode, so it adds no pairing field and no business row is paired.
 */
public class BusPrepaidWoffFromFinAr extends AbstractBusWoffService {

    /**
     * Adds nothing, so unAuditWoff skips the finance bills of this mode.
     */
    @Override
    public void initMatchSelector(List<String> finMatchFields, List<String> busMatchFields) {
    }
}
