// Stand-in for the host platform: form configurations by form id: the entity bound to the form under "forms" in
// bindings.json (else the form id itself) and the plug-ins bound there.
package kd.bos.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.Plugin;
import kd.bos.stub.Bindings;

public final class FormMetadataCache {
    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        JSONObject forms = Bindings.section("forms");
        JSONObject binding = forms == null || forms.getJSONObject(formId) == null ? new JSONObject()
                : forms.getJSONObject(formId);
        FormConfig config = new FormConfig();
        config.setEntityTypeId(binding.getString("entity") != null ? binding.getString("entity") : formId);
        JSONArray plugins = binding.getJSONArray("plugins");
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            Plugin plugin = new Plugin();
            plugin.setClassName(plugins.getString(i));
            config.getPlugins().add(plugin);
        }
        return config;
    }
}
