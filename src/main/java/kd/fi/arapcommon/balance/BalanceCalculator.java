package kd.fi.arapcommon.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.balance.BalJouMappingInfo.CalculateType;

/**
 * Calculates an organisation's balances as of a date: per dimension combination, the balance rows saved at
 * the last close (read by previous(field)) plus the sums of the journals after that close up to the date,
 * then the formula fields.
 */
public class BalanceCalculator {

    /**
     * One term of a formula: an optional sign, then previous(field), a field name or a number.
     */
    private static final Pattern TERM = Pattern.compile("([+-]?)\\s*(previous\\(\\s*(\\w+)\\s*\\)|[\\w.]+)");

    private final BalJouMapper mapper;

    public BalanceCalculator(BalJouMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * One row per dimension combination found in the last close's balance or in the journals: the dimension
     * columns, the summed fields, then the formula fields in the order given.
     */
    public DataSet calculateBalance(BalanceCalculateParam param) {
        BalanceSettingParser parser = new BalanceSettingParser(mapper);
        // Dimensions and formulas given in the param win; the configured ones are used only when
        // these are null, so an empty list is taken as given.
        List<String> dimensions = param.getBalanceDimensions() != null ? param.getBalanceDimensions()
                : parser.getBalanceDimensions();
        List<BalanceFormula> formulas = param.getBalanceFormulas() != null ? param.getBalanceFormulas()
                : parser.getBalanceFormulas();
        // Only SUM fields are read as journal sums; DIMENSION and FORMULA fields never are.
        List<String> sumFields = new ArrayList<>();
        for (String field : mapper.getBalanceFields()) {
            if (mapper.getCalculateType(field) == CalculateType.SUM) {
                sumFields.add(field);
            }
        }
        // A later formula for the same balance field replaces the earlier one but keeps the first
        // one's column position.
        Map<String, BalanceFormula> formulaMap = new LinkedHashMap<>();
        // Only the fields named in previous(...) are read from the saved balance.
        Set<String> previousFields = new LinkedHashSet<>();
        for (BalanceFormula formula : formulas) {
            formulaMap.put(formula.getBalanceField(), formula);
            Matcher m = TERM.matcher(formula.getFormula());
            while (m.find()) {
                if (m.group(3) != null) {
                    previousFields.add(m.group(3));
                }
            }
        }

        // Row order: combinations from the saved balance first, then new ones in journal order. A
        // combination found only in the saved balance still gets a row, with its sums zero.
        Map<List<Object>, Group> groups = new LinkedHashMap<>();
        // Without a close date there is no saved balance, and the journals are read from the
        // start.
        if (param.getLastCloseDate() != null) {
            readPreviousBalance(param, dimensions, previousFields, groups);
        }
        readJournals(param, dimensions, sumFields, groups);

        List<Field> fields = new ArrayList<>();
        for (String dimension : dimensions) {
            fields.add(new Field(dimension, DataType.AnyType));
        }
        // A formula field that is also a SUM field keeps its SUM column but is valued by its
        // formula, since value() checks formulas first.
        List<String> amountFields = new ArrayList<>(sumFields);
        for (String field : formulaMap.keySet()) {
            if (!amountFields.contains(field)) {
                amountFields.add(field);
            }
        }
        for (String field : amountFields) {
            fields.add(new Field(field, DataType.BigDecimalType));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<List<Object>, Group> entry : groups.entrySet()) {
            Group group = entry.getValue();
            Object[] row = new Object[fields.size()];
            int i = 0;
            for (Object value : entry.getKey()) {
                row[i++] = value;
            }
            for (String field : amountFields) {
                // A fresh set per column, as it only tracks the chain being evaluated; finished
                // values are shared through the group's cache.
                row[i++] = group.value(field, sumFields, formulaMap, new HashSet<>());
            }
            rows.add(row);
        }
        return new MemDataSet(new RowMeta(fields.toArray(new Field[0])), rows);
    }

    /**
     * The balance rows saved with the last close record, summed per dimension combination.
     */
    private void readPreviousBalance(BalanceCalculateParam param, List<String> dimensions, Set<String> fields,
            Map<List<Object>, Group> groups) {
        String balanceEntity = mapper.getBalanceEntityKey();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("closeid", "=", param.getLastCloseId()));
        // A custom filter applies to the saved balance too when it names a balance field.
        MainEntityType balanceType = MetadataServiceHelper.getDataEntityType(balanceEntity);
        if (param.getCustomFilters() != null) {
            for (QFilter filter : param.getCustomFilters()) {
                String property = filter.getProperty();
                // The root of a dotted property (customer.number gives customer) is what the
                // balance entity must have.
                String root = property == null ? null : property.split("\\.")[0];
                if (root != null && balanceType.getProperty(root) != null) {
                    filters.add(filter);
                }
            }
        }
        List<String> selectors = new ArrayList<>(dimensions);
        selectors.addAll(fields);
        for (DynamicObject row : QueryServiceHelper.query(balanceEntity, String.join(",", selectors),
                filters.toArray(new QFilter[0]))) {
            Group group = group(groups, row, dimensions);
            for (String field : fields) {
                // Several saved rows with the same dimension values add up.
                group.previous.merge(field, row.getBigDecimal(field), BigDecimal::add);
            }
        }
    }

    /**
     * The organisation's journals after the last close date up to the balance date, summed per dimension
     * combination into the SUM fields.
     */
    private void readJournals(BalanceCalculateParam param, List<String> dimensions, List<String> sumFields,
            Map<List<Object>, Group> groups) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", param.getOrgId()));
        if (param.getLastCloseDate() != null) {
            // Strictly after the close date: journals on that date are already in the saved
            // balance.
            filters.add(new QFilter("bizdate", ">", param.getLastCloseDate()));
        }
        if (param.getBalanceDate() != null) {
            // Inclusive; with no balance date there is no upper bound.
            filters.add(new QFilter("bizdate", "<=", param.getBalanceDate()));
        }
        if (param.getCustomFilters() != null) {
            filters.addAll(param.getCustomFilters());
        }
        // Each dimension is read under its balance field name; each summed journal field once, under its own.
        Set<String> selectors = new LinkedHashSet<>();
        for (String dimension : dimensions) {
            String journalField = mapper.getJournalField(dimension);
            // A dimension with no journal field is not selected, so it keys as null in journal
            // rows.
            if (journalField != null) {
                // Reading under the balance name lets group() key journal rows and saved rows the
                // same way.
                selectors.add(journalField.equals(dimension) ? dimension : journalField + " " + dimension);
            }
        }
        Map<String, String> journalSums = new HashMap<>();
        for (String field : sumFields) {
            String journalField = mapper.getJournalField(field);
            journalSums.put(field, journalField);
            // The set selects a journal field only once, even when several SUM fields map to it.
            selectors.add(journalField);
        }
        for (DynamicObject row : QueryServiceHelper.query(mapper.getJournalEntityKey(), String.join(",", selectors),
                filters.toArray(new QFilter[0]))) {
            Group group = group(groups, row, dimensions);
            for (String field : sumFields) {
                group.sums.merge(field, row.getBigDecimal(journalSums.get(field)), BigDecimal::add);
            }
        }
    }

    private static Group group(Map<List<Object>, Group> groups, DynamicObject row, List<String> dimensions) {
        List<Object> key = new ArrayList<>(dimensions.size());
        for (String dimension : dimensions) {
            // A missing column counts as null, so the key length always equals the number of
            // dimensions.
            key.add(row.containsProperty(dimension) ? row.get(dimension) : null);
        }
        // List keys compare by their elements, so equal dimension values share one group.
        return groups.computeIfAbsent(key, k -> new Group());
    }

    /**
     * The amounts of one dimension combination: the last close's values and the journal sums.
     */
    private static class Group {
        private final Map<String, BigDecimal> previous = new HashMap<>();
        private final Map<String, BigDecimal> sums = new HashMap<>();
        private final Map<String, BigDecimal> computed = new HashMap<>();

        /**
         * A SUM field's journal sum, or a formula field's value (computed once, its terms first); a field that
         * is neither is an error in the formula.
         */
        BigDecimal value(String field, List<String> sumFields, Map<String, BalanceFormula> formulas,
                Set<String> evaluating) {
            // Each field is computed once per group; formulas sharing a term reuse its value.
            if (computed.containsKey(field)) {
                return computed.get(field);
            }
            BigDecimal value;
            if (formulas.containsKey(field)) {
                // A field met again while it is still being evaluated means a cycle, such as a = b
                // + 1 with b = a.
                if (!evaluating.add(field)) {
                    throw new IllegalArgumentException("balance formula refers to itself: " + field);
                }
                value = BigDecimal.ZERO;
                Matcher m = TERM.matcher(formulas.get(field).getFormula());
                while (m.find()) {
                    BigDecimal term;
                    if (m.group(3) != null) {
                        // A previous value missing from the saved balance counts as zero.
                        term = previous.getOrDefault(m.group(3), BigDecimal.ZERO);
                    } else if (m.group(2).matches("[0-9.]+")) {
                        term = new BigDecimal(m.group(2));
                    } else {
                        term = value(m.group(2), sumFields, formulas, evaluating);
                    }
                    // Only a minus subtracts; a term with no sign adds. Example: previous(a) + b -
                    // c with 100, 30 and 20 gives 110.
                    value = "-".equals(m.group(1)) ? value.subtract(term) : value.add(term);
                }
                // Removed once done, so other formulas may use this field again.
                evaluating.remove(field);
            } else if (sumFields.contains(field)) {
                // A SUM field with no journals in this combination is zero.
                value = sums.getOrDefault(field, BigDecimal.ZERO);
            } else {
                throw new IllegalArgumentException("unknown field in balance formula: " + field);
            }
            computed.put(field, value);
            return value;
        }
    }
}
