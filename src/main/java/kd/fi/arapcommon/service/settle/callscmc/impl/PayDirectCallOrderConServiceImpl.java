/*
 * Configures the hedge-settle base for direct payment write-back by naming the entry collection,
 * settled amount, core bill id and contract bill id fields, and accepts every main bill as legal.
 */
package kd.fi.arapcommon.service.settle.callscmc.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.service.settle.callscmc.AbstractHedgeSettleService;
import kd.fi.arapcommon.vo.CallSCMCParam;

public class PayDirectCallOrderConServiceImpl extends AbstractHedgeSettleService {

    @Override
    public void initParam(CallSCMCParam callSCMCParam) {
        super.initParam(callSCMCParam);
        super.entryName = "entry";
        super.eSettleAmtName = "e_settledamt";
        super.eCoreBillIdName = "e_corebillid";
        super.eConBillIdName = "conbillid";
    }

    protected boolean isMainBillLegal(DynamicObject mainBill) {
        return true;
    }
}
