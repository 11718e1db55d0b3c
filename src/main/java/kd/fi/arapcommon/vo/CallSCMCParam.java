package kd.fi.arapcommon.vo;

import java.io.Serializable;

/**
 * What a settlement write-back to the supply chain's orders and contracts works under: the settle scheme, and
 * whether the bills written back are the main side of the settle records.
 */
public class CallSCMCParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private SettleSchemeVO scheme;
    /**
     * Defaults to true, so bills count as the main side unless setMain(false) is called.
     */
    private boolean main = true;

    public SettleSchemeVO getScheme() {
        return scheme;
    }

    public void setScheme(SettleSchemeVO scheme) {
        this.scheme = scheme;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
