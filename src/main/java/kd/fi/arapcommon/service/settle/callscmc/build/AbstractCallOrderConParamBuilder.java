package kd.fi.arapcommon.service.settle.callscmc.build;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.util.StringUtils;

/**
 * Base of the parameter builders: a row written back to its core bill (the order or contract it was made for)
 * gives the core bill's entity, id and row id, the bill's partner, settle organisation and id, the side (AR or
 * AP) and the amount. A row without a core bill gives no parameters.
 */
public abstract class AbstractCallOrderConParamBuilder implements ICallOrderConParamBuilder {

    protected Map<String, Object> buildCoreBillParam(BigDecimal amount, DynamicObject mainBill, DynamicObject mainEntry,
            String coreBillTypeField, String coreBillIdField, String coreBillEntryIdField, String asstactField,
            String accessType) {
        Map<String, Object> param = new HashMap<>(16);
        String coreBillType = mainEntry.getString(coreBillTypeField);
        // No core bill type: the empty map tells the caller to skip the row.
        if (StringUtils.isEmpty(coreBillType)) {
            return param;
        }
        param.put("arMainBillEntity", coreBillType);
        param.put("arMainBillID", mainEntry.getLong(coreBillIdField));
        param.put("arMainBillEntryID", mainEntry.getLong(coreBillEntryIdField));
        param.put("internalAsst", Boolean.FALSE);
        // The partner id is read through the given field, so that field must be a reference on the
        // bill header.
        param.put("asstactID", mainBill.getLong(asstactField + ".id"));
        param.put("settleOrgID", mainBill.getLong("org.id"));
        param.put("accessType", accessType);
        // Contract ids are always sent as zero from this builder.
        param.put("contractID", 0L);
        param.put("contractEntryID", 0L);
        param.put("amount", amount);
        param.put("ArApBillId", mainBill.getLong("id"));
        return param;
    }
}
