// Stand-in for the host platform: one link row between a source bill (entry) and a target bill (entry).
package kd.bos.entity.ctbotp.link;

public class CtLinkItem {
    private String sLkEntityKey;
    private Long sBillId;
    private Long sId;
    private Long sLkTableId;
    private String tLkEntityKey;
    private Long tBillId;
    private Long tId;
    private Long tLkTableId;

    public String getsLkEntityKey() { return sLkEntityKey; }
    public void setsLkEntityKey(String v) { sLkEntityKey = v; }
    public Long getsBillId() { return sBillId; }
    public void setsBillId(Long v) { sBillId = v; }
    public Long getsId() { return sId; }
    public void setsId(Long v) { sId = v; }
    public Long getsLkTableId() { return sLkTableId; }
    public void setsLkTableId(Long v) { sLkTableId = v; }
    public String gettLkEntityKey() { return tLkEntityKey; }
    public void settLkEntityKey(String v) { tLkEntityKey = v; }
    public Long gettBillId() { return tBillId; }
    public void settBillId(Long v) { tBillId = v; }
    public Long gettId() { return tId; }
    public void settId(Long v) { tId = v; }
    public Long gettLkTableId() { return tLkTableId; }
    public void settLkTableId(Long v) { tLkTableId = v; }
}
