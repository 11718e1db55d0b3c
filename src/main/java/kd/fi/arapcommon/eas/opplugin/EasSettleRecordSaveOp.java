/*
 * Enriches saved EAS settlement staging records (ap_eassettlerecord) after the transaction. It
 * reloads them, looks up each entry's referenced bill, copies that bill's base currency, number,
 * currency and exchange rate onto the entry, sets the record's Xh status, and saves. getBillMap
 * groups bill ids by entity name, so each supported entity type is loaded with one query.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.eas.helper.EasSettleRecordHelper;
import kd.fi.arapcommon.enums.EasRecordToXhStatusEnum;

/**
 * EAS结算记录中间表保存事件
 *
 */
public class EasSettleRecordSaveOp extends AbstractOperationServicePlugIn {

    /**
     * 日志工具类.
     */
    private final static Log logger = LogFactory.getLog(EasSettleRecordSaveOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        logger.info("EasSettleRecordSaveOp endOperationTransaction begin.");
        List<Long> easSettleRecordIds = Arrays.stream(e.getDataEntities()).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        DynamicObject[] easSettleRecords = BusinessDataServiceHelper.load("ap_eassettlerecord", String.join(",", EasSettleRecordHelper.getEasSettleRecordSelectors()),
                new QFilter[] {new QFilter("id", "in", easSettleRecordIds)});
        // Holds only bills from the six supported entity types, keyed by bill id alone across all
        // types.
        Map<Long, DynamicObject> billMap = getBillMap(easSettleRecords);
        for (DynamicObject easSettleRecord : easSettleRecords) {
            DynamicObjectCollection entry = easSettleRecord.getDynamicObjectCollection("entry");
            for (DynamicObject row : entry) {
                // Set for every row processed, so a record with no entry rows keeps its existing
                // status.
                easSettleRecord.set("xhrecordstatus", EasRecordToXhStatusEnum.UNPRODUCE.getValue());
                long billId = row.getLong("e_billid");
                DynamicObject bill = billMap.get(billId);
                // The first row whose bill is missing sets NONEEDPRODUCE and stops the loop.
                // Earlier rows keep their copied values and later rows are not filled.
                if (bill == null) {
                    easSettleRecord.set("xhrecordstatus", EasRecordToXhStatusEnum.NONEEDPRODUCE.getValue());
                    break;
                }
                row.set("e_basecurrency", bill.get("basecurrency"));
                row.set("e_billno", bill.get("billno"));
                row.set("e_currency", bill.get("currency"));
                row.set("e_exchangerate", bill.get("exchangerate"));
            }
        }
        SaveServiceHelper.save(easSettleRecords);
        logger.info("EasSettleRecordSaveOp endOperationTransaction end.");
    }

    private Map<Long, DynamicObject> getBillMap(DynamicObject[] easSettleRecords) {
        Map<String, List<Long>> billEntity4BillIdsMap = new HashMap<>(8);
        for (DynamicObject easSettleRecord : easSettleRecords) {
            DynamicObjectCollection entry = easSettleRecord.getDynamicObjectCollection("entry");
            for (DynamicObject row : entry) {
                String billEntity = row.getString("e_billentity");
                // Rows with an empty entity name are never queried, so their bill id finds nothing
                // in billMap and the record ends up NONEEDPRODUCE.
                if (ObjectUtils.isEmpty(billEntity)) {
                    continue;
                }
                // getOrDefault and put together start a list for each new entity name. Repeated
                // ids are not removed; they only repeat in the "in" filter.
                List<Long> billIds = billEntity4BillIdsMap.getOrDefault(billEntity, new ArrayList<>(32));
                billIds.add(row.getLong("e_billid"));
                billEntity4BillIdsMap.put(billEntity, billIds);
            }
        }
        logger.info("EasSettleRecordSaveOp endOperationTransaction getBillMap billEntity4BillIdsMap is : " + billEntity4BillIdsMap.keySet());
        // 需要处理的单据类型
        Set<String> needProcessEntitys = new HashSet<>(8);
        needProcessEntitys.add("ap_finapbill"); // 应付单
        needProcessEntitys.add("ar_finarbill"); // 应收单
        needProcessEntitys.add("cas_recbill"); // 收款单
        needProcessEntitys.add("cas_paybill"); // 付款单
        needProcessEntitys.add("ar_receivedbill");
        needProcessEntitys.add("ap_paidbill");
        Map<Long, DynamicObject> billMap = new HashMap<>(8);
        for (Map.Entry<String, List<Long>> entrySet : billEntity4BillIdsMap.entrySet()) {
            String billEntity = entrySet.getKey();
            // Entity names outside this set are not loaded, so records that reference them are
            // marked NONEEDPRODUCE as well.
            if (!needProcessEntitys.contains(billEntity)) {
                continue;
            }
            DynamicObject[] bills = BusinessDataServiceHelper.load(billEntity, String.join(",", getBillSelectors(billEntity)),
                    new QFilter[] {new QFilter("id", "in", entrySet.getValue())});
            for (DynamicObject bill : bills) {
                billMap.put(bill.getLong("id"), bill);
            }
        }
        return billMap;
    }

    /**
     * Returns the same four fields for every entity type; they are the values copied onto each
     * settlement entry row.
     */
    private Set<String> getBillSelectors(String billEntity) {
        Set<String> selectors = new HashSet<>(16);
        selectors.add("currency");
        selectors.add("basecurrency");
        selectors.add("billno");
        selectors.add("exchangerate");
        return selectors;
    }
}
