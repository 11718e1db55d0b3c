package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preset values of the RPA settlement scheme rules.
 */
public class RPASettleSchemeDefaultValueHelper {

    /**
     * The preset matching fields of a rule between the main and the other bill: the two bills' partner fields
     * must match. Each entry holds mainfield, asstfield and preference (true for a preset entry). The list is
     * new and may be added to.
     */
    public static List<Map<String, Object>> getDefaultEntryMap(String settleRelation, String mainEntity, String asstEntity) {
        List<Map<String, Object>> entries = new ArrayList<>(4);
        Map<String, Object> partner = new HashMap<>(4);
        // For example, a cas_paybill against an ap_finapbill matches payee with asstact.
        partner.put("mainfield", partnerField(mainEntity));
        partner.put("asstfield", partnerField(asstEntity));
        partner.put("preference", Boolean.TRUE);
        entries.add(partner);
        return entries;
    }

    /** The field holding the partner of a bill: payee on payments, payer on cashier receipts, else asstact. */
    private static String partnerField(String entity) {
        if ("cas_paybill".equals(entity) || "ap_paidbill".equals(entity)) {
            return "payee";
        }
        if ("cas_recbill".equals(entity)) {
            return "payer";
        }
        // Every other entity, and a null entity, uses asstact.
        return "asstact";
    }
}
