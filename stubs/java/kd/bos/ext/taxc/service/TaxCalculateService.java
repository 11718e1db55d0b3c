// Stand-in for the tax cloud app: its tax service, reached as the micro-service "taxc.bdtaxr.TaxCalculateService".
// listTaxCode finds the tax code of each requested row from its material (bd_material.taxcode) and answers the
// tax lines of that code (bd_taxcode.entryentity: tax category, tax rate, default flag, offset flag, priority);
// a row whose material has no tax code gets no lines. listAllTaxLine answers, for each requested row, the tax of
// each of its tax lines: the row amount times the line's rate percentage / 100, rounded HALF_UP to the row's
// precision.
package kd.bos.ext.taxc.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.taxc.vo.TaxAmountLineVo;
import kd.bos.ext.taxc.vo.TaxAmountMaterialLineVo;
import kd.bos.ext.taxc.vo.TaxLineVo;
import kd.bos.ext.taxc.vo.TaxMaterialLineVo;
import kd.bos.stub.Store;
import kd.bos.stub.Values;

public class TaxCalculateService {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    public List<TaxMaterialLineVo> listTaxCode(List<Map<String, Object>> rows) {
        List<TaxMaterialLineVo> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            TaxMaterialLineVo vo = new TaxMaterialLineVo();
            Object materialId = row.get("material");
            DynamicObject material = materialId == null ? null : Store.get("bd_material", materialId);
            DynamicObject taxCode = material == null ? null : material.getDynamicObject("taxcode");
            if (taxCode != null) {
                taxCode = Store.get("bd_taxcode", taxCode.getPkValue());
            }
            if (taxCode != null) {
                for (DynamicObject item : taxCode.getDynamicObjectCollection("entryentity")) {
                    TaxLineVo line = new TaxLineVo();
                    line.setTaxCode(taxCode.getLong("id"));
                    line.setTaxType(item.getLong("taxcategory.id"));
                    line.setTaxRate(item.getLong("taxrate.id"));
                    DynamicObject rate = Store.get("bd_taxrate", item.getLong("taxrate.id"));
                    line.setTaxRatePercent(rate == null ? BigDecimal.ZERO : rate.getBigDecimal("taxrate"));
                    line.setDefaultTaxCode(item.getBoolean("isdefault") ? 1 : 0);
                    line.setOffsetLogo(String.valueOf(item.getBoolean("isoffset")));
                    line.setOrder(item.getInt("priority"));
                    vo.getTaxLineVos().add(line);
                }
            }
            result.add(vo);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public List<TaxAmountMaterialLineVo> listAllTaxLine(List<Map<String, Object>> rows) {
        List<TaxAmountMaterialLineVo> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            BigDecimal amount = Values.toDecimal(row.get("amount"));
            int precision = (int) Values.toLong(row.get("precision"));
            TaxAmountMaterialLineVo vo = new TaxAmountMaterialLineVo();
            for (Map<String, Object> taxLine : (List<Map<String, Object>>) row.get("taxlines")) {
                TaxAmountLineVo line = new TaxAmountLineVo();
                line.setTaxAmount(amount.multiply(Values.toDecimal(taxLine.get("taxrate")))
                        .divide(HUNDRED, precision, RoundingMode.HALF_UP));
                vo.getTaxAmountLineVo().add(line);
            }
            result.add(vo);
        }
        return result;
    }
}
