// Stand-in for the host platform: form metadata: a form's configuration by its id.
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = new FormConfig();
        config.setEntityTypeId(formId);
        return config;
    }
}
