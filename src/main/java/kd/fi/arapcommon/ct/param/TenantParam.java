/*
 * Groups a tenant with the organization ids and bills collected for it; a plain holder whose
 * accessors store and return the given objects unchanged.
 */
package kd.fi.arapcommon.ct.param;

import java.util.List;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 获取租户参数
 */
public class TenantParam {
    // 分账套租户
    private CtsyTenant tenant;
    // 下游组织id
    private Set<Long> orgIds;
    // 按照租户分组 单据信息集合
    private List<DynamicObject> bills;

    public CtsyTenant getTenant() {
        return tenant;
    }

    public void setTenant(CtsyTenant tenant) {
        this.tenant = tenant;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Set<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public List<DynamicObject> getBills() {
        return bills;
    }

    public void setBills(List<DynamicObject> bills) {
        this.bills = bills;
    }
}
