// Stand-in for the host platform: the base of the forms' data models; it adds the batch of entry rows from a
// table of values (the form stand-in's kd.bos.stub.FormModel implements it).
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values);
}
