package kd.fi.arapcommon.service.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 操作日志：writes a log line when an operation starts and when it ends, with its time taken.
 */
public class LogUtil {

    private static final Log logger = LogFactory.getLog(LogUtil.class);

    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    /**
     * Logs the start of the operation on the entity's bills and notes the time.
     */
    public static void beginLog(String opKey, String entityName) {
        // There is one start per thread, so a nested beginLog overwrites the outer operation's
        // start.
        START.set(System.currentTimeMillis());
        logger.info("operation " + opKey + " on " + entityName + " begins");
    }

    /**
     * Logs the end of the operation with the number of bills and the time since beginLog.
     */
    public static void endLog(String opKey, DynamicObject[] dataEntities) {
        Long start = START.get();
        // Cleared at once, so an endLog without a matching beginLog logs 0 ms.
        START.remove();
        long cost = start == null ? 0L : System.currentTimeMillis() - start;
        logger.info("operation " + opKey + " ends: " + (dataEntities == null ? 0 : dataEntities.length)
                + " bills, " + cost + " ms");
    }
}
