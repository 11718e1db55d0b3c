// Stand-in for the host platform: the conversion rules between tenants, read from bindings.json "ctrules"
// ({"<id>": {"source", "target", "sourceTenant", "targetTenant", "fields", "plugins"}}).
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Bindings;

public class CtConvertRuleCache {
    public static List<CtConvertRuleElement> loadRules(String sourceTenant, String sourceDataCenter, String sourceEntity,
            String targetTenant, String targetDataCenter, String targetEntity) {
        List<CtConvertRuleElement> rules = new ArrayList<>();
        for (CtConvertRuleElement rule : all()) {
            if (rule.getSourceEntityNumber().equals(sourceEntity) && rule.getTargetEntityNumber().equals(targetEntity)
                    && (rule.getSourceTenant() == null || rule.getSourceTenant().equals(sourceTenant))
                    && (rule.getTargetTenant() == null || rule.getTargetTenant().equals(targetTenant))) {
                rules.add(rule);
            }
        }
        return rules;
    }

    public static CtConvertRuleElement loadRule(String ruleId) {
        for (CtConvertRuleElement rule : all()) {
            if (rule.getId().equals(ruleId)) {
                return rule;
            }
        }
        return null;
    }

    private static List<CtConvertRuleElement> all() {
        List<CtConvertRuleElement> rules = new ArrayList<>();
        JSONObject section = Bindings.section("ctrules");
        for (Map.Entry<String, Object> e : section.entrySet()) {
            JSONObject spec = (JSONObject) e.getValue();
            CtConvertRuleElement rule = new CtConvertRuleElement();
            rule.setId(e.getKey());
            rule.setSourceEntityNumber(spec.getString("source"));
            rule.setTargetEntityNumber(spec.getString("target"));
            rule.setSourceTenant(spec.getString("sourceTenant"));
            rule.setTargetTenant(spec.getString("targetTenant"));
            JSONObject fields = spec.getJSONObject("fields");
            if (fields != null) {
                fields.forEach((k, v) -> rule.getFields().put(k, String.valueOf(v)));
            }
            if (spec.getJSONArray("plugins") != null) {
                spec.getJSONArray("plugins").forEach(p -> rule.getPlugins().add(String.valueOf(p)));
            }
            rules.add(rule);
        }
        return rules;
    }
}
