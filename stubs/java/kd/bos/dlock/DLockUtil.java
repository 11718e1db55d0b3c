// Stand-in for the host platform: distributed-lock helpers; only this process's instance is alive.
package kd.bos.dlock;

import kd.bos.instance.Instance;

public class DLockUtil {
    public static boolean isInstanceAlive(String instanceId) {
        return Instance.getInstanceId().equals(instanceId);
    }
}
