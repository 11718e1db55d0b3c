// Stand-in for the host platform: one converted bill of a push between tenants, wrapping its data entity.
package kd.bos.entity.ctbotp;

public class CtExtendedDataEntity {
    private final CtDataEntity ctDataEntity;

    public CtExtendedDataEntity(CtDataEntity ctDataEntity) {
        this.ctDataEntity = ctDataEntity;
    }

    public CtDataEntity getCtDataEntity() {
        return ctDataEntity;
    }
}
