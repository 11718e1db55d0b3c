// Stand-in for the host platform: the running server instance. The stand-in is one instance whose id is the
// setting "instance.id" (a system property), "local" when unset.
package kd.bos.instance;

public class Instance {
    public static String getInstanceId() {
        return System.getProperty("instance.id", "local");
    }
}
