/*
 * Looks up invoice types in bd_invoicetype through the business-data cache, either all audited
 * types keyed by number or a single type by number.
 */
package kd.fi.arapcommon.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.sdk.annotation.SdkDeprecated;

public class InvoiceTypeHelper {

    public static final String InvoiceTypeKey = "bd_invoicetype";

    public static String getValidateInfo() {
        return ResManager.loadKDString("请填写发票类型字段。", "InvoiceTypeHelper_0", "fi-arapcommon");
    }

    /**
     * 可用的发票类型
     *
     * @return Map[NUMBER->DynamicObject]
     */
    public static Map<String, DynamicObject> getInvoiceTypeMap() {
        Map<String, DynamicObject> typeMap = new HashMap<>(16);
        // Only types whose status equals the audit value are loaded; if two types share a number,
        // the one the loop meets last is kept.
        Map<Object, DynamicObject> typeDOMap = BusinessDataServiceHelper.loadFromCache(InvoiceTypeKey, "id, name, number, status, is_ele_invoice",
            new QFilter[] {new QFilter("status", QCP.equals, BillStatusEnum.AUDIT.getValue())});
        for (DynamicObject typeDO : typeDOMap.values()) {
            typeMap.put(typeDO.getString("number"), typeDO);
        }
        return typeMap;
    }

    /**
     * 可用的发票类型主键
     *
     * @return Map[NUMBER->ID]
     */
    public static Map<String, Long> getInvoiceTypePKMap() {
        Map<String, Long> typePKMap = new HashMap<>(16);
        // Built from getInvoiceTypeMap, so it has the same audited-only filter and the same number
        // keys.
        for (Map.Entry<String, DynamicObject> entry : getInvoiceTypeMap().entrySet()) {
            typePKMap.put(entry.getKey(), entry.getValue().getLong("id"));
        }
        return typePKMap;
    }

    /**
     * 发票类型DO
     */
    public static DynamicObject getInvoiceTypeDO(String number) {
        // This lookup has no status filter, so an unaudited type is also returned; it also loads
        // enable and returns null when no number matches.
        return BusinessDataServiceHelper.loadSingleFromCache(InvoiceTypeKey, "id, name, number, status, enable,is_ele_invoice",
            new QFilter[] {new QFilter("number", QCP.equals, number)});
    }

    /**
     * 发票类型主键，未找到时返回0
     */
    @SdkDeprecated
    public static Long getInvoiceTypePK(String number) {
        DynamicObject invoiceTypeDO = getInvoiceTypeDO(number);
        // A missing type gives 0, boxed to Long, so callers get 0 rather than null.
        long pk = 0;
        if (invoiceTypeDO != null) {
            pk = invoiceTypeDO.getLong("id");
        }
        return pk;
    }

}
