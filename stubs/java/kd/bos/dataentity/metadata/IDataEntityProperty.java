// Stand-in for the host platform: one property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    String getName();

    IDataEntityType getParent();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    /** The field's caption. */
    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
