// Stand-in for the host platform: the id of this server instance (one process here).
package kd.bos.instance;

public class Instance {
    private static final String ID = "local-" + java.lang.management.ManagementFactory.getRuntimeMXBean().getName();

    public static String getInstanceId() {
        return ID;
    }
}
