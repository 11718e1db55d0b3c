package kd.fi.arapcommon.excecontrol;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An exec-control check on another system's bills (e.g. cashier bills). The check names the fields it reads and
 * answers, for each failing bill, its message. The answer is keyed by the bill's id, or by the id of the failing
 * entry row of the bill.
 */
public interface IOthersExecCtrlService {

    /**
     * The fields the check reads from the bills.
     */
    Set<String> preparePropertys();

    /**
     * Checks the bills and answers the message of each failing bill (or entry row) by its id; empty when all pass.
     */
    Map<Long, String> validate(DynamicObject[] others);
}
