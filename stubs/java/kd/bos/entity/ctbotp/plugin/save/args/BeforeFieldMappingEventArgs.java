// Stand-in for the host platform: the handed-over source bills, before their fields are mapped.
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;

import kd.bos.entity.ctbotp.CtDataEntity;

public class BeforeFieldMappingEventArgs {
    private final List<CtDataEntity> ctDataEntities;

    public BeforeFieldMappingEventArgs(List<CtDataEntity> ctDataEntities) {
        this.ctDataEntities = ctDataEntities;
    }

    public List<CtDataEntity> getCtDataEntities() {
        return ctDataEntities;
    }
}
