// Stand-in for the host platform: form metadata: the entity a form id edits, as bound under "forms" in
// bindings.json (the form id itself when the binding names none).
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = new FormConfig();
        config.setEntityTypeId(kd.bos.stub.Bindings.value("forms", formId, "entity", formId));
        return config;
    }
}
