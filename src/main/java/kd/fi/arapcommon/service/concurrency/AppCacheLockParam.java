package kd.fi.arapcommon.service.concurrency;

import java.util.Date;

/**
 * One locked bill as kept in the application cache: the bill id, the trace of the request that locked it, when,
 * and on which server instance (a lock of an instance no longer alive is dropped).
 */
public class AppCacheLockParam {

    private Long id;
    private String traceId;
    private Date lockTime;
    private String instanceId;

    /**
     * Leaves every field null; only id can be set afterwards.
     */
    public AppCacheLockParam() {
    }

    public AppCacheLockParam(Long id, String traceId, Date lockTime, String instanceId) {
        this.id = id;
        this.traceId = traceId;
        this.lockTime = lockTime;
        this.instanceId = instanceId;
    }

    public Long getId() {
        return id;
    }

    /**
     * Only id has a setter; traceId, lockTime and instanceId are set by the constructor alone.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getTraceId() {
        return traceId;
    }

    public Date getLockTime() {
        return lockTime;
    }

    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public String toString() {
        // lockTime is left out of the text.
        return "AppCacheLockParam{id=" + id + ", traceId=" + traceId + ", instanceId=" + instanceId + "}";
    }
}
