package kd.fi.arapcommon.model;

/**
 * Field names of the estimated payable bill (ap_busbill).
 */
public class BusApBillModel extends BusBillModel {
}
