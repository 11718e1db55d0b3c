// Stand-in for the host platform: the host's logger, writing to standard error.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);

    /** An error message with "{}" placeholders filled from the values. */
    default void error(String format, Object... args) {
        String msg = format;
        for (Object arg : args) {
            msg = msg.contains("{}") ? msg.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg))) : msg + " " + arg;
        }
        error(msg);
    }

    void debug(String msg);

    boolean isInfoEnabled();

    boolean isDebugEnabled();
}
