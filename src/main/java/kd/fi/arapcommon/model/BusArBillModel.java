package kd.fi.arapcommon.model;

/**
 * Field names of the estimated receivable bill (ar_busbill).
 */
public class BusArBillModel extends BusBillModel {
}
