package kd.fi.arapcommon.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A preset of one filter column of a list: the field, its caption, its default values and, for a drop-down,
 * its item names and values.
 */
public class FilterColumnSetting {

    /**
     * A date column or any other column.
     */
    public enum FilterType {
        DateFilterColumn, CommonFilterColumn
    }

    /**
     * Type, field and caption are fixed at construction.
     */
    private final FilterType filterType;
    private final String fieldName;
    private final String caption;
    /**
     * The getters return these live lists and the setters store the caller's list as given, so
     * changes on either side are shared.
     */
    private List<Object> defaultValues = new ArrayList<>();
    private List<String> comboItemNames = new ArrayList<>();
    /**
     * The item names and item values are parallel lists, where index i of each is one item.
     * addComboItem keeps them the same length. Either setter replaces one list alone and can break
     * that pairing.
     */
    private List<String> comboItemValus = new ArrayList<>();
    private boolean append;

    public FilterColumnSetting(FilterType filterType, String fieldName, String caption) {
        this.filterType = filterType;
        this.fieldName = fieldName;
        this.caption = caption;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCaption() {
        return caption;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }

    /**
     * Adds a drop-down item: its caption and its value.
     */
    public void addComboItem(String name, String value) {
        comboItemNames.add(name);
        comboItemValus.add(value);
    }

    public List<String> getComboItemNames() {
        return comboItemNames;
    }

    public void setComboItemNames(List<String> comboItemNames) {
        this.comboItemNames = comboItemNames;
    }

    public List<String> getComboItemValus() {
        return comboItemValus;
    }

    public void setComboItemValus(List<String> comboItemValus) {
        this.comboItemValus = comboItemValus;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }
}
