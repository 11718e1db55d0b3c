package kd.fi.arapcommon.service.settle.match.service;

import java.util.List;
import java.util.Map;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * Settles by the scheme's match fields: each row of the scheme's match field list names a main field
 * ("mainfield") and an assistant field ("asstfield") whose values must be equal and not empty. A value is taken
 * from the scheme's field values of the row's entry (or of its bill), else from the row itself. No match fields:
 * any rows of the same partner and currency.
 */
public class SchemeMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // The scheme is read without a null check, so this matcher needs initParam with a scheme.
        List<Map<String, Object>> fields = scheme.getMatchFieldMap();
        // A null list and an empty list both match any rows; with an empty list the loop does not
        // run.
        if (fields == null) {
            return true;
        }
        for (Map<String, Object> field : fields) {
            Object mainValue = value(main, scheme.getMainFieldValueMap(), (String) field.get("mainfield"));
            Object asstValue = value(asst, scheme.getAsstFieldValueMap(), (String) field.get("asstfield"));
            // Every listed field must agree. A field that is empty on either side fails the whole
            // match.
            if (!sameValue(mainValue, asstValue)) {
                return false;
            }
        }
        return true;
    }

    private static Object value(BillSettleVO row, Map<Long, Map<String, Object>> fieldValues, String field) {
        if (fieldValues != null) {
            // Entry values win over bill values. A row whose entry has no map falls back to its
            // bill's map.
            Map<String, Object> values = fieldValues.get(row.getEntryId());
            if (values == null) {
                values = fieldValues.get(row.getId());
            }
            // containsKey, not a null get, decides here. So a field the scheme maps to null stays
            // null instead of being read from the row, and then never matches.
            if (values != null && values.containsKey(field)) {
                return values.get(field);
            }
        }
        return row.get(field);
    }
}
