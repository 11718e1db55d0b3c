// Stand-in for the host platform: links to add between a source bill of one tenant and a target bill of another.
package kd.bos.entity.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

public class CtAddLinkArgs {
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private Long sTableId;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tTableId;
    private List<CtLinkItem> ctLinkItems = new ArrayList<>();

    public String getsTenantCode() { return sTenantCode; }
    public void setsTenantCode(String v) { sTenantCode = v; }
    public String getsAccountId() { return sAccountId; }
    public void setsAccountId(String v) { sAccountId = v; }
    public String getsEntityKey() { return sEntityKey; }
    public void setsEntityKey(String v) { sEntityKey = v; }
    public Long getsTableId() { return sTableId; }
    public void setsTableId(Long v) { sTableId = v; }
    public String gettTenantCode() { return tTenantCode; }
    public void settTenantCode(String v) { tTenantCode = v; }
    public String gettAccountId() { return tAccountId; }
    public void settAccountId(String v) { tAccountId = v; }
    public String gettEntityKey() { return tEntityKey; }
    public void settEntityKey(String v) { tEntityKey = v; }
    public Long gettTableId() { return tTableId; }
    public void settTableId(Long v) { tTableId = v; }
    public List<CtLinkItem> getCtLinkItems() { return ctLinkItems; }
    public void setCtLinkItems(List<CtLinkItem> v) { ctLinkItems = v; }
}
