// Stand-in for the host platform: a conversion rule between tenants, as bound in bindings.json under "ctrules":
// id, source and target entity, the tenants it joins (any when absent), extra field mappings ("fields": target
// path <- source path or 'constant'), and its conversion/save plug-ins.
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtConvertRuleElement {
    private String id;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String sourceTenant;
    private String targetTenant;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<String> plugins = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String v) { id = v; }
    public String getSourceEntityNumber() { return sourceEntityNumber; }
    public void setSourceEntityNumber(String v) { sourceEntityNumber = v; }
    public String getTargetEntityNumber() { return targetEntityNumber; }
    public void setTargetEntityNumber(String v) { targetEntityNumber = v; }
    public String getSourceTenant() { return sourceTenant; }
    public void setSourceTenant(String v) { sourceTenant = v; }
    public String getTargetTenant() { return targetTenant; }
    public void setTargetTenant(String v) { targetTenant = v; }
    public Map<String, String> getFields() { return fields; }
    public List<String> getPlugins() { return plugins; }
}
