/*
 * Holds the lookup keys for querying one invoice's details (serial number, organisation id,
 * taxpayer number, company name and bxdKey) as a Serializable bean whose getters return the stored
 * fields and whose setters assign them without checks; each setter, and no getter, carries
 * SdkDeprecated.
 */
package kd.fi.arapcommon.business.piaozone.info;

import java.io.Serializable;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 根据发票流水号等查询发票明细VO
 */
public class QueryInvoiceDetailInfo implements Serializable {

    /**
     * Fixed serialization identifier; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6867039944422704044L;

    private String serialNo;   						//发票流水号
    /**
     * Boxed Long that is null until set, so unboxing it throws NullPointerException.
     */
    private Long orgId;
    private String taxNo;								//纳税人识别号
    private String companyName;							//公司名称
    private String bxdKey;								//报销单唯一键

    public Long getOrgId() {
        return orgId;
    }

    @SdkDeprecated
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    @SdkDeprecated
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getTaxNo() {
        return taxNo;
    }

    @SdkDeprecated
    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    @SdkDeprecated
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBxdKey() {
        return bxdKey;
    }

    @SdkDeprecated
    public void setBxdKey(String bxdKey) {
        this.bxdKey = bxdKey;
    }
}
