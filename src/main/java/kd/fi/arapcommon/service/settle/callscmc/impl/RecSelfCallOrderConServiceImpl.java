/*
 * Writes settlement amounts on receipts back to sales order collection plans through the inherited
 * callSCMC. When the first settle record's bill is an ar_receivedbill, it loads those receipts and
 * the sales orders their entries name, maps order numbers and plan-row sequences to order and
 * plan-row ids, and builds one parameter map per changed detail entry and assisting-bill
 * dimension. In every other case it defers to the base class. prepareAsstParam and
 * prepareAsstSameDimensionParam fill the shared asstBillMap and asstBillEntryMap and group settle
 * record entries by a dimension string, which buildAsstParam then turns into amount and core-bill
 * fields. isGoNextStep sets the flag that picks the path, so it has to run before
 * buildWriteBackParamAndCall for the receipt path to be taken.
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
import kd.fi.arapcommon.service.settle.callscmc.AbstractDimensionService;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.CallSCMCParam;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;

/**
 * 结算单反写 - 收款单 - 销售订单收款计划
 */
public class RecSelfCallOrderConServiceImpl extends AbstractDimensionService {

    /**
     * Set to true by isGoNextStep when the main bill is an ar_receivedbill;
     * buildWriteBackParamAndCall reads it to choose between its own receipt logic and the base
     * implementation.
     */
    private boolean isPeriod;

    /**
     * The field names are assigned after super.initParam, so these values replace any the base
     * set; buildWriteBackParamAndCall reads the entry collection and settled amount through them.
     */
    @Override
    public void initParam(CallSCMCParam callSCMCParam) {
        super.initParam(callSCMCParam);
        this.entryName = "entry";
        this.eSettleAmtName = "e_settledamt";
        this.eCoreBillIdName = "e_corebillid";
        this.eConBillIdName = "conbillid";
    }

    @Override
    protected boolean isGoNextStep(List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills) {
        // 主单据类型
        String billEntity = settleRecords.get(0).getBillEntity();
        // For receivable receipts the base decision is skipped and the inherited isMain value is
        // returned as is; only the first record's bill entity is checked.
        if("ar_receivedbill".equals(billEntity)){
            isPeriod = true;
            return isMain;
        }
        return super.isGoNextStep(settleRecords, wbAfterBills);
    }

    @Override
    protected void buildWriteBackParamAndCall(DynamicObject[] wbAfterBills) {
        // isPeriod is only set in isGoNextStep, so without that call this method always takes the
        // base path.
        if(isPeriod) {
            // 查询主单单据
            Set<Long> billIds = mainBillMap.keySet();
            // Only the fields read later are loaded: org and asstact for the settle org and
            // customer, rectype for bizType, and the core-bill fields that locate the sales order
            // plan row.
            DynamicObject[] bills = BusinessDataServiceHelper.load("ar_receivedbill", "id,org,asstact,rectype,e_corebilltype,ismatchcorebill,e_corebillno,e_corebillentryseq", new QFilter[]{new QFilter("id", "in", billIds)});
            List<String> salOrderCoreBillNos = new ArrayList<>(8);
            Map<Long, DynamicObject> billMap = new HashMap<>(8);
            Map<Long, DynamicObject> billEntryMap = new HashMap<>(8);
            // Builds lookups by bill id and entry id, and collects the sales order numbers so that
            // all orders are loaded in one query.
            for (DynamicObject bill : bills) {
                billMap.put(bill.getLong("id"), bill);
                DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryName);
                for (DynamicObject entry : entries) {
                    long entryId = entry.getLong("id");
                    String coreBillType = entry.getString("e_corebilltype");
                    if(StringUtils.isNotEmpty(coreBillType) && "sm_salorder".equals(coreBillType)) {
                        String coreBillNo = entry.getString("e_corebillno");
                        if(StringUtils.isNotEmpty(coreBillNo)) {
                            salOrderCoreBillNos.add(coreBillNo);
                        }
                    }

                    billEntryMap.put(entryId, entry);
                }
            }

            //获取销售订单收款计划单据
            DynamicObject[] salOrderCoreBills=null;
            // Orders are matched by bill number, not id, because the receipt entries carry only
            // e_corebillno and a plan-row sequence.
            salOrderCoreBills= BusinessDataServiceHelper.load(
                        "sm_salorder","id,billno,recplanentry.id,recplanentry.seq",new QFilter[]{new QFilter("billno","in",salOrderCoreBillNos)});

            //销售订单id
            Map<String,Long> billNoToSalBillId=new HashMap<>(8);
            //销售订单收款明细行id
            Map<String,Long> seqToSalBillEntryId=new HashMap<>(8);
            for(DynamicObject  salOrderCoreBill:salOrderCoreBills ){
                billNoToSalBillId.put(salOrderCoreBill.getString("billno"), salOrderCoreBill.getLong("id"));
                DynamicObjectCollection recPlanEntries = salOrderCoreBill.getDynamicObjectCollection("recplanentry");
                for (DynamicObject recPlanEntry : recPlanEntries) {
                    int seq = recPlanEntry.getInt("seq");
                    long recPlanEntryId = recPlanEntry.getLong("id");
                    // Keyed by order number and plan-row seq, so each order keeps its own rows.
                    seqToSalBillEntryId.put(salOrderCoreBill.getString("billno") + "_" + seq, recPlanEntryId);
                }
            }

            List<Map<String, Object>> allWriteBackParams = new ArrayList<>(64);

            // Iterates the bills after write-back; billMap, loaded from mainBillMap keys, supplies
            // the header fields (asstact, org, rectype) that these objects do not carry.
            for (DynamicObject mainBill : wbAfterBills) {
                long billId = mainBill.getLong("id");
                DynamicObject bill = billMap.get(billId);

                // 校验主单据是否合法
                if (!isMainBillLegal(mainBill)) {
                    continue;
                }

                // 获取主单维度对应的本次金额
                Map<Long, Map<String, BigDecimal>> billDimensionAmountMap = getBillDimensionAmountMap(mainBill);
                // A bill with no per-dimension disposed amounts has nothing to write back.
                if (ObjectUtils.isEmpty(billDimensionAmountMap)) {
                    continue;
                }

                // 构建明细反写参数
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                // The change in settled amount is after minus before; for example 300 after and
                // 100 before gives 200, sent as -200 in the main map. An entry whose amount did
                // not change is skipped.
                for (DynamicObject detailEntry : detailEntries) {
                    BigDecimal wbAfterAmount = detailEntry.getBigDecimal(eSettleAmtName);
                    BigDecimal wbBeforeAmount = wbBeforeAmountMap.get(detailEntry.getLong("id"));
                    BigDecimal beforeShareAmount = wbAfterAmount.subtract(wbBeforeAmount);
                    if (BigDecimal.ZERO.compareTo(beforeShareAmount) == 0) {
                        continue;
                    }

                    Map<String, Object> writeBackMainParam = new HashMap<>(16);
                    long billEntryId = detailEntry.getLong("id");
                    DynamicObject entry = billEntryMap.get(billEntryId);
                    String coreBillType = entry.getString("e_corebilltype");
                    String coreBillNo = entry.getString("e_corebillno");
                    // Entries with no sales order core bill or number have no target to write back to.
                    if (!"sm_salorder".equals(coreBillType) || StringUtils.isEmpty(coreBillNo) ) {
                        continue;
                    }
                    if(!entry.getBoolean("ismatchcorebill")){
                        //未匹配到核心单据，不反写。
                        continue;
                    }

                    writeBackMainParam.put("settleRelation", scheme.getSettleRelation());
                    writeBackMainParam.put("arMainBillEntity", coreBillType);
                    writeBackMainParam.put("arMainBillID", billNoToSalBillId.get(coreBillNo));
                    // The plan row is found from the receipt entry's sequence text; for example
                    // order SO-001 and e_corebillentryseq "2" give the key SO-001_2. A blank or
                    // non-numeric sequence makes Integer.parseInt throw NumberFormatException.
                    int entryseq = Integer.parseInt(entry.getString("e_corebillentryseq"));
                    writeBackMainParam.put("arMainBillEntryID", seqToSalBillEntryId.get(coreBillNo + "_" + entryseq));
                    // contractID and contractEntryID are sent as 0 because this path targets a
                    // sales order plan row, not a contract row.
                    writeBackMainParam.put("internalAsst", Boolean.FALSE);
                    writeBackMainParam.put("asstactID", bill.getLong("asstact.id"));
                    writeBackMainParam.put("settleOrgID", bill.getLong("org.id"));
                    writeBackMainParam.put("accessType", "AR");
                    writeBackMainParam.put("contractID", 0L);
                    writeBackMainParam.put("contractEntryID", 0L);
                    writeBackMainParam.put("amount", beforeShareAmount.negate());
                    writeBackMainParam.put("ArApBillId", mainBill.getLong("id"));
                    writeBackMainParam.put("bizType", bill.getString("rectype.biztype"));
                    writeBackMainParam.put("recMainBillEntity", coreBillType);
                    writeBackMainParam.put("recMainBillID", billNoToSalBillId.get(coreBillNo));
                    writeBackMainParam.put("recMainBillEntryID", seqToSalBillEntryId.get(coreBillNo + "_" + entryseq));

                    if (ObjectUtils.isEmpty(writeBackMainParam)) {
                        continue;
                    }

                    // 构建核销反写参数
                    long detailEntryId = detailEntry.getLong("id");
                    // The grouping and the disposed amounts are both looked up by detail entry id;
                    // a dimension with no recorded amount is sent as zero.
                    Map<String, List<SettleRecordEntryVO>> sameDimensionMap = detailEntryIdToAsstSameDimensionMap.get(detailEntryId);
                    Map<String, BigDecimal> dimensionAmountMap = billDimensionAmountMap.get(detailEntryId);
                    for (Map.Entry<String, List<SettleRecordEntryVO>> entrySet : sameDimensionMap.entrySet()) {
                        String dimension = entrySet.getKey();
                        List<SettleRecordEntryVO> asstSettleEntries = entrySet.getValue();
                        BigDecimal dimensionDisposeAmt = dimensionAmountMap.getOrDefault(dimension, BigDecimal.ZERO);

                        Map<String, Object> finalWriteBackParam = new HashMap<>(64);
                        // The first settle entry of each dimension group stands for the whole
                        // group when the assisting fields are built.
                        Map<String, Object> asstParam = buildAsstParam(dimensionDisposeAmt, asstSettleEntries.get(0));
                        if (!ObjectUtils.isEmpty(asstParam)) {
                            // The assisting map is added last, so its amount, bizType and
                            // recMainBill values overwrite the same keys taken from the main map.
                            finalWriteBackParam.putAll(writeBackMainParam);
                            finalWriteBackParam.putAll(asstParam);
                            allWriteBackParams.add(finalWriteBackParam);
                            // Called after each map is added, with the whole list gathered so far
                            // and FALSE; the closing call below passes TRUE, and callSCMC decides
                            // what each flag means.
                            callSCMC(allWriteBackParams, Boolean.FALSE);
                        }
                    }
                }
            }

            callSCMC(allWriteBackParams, Boolean.TRUE);
        }else {
            super.buildWriteBackParamAndCall(wbAfterBills);
        }
    }

    /**
     * Splits the settled entries by bill entity: cas_recbill ids go in one list and every other
     * entity is loaded as an ar_receivedbill. Both kinds of entry go into asstBillEntryMap, but
     * only the ar receipts are stored in asstBillMap as headers.
     */
    protected void prepareAsstParam(List<SettleRecordVO> settleRecords) {
        List<Long> asstCasRecIds = new ArrayList<>(64);
        List<Long> asstArRecIds = new ArrayList<>(64);

        for (SettleRecordVO settleRecord : settleRecords) {

            List<SettleRecordEntryVO> recordEntrys = settleRecord.getEntrys();
            for (SettleRecordEntryVO recordEntry : recordEntrys) {
                if ("cas_recbill".equals(recordEntry.getBillEntity())) {
                    asstCasRecIds.add(recordEntry.getBillId());
                } else {
                    asstArRecIds.add(recordEntry.getBillId());
                }
            }
        }

        if (!asstArRecIds.isEmpty()) {
            String selectors = "id,rectype,e_corebilltype,ismatchcorebill";
            DynamicObject[] asstBills = BusinessDataServiceHelper.load("ar_receivedbill", selectors, new QFilter[]{new QFilter("id", "in", asstArRecIds)});
            for (DynamicObject asstBill : asstBills) {
                asstBillMap.put(asstBill.getLong("id"), asstBill);
                DynamicObjectCollection entries = asstBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    asstBillEntryMap.put(entry.getLong("id"), entry);
                }
            }
        }
        if (!asstCasRecIds.isEmpty()) {
            // For cas receipts only the entry's core-bill fields are loaded, because
            // buildAsstParam reads nothing from the header of these bills.
            String selectors = "e_corebilltype,e_corebillid,e_corebillentryid,entry.id";
            DynamicObject[] asstBills = BusinessDataServiceHelper.load("cas_recbill", selectors, new QFilter[]{new QFilter("id", "in", asstCasRecIds)});
            for (DynamicObject asstBill : asstBills) {
                DynamicObjectCollection entries = asstBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    asstBillEntryMap.put(entry.getLong("id"), entry);
                }
            }
        }
    }

    /**
     * Every main bill is accepted, so the loop above never drops a bill for legality.
     */
    @Override
    protected boolean isMainBillLegal(DynamicObject mainBill) {

        return true;
    }

    @Override
    protected Map<Long, Map<String, List<SettleRecordEntryVO>>> prepareAsstSameDimensionParam() {
        Map<Long, Map<String, List<SettleRecordEntryVO>>> asstSameDimensionMap = new HashMap<>(64);
        for (Map.Entry<Long, List<SettleRecordEntryVO>> entrySet : settleRecordsMap.entrySet()) {
            Long mainBillId = entrySet.getKey();
            Map<String, List<SettleRecordEntryVO>> sameDimensionMap = asstSameDimensionMap.getOrDefault(mainBillId, new HashMap<>(64));

            List<SettleRecordEntryVO> recordEntryS = entrySet.getValue();
            for (SettleRecordEntryVO recordEntry : recordEntryS) {
                String asstBillEntity = recordEntry.getBillEntity();
                DynamicObject asstBill = super.asstBillMap.get(recordEntry.getBillId());
                DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
                String dimension = null;
                // For a cas receipt the dimension is core bill type, id and entry id joined as
                // text; sm_salorder, 100 and 7 give "sm_salorder1007".
                if ("cas_recbill".equals(asstBillEntity)) {
                    String eCoreBillType = asstEntry.getString("e_corebilltype");
                    long eCoreBillId = asstEntry.getLong("e_corebillid");
                    long eCoreBillEntryId = asstEntry.getLong("e_corebillentryid");
                    dimension = eCoreBillType + eCoreBillId + eCoreBillEntryId;
                } else {
                    // For an ar receipt the dimension is the receipt type's biztype, the core bill
                    // type and the match flag; biztype B with sm_salorder and true gives
                    // "Bsm_salordertrue".
                    String bizType = asstBill.getString("rectype.biztype");
                    String eCoreBillType = asstEntry.getString("e_corebilltype");
                    boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");
                    dimension = bizType + eCoreBillType + isMatchCoreBill;
                }
                List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension, new ArrayList<>(64));
                sameDimensionEntrys.add(recordEntry);
                sameDimensionMap.put(dimension, sameDimensionEntrys);
            }
            asstSameDimensionMap.put(mainBillId, sameDimensionMap);
        }
        return asstSameDimensionMap;
    }

    @Override
    protected Map<String, Object> buildAsstParam(BigDecimal disposeAmt, SettleRecordEntryVO recordEntry) {
        Map<String, Object> asstParamMap = new HashMap<>(16);

        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());

        if ("cas_recbill".equals(recordEntry.getBillEntity())) {
            asstParamMap.put("amount", disposeAmt.negate());
            asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
            asstParamMap.put("recMainBillID", asstEntry.getLong("e_corebillid"));
            asstParamMap.put("recMainBillEntryID", asstEntry.getLong("e_corebillentryid"));
        } else {
            asstParamMap.put("amount", disposeAmt.negate());
            asstParamMap.put("bizType", asstBill.getString("rectype.biztype"));
            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");
            asstParamMap.put("isMatchCoreBill", isMatchCoreBill);
            if (isMatchCoreBill) {
                asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
                asstParamMap.put("recMainBillID", asstBill.getLong("id"));
                asstParamMap.put("recMainBillEntryID", asstEntry.getLong("id"));
            } else {
                // An unmatched ar receipt keeps its core bill type but sends 0 for the bill and
                // entry ids, since no plan row was matched.
                asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
                asstParamMap.put("recMainBillID", 0L);
                asstParamMap.put("recMainBillEntryID", 0L);
            }
        }
        return asstParamMap;
    }
}
