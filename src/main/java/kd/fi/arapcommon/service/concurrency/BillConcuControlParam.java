package kd.fi.arapcommon.service.concurrency;

import java.util.Set;

/**
 * 单据并发控制参数：the bills (entity and ids) to hold for a business (biz), and whether a second caller waits for
 * the hold to end (needWait) or is refused at once.
 */
public class BillConcuControlParam {

    private final String billEntity;
    private final String biz;
    private final Set<Long> billIds;
    private boolean needWait = true;

    public BillConcuControlParam(String billEntity, String biz, Set<Long> billIds) {
        this.billEntity = billEntity;
        this.biz = biz;
        this.billIds = billIds;
    }

    public BillConcuControlParam(String billEntity, String biz, Set<Long> billIds, boolean needWait) {
        this(billEntity, biz, billIds);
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

    public boolean isNeedWait() {
        return needWait;
    }

    public void setNeedWait(boolean needWait) {
        this.needWait = needWait;
    }
}
