package kd.fi.arapcommon.service.ext;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.fi.ap.extpoint.settle.ISettleMatchExt;

/**
 * Keeps the settle-match extension point of the running thread, so that matching many bill pairs in one run
 * creates it once.
 */
public class SettleMatchExtContext {

    private static final ThreadLocal<PluginProxy<ISettleMatchExt>> SETTLE_MATCH_EXT = new ThreadLocal<>();

    public static PluginProxy<ISettleMatchExt> getSettleMatchExt() {
        return SETTLE_MATCH_EXT.get();
    }

    public static void setSettleMatchExt(PluginProxy<ISettleMatchExt> settleMatchExt) {
        SETTLE_MATCH_EXT.set(settleMatchExt);
    }
}
