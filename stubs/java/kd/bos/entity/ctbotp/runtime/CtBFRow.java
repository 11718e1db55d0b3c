// Stand-in for the host platform: a row of the link tree between tenants; its id names the bill and entry.
package kd.bos.entity.ctbotp.runtime;

public class CtBFRow {
    private final CtBFRowId id;

    public CtBFRow(CtBFRowId id) {
        this.id = id;
    }

    public CtBFRowId getId() {
        return id;
    }
}
