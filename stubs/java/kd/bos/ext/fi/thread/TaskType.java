// Stand-in for the host platform: the kinds of background task of the finance thread service.
package kd.bos.ext.fi.thread;

public enum TaskType {
    FI_ARAP_REBUILD_JOURNAL,
    FI_ARAP_AUDIT_POOL_TASK
}
