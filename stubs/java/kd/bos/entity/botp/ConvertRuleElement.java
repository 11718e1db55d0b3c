// Stand-in for the host platform: a conversion rule: its id and whether it is enabled (isNormual).
package kd.bos.entity.botp;

public class ConvertRuleElement {
    private final String id;
    private final boolean normal;

    public ConvertRuleElement(String id, boolean normal) {
        this.id = id;
        this.normal = normal;
    }

    public String getId() {
        return id;
    }

    public boolean isNormual() {
        return normal;
    }

    /** The rule's field mappings (the stand-in's rules map none). */
    public FieldMapPolicy getFieldMapPolicy() {
        return new FieldMapPolicy();
    }
}
