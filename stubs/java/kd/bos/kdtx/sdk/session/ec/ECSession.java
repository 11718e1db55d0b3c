// Stand-in for the host platform: an open EC transaction group of the current thread.
package kd.bos.kdtx.sdk.session.ec;

public interface ECSession {
    String getScenesCode();
}
