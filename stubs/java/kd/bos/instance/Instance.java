// Stand-in for the host platform: the id of this server instance (one per process).
package kd.bos.instance;

public class Instance {
    private static final String ID = "local-" + Long.toHexString(System.nanoTime());

    public static String getInstanceId() {
        return ID;
    }
}
