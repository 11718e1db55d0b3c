/*
 * Blocks reverse verification when an entry's source financial receivable bill has a downstream
 * adjustment bill that was created by automatic coordination adjustment and is not yet written
 * off. The validator gathers source bill ids, source entry ids and organisation ids from all
 * entries of all records. One query then maps each source bill id to a matching adjustment row.
 * Every entry whose bill id appears in that map adds an error naming the entry's bill number, so a
 * record with several such entries receives one message per entry.
 */
package kd.fi.arapcommon.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.enums.BillSrcTypeEnum;
import kd.fi.arapcommon.helper.ArApXDBHelper;

/**
 * 前置因素校核
 */
public class ArOriginalUnVerifyValidator extends AbstractValidator {

    @Override
    public void validate() {
        //反核销校验
        unVerifyFinArDownExistAdjustValidator(this.dataEntities);
    }

    /**
     * 反核销校验不允许存在调整单
     * @param dataEntities 反核销源单集合
     */
    private void unVerifyFinArDownExistAdjustValidator(ExtendedDataEntity[] dataEntities) {
        Set<Long> finArBillIdSet = new HashSet<>(2);
        Set<Long> finArEntryIdSet = new HashSet<>(2);
        Set<Long> orgIdSet = new HashSet<>(2);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject record = dataEntity.getDataEntity();
            orgIdSet.add(record.getLong("org.id"));
            DynamicObjectCollection entrys = record.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                finArBillIdSet.add(entry.getLong("billid"));
                finArEntryIdSet.add(entry.getLong("billentryid"));
            }
        }

        //通过源单Id找到下游自动调差生成的应收调整单
        Map<Long, DynamicObject> adjustArSrcId4FinArMap = unVerifyFinArDownExistAdjust(finArBillIdSet, finArEntryIdSet, orgIdSet);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject record = dataEntity.getDataEntity();
            DynamicObjectCollection entrys = record.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                // 主表id
                long mainBillId = entry.getLong("billid");
                // Only the presence of a mapped row matters; the adjustment row itself is not
                // read.
                DynamicObject adjustBill = adjustArSrcId4FinArMap.get(mainBillId);
                if (adjustBill == null) {
                    continue;
                }
                // 不满足条件，不允许反核销
                this.addErrorMessage(dataEntity, unverifyExistAdjustMessage(entry.getString("billno")));
            }
        }
    }

    /**
     * Builds a three-part message separated by line breaks: the lead sentence carrying the bill
     * number, then the two conditions under which reverse verification is allowed.
     */
    private String unverifyExistAdjustMessage(String billNo) {
        String messge = "";
        messge = String.format(
                ResManager.loadKDString("财务应收单“%s”不满足以下条件，不允许反核销。请先删除或冲销自动调差生成的调整单后重试。",
                        "ArOriginalUnVerifyValidator_0", "fi-arapcommon"), billNo) + "\n";
        messge = messge + ResManager.loadKDString("1.财务应收单下游不存在自动调差生成的财务应收调整单。", "ArOriginalUnVerifyValidator_1",
                "fi-arapcommon") + "\n";
        messge = messge + ResManager.loadKDString("2.财务应收单下游存在自动调差生成的财务应收调整单并且调整单已冲销。",
                "ArOriginalUnVerifyValidator_2", "fi-arapcommon");
        return messge;
    }

    /**
     * 根据源单Id(entry.e_srcid和entry.e_srcentryid),查询财务应收调整单
     * entry.e_srcid=arapfbill.id
     * entry.e_srcentryid=arapentry.id
     * @param finArBillIdSet 源单Id集合
     * @param finArEntryIdSet  源单分录Id集合
     * @param orgIdSet 组织集合
     * @return 源单Id映射下游调整单(下游单据分录)
     */
    private Map<Long, DynamicObject> unVerifyFinArDownExistAdjust(Set<Long> finArBillIdSet, Set<Long> finArEntryIdSet, Set<Long> orgIdSet) {
        // The bill id and entry id filters are applied as separate sets. A row therefore matches
        // when its source bill id and its source entry id are each among the collected ids, even
        // if they came from different entries.
        QFilter filter = new QFilter("entry.e_srcid", "in", finArBillIdSet);
        filter.and(new QFilter("entry.e_srcentryid", "in", finArEntryIdSet));
        //系统自动协同生成的调整单
        filter.and(new QFilter("billsrctype", "=", BillSrcTypeEnum.COORDINATEADJUST.getValue()));
        // Besides the coordination source type, a row must have this bill type number, adjust type
        // adjustinv and hadwrittenoff false, so written-off adjustments never block.
        filter.and(new QFilter("billtype.number", "=", "arfin_borrowar_BT_S"));
        filter.and(new QFilter("adjusttype", "=", "adjustinv"));
        filter.and(new QFilter("hadwrittenoff", "=", Boolean.FALSE));
        filter.and(new QFilter("org.id", "in", orgIdSet));

        if(ArApXDBHelper.isSharding("t_ar_finarbill")) {
            filter.and(new QFilter("org.id", "in", orgIdSet));
        }
        Map<Long, DynamicObject> adjustArSrcId4FinArMap = new HashMap<>(8);
        DynamicObjectCollection adjustBillColl = QueryServiceHelper.query("ar_finarbill", "entry.e_srcid,entry.e_srcentryid", filter.toArray());
        // 不存在自动调差生成的调整单
        if (adjustBillColl.isEmpty()) {
            return adjustArSrcId4FinArMap;
        }
        // When several rows share a source bill id, the last one read is kept; the outcome does
        // not change, since only the key is used.
        for (DynamicObject adjustBill : adjustBillColl) {
            // 源单id
            long srcId = adjustBill.getLong("entry.e_srcid");
            adjustArSrcId4FinArMap.put(srcId, adjustBill);
        }
        return adjustArSrcId4FinArMap;
    }
}
