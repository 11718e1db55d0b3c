package kd.fi.arapcommon.service.settle.callscmc.build;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Builds the write-back parameters of one bill row for the SCMC order/contract write-back service.
 */
public interface ICallOrderConParamBuilder {

    /**
     * The parameters of the row (empty: the row has nothing to write back to).
     *
     * @param amount    the change of the row's settled amount
     * @param mainBill  the bill
     * @param mainEntry the row
     */
    Map<String, Object> buildParam(BigDecimal amount, DynamicObject mainBill, DynamicObject mainEntry);
}
