package kd.fi.arapcommon.service.audit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Persists the timing tree of an audit to the application log on construction (Audit.presistent runs it on
 * the audit pool): one line per step, indented by depth, with its time taken.
 */
public class CostItemPresistentTask {

    private static final Log logger = LogFactory.getLog(CostItemPresistentTask.class);

    public CostItemPresistentTask(CostItem root) {
        // Only the root's auditOpen is checked; a null root or a closed audit logs nothing.
        if (root != null && root.isAuditOpen()) {
            StringBuilder text = new StringBuilder("arap audit:");
            append(text, root, 0);
            logger.info(text.toString());
        }
    }

    private static void append(StringBuilder text, CostItem item, int depth) {
        text.append('\n');
        // Two spaces per level, so a step at depth 2 is indented four spaces, e.g. "    query
        // 12ms".
        for (int i = 0; i < depth; i++) {
            text.append("  ");
        }
        text.append(item.getNumber()).append(' ').append(item.getCostTime()).append("ms");
        for (CostItem sub : item.getSubItems()) {
            append(text, sub, depth + 1);
        }
    }
}
