// Stand-in for the host platform: asks for the target bills linked from source bills of a tenant.
package kd.bos.entity.ctbotp.link;

import java.util.List;

public class CtLkDownQueryArgs {
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private List<Long> sBillIds;

    public String getsTenantCode() { return sTenantCode; }
    public void setsTenantCode(String v) { sTenantCode = v; }
    public String getsAccountId() { return sAccountId; }
    public void setsAccountId(String v) { sAccountId = v; }
    public String getsEntityKey() { return sEntityKey; }
    public void setsEntityKey(String v) { sEntityKey = v; }
    public List<Long> getsBillIds() { return sBillIds; }
    public void setsBillIds(List<Long> v) { sBillIds = v; }
}
