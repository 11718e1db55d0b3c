/*
 * Validates a batch write-off of estimated receivable or payable bills, taking the receivable side
 * only when the entity key starts with "ar". One BOTP lookup for the whole batch maps each bill id
 * to its downstream financial bill ids. A single query then keeps those downstream bills whose
 * billstatus is not "C". Each bill gets an error if any of its downstream bills is in that set, if
 * every entry is already written off, or if billsrctype is "fromeas". The checks are independent,
 * so one bill can collect up to three messages.
 */
package kd.fi.arapcommon.opplugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.BOTPHelper;

/**
 * 暂估应收/应付单批量冲回校验器
 */
public class BusBillBatchWoffValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 暂估单实体标识
        String busEntityKey = getEntityKey();
        // Any key not starting with "ar", including every payable key, takes the payable side: the
        // ap_finapbill target and the payable messages.
        boolean isAr = false;
        if (busEntityKey.startsWith("ar")) {
            isAr = true;
        }
        // 批量加载下游财务单据
        Tuple<Map<Long, List<Long>>, DynamicObjectCollection> tuple = processFinData(dataEntities, busEntityKey, isAr);
        Map<Long, List<Long>> tarBillIdsMap = tuple.item1;
        DynamicObjectCollection finCollection = tuple.item2;
        // 遍历单据
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            // 校验单据不能有在途的财务应收/应付单
            List<Long> finPkList = tarBillIdsMap.get(info.getLong("id"));
            // A bill with no mapping or an empty list skips this check; finCollection is null when
            // no bill in the batch has downstream bills.
            if (finPkList != null && !finPkList.isEmpty() && finCollection != null) {
                // This scans the whole open collection once per bill, so the cost grows with bills
                // times open financial bills.
                List<DynamicObject> exist = finCollection.stream()
                    .filter(fin -> finPkList.contains(fin.getLong("id")))
                    .collect(Collectors.toList());
                // A match means at least one downstream bill of this bill is in the non-"C" result
                // set.
                if (!exist.isEmpty()) {
                    addErrorMessage(dataEntity, isAr ? ResManager.loadKDString("存在在途的财务应收单，无法冲回。",
                        "BusBillBatchWoffValidator_1", "fi-arapcommon", new Object[] {}) : ResManager.loadKDString(
                            "存在在途的财务应付单，无法冲回。", "BusBillBatchWoffValidator_2", "fi-arapcommon", new Object[] {}));
                }
            }

            // 单据还需有未冲回的分录
            List<DynamicObject> unWriteOffList =
                info.getDynamicObjectCollection("entry").stream().filter(entry -> !entry.getBoolean("e_iswriteoff"))
                    .collect(Collectors.toList());
            // A bill with no entry rows also gives an empty list, so it gets this error as well.
            if (unWriteOffList.isEmpty()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已经被冲回的明细分录不需要再次冲回。",
                    "BusBillBatchWoffValidator_3", "fi-arapcommon", new Object[] {}));
            }

            // EAS集成的暂估应收/应付单不允许冲回
            if ("fromeas".equals(info.getString("billsrctype"))) {
                String message =
                    isAr
                        ? ResManager.loadKDString("暂估应收单为EAS集成的数据，为保证数据一致性，不允许“冲回”。",
                            "BusBillBatchWoffValidator_4", "fi-arapcommon", new Object[] {})
                        : ResManager.loadKDString("暂估应付单为EAS集成的数据，为保证数据一致性，不允许“冲回”。",
                            "BusBillBatchWoffValidator_5", "fi-arapcommon", new Object[] {});
                addErrorMessage(dataEntity, message);
            }
        }
    }

    /**
     * 批量加载暂估单对应的下游财务单据
     * 
     * @param dataEntities 暂估单
     * @param busEntityKey 暂估单实体标识
     * @param isAr 是否应收
     * @return 暂估单id到下游财务单id的映射，以及未审核的财务单据
     */
    private Tuple<Map<Long, List<Long>>, DynamicObjectCollection> processFinData(ExtendedDataEntity[] dataEntities,
        String busEntityKey, boolean isAr) {
        // Sets drop duplicate ids; the capacity is only a sizing hint, since entries usually
        // outnumber bills.
        Set<Long> ids = new HashSet<>(dataEntities.length);
        Set<Long> entryIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject busBill = dataEntity.getDataEntity();
            ids.add(busBill.getLong("id"));
            DynamicObjectCollection entryColl = busBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entryColl) {
                entryIds.add(entry.getLong("id"));
            }
        }
        // 按暂估单及其分录加载下游财务单据
        String finEntityKey = isAr ? "ar_finarbill" : "ap_finapbill";
        // Downstream ids are traced through the "entry" rows of the source bills and keyed by
        // source bill id.
        Map<Long, List<Long>> tarBillIdsMap =
            BOTPHelper.loadNearTarBillIds(busEntityKey, "entry", ids.toArray(new Long[0]), entryIds.toArray(new Long[0]),
                finEntityKey);
        // 在途的财务单据（未审核）
        Set<Long> finPks = tarBillIdsMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        DynamicObjectCollection finCollection = null;
        // With no downstream ids the query is skipped, and validate handles the null collection.
        if (!finPks.isEmpty()) {
            QFilter qf = new QFilter("id", "in", finPks);
            // Rows in status "C" are excluded, so an id present in finCollection marks an open
            // bill.
            qf.and("billstatus", "!=", "C");
            // Only id is selected because validate compares nothing else.
            finCollection = QueryServiceHelper.query(finEntityKey, "id", new QFilter[] {qf});
        }
        return Tuple.create(tarBillIdsMap, finCollection);

    }

}
