/*
 * Carries the shared state of one settlement-record run: maps of bills and bill entries keyed by
 * entity name and then by id, lists of other bills to save first, a cache of analysis strategies
 * per bill type, and a supply of unique ids. A strategy is created through
 * EasSettleAnalysisFactory on its first request and reused from the cache after that. Ids are
 * drawn from batches that DB hands out.
 */
package kd.fi.arapcommon.vo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PrimitiveIterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.fi.arapcommon.eas.settle.EasSettleAnalysisFactory;
import kd.fi.arapcommon.eas.settle.IEasSettleRecordAnalysis;

/**
 * 记录核销上下文信息
 *
 */
public class EasSettleRecordContext {
    /**
     * 需要先保存表的数据
     */
    private Map<String, List<DynamicObject>> needSaveOtherBillsMap = new HashMap<>(8);

    /**
     * 核销结算记录解析策略Map，key为单据类型，value为不同的解析策略
     */
    private final Map<String, IEasSettleRecordAnalysis> easSettleRecordAnalysisMap = new HashMap<>(16);

    /**
     * 单据
     */
    private Map<String, Map<Long, DynamicObject>> billEntity4BillMap = new HashMap<>(64);

    /**
     * 单据行
     */
    private Map<String, Map<Long, DynamicObject>> billEntity4EntryMap = new HashMap<>(64);

    /**
     * 唯一主键迭代器
     */
    private PrimitiveIterator.OfLong uniqueKeyIterator = Arrays.stream(DB.genGlobalLongIds(100)).iterator();

    /**
     * 唯一主键
     *
     * @return 唯一主键
     */
    public long getUniqueKey() {
        // Ids come in batches of 100 from DB.genGlobalLongIds. The first batch is fetched when the
        // object is built, and whenever a batch runs out the next call fetches a fresh one, so the
        // 101st call starts a second batch.
        if (this.uniqueKeyIterator == null || !this.uniqueKeyIterator.hasNext()) {
            this.uniqueKeyIterator = Arrays.stream(DB.genGlobalLongIds(100)).iterator();
        }
        return this.uniqueKeyIterator.next();
    }

    public Map<String, List<DynamicObject>> getNeedSaveOtherBillsMap() {
        return needSaveOtherBillsMap;
    }

    public void setNeedSaveOtherBillsMap(Map<String, List<DynamicObject>> needSaveOtherBillsMap) {
        this.needSaveOtherBillsMap = needSaveOtherBillsMap;
    }

    public Map<String, Map<Long, DynamicObject>> getBillEntity4BillMap() {
        return this.billEntity4BillMap;
    }

    public void setBillEntity4BillMap(Map<String, Map<Long, DynamicObject>> billEntity4BillMap) {
        this.billEntity4BillMap = billEntity4BillMap;
    }

    public Map<String, Map<Long, DynamicObject>> getBillEntity4EntryMap() {
        return this.billEntity4EntryMap;
    }

    public void setBillEntity4EntryMap(Map<String, Map<Long, DynamicObject>> billEntity4EntryMap) {
        this.billEntity4EntryMap = billEntity4EntryMap;
    }

    public IEasSettleRecordAnalysis getEasSettleRecordAnalysisMap(String key) {
        IEasSettleRecordAnalysis easSettleAnalysisImpl = this.easSettleRecordAnalysisMap.get(key);
        if (easSettleAnalysisImpl == null) {
            // The exact key "easFinSelfSettle" gets the self-settle strategy. The key must not be
            // null, because key.contains on the next branch would throw.
            if ("easFinSelfSettle".equals(key)) {
                easSettleAnalysisImpl = EasSettleAnalysisFactory.getIEasSettleAnalysisImplByFinSelf();
            } else if (key.contains("easliquidate")) {
                // Keys containing "easliquidate" carry a suffix after a hyphen. For
                // "easliquidate-X", split gives ["easliquidate", "X"] and "X" goes to the factory.
                // A key with no hyphen would make split[1] throw ArrayIndexOutOfBoundsException.
                String[] split = key.split("-");
                easSettleAnalysisImpl = EasSettleAnalysisFactory.getIEasSettleAnalysisImplByLiquidate(split[1]);
            } else {
                easSettleAnalysisImpl = EasSettleAnalysisFactory.getIEasSettleAnalysisImpl(key);
            }
            // Caches whatever the factory returns. A null result is stored but still counts as a
            // miss on the next get, so it is looked up again.
            this.easSettleRecordAnalysisMap.put(key, easSettleAnalysisImpl);
        }

        return easSettleAnalysisImpl;
    }

    @Override
    public String toString() {
        // Prints only map keys, which keeps bill objects out of the string.
        return "EasSettleRecordContext{" +
                "needSaveOtherBills=" + this.needSaveOtherBillsMap.keySet() +
                ", easSettleRecordAnalysisMap=" + this.easSettleRecordAnalysisMap.keySet() +
                ", billEntity4BillMap=" + this.billEntity4BillMap.keySet() +
                ", billEntity4EntryMap=" + this.billEntity4EntryMap.keySet() +
                '}';
    }

}
