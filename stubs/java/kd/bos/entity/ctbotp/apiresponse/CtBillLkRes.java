// Stand-in for the host platform: a found link: the target tenant, entity and bill.
package kd.bos.entity.ctbotp.apiresponse;

public class CtBillLkRes {
    private String tTenantCode;
    private String tEntityKey;
    private Long tBillId;

    public String gettTenantCode() { return tTenantCode; }
    public void settTenantCode(String v) { tTenantCode = v; }
    public String gettEntityKey() { return tEntityKey; }
    public void settEntityKey(String v) { tEntityKey = v; }
    public Long gettBillId() { return tBillId; }
    public void settBillId(Long v) { tBillId = v; }
}
