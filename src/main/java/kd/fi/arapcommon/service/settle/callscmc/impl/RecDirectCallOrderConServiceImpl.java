/*
 * Direct receipt write-back service built on the hedge-settle base. When the first settlement
 * record is an ar_receivedbill, isGoNextStep sets isPeriod and buildWriteBackParamAndCall then
 * skips the parent logic: it loads the main receivable bills and the sales orders they name, maps
 * each order number and receipt plan seq to ids, and sends one parameter map per detail entry
 * whose settled amount changed. isGoNextStep has to run before buildWriteBackParamAndCall because
 * the flag it sets picks the branch. Other bill entities use the parent's steps unchanged. No
 * assistant bills are loaded and all main bills count as legal.
 */
package kd.fi.arapcommon.service.settle.callscmc.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.service.settle.callscmc.AbstractHedgeSettleService;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.CallSCMCParam;
import kd.fi.arapcommon.vo.SettleRecordVO;

public class RecDirectCallOrderConServiceImpl extends AbstractHedgeSettleService {

    /**
     * Set only in isGoNextStep and never cleared here, so once true it stays true for this
     * instance.
     */
    private boolean isPeriod;

    @Override
    public void initParam(CallSCMCParam callSCMCParam) {
        super.initParam(callSCMCParam);
        super.entryName = "entry";
        super.eSettleAmtName = "e_settledamt";
        super.eCoreBillIdName = "e_corebillid";
        super.eConBillIdName = "conbillid";
    }

    @Override
    protected boolean isGoNextStep(List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills) {
        // Only the first record's entity decides the path; an empty list makes get(0) throw.
        String billEntity = settleRecords.get(0).getBillEntity();
        boolean isContinue;
        if ("ar_receivedbill".equals(billEntity)) { // 应收单按销售订单收款计划回写
            isPeriod = true;
            // On the sales order path, continuing depends only on the inherited isMain flag.
            isContinue = isMain;
        } else {
            isContinue = super.isGoNextStep(settleRecords, wbAfterBills);
        }
        return isContinue;
    }

    /**
     * 应收单时按销售订单收款计划分录组装回写参数并调用，其余走父类逻辑
     */
    @Override
    protected void buildWriteBackParamAndCall(DynamicObject[] wbAfterBills) {
        if (isPeriod) {
            List<Map<String, Object>> allWriteBackParams = new ArrayList<>(64);
            Set<Long> billIds = mainBillMap.keySet();
            // Loads the receivable main bills again with the core bill number and seq fields
            // needed to find the sales order receipt plan.
            DynamicObject[] bills = BusinessDataServiceHelper.load("ar_receivedbill",
                    "id,org,asstact,rectype,e_corebilltype,ismatchcorebill,e_corebillno,e_corebillentryseq",
                    new QFilter[]{new QFilter("id", "in", billIds)});
            List<String> salOrderCoreBillNos = new ArrayList<>(8);
            Map<Long, DynamicObject> billMap = new HashMap<>(8);
            Map<Long, DynamicObject> billEntryMap = new HashMap<>(8);
            for (DynamicObject bill : bills) {
                billMap.put(bill.getLong("id"), bill);
                DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryName);
                for (DynamicObject entry : entries) {
                    long entryId = entry.getLong("id");
                    String coreBillType = entry.getString("e_corebilltype");
                    // Only entries whose core bill type is sm_salorder and whose core bill number
                    // is set add a number to the sales order query.
                    if (StringUtils.isNotEmpty(coreBillType) && "sm_salorder".equals(coreBillType)) {
                        String coreBillNo = entry.getString("e_corebillno");
                        if (StringUtils.isNotEmpty(coreBillNo)) salOrderCoreBillNos.add(coreBillNo);
                    }
                    billEntryMap.put(entryId, entry);
                }
            }
            DynamicObject[] salOrderCoreBills = BusinessDataServiceHelper.load("sm_salorder",
                    "id,billno,recplanentry.id,recplanentry.seq",
                    new QFilter[]{new QFilter("billno", "in", salOrderCoreBillNos)});
            Map<String, Long> billNoToSalBillId = new HashMap<>(8);
            // 键为 单据编号_收款计划序号
            Map<String, Long> seqToSalBillEntryId = new HashMap<>(8);
            for (DynamicObject salOrderCoreBill : salOrderCoreBills) {
                billNoToSalBillId.put(salOrderCoreBill.getString("billno"), salOrderCoreBill.getLong("id"));
                DynamicObjectCollection recPlanEntries = salOrderCoreBill.getDynamicObjectCollection("recplanentry");
                for (DynamicObject recPlanEntry : recPlanEntries) {
                    int seq = recPlanEntry.getInt("seq");
                    long recPlanEntryId = recPlanEntry.getLong("id");
                    seqToSalBillEntryId.put(salOrderCoreBill.getString("billno") + "_" + seq, recPlanEntryId);
                }
            }
            // Walks the bills after write-back and compares each entry's settled amount with the
            // amount saved before write-back.
            for (DynamicObject mainBill : wbAfterBills) {
                long billId = mainBill.getLong("id");
                DynamicObject bill = billMap.get(billId);
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                for (DynamicObject detailEntry : detailEntries) {
                    BigDecimal wbAfterAmount = detailEntry.getBigDecimal(eSettleAmtName);
                    BigDecimal wbBeforeAmount = wbBeforeAmountMap.get(detailEntry.getLong("id"));
                    // Example: after 300, before 100 gives 200, sent negated as -200; entries with
                    // no change are skipped.
                    BigDecimal beforeShareAmount = wbAfterAmount.subtract(wbBeforeAmount);
                    if (BigDecimal.ZERO.compareTo(beforeShareAmount) == 0) continue;
                    Map<String, Object> writeBackParam = new HashMap<>(16);
                    long billEntryId = detailEntry.getLong("id");
                    // The entry comes from the reloaded bill, which holds the core bill fields
                    // that wbAfterBills may not carry.
                    DynamicObject entry = billEntryMap.get(billEntryId);
                    String coreBillType = entry.getString("e_corebilltype");
                    String coreBillNo = entry.getString("e_corebillno");
                    // Entries without a matched sales order core bill type and number are skipped.
                    if (!"sm_salorder".equals(coreBillType) || StringUtils.isEmpty(coreBillNo)
                            || !entry.getBoolean("ismatchcorebill")) {
                        continue;
                    }
                    writeBackParam.put("settleRelation", scheme.getSettleRelation());
                    writeBackParam.put("arMainBillEntity", coreBillType);
                    writeBackParam.put("arMainBillID", billNoToSalBillId.get(coreBillNo));
                    // Integer.valueOf turns text such as "02" into 2 so the key matches the int
                    // seq used above; non-numeric text throws NumberFormatException, and a missing
                    // mapping stores null.
                    writeBackParam.put("arMainBillEntryID", seqToSalBillEntryId.get(coreBillNo + "_" + Integer.valueOf(entry.getString("e_corebillentryseq"))));
                    writeBackParam.put("internalAsst", Boolean.FALSE);
                    writeBackParam.put("asstactID", bill.getLong("asstact.id"));
                    writeBackParam.put("settleOrgID", bill.getLong("org.id"));
                    writeBackParam.put("accessType", "AR");
                    // Contract ids are fixed at 0 on this path; only sales order ids are sent.
                    writeBackParam.put("contractID", 0L);
                    writeBackParam.put("contractEntryID", 0L);
                    writeBackParam.put("amount", beforeShareAmount.negate());
                    writeBackParam.put("ArApBillId", mainBill.getLong("id"));
                    writeBackParam.put("bizType", bill.getString("rectype.biztype"));
                    writeBackParam.put("recMainBillEntity", coreBillType);
                    // The rec-side core bill keys repeat the same sales order ids as the ar-side
                    // keys.
                    writeBackParam.put("recMainBillID", billNoToSalBillId.get(coreBillNo));
                    writeBackParam.put("recMainBillEntryID", seqToSalBillEntryId.get(coreBillNo + "_" + Integer.valueOf(entry.getString("e_corebillentryseq"))));
                    if (ObjectUtils.isEmpty(writeBackParam)) continue;
                    allWriteBackParams.add(writeBackParam);
                    // Each new map is added to the shared list before this call; the call with
                    // true below runs once after every entry is handled.
                    callSCMC(allWriteBackParams, false);
                }
            }
            callSCMC(allWriteBackParams, true);
        } else {
            // Any bill entity other than ar_receivedbill keeps the parent's write-back logic.
            super.buildWriteBackParamAndCall(wbAfterBills);
        }
    }

    /**
     * Left empty: no assistant bills are loaded for this service.
     */
    protected void prepareAsstParam(List<SettleRecordVO> settleRecords) {
    }

    /**
     * Every main bill is accepted.
     */
    protected boolean isMainBillLegal(DynamicObject mainBill) {
        return true;
    }
}
