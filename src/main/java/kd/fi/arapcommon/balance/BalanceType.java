/*
 * Lists the sources a balance table can be built from: payable and prepaid on the AP side, and
 * receivable and pre-received on the AR side, each in finance, business and combined variants.
 * Each constant records which side it belongs to.
 */
package kd.fi.arapcommon.balance;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 平衡表数据来源枚举
 *
 */
@SdkDeprecated
public enum BalanceType {

    /**
     * 应付(财务)
     */
    AP_FIN(true),

    /**
     * 应付(业务)
     */
    AP_BUS(true),

    /**
     * 应付(财务结合业务)
     */
    AP_FIN_BUS(true),

    /**
     * 预付(财务)
     */
    AP_FIN_PREPAID(true),

    /**
     * 预付(业务)
     */
    AP_BUS_PREPAID(true),

    /**
     * 预付(财务结合业务)
     */
    AP_FIN_BUS_PREPAID(true),

    /**
     * 应收(财务)
     */
    AR_FIN(false),

    /**
     * 应收(业务)
     */
    AR_BUS(false),

    /**
     * 应收(财务结合业务)
     */
    AR_FIN_BUS(false),
    /**
     * 预收(财务)
     */
    AR_FIN_RECEIVED(false),

    /**
     * 预收(业务)
     */
    AR_BUS_RECEIVED(false),

    /**
     * 预收(财务结合业务)
     */
    AR_FIN_BUS_RECEIVED(false);

    /**
     * True for the six AP constants and false for the six AR constants.
     */
    private boolean isAp;

    private BalanceType(boolean isAp) {
        this.isAp = isAp;
    }

    public boolean isAp() {
        return this.isAp;
    }
}
