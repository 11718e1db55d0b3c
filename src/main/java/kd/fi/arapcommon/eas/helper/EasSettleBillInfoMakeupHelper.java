/*
 * Fills EAS settlement records and liquidation bills with fields copied from source bills that
 * were loaded earlier. getBillMapInfo has to run first: for each bill entity it loads the
 * requested bills in one query and stores two maps in the shared EasSettleRecordContext, one from
 * bill id to bill and one from entry-row id to row. The main-record, assistant-record and
 * liquidation-bill methods read those maps, pick a private copier by comparing the entity name
 * string, and set fields such as bill number, date, currency, counterparty, amount and a settle
 * bill-type value on the objects passed in. For assistant records of liquidation bills, the maps
 * are built instead from the context's list of bills waiting to be saved. Every method returns
 * void, and its result is the set of fields written onto the given DynamicObjects.
 */
package kd.fi.arapcommon.eas.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.fi.arapcommon.consts.BillTypeConsts;
import kd.fi.arapcommon.enums.SettleBillTypeEnum;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.fi.arapcommon.vo.EasSettleRecordContext;

/**
 *
 * @Description eas结算单信息补齐
 */
public class EasSettleBillInfoMakeupHelper {

    /**
     * 采购付款单单据类型编码
     */
    private static final String PAYBILL_PUR = "cas_paybill_pur_BT_S";
    /**
     * 其他付款单单据类型编码
     */
    private static final String PAYBILL_EXP = "cas_paybill_other&settle_BT_S";
    /**
     * 预付款付款类型编码
     */
    private static final String PAYMENTTYPE_NUM = "202";
    /**
     * 预收款收款类型编码
     */
    private static final String RECTYPE_NUM = "101";

    /**
     * Looks up the bill by the record's mainbillid and the row by its mainbillentryid, in the maps
     * that getBillMapInfo stored in the context for billEntity. It then hands both to the matching
     * copier, which writes the record's main-side fields. If billEntity matches none of the six
     * names tested below, the record is left unchanged.
     */
    public static void settleRecordBillInfoMakeUpByMain(String billEntity,EasSettleRecordContext recordContext,DynamicObject settleRecord){
        Map<Long, DynamicObject> billMap = recordContext.getBillEntity4BillMap().get(billEntity);
        Map<Long, DynamicObject> billEntryRowMap = recordContext.getBillEntity4EntryMap().get(billEntity);
        DynamicObject bill = billMap.get(settleRecord.getLong("mainbillid"));
        DynamicObject row = billEntryRowMap.get(settleRecord.getLong("mainbillentryid"));
        // A bill or row id that was not loaded leaves the record exactly as it was, so no record
        // is ever half filled from a bill without its row.
        if(bill == null || row == null){
            return;
        }
        // Dispatch compares exact entity names, one per source bill kind. The AP/AR paid and
        // received bills depend on getBillMapInfo having read their rows from the collection named
        // "entry".
        if ("ap_finapbill".equals(billEntity)){
            finApInfoMakeupByMain(settleRecord,bill,row);
        }else if ("cas_paybill".equals(billEntity)){
            casPayInfoMakeupByMain(settleRecord,bill,row);
        }else if ("ar_finarbill".equals(billEntity)){
            finArInfoMakeupByMain(settleRecord,bill,row);
        }else if ("cas_recbill".equals(billEntity)) {
            casRecInfoMakeupByMain(settleRecord,bill,row);
        }else if ("ap_paidbill".equals(billEntity)){
            paidBillInfoMakeupByMain(settleRecord,bill,row);
        }else if ("ar_receivedbill".equals(billEntity)) {
            receivedInfoMakeupByMain(settleRecord,bill,row);
        }
    }

    /**
     * Fills every assistant record entry in the list from the bill named by its billid and the row
     * named by its billentryid. For ap_liquidation and ar_liquidation the bills must already be in
     * the context's need-save list for that entity, because the loaded maps are not consulted for
     * those two names.
     */
    public static void settleRecordBillInfoMakeUpByAsst(String billEntity, EasSettleRecordContext recordContext, List<DynamicObject> asstRecords){
        // These small maps are used only on the liquidation path. For every other entity both
        // references are replaced by the context's maps.
        Map<Long, DynamicObject> billMap = new HashMap<>(8);
        Map<Long, DynamicObject> billEntryRowMap = new HashMap<>(8);
        if("ap_liquidation".equals(billEntity)||"ar_liquidation".equals(billEntity)){
            List<DynamicObject> liquidateBills = recordContext.getNeedSaveOtherBillsMap().get(billEntity);
            // Each liquidation bill is indexed by its id, and each of its entryentity rows by row
            // id. Rows from all bills share one map, so the loop below can find them the same way
            // it finds loaded bills.
            for (DynamicObject liquidateBill : liquidateBills){
                billMap.put(liquidateBill.getLong("id"),liquidateBill);
                DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
                for (DynamicObject row : entryEntity){
                    billEntryRowMap.put(row.getLong("id"),row);
                }
            }
        }else{
            billMap = recordContext.getBillEntity4BillMap().get(billEntity);
            billEntryRowMap = recordContext.getBillEntity4EntryMap().get(billEntity);
        }

        // An entry whose bill or row cannot be found is skipped, and the loop goes on to the next
        // one. Such entries keep whatever values they had.
        for (DynamicObject recordEntry : asstRecords){
            DynamicObject bill = billMap.get(recordEntry.getLong("billid"));
            DynamicObject row = billEntryRowMap.get(recordEntry.getLong("billentryid"));
            if(bill == null || row == null){
                continue;
            }
            if("ap_finapbill".equals(billEntity)){
                finApInfoMakeupByAsst(recordEntry,bill,row);
            }else if("cas_paybill".equals(billEntity)){
                casPayInfoMakeupByAsst(recordEntry,bill,row);
            }else if ("ar_finarbill".equals(billEntity)){
                finArInfoMakeupByAsst(recordEntry,bill,row);
            }else if ("cas_recbill".equals(billEntity)) {
                casRecInfoMakeupByAsst(recordEntry,bill,row);
            }else if ("ap_liquidation".equals(billEntity)||"ar_liquidation".equals(billEntity)){
                liquidateInfoMakeupByAsst(recordEntry,bill,row);
            }else if ("ap_paidbill".equals(billEntity)){
                paidBillInfoMakeupByAsst(recordEntry,bill,row);
            }else if ("ar_receivedbill".equals(billEntity)) {
                receivedInfoMakeupByAsst(recordEntry,bill,row);
            }
        }
    }

    /**
     * Completes a liquidation bill from the bill it was created against. The source entity comes
     * from sourcebilltype, and the source rows come from the maps built by getBillMapInfo. After
     * the per-source copier fills the header and rows, the method assigns a bill number through
     * the code rule service, passes entry/header amount pairs to the shared summing helper, and
     * sets fixed settled, description and status values.
     */
    public static void liquidateBillInfoMakeUp(DynamicObject liquidateBill, EasSettleRecordContext recordContext){
        String billEntity = liquidateBill.getString("sourcebilltype");
        Map<Long, DynamicObject> billMap = recordContext.getBillEntity4BillMap().get(billEntity);
        Map<Long, DynamicObject> billEntryRowMap = recordContext.getBillEntity4EntryMap().get(billEntity);
        DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
        // Only the first entry row's sourcebillid is read. Every row of the liquidation bill is
        // therefore treated as coming from this single source bill.
        DynamicObject sourceBill = billMap.get(entryEntity.get(0).getLong("sourcebillid"));
        // Only these four source entities fill the header. Any other sourcebilltype skips straight
        // to numbering, and org is then not set by this class.
        if("ap_finapbill".equals(billEntity)){
            liquidateBillInfoMakeUpByFinAp(liquidateBill,sourceBill,billEntryRowMap);
        }else if("ar_finarbill".equals(billEntity)){
            liquidateBillInfoMakeUpByFinAr(liquidateBill,sourceBill,billEntryRowMap);
        }else if("cas_paybill".equals(billEntity)){
            liquidateBillInfoMakeUpByCasPay(liquidateBill,sourceBill,billEntryRowMap);
        }else if("cas_recbill".equals(billEntity)){
            liquidateBillInfoMakeUpByCasRec(liquidateBill,sourceBill,billEntryRowMap);
        }
        // Numbering runs after the copier because it passes org.id, which the copier has just set
        // from the source bill or source row.
        String billNo = CodeRuleServiceHelper.getNumber(liquidateBill.getDataEntityType().getName(), liquidateBill, liquidateBill.getString("org.id"));
        liquidateBill.set("billno",billNo);
        // Each tuple pairs an entryentity field (first) with a header field (second) for
        // MoveEasCommonHelper.entryAmtSumToHead. Here unsettleamt is paired with liquidationamt,
        // and e_lqdlocalamt with liquidationlocalamt.
        List<Tuple<String,String>> sumAmtFieldList = new ArrayList<>(2);
        sumAmtFieldList.add(Tuple.create("unsettleamt","liquidationamt"));
        sumAmtFieldList.add(Tuple.create("e_lqdlocalamt","liquidationlocalamt"));
        MoveEasCommonHelper.entryAmtSumToHead(liquidateBill,"entryentity",sumAmtFieldList);
        // These fixed values come last. Every liquidation bill handled here ends up settled, with
        // status "C" and the localized description stored under resource key
        // EasSettleBillInfoMakeupHelper_0.
        liquidateBill.set("issettled",Boolean.TRUE);
        liquidateBill.set("description",ResManager.loadKDString("EAS单据结算未清项。","EasSettleBillInfoMakeupHelper_0","fi-arapcommon", new Object[0]));
        liquidateBill.set("billstatus","C");
    }


    /**
     * Must be called before the makeup methods, because they read only the maps this method sets
     * on the context. It runs one load per entity, filtered by id in the given set and limited to
     * that entity's selectors. Ids that match no bill simply produce no map entry, and the makeup
     * methods then skip those records.
     */
    public static void getBillMapInfo(Map<String, Set<Long>> billEntity4BillIds,EasSettleRecordContext recordContext){
        // With no entities to load the method returns before touching the context, so any maps set
        // by an earlier call stay in place.
        if(ObjectUtils.isEmpty(billEntity4BillIds)){
            return;
        }
        //一次性查询所有EAS单据
        Map<String, Map<Long,DynamicObject>> billEntity4BillMap = new HashMap<>(64);
        Map<String, Map<Long,DynamicObject>> billEntity4EntryMap = new HashMap<>(64);
        for (Map.Entry<String,Set<Long>> entrySet : billEntity4BillIds.entrySet()){
            String billEntity = entrySet.getKey();
            Set<Long> billIds = entrySet.getValue();
            // One query per entity, whatever the number of ids. For example, 3 entities with 500
            // ids each means 3 loads.
            DynamicObject[] bills = BusinessDataServiceHelper.load(billEntity,getBillSelectors(billEntity),new QFilter[]{new QFilter("id", "in",billIds)});
            Map<Long,DynamicObject> billMap = new HashMap<>(64);
            Map<Long,DynamicObject> entryRowMap = new HashMap<>(64);
            for (DynamicObject bill : bills){
                // ap_finapbill keeps its rows in detailentry, while every other entity is read
                // from entry. Its selectors accordingly use the detailentry. prefix.
                String entryName = "entry";
                if ("ap_finapbill".equals(billEntity)){
                    entryName = "detailentry";
                }
                DynamicObjectCollection entry = bill.getDynamicObjectCollection(entryName);
                // Rows from all bills of one entity are pooled into a single map keyed by row id.
                // A row can then be found from the record's entry id alone, which assumes row ids
                // do not repeat within an entity.
                for (DynamicObject row : entry){
                    entryRowMap.put(row.getLong("id"),row);
                }
                billMap.put(bill.getLong("id"),bill);
            }
            // Even an entity whose query returned nothing gets an empty pair of maps. Lookups for
            // it then find null and skip the record, rather than finding no map at all.
            billEntity4BillMap.put(billEntity,billMap);
            billEntity4EntryMap.put(billEntity,entryRowMap);
        }
        // Both context maps are replaced outright rather than merged. A later call therefore
        // discards the entities stored by an earlier one.
        recordContext.setBillEntity4BillMap(billEntity4BillMap);
        recordContext.setBillEntity4EntryMap(billEntity4EntryMap);
    }

    /**
     * Copies a payable (ap_finapbill) bill and one of its detail rows onto a settle record's
     * main-side fields. The amount comes from the row's e_pricetaxtotal, the counterparty from
     * asstact, and the core-bill link fields from the row. The bill type is resolved through
     * BillTypeConsts, with a fallback described below.
     */
    private static void finApInfoMakeupByMain(DynamicObject settleRecord,DynamicObject bill,DynamicObject row){
        settleRecord.set("billno",bill.get("billno"));
        // Quotation is written as the string "0" by every copier in this class, for main records,
        // assistant entries and liquidation bills alike.
        settleRecord.set("quotation","0");
        settleRecord.set("material",row.get("material"));
        settleRecord.set("maincurrency",bill.get("currency"));
        settleRecord.set("mainbizdate",bill.get("bizdate"));
        // The bill type id is looked up in BillTypeConsts' id-to-value map. If there is no mapped
        // value (null or empty), the bill type's own number is stored instead. For example, an id
        // missing from the map yields billtypeid.number.
        long billType = bill.getLong("billtypeid.id");
        String billTypeEnum = BillTypeConsts.getBillTypeMap().get(billType);
        if(ObjectUtils.isEmpty(billTypeEnum)){
            billTypeEnum = bill.getString("billtypeid.number");
        }
        settleRecord.set("mainbilltype",billTypeEnum);
        settleRecord.set("mainasstacttype",bill.get("asstacttype"));
        settleRecord.set("mainasstactid",bill.get("asstact"));
        // The counterparty is stored three ways: its type, the reference object, and the display
        // name read through asstact.name.
        settleRecord.set("mainasstact",bill.get("asstact.name"));
        settleRecord.set("mainpayableamt",row.get("e_pricetaxtotal"));
        settleRecord.set("expenseitem",row.get("expenseitem"));
        settleRecord.set("productline",row.get("e_productline"));
        settleRecord.set("corebillno",row.get("corebillno"));
        settleRecord.set("corebillentryseq",row.get("corebillentryseq"));
        settleRecord.set("conbillnumber",row.get("e_conbillnumber"));
        settleRecord.set("corebillid",row.get("corebillid"));
        settleRecord.set("corebillentryid",row.get("corebillentryid"));
        // paypropertytype is a fixed entity name stored next to paypropertyfield. It is
        // ap_payproperty here; the other copiers use ar_payproperty, cas_paymentbilltype or
        // cas_receivingbilltype, matching the source the field value came from.
        settleRecord.set("paypropertytype","ap_payproperty");
        settleRecord.set("paypropertyfield",bill.get("payproperty"));
        settleRecord.set("basecurrency",bill.get("basecurrency"));
    }

    /**
     * Writes the same payable data onto an assistant record entry, using that entry's field names
     * (billdate, billnum and e_-prefixed fields). It adds the bill's remark as the description.
     * Unlike the main variant it sets no core bill ids and no base currency.
     */
    private static void finApInfoMakeupByAsst(DynamicObject recordEntry,DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("bizdate"));
        recordEntry.set("billnum",bill.get("billno"));
        recordEntry.set("e_material",row.get("material"));
        recordEntry.set("e_expenseitem",row.get("expenseitem"));
        recordEntry.set("e_productline",row.get("e_productline"));
        recordEntry.set("e_corebillno",row.get("corebillno"));
        recordEntry.set("e_corebillentryseq",row.get("corebillentryseq"));
        recordEntry.set("e_conbillnumber",row.get("e_conbillnumber"));
        // Same resolution as the main variant: the BillTypeConsts value for the id, or the bill
        // type number when there is none.
        long billType = bill.getLong("billtypeid.id");
        String billTypeEnum = BillTypeConsts.getBillTypeMap().get(billType);
        if(ObjectUtils.isEmpty(billTypeEnum)){
            billTypeEnum = bill.getString("billtypeid.number");
        }
        recordEntry.set("billtype",billTypeEnum);
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("asstacttype"));
        recordEntry.set("asstactid",bill.get("asstact"));
        recordEntry.set("asstact",bill.getString("asstact.name"));
        recordEntry.set("description",bill.get("remark"));
        recordEntry.set("payableamt",row.get("e_pricetaxtotal"));
        recordEntry.set("e_paypropertytype","ap_payproperty");
        recordEntry.set("e_paypropertyfield",bill.get("payproperty"));
    }

    /**
     * The receivable counterpart of finApInfoMakeupByMain. The bill type is read from billtype
     * instead of billtypeid, row fields mostly carry the e_ prefix, and the amount comes from
     * e_recamount. The core bill ids are read from corebillid and corebillentryid without the
     * prefix.
     */
    private static void finArInfoMakeupByMain(DynamicObject settleRecord,DynamicObject bill,DynamicObject row){
        settleRecord.set("billno",bill.get("billno"));
        settleRecord.set("quotation","0");
        settleRecord.set("material",row.get("e_material"));
        settleRecord.set("maincurrency",bill.get("currency"));
        settleRecord.set("mainbizdate",bill.get("bizdate"));
        // Resolved the same way as for payables: the mapped value for the id when present,
        // otherwise billtype.number.
        long billType = bill.getLong("billtype.id");
        String billTypeEnum = BillTypeConsts.getBillTypeMap().get(billType);
        if(ObjectUtils.isEmpty(billTypeEnum)){
            billTypeEnum = bill.getString("billtype.number");
        }
        settleRecord.set("mainbilltype",billTypeEnum);
        settleRecord.set("mainasstacttype",bill.get("asstacttype"));
        settleRecord.set("mainasstactid",bill.get("asstact"));
        settleRecord.set("mainasstact",bill.get("asstact.name"));
        settleRecord.set("mainpayableamt",row.get("e_recamount"));
        settleRecord.set("expenseitem",row.get("e_expenseitem"));
        settleRecord.set("productline",row.get("e_productline"));
        settleRecord.set("corebillno",row.get("e_corebillno"));
        settleRecord.set("corebillentryseq",row.get("e_corebillentryseq"));
        settleRecord.set("conbillnumber",row.get("e_conbillnumber"));
        settleRecord.set("corebillid",row.get("corebillid"));
        settleRecord.set("corebillentryid",row.get("corebillentryid"));
        settleRecord.set("paypropertytype","ar_payproperty");
        settleRecord.set("paypropertyfield",bill.get("payproperty"));
        settleRecord.set("basecurrency",bill.get("basecurrency"));
    }

    /**
     * Assistant-entry version of the receivable copier. It mirrors finApInfoMakeupByAsst, but uses
     * the receivable field names and takes the amount from e_recamount.
     */
    private static void finArInfoMakeupByAsst(DynamicObject recordEntry,DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("bizdate"));
        recordEntry.set("billnum",bill.get("billno"));
        recordEntry.set("e_material",row.get("e_material"));
        recordEntry.set("e_expenseitem",row.get("e_expenseitem"));
        recordEntry.set("e_productline",row.get("e_productline"));
        recordEntry.set("e_corebillno",row.get("e_corebillno"));
        recordEntry.set("e_corebillentryseq",row.get("e_corebillentryseq"));
        recordEntry.set("e_conbillnumber",row.get("e_conbillnumber"));
        long billType = bill.getLong("billtype.id");
        String billTypeEnum = BillTypeConsts.getBillTypeMap().get(billType);
        if(ObjectUtils.isEmpty(billTypeEnum)){
            billTypeEnum = bill.getString("billtype.number");
        }
        recordEntry.set("billtype",billTypeEnum);
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("asstacttype"));
        recordEntry.set("asstactid",bill.get("asstact"));
        recordEntry.set("asstact",bill.getString("asstact.name"));
        recordEntry.set("description",bill.get("remark"));
        recordEntry.set("payableamt",row.get("e_recamount"));
        recordEntry.set("e_paypropertytype","ar_payproperty");
        recordEntry.set("e_paypropertyfield",bill.get("payproperty"));
    }

    /**
     * Copies a cashier payment bill onto a settle record. The counterparty comes from the payee
     * fields, the amount from the row's e_payableamt, and the pay property from the row's
     * e_paymenttype rather than from a header field. The bill type is chosen in two stages,
     * described below.
     */
    private static void casPayInfoMakeupByMain(DynamicObject settleRecord,DynamicObject bill,DynamicObject row){
        settleRecord.set("billno",bill.get("billno"));
        settleRecord.set("quotation","0");
        settleRecord.set("material",row.get("e_material"));
        settleRecord.set("maincurrency",bill.get("currency"));
        settleRecord.set("mainbizdate",bill.get("bizdate"));
        String billTypeNo = bill.getString("billtype.number");
        // First stage: the purchase payment type number maps to APPAY, the other-payment type
        // number maps to OTHERPAY, and any other number is stored as is.
        if (PAYBILL_PUR.equals(billTypeNo)){
            settleRecord.set("mainbilltype", SettleBillTypeEnum.APPAY.getValue());
        } else if (PAYBILL_EXP.equals(billTypeNo)){
            settleRecord.set("mainbilltype", SettleBillTypeEnum.OTHERPAY.getValue());
        } else {
            settleRecord.set("mainbilltype",bill.getString("billtype.number"));
        }
        // Second stage, run after the first and overriding it: when the payment type's biztype
        // equals PAYMENTTYPE_NUM the record becomes ADVPAY. isExistProperty is checked first, so
        // biztype is only read on types that have that property.
        DynamicObject paymentType = bill.getDynamicObject("paymenttype");
        if (paymentType != null && EntityMetadataUtils.isExistProperty(paymentType,"biztype")
                && PAYMENTTYPE_NUM.equals(paymentType.getString("biztype"))){
            settleRecord.set("mainbilltype",SettleBillTypeEnum.ADVPAY.getValue());
        }
        settleRecord.set("mainasstacttype",bill.get("payeetype"));
        settleRecord.set("mainasstactid",bill.get("payee"));
        settleRecord.set("mainasstact",bill.get("payeename"));
        settleRecord.set("mainpayableamt",row.get("e_payableamt"));
        settleRecord.set("expenseitem",row.get("e_expenseitem"));
        settleRecord.set("productline",row.get("productline"));
        settleRecord.set("corebillno",row.get("e_corebillno"));
        settleRecord.set("corebillentryseq",row.get("e_corebillentryseq"));
        settleRecord.set("conbillnumber",row.get("conbillnumber"));
        // Core bill ids are copied as whatever the row holds. casRecInfoMakeupByMain, by contrast,
        // parses its id from a string.
        settleRecord.set("corebillid",row.get("e_corebillid"));
        settleRecord.set("corebillentryid",row.get("e_corebillentryid"));
        settleRecord.set("paypropertytype","cas_paymentbilltype");
        settleRecord.set("paypropertyfield",row.get("e_paymenttype"));
        settleRecord.set("basecurrency",bill.get("basecurrency"));
    }

    /**
     * Assistant-entry version of the cashier payment copier. It applies the same two-stage bill
     * type choice, writing the result to billtype, and takes the amount from e_payableamt.
     */
    private static void casPayInfoMakeupByAsst(DynamicObject recordEntry,DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("bizdate"));
        recordEntry.set("billnum",bill.get("billno"));
        recordEntry.set("e_material",row.get("e_material"));
        recordEntry.set("e_expenseitem",row.get("e_expenseitem"));
        recordEntry.set("e_productline",row.get("productline"));
        recordEntry.set("e_corebillno",row.get("e_corebillno"));
        recordEntry.set("e_corebillentryseq",row.get("e_corebillentryseq"));
        recordEntry.set("e_conbillnumber",row.get("conbillnumber"));
        // A number matching neither constant is stored unchanged, and it can still be replaced by
        // ADVPAY below.
        String billTypeNo = bill.getString("billtype.number");
        if (PAYBILL_PUR.equals(billTypeNo)){
            recordEntry.set("billtype", SettleBillTypeEnum.APPAY.getValue());
        } else if (PAYBILL_EXP.equals(billTypeNo)){
            recordEntry.set("billtype", SettleBillTypeEnum.OTHERPAY.getValue());
        } else {
            recordEntry.set("billtype",bill.getString("billtype.number"));
        }
        DynamicObject paymentType = bill.getDynamicObject("paymenttype");
        if (paymentType != null && EntityMetadataUtils.isExistProperty(paymentType,"biztype")
                && PAYMENTTYPE_NUM.equals(paymentType.getString("biztype"))){
            recordEntry.set("billtype", SettleBillTypeEnum.ADVPAY.getValue());
        }
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("payeetype"));
        recordEntry.set("asstactid",bill.get("payee"));
        recordEntry.set("asstact",bill.get("payeename"));
        recordEntry.set("payableamt",row.get("e_payableamt"));
        recordEntry.set("e_paypropertytype","cas_paymentbilltype");
        recordEntry.set("e_paypropertyfield",row.get("e_paymenttype"));
    }

    /**
     * Copies an ap_paidbill onto a settle record. The type starts as PAID and switches to ADVPAY
     * under the same payment-type biztype test as the cashier payment bill. The amount comes from
     * e_actamt, and the pay property from the header paymenttype. No product line, contract number
     * or core ids are set.
     */
    private static void paidBillInfoMakeupByMain(DynamicObject settleRecord,DynamicObject bill,DynamicObject row){
        settleRecord.set("billno",bill.get("billno"));
        settleRecord.set("quotation","0");
        settleRecord.set("material",row.get("e_material"));
        settleRecord.set("maincurrency",bill.get("currency"));
        settleRecord.set("mainbizdate",bill.get("bizdate"));
        settleRecord.set("mainbilltype", SettleBillTypeEnum.PAID.getValue());
        // PAID is written first so that a bill without a qualifying payment type keeps it, while
        // an advance payment type replaces it.
        DynamicObject paymentType = bill.getDynamicObject("paymenttype");
        if (paymentType != null && EntityMetadataUtils.isExistProperty(paymentType,"biztype")
                && PAYMENTTYPE_NUM.equals(paymentType.getString("biztype"))){
            settleRecord.set("mainbilltype",SettleBillTypeEnum.ADVPAY.getValue());
        }
        settleRecord.set("mainasstacttype",bill.get("payeetype"));
        settleRecord.set("mainasstactid",bill.get("payee"));
        settleRecord.set("mainasstact",bill.get("payeename"));
        settleRecord.set("mainpayableamt",row.get("e_actamt"));
        settleRecord.set("expenseitem",row.get("e_expenseitem"));
        settleRecord.set("corebillno",row.get("e_corebillno"));
        settleRecord.set("corebillentryseq",row.get("e_corebillentryseq"));
        settleRecord.set("paypropertytype","cas_paymentbilltype");
        settleRecord.set("paypropertyfield",bill.get("paymenttype"));
        settleRecord.set("basecurrency",bill.get("basecurrency"));
    }

    /**
     * Assistant-entry version of the paid bill copier. It has the same PAID/ADVPAY choice, takes
     * the amount from e_actamt, and gets the pay property from the header paymenttype.
     */
    private static void paidBillInfoMakeupByAsst(DynamicObject recordEntry,DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("bizdate"));
        recordEntry.set("billnum",bill.get("billno"));
        recordEntry.set("e_material",row.get("e_material"));
        recordEntry.set("e_expenseitem",row.get("e_expenseitem"));
        recordEntry.set("e_corebillno",row.get("e_corebillno"));
        recordEntry.set("e_corebillentryseq",row.get("e_corebillentryseq"));
        recordEntry.set("billtype", SettleBillTypeEnum.PAID.getValue());
        DynamicObject paymentType = bill.getDynamicObject("paymenttype");
        if (paymentType != null && EntityMetadataUtils.isExistProperty(paymentType,"biztype")
                && PAYMENTTYPE_NUM.equals(paymentType.getString("biztype"))){
            recordEntry.set("billtype", SettleBillTypeEnum.ADVPAY.getValue());
        }
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("payeetype"));
        recordEntry.set("asstactid",bill.get("payee"));
        recordEntry.set("asstact",bill.get("payeename"));
        recordEntry.set("payableamt",row.get("e_actamt"));
        recordEntry.set("e_paypropertytype","cas_paymentbilltype");
        recordEntry.set("e_paypropertyfield",bill.get("paymenttype"));
    }

    /**
     * Copies an ar_receivedbill onto a settle record. The type starts as RECEIVED and becomes
     * ADVREC when rectype's biztype equals RECTYPE_NUM. The amount comes from e_amount and the pay
     * property from the header rectype.
     */
    private static void receivedInfoMakeupByMain(DynamicObject settleRecord,DynamicObject bill,DynamicObject row){
        settleRecord.set("billno",bill.get("billno"));
        settleRecord.set("quotation","0");
        settleRecord.set("material",row.get("e_material"));
        settleRecord.set("maincurrency",bill.get("currency"));
        settleRecord.set("mainbizdate",bill.get("bizdate"));
        settleRecord.set("mainbilltype", SettleBillTypeEnum.RECEIVED.getValue());
        // The received bill keeps its receiving type under rectype. The cashier receipt bill uses
        // receivingtype for the same test.
        DynamicObject receivingType = bill.getDynamicObject("rectype");
        if (receivingType != null && EntityMetadataUtils.isExistProperty(receivingType,"biztype")
                && RECTYPE_NUM.equals(receivingType.getString("biztype"))){
            settleRecord.set("mainbilltype", SettleBillTypeEnum.ADVREC.getValue());
        }
        settleRecord.set("mainasstacttype",bill.get("asstacttype"));
        settleRecord.set("mainasstactid",bill.get("asstact"));
        settleRecord.set("mainasstact",bill.get("asstact.name"));
        settleRecord.set("mainpayableamt",row.get("e_amount"));
        settleRecord.set("expenseitem",row.get("e_expenseitem"));
        settleRecord.set("corebillno",row.get("e_corebillno"));
        settleRecord.set("corebillentryseq",row.get("e_corebillentryseq"));
        settleRecord.set("paypropertytype","cas_receivingbilltype");
        settleRecord.set("paypropertyfield",bill.get("rectype"));
        settleRecord.set("basecurrency",bill.get("basecurrency"));
    }

    /**
     * Assistant-entry version of the received bill copier. It applies the same RECEIVED/ADVREC
     * choice and takes the amount from e_amount.
     */
    private static void receivedInfoMakeupByAsst(DynamicObject recordEntry, DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("bizdate"));
        recordEntry.set("billnum",bill.get("billno"));
        recordEntry.set("e_material",row.get("e_material"));
        recordEntry.set("e_expenseitem",row.get("e_expenseitem"));
        recordEntry.set("e_corebillno",row.get("e_corebillno"));
        recordEntry.set("e_corebillentryseq",row.get("e_corebillentryseq"));
        recordEntry.set("billtype", SettleBillTypeEnum.RECEIVED.getValue());
        DynamicObject receivingType = bill.getDynamicObject("rectype");
        if (receivingType != null && EntityMetadataUtils.isExistProperty(receivingType,"biztype")
                && RECTYPE_NUM.equals(receivingType.getString("biztype"))){
            recordEntry.set("billtype", SettleBillTypeEnum.ADVREC.getValue());
        }
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("asstacttype"));
        recordEntry.set("asstactid",bill.get("asstact"));
        recordEntry.set("asstact",bill.get("asstact.name"));
        recordEntry.set("payableamt",row.get("e_amount"));
        recordEntry.set("e_paypropertytype","cas_receivingbilltype");
        recordEntry.set("e_paypropertyfield",bill.get("rectype"));
    }

    /**
     * Copies a cashier receipt bill onto a settle record. The counterparty comes from the payer
     * fields, the amount from e_receivableamt, and the pay property from the row's
     * e_receivingtype.
     */
    private static void casRecInfoMakeupByMain(DynamicObject settleRecord,DynamicObject bill,DynamicObject row){
        settleRecord.set("billno",bill.get("billno"));
        settleRecord.set("quotation","0");
        settleRecord.set("material",row.get("e_material"));
        settleRecord.set("maincurrency",bill.get("currency"));
        settleRecord.set("mainbizdate",bill.get("bizdate"));
        // Unlike the payment bill, the starting type is the bill's own biztype value, not a
        // mapping of its bill type number. ADVREC below can still replace it.
        settleRecord.set("mainbilltype",bill.get("biztype"));
        DynamicObject receivingType = bill.getDynamicObject("receivingtype");
        if (receivingType != null && EntityMetadataUtils.isExistProperty(receivingType,"biztype")
                && RECTYPE_NUM.equals(receivingType.getString("biztype"))){
            settleRecord.set("mainbilltype", SettleBillTypeEnum.ADVREC.getValue());
        }
        settleRecord.set("mainasstacttype",bill.get("payertype"));
        settleRecord.set("mainasstactid",bill.get("payer"));
        settleRecord.set("mainasstact",bill.get("payername"));
        settleRecord.set("mainpayableamt",row.get("e_receivableamt"));
        settleRecord.set("expenseitem",row.get("e_expenseitem"));
        settleRecord.set("productline",row.get("productline"));
        settleRecord.set("corebillno",row.get("e_corebillno"));
        settleRecord.set("corebillentryseq",row.get("e_corebillentryseq"));
        settleRecord.set("conbillnumber",row.get("conbillnumber"));
        // The core bill id is read as a string and parsed to a long, for example "123" becomes
        // 123. An empty value leaves corebillid unset, and Long.parseLong throws on text that is
        // not a number.
        String coreBillId = row.getString("e_corebillid");
        if (!ObjectUtils.isEmpty(coreBillId)){
            settleRecord.set("corebillid",Long.parseLong(coreBillId));
        }
        settleRecord.set("corebillentryid",row.get("e_corebillentryid"));
        settleRecord.set("paypropertytype","cas_receivingbilltype");
        settleRecord.set("paypropertyfield",row.get("e_receivingtype"));
        settleRecord.set("basecurrency",bill.get("basecurrency"));
    }

    /**
     * Assistant-entry version of the cashier receipt copier. Billtype starts from the bill's
     * biztype and is overridden to ADVREC by the same receiving-type test.
     */
    private static void casRecInfoMakeupByAsst(DynamicObject recordEntry,DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("bizdate"));
        recordEntry.set("billnum",bill.get("billno"));
        recordEntry.set("e_material",row.get("e_material"));
        recordEntry.set("e_expenseitem",row.get("e_expenseitem"));
        recordEntry.set("e_productline",row.get("productline"));
        recordEntry.set("e_corebillno",row.get("e_corebillno"));
        recordEntry.set("e_corebillentryseq",row.get("e_corebillentryseq"));
        recordEntry.set("e_conbillnumber",row.get("conbillnumber"));
        recordEntry.set("billtype",bill.get("biztype"));
        DynamicObject receivingType = bill.getDynamicObject("receivingtype");
        if (receivingType != null && EntityMetadataUtils.isExistProperty(receivingType,"biztype")
                && RECTYPE_NUM.equals(receivingType.getString("biztype"))){
            recordEntry.set("billtype", SettleBillTypeEnum.ADVREC.getValue());
        }
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("payertype"));
        recordEntry.set("asstactid",bill.get("payer"));
        recordEntry.set("asstact",bill.get("payername"));
        recordEntry.set("payableamt",row.get("e_receivableamt"));
        recordEntry.set("e_paypropertytype","cas_receivingbilltype");
        recordEntry.set("e_paypropertyfield",row.get("e_receivingtype"));
    }

    /**
     * Fills an assistant record entry from a liquidation bill and one of its entryentity rows. The
     * date comes from liquidationdate, billtype is always LIQUIDATION, and the amount comes from
     * the row's amount. The pay-property pair is chosen by the bill's sourcebilltype, as set by
     * the liquidateBillInfoMakeUpBy copiers.
     */
    private static void liquidateInfoMakeupByAsst(DynamicObject recordEntry,DynamicObject bill,DynamicObject row){
        recordEntry.set("billdate",bill.get("liquidationdate"));
        recordEntry.set("billnum",bill.get("billno"));
        String itemType = row.getString("itemtype");
        // The liquidation copiers write itemtype as bd_material or er_expenseitemedit. Any value
        // other than bd_material, including null, sends the item to e_expenseitem instead of
        // e_material.
        if ("bd_material".equalsIgnoreCase(itemType)){
            recordEntry.set("e_material",row.get("item"));
        }else {
            recordEntry.set("e_expenseitem",row.get("item"));
        }
        recordEntry.set("billtype", SettleBillTypeEnum.LIQUIDATION.getValue());
        recordEntry.set("currency",bill.get("currency"));
        recordEntry.set("e_quotation","0");
        recordEntry.set("asstacttype",bill.get("asstacttype"));
        recordEntry.set("asstactid",bill.get("asstact"));
        recordEntry.set("asstact",bill.get("asstact.name"));
        recordEntry.set("payableamt",row.get("amount"));
        // Rows copied from AP/AR bills hold e_payproperty, and rows from cashier bills hold
        // e_paymenttype or e_receivingtype. The field read must match the source.
        String sourceBillType = bill.getString("sourcebilltype");
        if ("ap_finapbill".equals(sourceBillType)){
            recordEntry.set("e_paypropertytype","ap_payproperty");
            recordEntry.set("e_paypropertyfield",row.get("e_payproperty"));
        }else if ("ar_finarbill".equals(sourceBillType)){
            recordEntry.set("e_paypropertytype","ar_payproperty");
            recordEntry.set("e_paypropertyfield",row.get("e_payproperty"));
        }else if ("cas_paybill".equals(sourceBillType)){
            recordEntry.set("e_paypropertytype","cas_paymentbilltype");
            recordEntry.set("e_paypropertyfield",row.get("e_paymenttype"));
        }else {
            recordEntry.set("e_paypropertytype","cas_receivingbilltype");
            recordEntry.set("e_paypropertyfield",row.get("e_receivingtype"));
        }
    }

    /**
     * Copies header values from a payable source bill onto a liquidation bill, including org,
     * counterparty, currency, exchange-rate fields and biztypef7. Each entry row is then filled
     * from its own source detail row, found by sourceentryid in the entity-wide row map.
     */
    private static void liquidateBillInfoMakeUpByFinAp(DynamicObject liquidateBill, DynamicObject sourceBill,Map<Long, DynamicObject> billEntryRowMap){
        liquidateBill.set("org",sourceBill.get("org"));
        liquidateBill.set("asstacttype",sourceBill.get("asstacttype"));
        liquidateBill.set("asstact",sourceBill.get("asstact"));
        liquidateBill.set("currency",sourceBill.get("currency"));
        liquidateBill.set("exratetable",sourceBill.get("exratetable"));
        liquidateBill.set("exratedate",sourceBill.get("exratedate"));
        liquidateBill.set("quotation","0");
        liquidateBill.set("exchangerate",sourceBill.get("exchangerate"));
        liquidateBill.set("biztypef7",sourceBill.get("biztypef7"));
        liquidateBill.set("basecurrency",sourceBill.get("basecurrency"));
        DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : entryEntity){
            // Each row finds its own source row. Amounts and items can therefore differ per row,
            // while the source bill number and date are the same on every row.
            DynamicObject sourceRow = billEntryRowMap.get(row.getLong("sourceentryid"));
            row.set("sourcebillno",sourceBill.get("billno"));
            row.set("sourcebilldate",sourceBill.get("bizdate"));
            row.set("amount",sourceRow.get("e_pricetaxtotal"));
            row.set("e_payproperty",sourceBill.get("payproperty"));
            // A row with no material is recorded as an expense item under er_expenseitemedit;
            // otherwise as a material under bd_material. These itemtype values are what
            // liquidateInfoMakeupByAsst tests later.
            if (sourceRow.get("material") == null){
                row.set("itemtype","er_expenseitemedit");
                row.set("item",sourceRow.get("expenseitem"));
            }else {
                row.set("itemtype","bd_material");
                row.set("item",sourceRow.get("material"));
            }
        }
    }

    /**
     * Receivable version of the liquidation copier. It is the same as the payable one, but the
     * amount comes from e_recamount and the items from e_material and e_expenseitem.
     */
    private static void liquidateBillInfoMakeUpByFinAr(DynamicObject liquidateBill, DynamicObject sourceBill,Map<Long, DynamicObject> billEntryRowMap){
        liquidateBill.set("org",sourceBill.get("org"));
        liquidateBill.set("asstacttype",sourceBill.get("asstacttype"));
        liquidateBill.set("asstact",sourceBill.get("asstact"));
        liquidateBill.set("currency",sourceBill.get("currency"));
        liquidateBill.set("exratetable",sourceBill.get("exratetable"));
        liquidateBill.set("exratedate",sourceBill.get("exratedate"));
        liquidateBill.set("quotation","0");
        liquidateBill.set("exchangerate",sourceBill.get("exchangerate"));
        liquidateBill.set("biztypef7",sourceBill.get("biztypef7"));
        liquidateBill.set("basecurrency",sourceBill.get("basecurrency"));
        DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : entryEntity){
            DynamicObject sourceRow = billEntryRowMap.get(row.getLong("sourceentryid"));
            row.set("sourcebillno",sourceBill.get("billno"));
            row.set("sourcebilldate",sourceBill.get("bizdate"));
            row.set("amount",sourceRow.get("e_recamount"));
            row.set("e_payproperty",sourceBill.get("payproperty"));
            // Material is tested first, so a row carrying both a material and an expense item is
            // recorded as a material.
            if (sourceRow.get("e_material") == null){
                row.set("itemtype","er_expenseitemedit");
                row.set("item",sourceRow.get("e_expenseitem"));
            }else {
                row.set("itemtype","bd_material");
                row.set("item",sourceRow.get("e_material"));
            }
        }
    }

    /**
     * Cashier payment version of the liquidation copier. The org comes from the first row's source
     * row settleorg rather than from a header field, and the counterparty comes from the payee
     * fields. Rows keep e_paymenttype instead of e_payproperty, and no biztypef7 is copied.
     */
    private static void liquidateBillInfoMakeUpByCasPay(DynamicObject liquidateBill, DynamicObject sourceBill,Map<Long, DynamicObject> billEntryRowMap){
        DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
        // The settle org is taken only from the first row's source row. Every row is assumed to
        // share it.
        DynamicObject sourceBillRow = billEntryRowMap.get(entryEntity.get(0).getLong("sourceentryid"));
        liquidateBill.set("org",sourceBillRow.get("settleorg"));
        liquidateBill.set("currency",sourceBill.get("currency"));
        liquidateBill.set("exchangerate",sourceBill.get("exchangerate"));
        liquidateBill.set("asstacttype",sourceBill.get("payeetype"));
        liquidateBill.set("asstact",sourceBill.get("payee"));
        liquidateBill.set("basecurrency",sourceBill.get("basecurrency"));
        liquidateBill.set("quotation","0");
        liquidateBill.set("exratetable",sourceBill.get("exratetable"));
        liquidateBill.set("exratedate",sourceBill.get("exratedate"));
        for (DynamicObject row : entryEntity){
            DynamicObject sourceRow = billEntryRowMap.get(row.getLong("sourceentryid"));
            row.set("sourcebillno",sourceBill.get("billno"));
            row.set("sourcebilldate",sourceBill.get("bizdate"));
            // Each row's amount is the source row's e_payableamt. liquidateBillInfoMakeUp later
            // passes the rows' fields to the summing helper.
            row.set("amount",sourceRow.get("e_payableamt"));
            row.set("e_paymenttype",sourceRow.get("e_paymenttype"));
            if (sourceRow.get("e_material") == null){
                row.set("itemtype","er_expenseitemedit");
                row.set("item",sourceRow.get("e_expenseitem"));
            }else {
                row.set("itemtype","bd_material");
                row.set("item",sourceRow.get("e_material"));
            }
        }
    }

    /**
     * Cashier receipt version of the liquidation copier. The org comes from the first row's source
     * row e_settleorg and the counterparty from the payer fields, and rows keep e_receivingtype.
     */
    private static void liquidateBillInfoMakeUpByCasRec(DynamicObject liquidateBill, DynamicObject sourceBill,Map<Long, DynamicObject> billEntryRowMap){
        DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
        DynamicObject sourceBillRow = billEntryRowMap.get(entryEntity.get(0).getLong("sourceentryid"));
        liquidateBill.set("org",sourceBillRow.get("e_settleorg"));
        liquidateBill.set("currency",sourceBill.get("currency"));
        liquidateBill.set("exchangerate",sourceBill.get("exchangerate"));
        liquidateBill.set("asstacttype",sourceBill.get("payertype"));
        liquidateBill.set("asstact",sourceBill.get("payer"));
        liquidateBill.set("basecurrency",sourceBill.get("basecurrency"));
        liquidateBill.set("quotation","0");
        liquidateBill.set("exratetable",sourceBill.get("exratetable"));
        liquidateBill.set("exratedate",sourceBill.get("exratedate"));
        for (DynamicObject row : entryEntity){
            DynamicObject sourceRow = billEntryRowMap.get(row.getLong("sourceentryid"));
            row.set("sourcebillno",sourceBill.get("billno"));
            row.set("sourcebilldate",sourceBill.get("bizdate"));
            // The amount comes from e_receivableamt, and the receiving type is copied row by row
            // so liquidateInfoMakeupByAsst can read it in its final branch.
            row.set("amount",sourceRow.get("e_receivableamt"));
            row.set("e_receivingtype",sourceRow.get("e_receivingtype"));
            if (sourceRow.get("e_material") == null){
                row.set("itemtype","er_expenseitemedit");
                row.set("item",sourceRow.get("e_expenseitem"));
            }else {
                row.set("itemtype","bd_material");
                row.set("item",sourceRow.get("e_material"));
            }
        }
    }

    /**
     * Returns the comma-separated property list that getBillMapInfo passes to
     * BusinessDataServiceHelper.load for each entity. A field a copier reads has to appear here to
     * be loaded. ap_finapbill and cas_paybill prefix row fields with detailentry. and entry.,
     * while the other lists name row fields without a prefix.
     */
    private static String getBillSelectors(String billEntity){
        if ("ap_finapbill".equals(billEntity)){
            return "billtypeid,detailentry.corebillentryseq,asstacttype,detailentry.corebillentryid,remark,detailentry.corebillno,detailentry.e_pricetaxtotal,basecurrency,detailentry.material,bizdate,detailentry.e_productline,payproperty,detailentry.corebillid,detailentry.expenseitem,currency,asstact,detailentry.e_conbillnumber,billno,org,exratetable,exratedate,exchangerate,biztypef7";
        }else if ("cas_paybill".equals(billEntity)){
            return "payeename,entry.e_corebillid,entry.e_expenseitem,entry.e_paymenttype,payquotation,entry.e_corebillno,basecurrency,payee,biztype,entry.e_material,payeetype,bizdate,billtype,entry.conbillnumber,entry.productline,currency,entry.e_corebillentryid,billno,paymenttype,entry.e_corebillentryseq,entry.e_payableamt,settleorg,exchangerate,exratetable,exratedate";
        }else if ("ar_finarbill".equals(billEntity)){
            return "billno,e_material,e_recamount,e_expenseitem,e_productline,currency,bizdate,billtype,asstacttype,asstact,e_corebillno,e_corebillentryseq,corebillid,corebillentryid,e_conbillnumber,payproperty,basecurrency,remark,org,exratetable,exchangerate,exratedate,biztypef7";
        }else if ("cas_recbill".equals(billEntity)){
            return "billno,e_material,currency,biztype,receivingtype,payer,payertype,payername,e_receivingtype,basecurrency,e_receivableamt,e_expenseitem,productline,e_corebillno,e_corebillentryseq,conbillnumber,e_corebillid,e_corebillentryid,bizdate,e_settleorg,exchangerate,exratetable,exratedate";
        }else if ("ap_paidbill".equals(billEntity)){
            return "billno,e_material,currency,bizdate,paymenttype,payeetype,payee,payeename,e_actamt,e_expenseitem,e_corebillno,e_corebillentryseq,basecurrency";
        }else if ("ar_receivedbill".equals(billEntity)){
            return "billno,rectype,e_material,currency,bizdate,rectype,asstacttype,asstact,e_amount,e_expenseitem,e_corebillno,e_corebillentryseq,basecurrency";
        }else {
            return "id";
        }
    }
}
