package kd.fi.arapcommon.vo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The input of a whole-bill discount apportionment: the discount, the bill total, the entry rows and the
 * name of their amount field, and the amount precision.
 */
public class ProRateDisPram {

    /**
     * The number of decimal places for amounts. For example, 2 gives steps of 0.01.
     */
    private int amtScale;
    private BigDecimal billTotalAmt;
    /**
     * The name of the amount field read from each row of entrys, not an amount itself. Every row
     * must carry that field.
     */
    private String entryTotalAmtFiled;
    private BigDecimal discountTotalAmt;
    /**
     * The collection is stored as given, so the rows are shared with the caller.
     */
    private DynamicObjectCollection entrys;

    public int getAmtScale() {
        return amtScale;
    }

    public void setAmtScale(int amtScale) {
        this.amtScale = amtScale;
    }

    public BigDecimal getBillTotalAmt() {
        return billTotalAmt;
    }

    public void setBillTotalAmt(BigDecimal billTotalAmt) {
        this.billTotalAmt = billTotalAmt;
    }

    public String getEntryTotalAmtFiled() {
        return entryTotalAmtFiled;
    }

    public void setEntryTotalAmtFiled(String entryTotalAmtFiled) {
        this.entryTotalAmtFiled = entryTotalAmtFiled;
    }

    public BigDecimal getDiscountTotalAmt() {
        return discountTotalAmt;
    }

    public void setDiscountTotalAmt(BigDecimal discountTotalAmt) {
        this.discountTotalAmt = discountTotalAmt;
    }

    public DynamicObjectCollection getEntrys() {
        return entrys;
    }

    public void setEntrys(DynamicObjectCollection entrys) {
        this.entrys = entrys;
    }
}
