/*
 * Four statuses each map to a one-letter code, A through D, returned by getValue.
 */
package kd.fi.arapcommon.ct.param;

public enum CoopStatusEnum {
    NULL("A"),
    SYNCING("B"),
    SUCCESS("C"),
    FAIL("D");

    private String intValue;

    private CoopStatusEnum(String value) {
        this.intValue = value;
    }

    public String getValue() {
        return this.intValue;
    }
}
