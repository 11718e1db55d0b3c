package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * 数据过滤条件（公式）帮助类。
 * A data filter is kept as JSON {"expression": "<formula>"}. The formula is a list of conditions joined by "and"
 * and "or" ("and" binds first), each "<field> <op> <value>" with op one of = != <> > >= < <= and value a quoted
 * text ('C'), a number, true, false or null. The field is a path on the bill (billsrctype, org.number) or a field
 * of one of its entries (e_amount); an entry condition holds when one of the entry's rows meets it.
 */
public class BOTPConditionHelper {

    /**
     * A quoted value may hold spaces but no quote. An unquoted value is a single token, such as
     * 100, true or null.
     */
    private static final Pattern CONDITION =
            Pattern.compile("^\\s*([A-Za-z_][\\w.]*)\\s*(==|=|!=|<>|>=|<=|>|<)\\s*('[^']*'|\\S+)\\s*$");

    /**
     * The fields that the filter's formula reads, as written; empty when there is no formula.
     */
    public static Set<String> getFormulaFieldsName(String entityName, String filterJson) {
        Set<String> fields = new LinkedHashSet<>();
        // Field names keep the order they first appear in, with duplicates dropped. An unreadable
        // condition throws, as in parse.
        for (List<String[]> group : parse(filterJson)) {
            for (String[] condition : group) {
                fields.add(condition[0]);
            }
        }
        return fields;
    }

    /**
     * Whether the bill meets the filter; a bill always meets an empty filter.
     */
    public static boolean isMatch(DynamicObject bill, String filterJson) {
        List<List<String[]>> groups = parse(filterJson);
        if (groups.isEmpty()) {
            return true;
        }
        for (List<String[]> group : groups) {
            boolean all = true;
            for (String[] condition : group) {
                // Once a condition fails, the rest of the group is not evaluated.
                all = all && meets(bill, condition);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * The formula's "or" groups, each a list of conditions {field, op, value}.
     */
    private static List<List<String[]>> parse(String filterJson) {
        List<List<String[]>> groups = new ArrayList<>();
        if (filterJson == null || filterJson.trim().isEmpty()) {
            return groups;
        }
        JSONObject json = JSON.parseObject(filterJson);
        String expression = json == null ? null : json.getString("expression");
        if (expression == null || expression.trim().isEmpty()) {
            return groups;
        }
        // Splitting on "or" before "and" makes "and" bind tighter: "a=1 and b=2 or c=3" gives the
        // groups [a, b] and [c]. The keywords match in any case and must have whitespace around
        // them.
        for (String or : expression.split("(?i)\\s+or\\s+")) {
            List<String[]> group = new ArrayList<>();
            for (String and : or.split("(?i)\\s+and\\s+")) {
                Matcher m = CONDITION.matcher(and);
                if (!m.matches()) {
                    // One unreadable condition rejects the whole filter; it is not skipped.
                    throw new IllegalArgumentException("bad condition in data filter: " + and);
                }
                group.add(new String[] {m.group(1), m.group(2), m.group(3)});
            }
            groups.add(group);
        }
        return groups;
    }

    private static boolean meets(DynamicObject bill, String[] condition) {
        String field = condition[0];
        // Only the first path segment decides whether the field is on the header or in an entry;
        // for org.number that segment is org.
        String head = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
        if (bill.getDataEntityType().getProperty(head) != null) {
            return compare(bill.get(field), condition[1], condition[2]);
        }
        boolean found = false;
        for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
            if (!(property instanceof DynamicCollectionProperty)) {
                continue;
            }
            for (DynamicObject row : bill.getDynamicObjectCollection(property.getName())) {
                // Records whether any row of any entry has the field at all.
                found |= row.getDataEntityType().getProperty(head) != null;
                if (row.getDataEntityType().getProperty(head) != null && compare(row.get(field), condition[1], condition[2])) {
                    return true;
                }
            }
        }
        // When no entry row has the field, and that includes entries with no rows, the condition
        // is tested against null.
        return !found && compare(null, condition[1], condition[2]);
    }

    private static boolean compare(Object actual, String op, String literal) {
        // 'C' loses its quotes. An unquoted null, in any case, means null. Any other token stays
        // text and is converted by the field's type below.
        Object expected = literal.startsWith("'") ? literal.substring(1, literal.length() - 1)
                : "null".equalsIgnoreCase(literal) ? null : literal;
        if (actual instanceof DynamicObject) {
            // A reference field compares by the referenced record's primary key.
            actual = ((DynamicObject) actual).getPkValue();
        }
        int cmp;
        if (actual == null || expected == null) {
            // When either side is null, only the equality and inequality ops can be true; >, >=, <
            // and <= are always false.
            cmp = actual == expected ? 0 : 1;
            return "=".equals(op) || "==".equals(op) ? cmp == 0 : ("!=".equals(op) || "<>".equals(op)) && cmp != 0;
        } else if (actual instanceof Boolean) {
            // Any literal other than true, ignoring case, reads as false.
            cmp = Boolean.compare((Boolean) actual, Boolean.parseBoolean(expected.toString()));
        } else if (actual instanceof Number) {
            // Numbers compare by value, so 1.0 equals 1. A non-numeric literal throws
            // NumberFormatException.
            cmp = new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString()));
        } else if (actual instanceof Date) {
            // The literal must be yyyy-MM-dd and parses to the start of that day, so a field value
            // later on the same day compares as greater.
            cmp = ((Date) actual).compareTo(toDate(expected.toString()));
        } else {
            // Other values compare as text, character by character, so "10" is less than "9".
            cmp = actual.toString().compareTo(expected.toString());
        }
        switch (op) {
            case "=":
            case "==":
                return cmp == 0;
            case "!=":
            case "<>":
                return cmp != 0;
            case ">":
                return cmp > 0;
            case ">=":
                return cmp >= 0;
            case "<":
                return cmp < 0;
            // Once the pattern has matched, "<=" is the only op left.
            default:
                return cmp <= 0;
        }
    }

    private static Date toDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in data filter: " + text, e);
        }
    }
}
