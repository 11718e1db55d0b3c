package kd.fi.arapcommon.service.bus;

/**
 * Why business bills are written off (冲回) or have their write-off undone.
 */
public enum WoffModeEnum {
    /**
     * A written-off (red) finance bill: its audit gave its business rows back the quantity and amount that the bill
     * it reverses had written off, and its unaudit occupies them again.
     */
    WRITTENOFF
}
