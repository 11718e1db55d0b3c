// Stand-in for the host platform: asks for the source bills that target bills of a tenant are linked from.
package kd.bos.entity.ctbotp.link;

import java.util.List;

public class CtLkUpQueryArgs {
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private List<Long> tBillIds;

    public String gettTenantCode() { return tTenantCode; }
    public void settTenantCode(String v) { tTenantCode = v; }
    public String gettAccountId() { return tAccountId; }
    public void settAccountId(String v) { tAccountId = v; }
    public String gettEntityKey() { return tEntityKey; }
    public void settEntityKey(String v) { tEntityKey = v; }
    public List<Long> gettBillIds() { return tBillIds; }
    public void settBillIds(List<Long> v) { tBillIds = v; }
}
