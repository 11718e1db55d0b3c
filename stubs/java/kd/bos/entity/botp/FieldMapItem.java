// Stand-in for the host platform: one field mapping of a conversion rule: target field, how its value is got
// ("SourceField" or a formula), the source field and the formula.
package kd.bos.entity.botp;

public class FieldMapItem {
    private String targetFieldKey;
    private String convertType;
    private String sourceFieldKey;
    private String formula;

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public String getConvertType() {
        return convertType;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }

    public String getFormula() {
        return formula;
    }
}
