// Stand-in for the host platform: lock helpers. The stand-in runs one instance (kd.bos.instance.Instance), so
// only that instance is alive.
package kd.bos.dlock;

import kd.bos.instance.Instance;

public class DLockUtil {
    public static boolean isInstanceAlive(String instanceId) {
        return Instance.getInstanceId().equals(instanceId);
    }
}
