// Stand-in for the host platform: the global EC switch; the stand-in's EC runner is always available.
package kd.bos.kdtx.sdk.ext.consumer;

public class ECServiceSwitch {
    public static boolean isOpened() {
        return true;
    }
}
