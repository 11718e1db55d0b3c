// Stand-in for the host platform (tax cloud): one tax line of a tax code found for a bill row: the tax code, the
// tax category (tax type), the tax rate and its percentage, whether it is the row's default tax code, whether it
// offsets (reduces) the row, and its order.
package kd.bos.ext.taxc.vo;

import java.math.BigDecimal;

public class TaxLineVo {
    private Integer defaultTaxCode;
    private Long taxCode;
    private Long taxType;
    private Long taxRate;
    private BigDecimal taxRatePercent;
    private String offsetLogo;
    private Integer order;

    public Integer getDefaultTaxCode() {
        return defaultTaxCode;
    }

    public void setDefaultTaxCode(Integer defaultTaxCode) {
        this.defaultTaxCode = defaultTaxCode;
    }

    public Long getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(Long taxCode) {
        this.taxCode = taxCode;
    }

    public Long getTaxType() {
        return taxType;
    }

    public void setTaxType(Long taxType) {
        this.taxType = taxType;
    }

    public Long getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Long taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxRatePercent() {
        return taxRatePercent;
    }

    public void setTaxRatePercent(BigDecimal taxRatePercent) {
        this.taxRatePercent = taxRatePercent;
    }

    public String getOffsetLogo() {
        return offsetLogo;
    }

    public void setOffsetLogo(String offsetLogo) {
        this.offsetLogo = offsetLogo;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "TaxLineVo{taxCode=" + taxCode + ", taxType=" + taxType + ", taxRate=" + taxRate + ", taxRatePercent="
                + taxRatePercent + ", default=" + defaultTaxCode + ", offset=" + offsetLogo + ", order=" + order + "}";
    }
}
