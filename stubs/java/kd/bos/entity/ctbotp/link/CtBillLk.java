// Stand-in for the host platform: a link between tenants as made by a push: source tenant, account, entity and
// bill, and the target bill.
package kd.bos.entity.ctbotp.link;

public class CtBillLk {
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private long sBillId;
    private long tBillId;

    public String getsTenantCode() { return sTenantCode; }
    public void setsTenantCode(String v) { sTenantCode = v; }
    public String getsAccountId() { return sAccountId; }
    public void setsAccountId(String v) { sAccountId = v; }
    public String getsEntityKey() { return sEntityKey; }
    public void setsEntityKey(String v) { sEntityKey = v; }
    public long getSBillId() { return sBillId; }
    public void setSBillId(long v) { sBillId = v; }
    public long getTBillId() { return tBillId; }
    public void setTBillId(long v) { tBillId = v; }
}
