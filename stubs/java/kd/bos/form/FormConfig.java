// Stand-in for the host platform: the configuration of a form: the entity it edits.
package kd.bos.form;

public class FormConfig {
    private String entityTypeId;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
