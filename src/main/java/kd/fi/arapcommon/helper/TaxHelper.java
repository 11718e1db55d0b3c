package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.taxc.vo.TaxAmountMaterialLineVo;
import kd.bos.ext.taxc.vo.TaxLineVo;
import kd.bos.ext.taxc.vo.TaxMaterialLineVo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 税务云计税服务的调用封装: asks the tax cloud's tax service for the tax codes of a bill's detail rows and for the
 * tax amounts of their tax lines, and loads the tax codes, categories and rates those answers name.
 */
public class TaxHelper {
    private static final String CLOUD = "taxc";
    private static final String APP = "bdtaxr";
    private static final String SERVICE = "TaxCalculateService";

    /**
     * 明细分录标识: "detailentry" on the AP finance bill, "entry" on the other AR/AP bills.
     */
    public static String getBillDetailEntryName(String entityName) {
        // Every other entity name, including null, gives "entry".
        return "ap_finapbill".equals(entityName) ? "detailentry" : "entry";
    }

    /**
     * 匹配税码: the tax lines of each detail row, one element per row in row order. Each request row names the
     * row's material and organisation.
     */
    @SuppressWarnings("unchecked")
    public static List<TaxMaterialLineVo> listTaxCode(DynamicObject bill) {
        DynamicObjectCollection rows = detailRows(bill);
        List<Map<String, Object>> request = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Map<String, Object> line = new HashMap<>(4);
            // The header organisation is repeated on each request line.
            line.put("org", bill.get("org.id"));
            line.put("material", row.get("e_material.id"));
            // Request lines follow the row order, and the answer's elements are matched to the
            // rows by position.
            request.add(line);
        }
        // The cast is unchecked. An answer of another element type fails only when its elements
        // are read, with a ClassCastException.
        return (List<TaxMaterialLineVo>) DispatchServiceHelper.invokeBizService(CLOUD, APP, SERVICE, "listTaxCode", request);
    }

    /**
     * 计算税额: the tax amount of each tax line (sub-entry row) of each detail row, one element per row in row
     * order. Each request row gives the row's tax-exclusive amount, the currency precision and its tax lines.
     */
    @SuppressWarnings("unchecked")
    public static List<TaxAmountMaterialLineVo> listAllTaxLine(DynamicObject bill) {
        DynamicObjectCollection rows = detailRows(bill);
        // The precision comes from the bill's currency and is the same for every row.
        int precision = bill.getInt("currency.amtprecision");
        List<Map<String, Object>> request = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            List<Map<String, Object>> taxLines = new ArrayList<>();
            // A row without sub-entry rows sends an empty list of tax lines.
            for (DynamicObject sub : row.getDynamicObjectCollection("subentryentity")) {
                Map<String, Object> taxLine = new HashMap<>(4);
                taxLine.put("taxcode", sub.get("s_taxcode.id"));
                taxLine.put("taxrate", sub.getBigDecimal("s_taxrate"));
                taxLines.add(taxLine);
            }
            Map<String, Object> line = new HashMap<>(4);
            line.put("amount", row.getBigDecimal("e_amount"));
            line.put("precision", precision);
            line.put("taxlines", taxLines);
            request.add(line);
        }
        return (List<TaxAmountMaterialLineVo>) DispatchServiceHelper.invokeBizService(CLOUD, APP, SERVICE, "listAllTaxLine", request);
    }

    /** 税码 rows (bd_taxcode) by the ids the tax lines name. */
    public static Map<Long, DynamicObject> getTaxCodeIdMap(List<TaxMaterialLineVo> taxCodeList) {
        return load(taxCodeList, TaxLineVo::getTaxCode, "bd_taxcode");
    }

    /** 税种 rows (bd_taxcategory) by the ids the tax lines name. */
    public static Map<Long, DynamicObject> getTaxCategoryIdMap(List<TaxMaterialLineVo> taxCodeList) {
        return load(taxCodeList, TaxLineVo::getTaxType, "bd_taxcategory");
    }

    /** 税率 rows (bd_taxrate) by the ids the tax lines name. */
    public static Map<Long, DynamicObject> getTaxRateIdMap(List<TaxMaterialLineVo> taxCodeList) {
        return load(taxCodeList, TaxLineVo::getTaxRate, "bd_taxrate");
    }

    private static DynamicObjectCollection detailRows(DynamicObject bill) {
        return bill.getDynamicObjectCollection(getBillDetailEntryName(bill.getDataEntityType().getName()));
    }

    private static Map<Long, DynamicObject> load(List<TaxMaterialLineVo> taxCodeList, Function<TaxLineVo, Long> id,
                                                 String entity) {
        // The set keeps each id once, so every row is loaded a single time.
        Set<Object> ids = new LinkedHashSet<>();
        for (TaxMaterialLineVo material : taxCodeList) {
            // Null elements, null tax lines and tax lines without the id are skipped.
            if (material == null) {
                continue;
            }
            for (TaxLineVo line : material.getTaxLineVos()) {
                if (line != null && id.apply(line) != null) {
                    ids.add(id.apply(line));
                }
            }
        }
        Map<Long, DynamicObject> result = new HashMap<>(ids.size());
        // Without ids nothing is loaded, and the result is an empty map.
        if (ids.isEmpty()) {
            return result;
        }
        // The result is keyed by the id read from each loaded row. Ids that have no row are absent
        // from the result.
        for (Map.Entry<Object, DynamicObject> e : BusinessDataServiceHelper.loadFromCache(ids.toArray(), entity).entrySet()) {
            result.put(e.getValue().getLong("id"), e.getValue());
        }
        return result;
    }
}
