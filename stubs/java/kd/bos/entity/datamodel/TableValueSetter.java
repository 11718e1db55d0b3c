// Stand-in for the host platform: the column list and rows given to a form's entry grid in one batch
// (compile-only here: the form stand-in's data model reads it).
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();

    public void addField(String field) {
        fields.add(field);
    }
}
