package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One summary pass over a report's rows: the fields to group by, the fields to sum, and the kind of summary.
 * The rows a pass makes carry the kind's level in "sumlevel"; raw rows carry 0.
 */
public class SumParam {

    /**
     * The level is what a pass's rows carry in "sumlevel". RAW shares 0 with the raw rows, so its
     * rows cannot be told from them by level.
     */
    public enum SumType {
        /** A statistical pass whose rows stand in for the raw rows. */
        RAW(0),
        /** Subtotal rows. */
        SUM(1),
        /** Grand-total rows. */
        TOTAL(2);

        private final int level;

        SumType(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    private final SumType sumType;
    /**
     * Both lists start empty and mutable. The setters keep the caller's list itself, which the add
     * methods then change.
     */
    private List<String> groupByFields = new ArrayList<>();
    private List<String> summaryFields = new ArrayList<>();

    public SumParam(SumType sumType) {
        this.sumType = sumType;
    }

    public SumType getSumType() {
        return sumType;
    }

    public int getSumLevel() {
        return sumType.getLevel();
    }

    public List<String> getGroupByFields() {
        return groupByFields;
    }

    public void setGroupByFields(List<String> groupByFields) {
        this.groupByFields = groupByFields;
    }

    public void addGroupByField(String field) {
        groupByFields.add(field);
    }

    public List<String> getSummaryFields() {
        return summaryFields;
    }

    public void setSummaryFields(List<String> summaryFields) {
        this.summaryFields = summaryFields;
    }

    /**
     * Adds several summary fields in one call, in the order given.
     */
    public void addSummaryField(String... fields) {
        Collections.addAll(summaryFields, fields);
    }
}
