// Stand-in for the host platform: how a transaction group begins: joining the open one of the same scene, or
// combined with whatever is open.
package kd.bos.kdtx.sdk.constant;

public enum GlobalSessionType {
    REENTRANT, COMBINATION
}
