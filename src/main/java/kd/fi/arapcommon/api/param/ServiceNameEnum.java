package kd.fi.arapcommon.api.param;

import kd.sdk.annotation.SdkDeprecated;

/**
 * Each constant carries a lowercase service key string; the trailing comments give the business
 * operation it names.
 */
public enum ServiceNameEnum {

    APPAYSETTLE("appaysettle"), //应付付款核销
    APSELFSETTLE("apselfsettle"), //应付自核销
    PAYSELFSETTLE("payselfsettle"), //付款自核销
    APARSETTLE("aparsettle"), //应付应收核销
    PAYRECSETTLE("payrecsettle"), //付款收款核销
    ARRECSETTLE("arrecsettle"), //应收收款核销
    ARSELFSETTLE("arselfsettle"), //应收自核销
    RECSELFSETTLE("recselfsettle"), //收款自核销
    ARAPSETTLE("arapsettle"), //应收应付核销
    RECPAYSETTLE("recpaysettle"), //收款付款核销
    ARPAYSETTLE("arpaysettle"), //应收付款核销
    APRECSETTLE("aprecsettle"), //应付收款核销
    ARRECCLAIMSETTLE("arrecclaimsettle"), //应收收款认领核销
    BADDEBTRECOVERY("baddebtrecovery"), //坏账收回
    APUPDATESETTLEDATE("apupdatesettledate"), //应付更新核销日期
    ARUPDATESETTLEDATE("arupdatesettledate"), //应收更新核销日期
    PUSHFINAP("pushfinap"), //下推财务应付
    PUSHFINADJUSTAP("pushfinadjustap"), //下推财务应付调整
    PUSHFINADJUSTAR("pushfinadjustar"), //下推财务应收调整
    PUSHBUSAP("pushbusap"), //下推暂估应付
    BUSAPWOFF("busapwoff"), //暂估应付冲回
    PUSHFINAR("pushfinar"), //下推财务应收
    FINARTRANSFER("finartransfer"), //财务应收转移
    FINAPTRANSFER("finaptransfer"), //财务应付转移
    PUSHBUSAR("pushbusar"), //下推暂估应收
    BUSARWOFF("busarwoff"), //暂估应收冲回
    INVOICESIGN("invoicesign"), //发票登记
    FINARWRITEOFF("finarwriteoff"), //财务应收冲销
    FINAPWRITEOFF("finapwriteoff"), //财务应付冲销
    /**
     * The key string here is spelled differently from the constant name, so compare against
     * getValue() and not against name().
     */
    REVCFMWRITEOFF("revcfmwritteoff"), //收入确认冲销
    PUSHAPLIQUIDATION("pushapliquidation"), //下推应付清账
    PUSHARLIQUIDATION("pusharliquidation"), //下推应收清账
    PUSHPAYAPPLY("pushpayapply"), //下推付款申请
    ARUNSETTLE("arunsettle"), //应收反核销
    APUNSETTLE("apunsettle"); //应付反核销

    /**
     * Despite its name, this field holds a String.
     */
    private String intValue;

    ServiceNameEnum(String value) {
        this.intValue = value;
    }

    @SdkDeprecated
    public String getValue() {
        return this.intValue;
    }

}
