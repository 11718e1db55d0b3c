// Stand-in for the host platform: the converted data entities of a push between tenants, per target entity key.
package kd.bos.entity.ctbotp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtExtendedDataEntitySet {
    private final Map<String, List<CtExtendedDataEntity>> extDataEntityMap = new LinkedHashMap<>();

    public Map<String, List<CtExtendedDataEntity>> getExtDataEntityMap() {
        return extDataEntityMap;
    }
}
