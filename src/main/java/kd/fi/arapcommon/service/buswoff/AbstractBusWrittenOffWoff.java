package kd.fi.arapcommon.service.buswoff;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.model.BusBillModel;
import kd.fi.arapcommon.model.FinBillModel;

/**
 * Unaudit of written-off (red) finance bills: the audit of such a bill gave the business (estimated) rows it pairs
 * with back the quantity and amount that the reversed bill had written off; its unaudit occupies them again, taking
 * them from the business rows' unwritten-off quantity and amounts. A finance row is paired with business rows by
 * the write-off mode recorded as the finance bill's source type (billsrctype), through the mode's match fields
 * (initMatchSelector). When a business row has not enough left, nothing is taken and the unaudit fails with
 * getValidatorError() naming the business bill.
 */
public abstract class AbstractBusWrittenOffWoff {

    protected BusWoffParam busWoffParam;
    protected FinBillModel finModel;
    protected BusBillModel busModel;

    /**
     * Sets busWoffParam, finModel and busModel for the finance bills.
     */
    protected abstract void initBusWoffParam(Set<Long> billIds);

    /**
     * Fills the match fields of the mode; an unknown mode leaves them empty.
     */
    protected abstract void initMatchSelector(String woffMode, List<String> finMatchFields,
            List<String> busMatchFields);

    /**
     * The message of a business bill ("%1$s": its number) with not enough unwritten-off quantity or amount left.
     */
    abstract String getValidatorError();

    /**
     * Re-occupies the business rows' unwritten-off quantity and amounts for the written-off finance bills among the
     * given ones, which are being unaudited. Throws KDBizException with getValidatorError() when a business row has
     * not enough left; then no business bill is changed.
     */
    public void unAuditWoff(Set<Long> finBillIds) {
        // Must run first: finModel, busModel and busWoffParam are read below.
        initBusWoffParam(finBillIds);
        QFilter finFilter = new QFilter(finModel.HEAD_PK, "in", busWoffParam.getFinBillIds());
        finFilter.and(finModel.HEAD_ISWRITTENOFF, "=", Boolean.TRUE);
        Map<String, Set<Long>> idsByMode = new HashMap<>(4);
        for (DynamicObject row : QueryServiceHelper.query(busWoffParam.getFinEntity(), "id,billsrctype",
                finFilter.toArray())) {
            String mode = row.getString("billsrctype");
            // A null source type is grouped with the empty one, so a null key never enters the
            // map.
            idsByMode.computeIfAbsent(mode == null ? "" : mode, k -> new HashSet<>()).add(row.getLong("id"));
        }
        // Keyed by pk, so a bill changed under several modes is saved once and carries every
        // mode's takes; insertion order is kept.
        Map<Object, DynamicObject> changedBusBills = new LinkedHashMap<>();
        for (Map.Entry<String, Set<Long>> modeIds : idsByMode.entrySet()) {
            List<String> finMatchFields = new ArrayList<>(3);
            List<String> busMatchFields = new ArrayList<>(3);
            initMatchSelector(modeIds.getKey(), finMatchFields, busMatchFields);
            // A mode with no pairing field, such as prepaid, pairs with no business row, so its
            // bills are skipped.
            if (finMatchFields.isEmpty()) {
                continue;
            }
            reOccupy(modeIds.getValue(), finMatchFields, busMatchFields, changedBusBills);
        }
        // Saving waits until every mode is done, so an exception in any mode leaves every business
        // bill unsaved.
        if (!changedBusBills.isEmpty()) {
            for (DynamicObject busBill : changedBusBills.values()) {
                // Head totals are recomputed from the rows just changed, before the save.
                sumHead(busBill);
            }
            SaveServiceHelper.save(changedBusBills.values().toArray(new DynamicObject[0]));
        }
    }

    private void reOccupy(Set<Long> finIds, List<String> finMatchFields, List<String> busMatchFields,
            Map<Object, DynamicObject> changedBusBills) {
        String entry = finModel.ENTRY;
        StringBuilder finSelector = new StringBuilder("id,billno");
        for (String field : new String[] {finModel.E_QUANTITY, finModel.E_PRICETAXTOTAL, finModel.E_PRICETAXTOTALLOC,
                finModel.E_AMOUNT, finModel.E_LOCALAMT}) {
            finSelector.append(',').append(entry).append('.').append(field);
        }
        for (String field : finMatchFields) {
            finSelector.append(',').append(entry).append('.').append(field);
        }
        DynamicObject[] finBills = BusinessDataServiceHelper.load(busWoffParam.getFinEntity(), finSelector.toString(),
                new QFilter(finModel.HEAD_PK, "in", finIds).toArray());
        // Values of the first match field only, used to narrow the business query; the full key is
        // compared in memory.
        Set<Object> firstValues = new HashSet<>();
        for (DynamicObject finBill : finBills) {
            for (DynamicObject finRow : finBill.getDynamicObjectCollection(entry)) {
                List<String> key = matchKey(finRow, finMatchFields);
                if (key != null) {
                    Object first = value(finRow, finMatchFields.get(0));
                    // A base data value is reduced to its pk so the "in" filter compares ids.
                    firstValues.add(first instanceof DynamicObject ? ((DynamicObject) first).getPkValue() : first);
                }
            }
        }
        // No finance row has a full key, so no business bill is loaded.
        if (firstValues.isEmpty()) {
            return;
        }
        // the audited business bills (not write-off bills) with rows that may pair
        String busEntry = busModel.ENTRY;
        // Matching on the first field alone may bring in rows of other keys; matchKey sorts them
        // out.
        QFilter busFilter = new QFilter(busEntry + "." + busMatchFields.get(0), "in", firstValues);
        busFilter.and(busModel.HEAD_BILLSTATUS, "=", "C");
        busFilter.and("isadjust", "=", Boolean.FALSE);
        StringBuilder busSelector = new StringBuilder("id,billno,").append(String.join(",", busModel.HEAD_UNWOFFAMT,
                busModel.HEAD_UNWOFFLOCAMT, busModel.HEAD_UNWOFFNOTAXAMT, busModel.HEAD_UNWOFFNOTAXLOCAMT));
        for (String field : new String[] {busModel.E_UNWOFFQTY, busModel.E_UNWOFFAMT, busModel.E_UNWOFFLOCAMT,
                busModel.E_UNWOFFNOTAXAMT, busModel.E_UNWOFFNOTAXLOCAMT}) {
            busSelector.append(',').append(busEntry).append('.').append(field);
        }
        for (String field : busMatchFields) {
            busSelector.append(',').append(busEntry).append('.').append(field);
        }
        Map<List<String>, List<DynamicObject>> busRowsByKey = new HashMap<>();
        Map<DynamicObject, DynamicObject> busBillOfRow = new HashMap<>();
        // Ordered by billno, so paired rows give up their balance in bill number order.
        for (DynamicObject busBill : BusinessDataServiceHelper.load(busWoffParam.getBusEntity(),
                busSelector.toString(), busFilter.toArray(), "billno")) {
            // a bill already changed by an earlier mode is taken as changed
            DynamicObject bill = changedBusBills.getOrDefault(busBill.getPkValue(), busBill);
            for (DynamicObject busRow : bill.getDynamicObjectCollection(busEntry)) {
                List<String> key = matchKey(busRow, busMatchFields);
                if (key != null) {
                    busRowsByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(busRow);
                    busBillOfRow.put(busRow, bill);
                }
            }
        }
        // Each finance amount is taken from the business balance on the same row of this table.
        String[][] finToBus = {
            {finModel.E_QUANTITY, busModel.E_UNWOFFQTY},
            {finModel.E_PRICETAXTOTAL, busModel.E_UNWOFFAMT},
            {finModel.E_PRICETAXTOTALLOC, busModel.E_UNWOFFLOCAMT},
            {finModel.E_AMOUNT, busModel.E_UNWOFFNOTAXAMT},
            {finModel.E_LOCALAMT, busModel.E_UNWOFFNOTAXLOCAMT}};
        for (DynamicObject finBill : finBills) {
            for (DynamicObject finRow : finBill.getDynamicObjectCollection(entry)) {
                List<String> key = matchKey(finRow, finMatchFields);
                List<DynamicObject> busRows = key == null ? null : busRowsByKey.get(key);
                if (busRows == null) {
                    continue;
                }
                for (String[] fields : finToBus) {
                    // The absolute value, so the finance row's sign does not matter.
                    BigDecimal need = finRow.getBigDecimal(fields[0]).abs();
                    // take from the paired rows in turn, each giving what it has left, down to zero
                    for (DynamicObject busRow : busRows) {
                        if (need.signum() == 0) {
                            break;
                        }
                        BigDecimal left = busRow.getBigDecimal(fields[1]);
                        BigDecimal take = need.min(left.abs());
                        // Moves the balance towards zero whatever its sign: left -30 with need 50
                        // takes 30, leaving 0 and need 20; left 80 with need 50 leaves 30.
                        busRow.set(fields[1], left.subtract(take.multiply(BigDecimal.valueOf(left.signum()))));
                        need = need.subtract(take);
                        DynamicObject busBill = busBillOfRow.get(busRow);
                        // The bill is recorded for saving even when take is zero.
                        changedBusBills.put(busBill.getPkValue(), busBill);
                    }
                    if (need.signum() != 0) {
                        // When all paired rows together fall short, the message names the bill of
                        // the last paired row.
                        DynamicObject busBill = busBillOfRow.get(busRows.get(busRows.size() - 1));
                        throw new KDBizException(String.format(getValidatorError(), busBill.getString("billno")));
                    }
                }
            }
        }
    }

    /**
     * The row's values of the match fields as text, or null when one of them is empty (such a row pairs with none).
     */
    private static List<String> matchKey(DynamicObject row, List<String> fields) {
        // Values as text, so a pk of one type and the same text of another pair alike.
        List<String> key = new ArrayList<>(fields.size());
        for (String field : fields) {
            Object value = value(row, field);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            String text = value == null ? "" : value.toString();
            // A value of 0 counts as empty, like null and blank text.
            if (text.isEmpty() || "0".equals(text)) {
                return null;
            }
            key.add(text);
        }
        return key;
    }

    /**
     * A field of the row; "a.b" is b of the first row of the row's entry a (its first link row).
     */
    private static Object value(DynamicObject row, String field) {
        int dot = field.indexOf('.');
        if (dot < 0) {
            return row.get(field);
        }
        DynamicObjectCollection rows = row.getDynamicObjectCollection(field.substring(0, dot));
        // A row without link rows reads null here, so matchKey gives null and the row pairs with
        // none.
        return rows.isEmpty() ? null : rows.get(0).get(field.substring(dot + 1));
    }

    /**
     * The head's unwritten-off amounts as the sums of its rows'.
     */
    private void sumHead(DynamicObject busBill) {
        // Only the four amounts; quantity is kept on the rows alone.
        String[][] rowToHead = {
            {busModel.E_UNWOFFAMT, busModel.HEAD_UNWOFFAMT},
            {busModel.E_UNWOFFLOCAMT, busModel.HEAD_UNWOFFLOCAMT},
            {busModel.E_UNWOFFNOTAXAMT, busModel.HEAD_UNWOFFNOTAXAMT},
            {busModel.E_UNWOFFNOTAXLOCAMT, busModel.HEAD_UNWOFFNOTAXLOCAMT}};
        for (String[] fields : rowToHead) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject busRow : busBill.getDynamicObjectCollection(busModel.ENTRY)) {
                sum = sum.add(busRow.getBigDecimal(fields[0]));
            }
            busBill.set(fields[1], sum);
        }
    }
}
