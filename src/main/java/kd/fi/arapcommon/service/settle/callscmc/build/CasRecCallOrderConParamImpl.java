package kd.fi.arapcommon.service.settle.callscmc.build;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 收款单回写订单/合同参数构造: the row's core bill (e_corebilltype, e_corebillid, e_corebillentryid), side AR.
 */
public class CasRecCallOrderConParamImpl extends AbstractCallOrderConParamBuilder {

    @Override
    public Map<String, Object> buildParam(BigDecimal amount, DynamicObject mainBill, DynamicObject mainEntry) {
        // The partner field depends on the bill entity; see partner.
        return buildCoreBillParam(amount, mainBill, mainEntry, "e_corebilltype", "e_corebillid", "e_corebillentryid", partner(mainBill), "AR");
    }

    /** A cashier receipt names its payer in itempayer, an AR received bill its partner in asstact. */
    private static String partner(DynamicObject mainBill) {
        // The field is chosen by the entity's properties, so one builder serves both bill kinds.
        return mainBill.getDataEntityType().getProperties().containsKey("itempayer") ? "itempayer" : "asstact";
    }
}
