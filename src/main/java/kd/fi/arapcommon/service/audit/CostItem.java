/*
 * Holds one node of a timing tree, with its name, begin, end and elapsed times, a link to its
 * enclosing step and a list of child steps. Linking a child takes both setParent and addSubItem,
 * since neither sets the other. CostItemPresistentTask walks the subItems depth-first and logs
 * each number with its costTime, but only when the root's auditOpen is true.
 */
package kd.fi.arapcommon.service.audit;

import java.util.ArrayList;
import java.util.List;

/**
 * One timed step of a performance audit: its name, begin and end times, the time taken, and the steps timed
 * inside it.
 */
public class CostItem {

    private final String number;
    /**
     * Only the root's flag is read when the tree is logged.
     */
    private boolean auditOpen;
    private CostItem parent;
    /**
     * getSubItems returns this live list, so additions through it change this item's children.
     */
    private final List<CostItem> subItems = new ArrayList<>(4);
    private long beginTime;
    private long endTime;
    /**
     * Set by callers, not derived from beginTime and endTime; it stays 0 until set.
     */
    private long costTime;

    public CostItem(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public boolean isAuditOpen() {
        return auditOpen;
    }

    public void setAuditOpen(boolean auditOpen) {
        this.auditOpen = auditOpen;
    }

    public CostItem getParent() {
        return parent;
    }

    public void setParent(CostItem parent) {
        this.parent = parent;
    }

    public List<CostItem> getSubItems() {
        return subItems;
    }

    public void addSubItem(CostItem item) {
        subItems.add(item);
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }
}
