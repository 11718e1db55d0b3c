// Stand-in for the host platform (tax cloud): the tax amount of one tax line of a bill row.
package kd.bos.ext.taxc.vo;

import java.math.BigDecimal;

public class TaxAmountLineVo {
    private BigDecimal taxAmount;

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    @Override
    public String toString() {
        return "TaxAmountLineVo{taxAmount=" + taxAmount + "}";
    }
}
