// Stand-in for the host platform: hands out loggers that write warnings and errors to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            // Info and debug output is always dropped here, whatever logging level is set.
            public void info(String msg) {
            }

            public void info(String format, Object... args) {
            }

            public void warn(String msg) {
                System.err.println("WARN " + name + ": " + msg);
            }

            public void error(String msg) {
                System.err.println("ERROR " + name + ": " + msg);
            }

            public void error(String msg, Throwable t) {
                error(msg + ": " + t);
            }

            public void error(Throwable t) {
                error(String.valueOf(t));
            }

            public void debug(String msg) {
            }

            public boolean isInfoEnabled() {
                return false;
            }

            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}
