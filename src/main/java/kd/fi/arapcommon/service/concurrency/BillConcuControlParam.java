package kd.fi.arapcommon.service.concurrency;

import java.util.Set;

/**
 * What to lock: bills of one entity for one business (see ConcuCtrlBizEnum), and whether to wait for a lock held
 * by someone else rather than fail at once.
 */
public class BillConcuControlParam {

    private String billEntity;
    private String biz;
    private Set<Long> billIds;
    private boolean needWait;

    public BillConcuControlParam(String billEntity, String biz, Set<Long> billIds) {
        // needWait defaults to false: a lock held by someone else fails at once.
        this(billEntity, biz, billIds, false);
    }

    public BillConcuControlParam(String billEntity, String biz, Set<Long> billIds, boolean needWait) {
        this.billEntity = billEntity;
        this.biz = biz;
        this.billIds = billIds;
        this.needWait = needWait;
    }

    public String getBillEntity() {
        return billEntity;
    }

    public String getBiz() {
        return biz;
    }

    public Set<Long> getBillIds() {
        return billIds;
    }

    /**
     * Replaces the whole set; the set passed in is kept, not copied.
     */
    public void setBillIds(Set<Long> billIds) {
        this.billIds = billIds;
    }

    public boolean isNeedWait() {
        return needWait;
    }

    public void setNeedWait(boolean needWait) {
        this.needWait = needWait;
    }
}
