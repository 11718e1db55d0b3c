// Stand-in for the host platform (tax cloud): the tax amounts of one bill row, one per tax line.
package kd.bos.ext.taxc.vo;

import java.util.ArrayList;
import java.util.List;

public class TaxAmountMaterialLineVo {
    private List<TaxAmountLineVo> taxAmountLineVo = new ArrayList<>();

    public List<TaxAmountLineVo> getTaxAmountLineVo() {
        return taxAmountLineVo;
    }

    public void setTaxAmountLineVo(List<TaxAmountLineVo> taxAmountLineVo) {
        this.taxAmountLineVo = taxAmountLineVo;
    }

    @Override
    public String toString() {
        return "TaxAmountMaterialLineVo" + taxAmountLineVo;
    }
}
