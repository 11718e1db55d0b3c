package kd.fi.arapcommon.service.concurrency;

import java.util.Set;

/**
 * A lock request: the bills (entity and ids) to lock for a business, and whether to wait for a lock held by
 * another business run.
 */
public class BillConcuControlParam {
    private String billEntity;
    private String biz;
    private Set<Long> billIds;
    private boolean needWait;

    public BillConcuControlParam(String billEntity, String biz, Set<Long> billIds) {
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

    public void setBillIds(Set<Long> billIds) {
        this.billIds = billIds;
    }

    public boolean isNeedWait() {
        return needWait;
    }
}
