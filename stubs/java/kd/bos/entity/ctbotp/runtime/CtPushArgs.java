// Stand-in for the host platform: the arguments of a push between tenants.
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;

public class CtPushArgs {
    private String ruleId;
    private String syncType;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String tTenantCode;
    private String tAccountId;
    private String sourceOperate;
    private boolean hasRight;
    private List<ListSelectedRow> selectedRows = new ArrayList<>();
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getRuleId() { return ruleId; }
    public void setRuleId(String v) { ruleId = v; }
    public String getSyncType() { return syncType; }
    public void setSyncType(String v) { syncType = v; }
    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String v) { sourceEntityNumber = v; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String v) { targetEntityNumber = v; }
    public String gettTenantCode() { return tTenantCode; }
    public void settTenantCode(String v) { tTenantCode = v; }
    public String gettAccountId() { return tAccountId; }
    public void settAccountId(String v) { tAccountId = v; }
    public String getSourceOperate() { return sourceOperate; }
    public void setSourceOperate(String v) { sourceOperate = v; }
    public boolean isHasRight() { return hasRight; }
    public void setHasRight(boolean v) { hasRight = v; }
    public List<ListSelectedRow> getSelectedRows() { return selectedRows; }
    public void setSelectedRows(List<ListSelectedRow> v) { selectedRows = v; }
    public void addCustomParam(String key, Object value) { customParams.put(key, value); }
    public Map<String, Object> getCustomParams() { return customParams; }
}
