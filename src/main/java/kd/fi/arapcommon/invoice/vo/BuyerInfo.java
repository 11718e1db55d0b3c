/*
 * Holds the buyer's details for an invoice request (name, tax number, address, phones, bank
 * account and email) as independent String fields with getters and setters.
 */
package kd.fi.arapcommon.invoice.vo;

import kd.sdk.annotation.SdkDeprecated;

public class BuyerInfo {

    /**
     * Every field starts null and stays null until its setter is called, and each getter returns
     * whatever was last stored.
     */
    private String buyerFixedTelephone;
    private String buyerAddress;
    private String buyerName;
    private String buyerTaxNo;
    private String buyerAccount;
    private String buyerMobilePhone;
    private String buyerEmail;
    /**
     * Kept as its own value: this class never builds it from buyerAddress and buyerFixedTelephone,
     * so a caller filling both forms must set each one and keep them consistent.
     */
    private String buyerAddAndTel;// 开票单位地址电话

    public String getBuyerAddAndTel() {
        return buyerAddAndTel;
    }

    public void setBuyerAddAndTel(String buyerAddAndTel) {
        // Stores the combined address-and-phone text as given, null included, without splitting or
        // checking it.
        this.buyerAddAndTel = buyerAddAndTel;
    }

    public String getBuyerFixedTelephone() {
        return buyerFixedTelephone;
    }

    // @desc 购方固定电话
    @SdkDeprecated
    public void setBuyerFixedTelephone(String buyerFixedTelephone) {
        this.buyerFixedTelephone = buyerFixedTelephone;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    // @desc 购方地址
    @SdkDeprecated
    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerName() {
        return buyerName;
    }

    // @desc 购方名称
    @SdkDeprecated
    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    // @desc buyerTaxNo
    @SdkDeprecated
    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getBuyerAccount() {
        return buyerAccount;
    }

    // @desc 购方开户行及账号
    @SdkDeprecated
    public void setBuyerAccount(String buyerAccount) {
        this.buyerAccount = buyerAccount;
    }

    public String getBuyerMobilePhone() {
        return buyerMobilePhone;
    }

    // @desc 购方移动电话根据业务实际情况填写
    public void setBuyerMobilePhone(String buyerMobilePhone) {
        this.buyerMobilePhone = buyerMobilePhone;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    // @desc 购方邮箱根据业务实际情况填写
    @SdkDeprecated
    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }
}
