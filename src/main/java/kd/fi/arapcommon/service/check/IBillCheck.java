package kd.fi.arapcommon.service.check;

/**
 * A check of a bill being edited. Implementations are made by BillCheckFactory by class name, through a
 * public constructor taking the entity key and the bill's data model (String, IDataModel).
 */
public interface IBillCheck {
}
