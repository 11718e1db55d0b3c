/*
 * Static helpers for bills migrated from EAS: summing entry amounts into header fields, collecting
 * source bill types and IDs, looking up bill numbers for those IDs, writing a source bill number
 * onto a bill, and refusing write-off of estimated bills that came from EAS. buildSrcTypeAndSrcId
 * produces the type-to-ID-set map that findSrcTypeAndBillNo queries, and findSrcTypeAndBillNo
 * returns the type-to-(ID, number) map that dealSrcBillNoSetValue reads for each bill.
 */
package kd.fi.arapcommon.eas.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.model.BillModel;

public class MoveEasCommonHelper {

    /**
     * 将分录金额汇总到表头对应字段
     *
     * @param bill 单据
     * @param entryName 分录名
     * @param sumAmtFieldList item1为分录金额字段，item2为汇总后被赋值的表头字段
     */
    public static void entryAmtSumToHead(DynamicObject bill, String entryName, List<Tuple<String, String>> sumAmtFieldList) {
        // An empty field list returns at once and leaves every header field as it was.
        if (ObjectUtils.isEmpty(sumAmtFieldList)) {
            return;
        }
        // Header targets are zeroed before accumulating, so a repeated call gives the same total
        // instead of adding onto an old one; an empty entry collection leaves them at zero.
        for (Tuple<String, String> tuple : sumAmtFieldList) {
            bill.set(tuple.item2, BigDecimal.ZERO);
        }
        DynamicObjectCollection entry = bill.getDynamicObjectCollection(entryName);
        for (DynamicObject row : entry) {
            for (Tuple<String, String> tuple : sumAmtFieldList) {
                // The running total is read back from the bill on each row, so entry amounts 10
                // and 5 give a header value of 15.
                bill.set(tuple.item2, bill.getBigDecimal(tuple.item2).add(row.getBigDecimal(tuple.item1)));
            }
        }
    }

    /**
     * 设置来源单号
     *
     * @param srcTypeAndBillNoMap key:来源单据类型 value:(key:id, value:单号)
     * @param dataEntity 待设置的单据
     * @param billModel 单据模型
     */
    public static void dealSrcBillNoSetValue(Map<String, Map<Long, String>> srcTypeAndBillNoMap, DynamicObject dataEntity, BillModel billModel) {
        // The lookup uses the header source type and header source ID; if either finds nothing,
        // the bill is left unchanged.
        Map<Long, String> idAndBillNoMap = srcTypeAndBillNoMap.get(dataEntity.getString(billModel.HEAD_SOURCEBILLTYPE));
        if (idAndBillNoMap == null) {
            return;
        }
        String srcBillNo = idAndBillNoMap.get(dataEntity.getLong(billModel.HEAD_SOURCEBILLID));
        if (srcBillNo == null) {
            return;
        }
        dataEntity.set(billModel.HEAD_SOURCEBILLNO, srcBillNo);
    }

    /**
     * 构建来源单据类型和id集合
     *
     * @param dataEntities 待解析单据
     * @param billModel 单据模型
     * @return key:来源类型 value:id集合
     */
    public static Map<String, Set<Long>> buildSrcTypeAndSrcId(DynamicObject[] dataEntities, BillModel billModel) {
        Map<String, Set<Long>> srcTypeAndSrcIdMap = new HashMap<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            String srcType = dataEntity.getString(billModel.HEAD_SOURCEBILLTYPE);
            // Bills with a null or blank source type add no IDs.
            if (srcType == null || "".equals(srcType)) {
                continue;
            }
            // getOrDefault followed by put merges the entry-level source IDs of all bills that
            // share a type into one set.
            Set<Long> srcIdSet = srcTypeAndSrcIdMap.getOrDefault(srcType, new HashSet<>(8));
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(billModel.ENTRY);
            for (DynamicObject entry : entryColl) {
                srcIdSet.add(entry.getLong(billModel.E_SOURCEBILLID));
            }
            srcTypeAndSrcIdMap.put(srcType, srcIdSet);
        }
        return srcTypeAndSrcIdMap;
    }

    /**
     * 查询来源单据类型和单号信息
     *
     * @param srcTypeAndSrcIdMap key:来源单据类型 value:id集合
     * @return key:来源单据类型 value:(key:id value:单号)
     */
    public static Map<String, Map<Long, String>> findSrcTypeAndBillNo(Map<String, Set<Long>> srcTypeAndSrcIdMap) {
        Map<String, Map<Long, String>> srcTypeAndBillNoMap = new HashMap<>(8);
        for (Map.Entry<String, Set<Long>> entry : srcTypeAndSrcIdMap.entrySet()) {
            String billType = entry.getKey();
            // Blank type keys are skipped, because the type string is used as the entity name in
            // the query below.
            if (billType == null || "".equals(billType)) {
                continue;
            }
            Set<Long> idSet = entry.getValue();
            // One query is run per source type, with that type's whole ID set in the filter.
            DynamicObjectCollection billColl = QueryServiceHelper.query(billType, "id,billno", new QFilter[]{new QFilter("id", "in", idSet)});
            for (DynamicObject bill : billColl) {
                // A type is only added to the result when its query returns rows, so types with no
                // matches are absent and dealSrcBillNoSetValue returns early for them.
                Map<Long, String> idAndBillNoMap = srcTypeAndBillNoMap.getOrDefault(billType, new HashMap<>(8));
                idAndBillNoMap.put(bill.getLong("id"), bill.getString("billno"));
                srcTypeAndBillNoMap.put(billType, idAndBillNoMap);
            }
        }
        return srcTypeAndBillNoMap;
    }

    /**
     * 判断是否是来自eas的单据，是则返回不允许冲回的提示
     *
     * @param entityType 实体类型
     * @param busBillIds 暂估单ID
     * @return 国际化后的提示消息
     */
    public static String fromEasNotAllowedWrittenOff(String entityType, List<Object> busBillIds) {
        boolean isFromEas = false;
        // A single bill among the given IDs with billsrctype "fromeas" is enough to block the
        // whole set.
        DynamicObjectCollection billColl = QueryServiceHelper.query(entityType, "billsrctype", new QFilter[]{new QFilter("id", "in", busBillIds)});
        for (DynamicObject bill : billColl) {
            if ("fromeas".equals(bill.getString("billsrctype"))) {
                isFromEas = true;
                break;
            }
        }
        // An empty string means write-off is allowed.
        if (!isFromEas) {
            return "";
        }
        String msg;
        // Only ap_busbill and ar_busbill yield a message; any other entity type returns an empty
        // string even when its bills came from EAS.
        switch (entityType) {
            case "ap_busbill":
                msg = ResManager.loadKDString("暂估应付单为EAS集成的数据，为保证数据一致性，不允许“冲回”。", "MoveEasCommonHelper_01", "fi-arapcommon", new Object[0]);
                break;
            case "ar_busbill":
                msg = ResManager.loadKDString("暂估应收单为EAS集成的数据，为保证数据一致性，不允许“冲回”。", "MoveEasCommonHelper_02", "fi-arapcommon", new Object[0]);
                break;
            default:
                msg = "";
        }
        return msg;
    }

}
