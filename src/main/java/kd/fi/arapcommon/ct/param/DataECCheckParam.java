/*
 * Holds the inputs for a cross-tenant consistency check run by bill id: the bill entity, the ids
 * to check, the downstream tenant and account, and names of properties to leave out.
 * AbstractCtDataECCheckService batches billIds, queries billEntity by id and uses tenantId and
 * accountId for the remote call, so accountId must be set whenever billIds is non-empty.
 */
package kd.fi.arapcommon.ct.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 校验参数
 */
public class DataECCheckParam implements Serializable {

    private String billEntity;//单据实体标识
    private List<Long> billIds;//单据id
    private String tenantId;  //当前租户id
    private Long accountId;   //分账套id

    /**
     * Starts as an empty list rather than null, so contains checks work even if the setter is
     * never called; the check service only looks for "billstatus" in it, which skips the status
     * comparison.
     */
    private List<String> noNeedCheckPropList = new ArrayList<>(1);//不需要校验的属性


    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> bills) {
        this.billIds = bills;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public List<String> getNoNeedCheckPropList() {
        return noNeedCheckPropList;
    }

    public void setNoNeedCheckPropList(List<String> noNeedCheckPropList) {
        this.noNeedCheckPropList = noNeedCheckPropList;
    }

    public String getBillEntity() {
        return billEntity;
    }

    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    /**
     * Leaves noNeedCheckPropList out, so logged output shows only the entity, ids, tenant and
     * account.
     */
    @Override
    public String toString() {
        return "DataECCheckParam{" +
                "billEntity='" + billEntity + '\'' +
                ", billIds=" + billIds +
                ", tenantId='" + tenantId + '\'' +
                ", accountId=" + accountId +
                '}';
    }
}
