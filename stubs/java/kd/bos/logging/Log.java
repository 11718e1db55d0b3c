// Stand-in for the host platform: the host's logger, writing to standard error.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);

    void debug(String msg);

    boolean isInfoEnabled();

    boolean isDebugEnabled();
}
