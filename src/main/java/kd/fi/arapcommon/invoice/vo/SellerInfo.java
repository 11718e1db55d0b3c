/*
 * Holds the seller's details for an invoice request (name, taxpayer number, address, phone and
 * bank account) as five String fields. Each field is stored and returned unchanged, with no format
 * check.
 */
package kd.fi.arapcommon.invoice.vo;

import kd.sdk.annotation.SdkDeprecated;

public class SellerInfo {

    private String salerName; // 销方名称
    /**
     * Kept as a String, so leading zeros or letters are preserved; no length or checksum test is
     * made here.
     */
    private String salerTaxNo; // 销方纳税人识别号
    private String salerAddress; // 销方地址
    private String salerPhone; // 销方电话
    /**
     * The bank and the account number share one field, and this class does not split them.
     */
    private String salerAccount; // 销方开户行及账号

    public String getSalerName() {
        return salerName;
    }

    // @desc 销方名称(salerName)
    @SdkDeprecated
    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    // @desc salerTaxNo
    @SdkDeprecated
    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getSalerAddress() {
        return salerAddress;
    }

    // @desc salerAddress
    @SdkDeprecated
    public void setSalerAddress(String salerAddress) {
        this.salerAddress = salerAddress;
    }

    public String getSalerPhone() {
        return salerPhone;
    }

    // @desc salerPhone
    @SdkDeprecated
    public void setSalerPhone(String salerPhone) {
        this.salerPhone = salerPhone;
    }

    public String getSalerAccount() {
        return salerAccount;
    }

    // @desc salerAccount
    @SdkDeprecated
    public void setSalerAccount(String salerAccount) {
        this.salerAccount = salerAccount;
    }
}
