/*
 * Builds the order/contract write-back parameters of one AR bill row, leaving all the work to the
 * base builder's core-bill method.
 */
package kd.fi.arapcommon.service.settle.callscmc.build;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应收单回写订单/合同参数构造: the row's core bill (e_corebilltype, e_corebillid, e_corebillentryid), side AR.
 */
public class FinArCallOrderConParamImpl extends AbstractCallOrderConParamBuilder {

    @Override
    public Map<String, Object> buildParam(BigDecimal amount, DynamicObject mainBill, DynamicObject mainEntry) {
        // The e_-prefixed keys, unlike the AP builder's unprefixed ones, make the base builder
        // read the AR row's entry fields.
        return buildCoreBillParam(amount, mainBill, mainEntry, "e_corebilltype", "e_corebillid", "e_corebillentryid", "asstact", "AR");
    }
}
