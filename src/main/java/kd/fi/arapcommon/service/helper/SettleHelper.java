package kd.fi.arapcommon.service.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Partner checks on the rows chosen in the settle grids: the main grid (mainbill) and the assisting grid
 * (asstbill, its fields prefixed "asst_"). A row names its partner by type (asstacttype) and partner (asstact);
 * cashier rows without a partner object name it by asstactname. Versions of a partner (same master) are the same
 * partner.
 */
public class SettleHelper {

    /**
     * The partners of the chosen rows by partner type (rows without a partner object are left out).
     */
    public static Map<String, List<DynamicObject>> getAsstTypeToAssListMap(IDataModel model, boolean main, int[] rows) {
        Map<String, List<DynamicObject>> map = new LinkedHashMap<>();
        String prefix = prefix(main);
        for (int row : rows) {
            DynamicObject entryRow = model.getEntryRowEntity(grid(main), row);
            DynamicObject asstact = entryRow.getDynamicObject(prefix + "asstact");
            if (asstact != null) {
                // Types keep the order in which they are first met. A partner chosen on several
                // rows appears once per row.
                map.computeIfAbsent(entryRow.getString(prefix + "asstacttype"), k -> new ArrayList<>()).add(asstact);
            }
        }
        return map;
    }

    /**
     * Whether the chosen rows of one grid all name the same partner.
     */
    public static boolean isAsstMatch(IDataModel model, boolean main, int[] rows, Map<String, List<DynamicObject>> asstMap) {
        Set<String> partners = new HashSet<>();
        for (int row : rows) {
            partners.add(partnerKey(model.getEntryRowEntity(grid(main), row), prefix(main)));
        }
        // Choosing no rows also counts as a match.
        return partners.size() <= 1;
    }

    /**
     * Whether the chosen main rows and the chosen assisting rows name the same partner (each side's first row
     * stands for its side).
     */
    public static boolean isAsstMatch(IDataModel model, int[] mainRows, Map<String, List<DynamicObject>> mainMap,
            int[] asstRows, Map<String, List<DynamicObject>> asstMap) {
        // An empty side never matches.
        if (mainRows.length == 0 || asstRows.length == 0) {
            return false;
        }
        String mainPartner = partnerKey(model.getEntryRowEntity(grid(true), mainRows[0]), prefix(true));
        // Only each side's first row is compared, so each side should already match within itself.
        String asstPartner = partnerKey(model.getEntryRowEntity(grid(false), asstRows[0]), prefix(false));
        return mainPartner.equals(asstPartner);
    }

    private static String partnerKey(DynamicObject row, String prefix) {
        DynamicObject asstact = row.getDynamicObject(prefix + "asstact");
        if (asstact == null) {
            return "name:" + row.getString(prefix + "asstactname");
        }
        // masterid is used only when the entity has it and it is not 0; otherwise the partner's
        // own id is used.
        long masterId = asstact.getDataEntityType().getProperty("masterid") == null ? 0L : asstact.getLong("masterid");
        // For example, versions 101 and 102 of master 100 both key as "<type>:100". Name keys
        // carry no type.
        return row.getString(prefix + "asstacttype") + ":" + (masterId != 0L ? masterId : asstact.getLong("id"));
    }

    private static String grid(boolean main) {
        return main ? "mainbill" : "asstbill";
    }

    private static String prefix(boolean main) {
        return main ? "" : "asst_";
    }
}
