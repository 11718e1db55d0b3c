// Stand-in for the host platform: a source bill handed over in a push between tenants: its fields with values,
// and its entry rows as child entities.
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtDataEntity {
    private final List<CtDataEntityField> fields = new ArrayList<>();
    private final Map<String, List<CtDataEntity>> childEntity = new LinkedHashMap<>();

    public List<CtDataEntityField> getFields() {
        return fields;
    }

    public List<CtDataEntity> getChildEntity(String entryKey) {
        return childEntity.computeIfAbsent(entryKey, k -> new ArrayList<>());
    }
}
