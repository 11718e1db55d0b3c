/*
 * Builds the order/contract write-back parameters of one AP bill row, leaving all the work to the
 * base builder's core-bill method.
 */
package kd.fi.arapcommon.service.settle.callscmc.build;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应付单回写订单/合同参数构造: the row's core bill (corebilltype, corebillid, corebillentryid), side AP.
 */
public class FinApCallOrderConParamImpl extends AbstractCallOrderConParamBuilder {

    @Override
    public Map<String, Object> buildParam(BigDecimal amount, DynamicObject mainBill, DynamicObject mainEntry) {
        // The keys are unprefixed, unlike the AR builder's e_ keys, so the base builder reads the
        // AP row's own fields.
        return buildCoreBillParam(amount, mainBill, mainEntry, "corebilltype", "corebillid", "corebillentryid", "asstact", "AP");
    }
}
