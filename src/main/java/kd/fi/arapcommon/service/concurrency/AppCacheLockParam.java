package kd.fi.arapcommon.service.concurrency;

import java.util.Date;

/**
 * One lock kept in the application cache: the locked id, who took it (trace id, server
 * instance) and when.
 */
public class AppCacheLockParam {

    private Long id;
    private String traceId;
    private Date lockTime;
    private String instanceId;

    public AppCacheLockParam() {
    }

    public AppCacheLockParam(Long id, String traceId, Date lockTime, String instanceId) {
        this.id = id;
        this.traceId = traceId;
        this.lockTime = lockTime;
        this.instanceId = instanceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public String toString() {
        return "AppCacheLockParam{id=" + id + ", traceId=" + traceId + ", lockTime=" + lockTime + ", instanceId=" + instanceId + "}";
    }
}
