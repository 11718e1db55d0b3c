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
}
