/*
 * Maps each constant to a relative API path string that callers read through getValue. Every path
 * begins with /v2/ followed by an ap, ar or pur segment. Several paths differ only in that
 * segment, such as ARINITCLOSE and APINITCLOSE, so a constant must be chosen by module as well as
 * by action. CtSettleRecordUpdateDateOp puts CTUPDATESETTLEDATE into the apiUrl parameter it
 * sends.
 */
package kd.fi.arapcommon.ct.param;

public enum ApiUrlEnum {
    APPLYPAYCLOSE("/v2/ap/applypayclose"),
    QUERYINVOICEBYBILLNO("/v2/ap/QueryInvoiceByBillno"),
    QUERYWOFFBILL("/v2/ap/queryWoffBill"),
    /**
     * Read by CtSettleRecordUpdateDateOp as the apiUrl of its settle-date update request, so
     * changing this path changes what that request carries.
     */
    CTUPDATESETTLEDATE("/v2/ap/ctUpdateSettleDate"),
    INVOICESIGNFINAPBYENTRY("/v2/ap/invoiceSignFinApByEntry"),
    PUSHPAYAPPLYBYENTRY("/v2/ap/pushPayApplyByEntry"),
    CTUNSETTLESYNC("/v2/ap/ctUnSettleSync"),
    FINISANTFINSHINIT("/v2/ap/FinisAntFinshInit"),
    APINITCLOSE("/v2/ap/ap_init/initClose"),
    RECEIVEDBILLBATCHSAVE("/v2/ar/ar_receivedbill/batchSave"),
    PAIDBILLBATCHSAVE("/v2/ap/ap_paidbill/batchSave"),
    ARBUSBILLGETLIST("/v2/ar/ar_busbill/getList"),
    APBUSBILLGETLIST("/v2/ap/ap_busbill/getList"),
    QUERYINVOICEBYSERIALNO("/v2/ap/QueryInvoiceBySerialno"),
    ARFINARBILLGETLIST("/v2/ar/ar_finarbill/getList"),
    APPAYAPPLYGETLIST("/v2/ap/ap_payapply/getList"),
    APFINAPBILLGETLIST("/v2/ap/ap_finapbill/getList"),
    CTDOPREMIUMOPSYNC("/v2/ap/ctDoPremiumOpSync"),
    CTDOOPERATIONSYNC("/v2/ap/ctDoOperationSync"),
    CTPUSHINVOICE("/v2/ar/ctPushInvoice"),
    CTSETTLESYNC("/v2/ap/ctSettleSync"),
    ARINITSETTING("/v2/ar/arInitSetting"),
    APINITSETTING("/v2/ap/apInitSetting"),
    ARINITCLOSE("/v2/ar/ar_init/initClose"),
    ARANTICLOSEINIT("/v2/ar/ar_init/antiCloseInit"),
    APANTICLOSEINIT("/v2/ap/ap_init/antiCloseInit"),
    FINARWRITEOFFUNAUDIT("/v2/ar/finArWriteOffUnAudit"),
    FINARWRITEOFF("/v2/ar/finArWriteOff"),
    ARAPCLOSEPERIOD("/v2/ap/arApClosePeriod"),
    EXECUTECLOSEACCOUNT("/v2/ap/executeCloseAccount"),
    FINAPWRITEOFFUNAUDIT("/v2/ap/finApWriteOffUnAudit"),
    FINAPWRITEOFF("/v2/ap/finApWriteOff"),
    FINAPWRITEOFFBYINV("/v2/ap/ctFinApWriteOffByInv"),
    ARFINARBILLBATCHSAVE("/v2/ar/ar_finarbill/batchSave"),
    APFINAPBILLBATCHSAVE("/v2/ap/ap_finapbill/batchSave"),
    ARREVCFMBILLBATCHSAVE("/v2/ar/ar_revcfmbill/batchSave"),
    EXECUTEANTICLOSEPERIODBYNUMBER("/v2/ap/executeAntiClosePeriodByNumber"),
    APINVOKESCMUNVERIFY("/v2/pur/verify/unVerify"),
    APINVOKESCMVERIFY("/v2/pur/verify/verify"),
    UPDATECOOPSTATUS("/v2/ap/updateCoopStatus"),
    DELINVBYSERIALNOS("/v2/ap/delBySerialNos");

    /**
     * Holds the path string despite its name; it is set once per constant and never changed by
     * this enum.
     */
    private String intValue;

    private ApiUrlEnum(String value) {
        this.intValue = value;
    }

    public String getValue() {
        return this.intValue;
    }
}
