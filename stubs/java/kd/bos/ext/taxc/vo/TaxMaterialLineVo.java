// Stand-in for the host platform (tax cloud): the tax lines found for one bill row.
package kd.bos.ext.taxc.vo;

import java.util.ArrayList;
import java.util.List;

public class TaxMaterialLineVo {
    private List<TaxLineVo> taxLineVos = new ArrayList<>();

    public List<TaxLineVo> getTaxLineVos() {
        return taxLineVos;
    }

    public void setTaxLineVos(List<TaxLineVo> taxLineVos) {
        this.taxLineVos = taxLineVos;
    }

    @Override
    public String toString() {
        return "TaxMaterialLineVo" + taxLineVos;
    }
}
