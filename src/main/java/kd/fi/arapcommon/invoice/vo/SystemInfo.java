/*
 * Holds the audit trail of an invoice request: who created, modified and audited it, and when. The
 * three timestamps carry the time of day, unlike the date-only fields in the other sections.
 */
package kd.fi.arapcommon.invoice.vo;

import com.alibaba.fastjson.annotation.JSONField;

import kd.sdk.annotation.SdkDeprecated;

public class SystemInfo {

    /**
     * The user fields and the time fields are set independently. Nothing here fills createTime
     * when creator is set or checks that modifyTime is not earlier than createTime.
     */
    private String creator;
    /**
     * fastjson writes and reads these times as year-month-day plus 24-hour hours, minutes and
     * seconds, so milliseconds are dropped: a Date at 14:05:09.750 comes back as 14:05:09.000.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private java.util.Date createTime;
    private String modifier;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private java.util.Date modifyTime;
    private String auditor;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private java.util.Date auditTime;

    public String getCreator() {
        return creator;
    }

    // @desc 单据创建人 creator
    @SdkDeprecated
    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifier() {
        return modifier;
    }

    // @desc 单据更新人 modifier
    @SdkDeprecated
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getAuditor() {
        return auditor;
    }

    // @desc 单据审核人 auditor
    @SdkDeprecated
    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    // @desc 单据创建时间(格式：YYYY-MM-DD HH:MM:SS) createTime
    @SdkDeprecated
    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public java.util.Date getModifyTime() {
        return modifyTime;
    }

    // @desc 单据更新时间(格式：YYYY-MM-DD HH:MM:SS) modifyTime
    @SdkDeprecated
    public void setModifyTime(java.util.Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public java.util.Date getAuditTime() {
        return auditTime;
    }

    // @desc 单据审核时间(格式：YYYY-MM-DD HH:MM:SS) auditTime
    @SdkDeprecated
    public void setAuditTime(java.util.Date auditTime) {
        this.auditTime = auditTime;
    }
}
