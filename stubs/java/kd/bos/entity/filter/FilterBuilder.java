// Stand-in for the host platform: turns a filter condition into a QFilter on the entity. Each row is
// "<fieldName> <compareType> <value>" with the compare type given as a QFilter operator (=, !=, >, >=, <, <=,
// in, not in, like); the rows are joined with "and". No rows give no filter (null).
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalid) {
        this.condition = condition;
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this(entityType, condition, false);
    }

    public void buildFilter(boolean withPermission) {
        qFilter = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String cp = row.getCompareType();
            Object value = "in".equals(cp) || "not in".equals(cp) ? row.getValue()
                    : row.getValue().isEmpty() ? null : row.getValue().get(0);
            QFilter f = new QFilter(row.getFieldName(), cp, value);
            qFilter = qFilter == null ? f : qFilter.and(f);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /** The services that resolve relative dates and the current user (the stand-in's rows name plain values). */
    public void setTimeService(kd.bos.service.ITimeService timeService) {
    }

    public void setUserService(kd.bos.service.IUserService userService) {
    }

    /** The filter's script and its readable text: "<field> <compare type> <values>" joined with " and ". */
    public String[] buildFilterScript() {
        java.util.List<String> parts = new java.util.ArrayList<>();
        for (SimpleFilterRow row : condition.getFilterRow()) {
            java.util.List<Object> values = new java.util.ArrayList<>();
            for (Object v : row.getValue()) {
                values.add(v instanceof FilterValue ? ((FilterValue) v).getValue() : v);
            }
            parts.add(row.getFieldName() + " " + row.getCompareType() + " "
                    + (values.size() == 1 ? values.get(0) : values));
        }
        String text = String.join(" and ", parts);
        return new String[] {text, text};
    }
}
