/*
 * A serializable holder for invoice cloud settings: several string settings, five Boolean flags, a
 * firm name, an organization id and a currency id. Each field is reached only through a plain
 * getter and setter, and no setter checks or converts its value. toString renders every field for
 * display.
 */
package kd.fi.arapcommon.business.piaozone.info;

import java.io.Serializable;

import kd.sdk.annotation.SdkDeprecated;

public class InvoiceCloudCfg implements Serializable {
    /**
     * Fixed so that serialized instances keep the same class version id even when members change.
     */
    private static final long serialVersionUID = -8283910321674365549L;
    public static final String SPLIT = "=";

    private String taxRegnum;
    private String clientId;
    private String clientSecret;
    private String encryptKey;

    /**
     * Boxed Booleans stay null until set, so a caller that unboxes one to boolean must handle null
     * first.
     */
    private Boolean reimedCi;
    private Boolean nameNotMatchCi;
    private Boolean taxNumNotMatchCi;
    private Boolean checkNotPassCi;
    private Boolean buyerNameLessEqual5Ci;


    private String firmname;

    /**
     * Boxed, so it is null until set, unlike invoiceCurrencyId below.
     */
    private Long invoiceOrgId;

    /**
     * Primitive, so an instance whose currency was never set reports 0.
     */
    private long invoiceCurrencyId = 0;

    @SdkDeprecated
    public String getTaxRegnum() {
        return taxRegnum;
    }

    public void setTaxRegnum(String taxRegnum) {
        this.taxRegnum = taxRegnum;
    }

    @SdkDeprecated
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @SdkDeprecated
    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public Boolean getReimedCi() {
        return reimedCi;
    }

    public void setReimedCi(Boolean reimedCi) {
        this.reimedCi = reimedCi;
    }

    public Boolean getNameNotMatchCi() {
        return nameNotMatchCi;
    }

    public void setNameNotMatchCi(Boolean nameNotMatchCi) {
        this.nameNotMatchCi = nameNotMatchCi;
    }

    public Boolean getTaxNumNotMatchCi() {
        return taxNumNotMatchCi;
    }

    public void setTaxNumNotMatchCi(Boolean taxNumNotMatchCi) {
        this.taxNumNotMatchCi = taxNumNotMatchCi;
    }

    public Boolean getCheckNotPassCi() {
        return checkNotPassCi;
    }

    public void setCheckNotPassCi(Boolean checkNotPassCi) {
        this.checkNotPassCi = checkNotPassCi;
    }

    public Boolean getBuyerNameLessEqual5Ci() {
        return buyerNameLessEqual5Ci;
    }

    public void setBuyerNameLessEqual5Ci(Boolean buyerNameLessEqual5Ci) {
        this.buyerNameLessEqual5Ci = buyerNameLessEqual5Ci;
    }

    @SdkDeprecated
    public String getFirmname() {
        return firmname;
    }

    public void setFirmname(String firmname) {
        this.firmname = firmname;
    }

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    public long getInvoiceCurrencyId() {
        return invoiceCurrencyId;
    }

    public void setInvoiceCurrencyId(long invoiceCurrencyId) {
        this.invoiceCurrencyId = invoiceCurrencyId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and others are printed bare, so an unset
        // taxRegnum prints as taxRegnum='null' while an unset reimedCi prints as reimedCi=null.
        return "InvoiceCloudCfg{" +
                "taxRegnum='" + taxRegnum + '\'' +
                ", clientId='" + clientId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", encryptKey='" + encryptKey + '\'' +
                ", reimedCi=" + reimedCi +
                ", nameNotMatchCi=" + nameNotMatchCi +
                ", taxNumNotMatchCi=" + taxNumNotMatchCi +
                ", checkNotPassCi=" + checkNotPassCi +
                ", buyerNameLessEqual5Ci=" + buyerNameLessEqual5Ci +
                ", firmname='" + firmname + '\'' +
                ", invoiceOrgId=" + invoiceOrgId +
                ", invoiceCurrencyId=" + invoiceCurrencyId +
                '}';
    }
}
