package kd.fi.arapcommon.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 套件服务。
 * Kit (suite) materials on AR/AP bills. A kit material (bd_material with issuite) lists its components in its
 * suiteentry rows (s_material, s_qty: the component quantity in one kit). A bill's kit row is complete when the
 * bill's other rows hold, for each component, at least the row's kit quantity times the component quantity
 * (quantities taken without sign; the component rows are shared by all the bill's kit rows, in row order).
 */
public class ArApSuiteService {

    private static final String MATERIAL = "bd_material";

    private final String entryKey;
    private final String materialKey;
    private final String quantityKey;

    public ArApSuiteService(String entityKey) {
        // Only ap_finapbill uses detailentry, material and quantity. Every other entity uses
        // entry, e_material and e_quantity.
        boolean isFinAp = "ap_finapbill".equals(entityKey);
        this.entryKey = isFinAp ? "detailentry" : "entry";
        this.materialKey = isFinAp ? "material" : "e_material";
        this.quantityKey = isFinAp ? "quantity" : "e_quantity";
    }

    /**
     * The seqs of the kit rows that are not complete, keyed by bill number; bills whose kits are all complete
     * (or that have no kit row) have no key.
     */
    public Map<String, List<Integer>> checkSuite(ExtendedDataEntity[] dataEntities) {
        Map<String, List<Integer>> result = new LinkedHashMap<>();
        Map<Long, DynamicObject> kits = loadKits(dataEntities);
        // If no bill holds a kit material, the bills are not walked at all.
        if (kits.isEmpty()) {
            return result;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            Map<Long, BigDecimal> available = new HashMap<>();
            List<DynamicObject> kitRows = new ArrayList<>();
            // Kit rows are never counted as components, so a kit listed as a component of another
            // kit is never available. Rows with no material are skipped.
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                long materialId = row.getLong(materialKey + ".id");
                if (kits.containsKey(materialId)) {
                    kitRows.add(row);
                } else if (materialId != 0) {
                    available.merge(materialId, quantity(row).abs(), BigDecimal::add);
                }
            }
            // All kit rows of a bill draw on one shared pool, in row order, so an earlier kit can
            // use up what a later one needs. For example, with 2 of component A per kit, two kit
            // rows of 1 each and one A row of 3: the first kit takes 2, and the second kit's seq
            // is reported.
            for (DynamicObject kitRow : kitRows) {
                DynamicObject kit = kits.get(kitRow.getLong(materialKey + ".id"));
                if (!takeComponents(kit, quantity(kitRow), available)) {
                    // Bills are keyed by bill number, so bills sharing a number share one list.
                    result.computeIfAbsent(bill.getString("billno"), k -> new ArrayList<>()).add(kitRow.getInt("seq"));
                }
            }
        }
        return result;
    }

    /**
     * Takes the kit row's components from the available quantities; false (and nothing taken) when one falls
     * short.
     */
    private boolean takeComponents(DynamicObject kit, BigDecimal kitQty, Map<Long, BigDecimal> available) {
        Map<Long, BigDecimal> needed = new HashMap<>();
        for (DynamicObject component : kit.getDynamicObjectCollection("suiteentry")) {
            BigDecimal qty = component.getBigDecimal("s_qty");
            // Component rows of the same material are summed. A null s_qty needs nothing, and a
            // kit with no suiteentry rows is always complete.
            needed.merge(component.getLong("s_material.id"), kitQty.abs().multiply(qty == null ? BigDecimal.ZERO : qty),
                    BigDecimal::add);
        }
        // Every need is checked before anything is taken, so a kit that falls short leaves the
        // pool whole for the later kits.
        for (Map.Entry<Long, BigDecimal> need : needed.entrySet()) {
            if (available.getOrDefault(need.getKey(), BigDecimal.ZERO).compareTo(need.getValue()) < 0) {
                return false;
            }
        }
        for (Map.Entry<Long, BigDecimal> need : needed.entrySet()) {
            available.put(need.getKey(), available.getOrDefault(need.getKey(), BigDecimal.ZERO).subtract(need.getValue()));
        }
        return true;
    }

    private BigDecimal quantity(DynamicObject row) {
        BigDecimal qty = row.getBigDecimal(quantityKey);
        // A null quantity counts as zero, so a kit row without a quantity needs no components.
        return qty == null ? BigDecimal.ZERO : qty;
    }

    /**
     * The kit materials among the bills' row materials, by id.
     */
    private Map<Long, DynamicObject> loadKits(ExtendedDataEntity[] dataEntities) {
        // Materials of all the bills are gathered first, so the kits are loaded in one query.
        Set<Long> materialIds = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            for (DynamicObject row : dataEntity.getDataEntity().getDynamicObjectCollection(entryKey)) {
                long materialId = row.getLong(materialKey + ".id");
                if (materialId != 0) {
                    materialIds.add(materialId);
                }
            }
        }
        Map<Long, DynamicObject> kits = new HashMap<>();
        if (materialIds.isEmpty()) {
            return kits;
        }
        QFilter filter = new QFilter("id", "in", materialIds);
        filter.and(new QFilter("issuite", "=", Boolean.TRUE));
        for (DynamicObject kit : BusinessDataServiceHelper.load(MATERIAL, "id,issuite,suiteentry.s_material,suiteentry.s_qty",
                new QFilter[] {filter})) {
            kits.put(kit.getLong("id"), kit);
        }
        return kits;
    }
}
