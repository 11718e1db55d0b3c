package kd.fi.arapcommon.service.ext;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.fi.ap.extpoint.settle.ISettleMatchExt;

/**
 * Holds the settle-match extensions of the current thread, so one settlement run looks them up once and every
 * bill pair it matches reuses them.
 */
public class SettleMatchExtContext {

    /**
     * There is no initial value, and nothing here removes it. The proxy stays with the thread
     * until set again, null included.
     */
    private static final ThreadLocal<PluginProxy<ISettleMatchExt>> SETTLE_MATCH_EXT = new ThreadLocal<>();

    /** The extensions kept for this thread, or null before the first lookup. */
    public static PluginProxy<ISettleMatchExt> getSettleMatchExt() {
        return SETTLE_MATCH_EXT.get();
    }

    public static void setSettleMatchExt(PluginProxy<ISettleMatchExt> settleMatchExt) {
        SETTLE_MATCH_EXT.set(settleMatchExt);
    }
}
