/*
 * Writes settlement records to the "ap_eassettlerecord" table for AR or AP finance bills whose
 * source type is EAS. insertEasRecordData drops bills that already have a record or lack a head
 * source bill id. It groups the remaining bills by settlement relation (transfer or write-off) and
 * loads their source bills. It then has finSelfInsertData build one record per bill, using
 * createEasSettleRecord for the head. All records are saved in a single call.
 * getEasSettleRecordSelectors supplies the field list for reading those records back.
 */
package kd.fi.arapcommon.eas.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.BillSrcTypeEnum;
import kd.fi.arapcommon.enums.EasRecordOriginTypeEnum;
import kd.fi.arapcommon.enums.EasRecordToXhStatusEnum;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;

public class EasSettleRecordHelper {

    /**
     * 保存eas中间表
     *
     * @param dataEntities 单据数据
     */
    public static void insertEasRecordData(DynamicObject[] dataEntities) {
        // A null or empty array does nothing.
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }
        // 校验单据来源
        if (!BillSrcTypeEnum.FROMEAS.getValue().equals(dataEntities[0].getString("billsrctype"))) {
            return;
        }
        String entityName = dataEntities[0].getDataEntityType().getName();
        // 获取所有单据id
        List<Long> billIds = Arrays.stream(dataEntities).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        QFilter filter = new QFilter("sourcebillid", "in", billIds);
        // 查询单据id对应的eas中间表
        DataSet easRecordDataSet = QueryServiceHelper.queryDataSet("query_exist", "ap_eassettlerecord", "sourcebillid", new QFilter[]{filter}, "");
        // eas中间表里存在的单据，需要排除
        Set<Long> hasExistBillIds = new HashSet<>(32);
        for (Row row : easRecordDataSet) {
            hasExistBillIds.add(row.getLong("sourcebillid"));
        }
        BillModel billModel = BillModelFactory.getModel(entityName);
        // 根据关系类型分组
        Map<String, List<DynamicObject>> settleRelation4BillsMap = new HashMap<>(8);
        List<Long> sourceBillIds = new ArrayList<>(64);
        for (DynamicObject dataEntity : dataEntities) {
            // 1.eas中间表已有该单据的记录，不重复插入
            if (hasExistBillIds.contains(dataEntity.getLong("id"))) {
                continue;
            }
            // 2.上游单据id为空的单据过滤掉
            if (ObjectUtils.isEmpty(dataEntity.getString(billModel.HEAD_SOURCEBILLID))) {
                continue;
            }
            // The source id is collected before classification. A bill that matches no relation
            // below still has its source bill loaded but gets no record.
            sourceBillIds.add(Long.parseLong(dataEntity.getString(billModel.HEAD_SOURCEBILLID)));
            // 3.付款单
            if ("ap_finapbill".equals(entityName)) {
                // 资金转账(只有付款单有)
                if (dataEntity.getBoolean("istanspay")) {
                    // getOrDefault followed by put creates each relation's list on first use and
                    // reuses it afterwards.
                    List<DynamicObject> tansBills = settleRelation4BillsMap.getOrDefault(SettleRelationEnum.PAYTRANS.getValue(), new ArrayList<>(16));
                    tansBills.add(dataEntity);
                    settleRelation4BillsMap.put(SettleRelationEnum.PAYTRANS.getValue(), tansBills);
                } else if (!dataEntity.getBoolean("hadwrittenoff") && dataEntity.getBoolean("iswrittenoff")) {
                    // 付款核销(只有付款单有)
                    List<DynamicObject> writeOffBills = settleRelation4BillsMap.getOrDefault(SettleRelationEnum.APWRITEOFF.getValue(), new ArrayList<>(16));
                    writeOffBills.add(dataEntity);
                    settleRelation4BillsMap.put(SettleRelationEnum.APWRITEOFF.getValue(), writeOffBills);
                }
            } else if ("ar_finarbill".equals(entityName)) {
                // 4.收款单
                if (dataEntity.getBoolean("istransfer")) {
                    // 转账(只有收款单有)
                    List<DynamicObject> tansBills = settleRelation4BillsMap.getOrDefault(SettleRelationEnum.ARTRANSFER.getValue(), new ArrayList<>(16));
                    tansBills.add(dataEntity);
                    settleRelation4BillsMap.put(SettleRelationEnum.ARTRANSFER.getValue(), tansBills);
                } else if (!dataEntity.getBoolean("hadwrittenoff") && dataEntity.getBoolean("iswrittenoff")) {
                    // 收款核销(只有收款单有)
                    List<DynamicObject> writeOffBills = settleRelation4BillsMap.getOrDefault(SettleRelationEnum.ARWRITEOFF.getValue(), new ArrayList<>(16));
                    writeOffBills.add(dataEntity);
                    settleRelation4BillsMap.put(SettleRelationEnum.ARWRITEOFF.getValue(), writeOffBills);
                }
            }
        }
        // If no bill falls into any relation, nothing is loaded or saved.
        if (settleRelation4BillsMap.isEmpty()) {
            return;

        }
        String selectors = billModel.HEAD_SOURCEBILLID + "," + billModel.HEAD_ORG + ","
                + billModel.E_SOURCEBILLENTRYID + "," + billModel.E_SOURCEBILLID + ","
                + billModel.HEAD_CURRENCY + "," + billModel.HEAD_BASECURRENCY + ","
                + billModel.HEAD_EXCHANGERATE + "," + billModel.E_PRICETAXTOTAL + ","
                + billModel.E_PRICETAXTOTALLOC + "," + billModel.HEAD_HADWRITTENOFF + ","
                + billModel.HEAD_ISWRITTENOFF + "," + billModel.HEAD_BIZDATE + "," + billModel.HEAD_BILLNO;
        // Source bills are loaded from the same entity as the batch, with head and entry fields
        // that finSelfInsertData reads for write-off records.
        DynamicObject[] sourceBills = BusinessDataServiceHelper.load(entityName, selectors,
                new QFilter[]{new QFilter("id", "in", sourceBillIds)});
        // Keys are unique because the bills were loaded by id, so toMap cannot meet duplicate
        // keys.
        Map<Long, DynamicObject> sourceBillMap = Arrays.stream(sourceBills).collect(Collectors.toMap(bill -> bill.getLong("id"), Function.identity()));
        List<DynamicObject> allPreInsertEasRecords = new ArrayList<>(64);
        for (Map.Entry<String, List<DynamicObject>> entrySet : settleRelation4BillsMap.entrySet()) {
            allPreInsertEasRecords.addAll(finSelfInsertData(entrySet.getKey(), entrySet.getValue(), sourceBillMap));
        }
        if (!allPreInsertEasRecords.isEmpty()) {
            // Every group's records are saved together in one call; when no records were built,
            // nothing is saved.
            SaveServiceHelper.save(allPreInsertEasRecords.toArray(new DynamicObject[0]));
        }
    }

    /**
     * @param settleRelation 关系类型
     * @param targetBills    目标单据信息
     * @param sourceBillMap  源单据信息
     * @return 结算记录中间表
     */
    private static List<DynamicObject> finSelfInsertData(String settleRelation, List<DynamicObject> targetBills,
                                                         Map<Long, DynamicObject> sourceBillMap) {
        // An empty group yields an empty list instead of failing on the first-element access
        // below.
        if (ObjectUtils.isEmpty(targetBills)) {
            return new ArrayList<>(2);
        }
        List<DynamicObject> easSettleRecords = new ArrayList<>(64);
        String entityName = targetBills.get(0).getDataEntityType().getName();
        BillModel billModel = BillModelFactory.getModel(entityName);
        for (DynamicObject targetBill : targetBills) {
            DynamicObject easSettleRecord = createEasSettleRecord(settleRelation, targetBill);
            DynamicObjectCollection entry = easSettleRecord.getDynamicObjectCollection("entry");
            DynamicObjectCollection targetEntry = targetBill.getDynamicObjectCollection(billModel.ENTRY);
            // The write-off flag is recomputed from each bill's own flags, not taken from the
            // relation key. In a write-off group it is always true.
            boolean isWriteOffBill = targetBill.getBoolean(billModel.HEAD_ISWRITTENOFF) && !targetBill.getBoolean(billModel.HEAD_HADWRITTENOFF);
            for (DynamicObject targetRow : targetEntry) {
                String sourceBillId = targetRow.getString(billModel.E_SOURCEBILLID);
                String sourceBillEntryId = targetRow.getString(billModel.E_SOURCEBILLENTRYID);
                // Every target entry gives one non-main row carrying that entry's own id and its
                // price-tax totals.
                DynamicObject asstRow = entry.addNew();
                asstRow.set("e_billid", targetBill.get("id"));
                asstRow.set("e_billno", targetBill.get("billno"));
                asstRow.set("e_billentryid", targetRow.get("id"));
                asstRow.set("e_billentity", entityName);
                asstRow.set("e_ismain", Boolean.FALSE);
                asstRow.set("e_currency", targetBill.get(billModel.HEAD_CURRENCY));
                asstRow.set("e_basecurrency", targetBill.get(billModel.HEAD_BASECURRENCY));
                asstRow.set("e_exchangerate", targetBill.get(billModel.HEAD_EXCHANGERATE));
                asstRow.set("e_settleamt", targetRow.get(billModel.E_PRICETAXTOTAL));
                asstRow.set("e_settleamtlocal", targetRow.get(billModel.E_PRICETAXTOTALLOC));
                // 非冲销单据，插入上游单据的信息
                if (!isWriteOffBill) {
                    DynamicObject mainRow = entry.addNew();
                    // Long.parseLong throws NumberFormatException if the entry's source bill id or
                    // source entry id is empty.
                    mainRow.set("e_billid", Long.parseLong(sourceBillId));
                    mainRow.set("e_billno", targetBill.get("billno"));
                    mainRow.set("e_billentryid", Long.parseLong(sourceBillEntryId));
                    mainRow.set("e_billentity", entityName);
                    mainRow.set("e_ismain", Boolean.TRUE);
                    mainRow.set("e_currency", targetBill.get(billModel.HEAD_CURRENCY));
                    mainRow.set("e_basecurrency", targetBill.get(billModel.HEAD_BASECURRENCY));
                    mainRow.set("e_exchangerate", targetBill.get(billModel.HEAD_EXCHANGERATE));
                    // 付款核销的金额取反
                    if (SettleRelationEnum.APWRITEOFF.getValue().equals(settleRelation)) {
                        mainRow.set("e_settleamt", targetRow.getBigDecimal(billModel.E_PRICETAXTOTAL).negate());
                        mainRow.set("e_settleamtlocal", targetRow.getBigDecimal(billModel.E_PRICETAXTOTALLOC).negate());
                    } else {
                        mainRow.set("e_settleamt", targetRow.get(billModel.E_PRICETAXTOTAL));
                        mainRow.set("e_settleamtlocal", targetRow.get(billModel.E_PRICETAXTOTALLOC));
                    }
                }

            }
            // For write-offs, the main rows come from every entry of the head source bill instead.
            // A target with two entries whose source has three entries gives 2 + 3 = 5 rows.
            if (isWriteOffBill) {
                // 冲销单据，插入上游单据的所有分录，金额不取反
                DynamicObject sourceBill = sourceBillMap.get(targetBill.getLong(billModel.HEAD_SOURCEBILLID));
                DynamicObjectCollection sourceEntry = sourceBill.getDynamicObjectCollection(billModel.ENTRY);
                for (DynamicObject sourceRow : sourceEntry) {
                    DynamicObject mainRow = entry.addNew();
                    mainRow.set("e_billid", sourceBill.get("id"));
                    mainRow.set("e_billno", sourceBill.get("billno"));
                    mainRow.set("e_billentryid", sourceRow.get("id"));
                    mainRow.set("e_billentity", entityName);
                    mainRow.set("e_ismain", Boolean.TRUE);
                    mainRow.set("e_currency", sourceBill.get(billModel.HEAD_CURRENCY));
                    mainRow.set("e_basecurrency", sourceBill.get(billModel.HEAD_BASECURRENCY));
                    mainRow.set("e_exchangerate", sourceBill.get(billModel.HEAD_EXCHANGERATE));
                    mainRow.set("e_settleamt", sourceRow.get(billModel.E_PRICETAXTOTAL));
                    mainRow.set("e_settleamtlocal", sourceRow.get(billModel.E_PRICETAXTOTALLOC));
                }
            }
            easSettleRecords.add(easSettleRecord);
        }
        return easSettleRecords;
    }

    /**
     * Builds the record head with the bill's own id as sourcebillid, the unproduced status, the
     * from-bill origin type and same-currency set to true.
     */
    private static DynamicObject createEasSettleRecord(String settleRelation, DynamicObject targetBill) {
        DynamicObject easSettleRecord = BusinessDataServiceHelper.newDynamicObject("ap_eassettlerecord");
        easSettleRecord.set("org", targetBill.get("org"));
        easSettleRecord.set("sourcebillid", targetBill.getLong("id"));
        easSettleRecord.set("settlerelation", settleRelation);
        easSettleRecord.set("xhrecordstatus", EasRecordToXhStatusEnum.UNPRODUCE.getValue());
        easSettleRecord.set("origintype", EasRecordOriginTypeEnum.FROMBILL.getValue());
        easSettleRecord.set("issamecurreny", Boolean.TRUE);
        easSettleRecord.set("settledate", targetBill.get("bizdate"));
        easSettleRecord.set("creator", targetBill.get("creator"));
        // The entry is cleared so that it holds only the rows finSelfInsertData adds.
        easSettleRecord.getDynamicObjectCollection("entry").clear();
        return easSettleRecord;
    }


    /**
     * 获得结算记录selectors
     */
    public static Set<String> getEasSettleRecordSelectors() {
        Set<String> selectors = new HashSet<>(16);
        selectors.add("org");
        selectors.add("settledate");
        selectors.add("origintype");
        selectors.add("settlerelation");
        selectors.add("issamecurreny");
        selectors.add("sourcebillid");
        selectors.add("xhrecordstatus");
        selectors.add("failmessage");
        selectors.add("failmessage_tag");
        selectors.add("creator");
        selectors.add("isreversebill");
        selectors.add("isreversed");
        selectors.add("modifier");
        selectors.add("modifytime");
        selectors.add("isfromar");
        selectors.add("srcsysbillid");
        selectors.add("e_exchangerate");

        // 结算记录分录
        selectors.add("entry.e_billid");
        selectors.add("entry.e_billno");
        selectors.add("entry.e_srcsysbillentryid");
        selectors.add("entry.e_billentryid");
        selectors.add("entry.e_ismain");
        selectors.add("entry.e_billentity");
        selectors.add("entry.e_currency");
        selectors.add("entry.e_basecurrency");
        selectors.add("entry.e_swappl");
        selectors.add("entry.e_settleamt");
        selectors.add("entry.e_settleamtlocal");
        selectors.add("entry.e_exchangerate");
        return selectors;
    }

}
