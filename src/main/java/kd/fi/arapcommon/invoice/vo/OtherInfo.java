/*
 * Holds the remark section of an invoice request: drawer, reviewer, payee and a free-text remark.
 * Each is a String that starts null and is stored and returned unchanged.
 */
package kd.fi.arapcommon.invoice.vo;

import kd.sdk.annotation.SdkDeprecated;

public class OtherInfo {

    private String drawer;
    private String reviewer;
    private String payee;
    /**
     * No length or content check is made on the remark; whatever string is set is what getRemark
     * returns.
     */
    private String remark;

    public String getDrawer() {
        return drawer;
    }

    // @desc 开票人
    @SdkDeprecated
    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getReviewer() {
        return reviewer;
    }

    @SdkDeprecated
    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getPayee() {
        return payee;
    }

    // @desc 收款人
    @SdkDeprecated
    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getRemark() {
        return remark;
    }

    // @desc 备注信息
    @SdkDeprecated
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
