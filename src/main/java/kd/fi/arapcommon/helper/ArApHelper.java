package kd.fi.arapcommon.helper;

/**
 * Small helpers shared by the AR and AP services.
 */
public class ArApHelper {

    /**
     * The exception's class and message on the first line, then one line per stack frame.
     */
    public static String getStackTraceMessage(Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append(e.getClass().getName()).append(':').append(e.getMessage()).append('\n');
        for (StackTraceElement element : e.getStackTrace()) {
            sb.append(element).append('\n');
        }
        return sb.toString();
    }
}
