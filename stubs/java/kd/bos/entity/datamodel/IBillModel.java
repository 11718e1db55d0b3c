// Stand-in for the host platform: the data model of a bill form.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
}
