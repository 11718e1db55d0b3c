// Stand-in for the host platform: liveness of server instances. Only this process runs, so only its own
// instance id is alive.
package kd.bos.dlock;

import kd.bos.instance.Instance;

public class DLockUtil {
    public static boolean isInstanceAlive(String instanceId) {
        return Instance.getInstanceId().equals(instanceId);
    }
}
