/*
 * Writes settlement changes back to SCMC, splitting each changed source bill entry across its
 * settlement-dimension groups. prepareParam first lets the parent prepare, then fills the
 * entry-to-dimension map through the subclass hook. buildWriteBackParamAndCall then takes each
 * legal bill and finds each entry's delta, the after amount minus the before amount. It splits
 * that delta across the entry's dimension groups in proportion to their summed settle amounts, and
 * merges the shared main parameters from orderConParamBuilder with the per-dimension parameters
 * the subclass builds. Subclasses decide the grouping and the per-dimension keys.
 */
package kd.fi.arapcommon.service.settle.callscmc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;

/**
 * 要素相同的公共抽象类
 */
public abstract class AbstractDimensionService extends AbstractCallOrderConService {

    /**
     * Keyed by source bill entry id, then by dimension key, with all settle record entries of that
     * entry and dimension; empty until prepareParam replaces it.
     */
    protected Map<Long/*原始单据分录id*/, Map<String/*核销要素唯一标识*/, List<SettleRecordEntryVO>/*一行单据分录可能有多行核销单关联*/>> detailEntryIdToAsstSameDimensionMap = new HashMap<>(64);

    @Override
    protected void prepareParam(List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills, DynamicObject[] wbBeforeBills) {
        super.prepareParam(settleRecords, wbAfterBills, wbBeforeBills);
        // Reassigned on every call, so entries from an earlier batch do not remain in the map.
        detailEntryIdToAsstSameDimensionMap = prepareAsstSameDimensionParam();
    }

    @Override
    protected boolean isGoNextStep(List<SettleRecordVO> settleRecords, DynamicObject[] wbAfterBills) {
        // Both conditions must hold: a non-main instance stops here whatever the parent decides.
        return isMain && super.isGoNextStep(settleRecords, wbAfterBills);
    }

    /**
     * 准备核销要素数据
     */
    protected abstract Map<Long, Map<String, List<SettleRecordEntryVO>>> prepareAsstSameDimensionParam();

    /**
     * (累加参数)生成核销要素维度累加参数
     *
     * @param settleAmount
     * @param settleRecordEntry 单据分录维度数据
     */
    protected abstract Map<String, Object> buildAsstParam(BigDecimal settleAmount, SettleRecordEntryVO settleRecordEntry);

    /**
     * 组装回写参数并调用SCMC
     *
     * @param wbAfterBills  扣减后分录情况
     */
    protected void buildWriteBackParamAndCall(DynamicObject[] wbAfterBills) {
        List<Map<String, Object>> allWriteBackParams = new ArrayList<>(64);
        for (DynamicObject mainBill : wbAfterBills) {
            // 预检参数
            if (!isMainBillLegal(mainBill)) {
                continue;
            }
            // An empty result means no entry of this bill changed its settled amount, so the bill
            // contributes no parameters.
            Map<Long, Map<String, BigDecimal>> billDimensionAmountMap = getBillDimensionAmountMap(mainBill);
            if (ObjectUtils.isEmpty(billDimensionAmountMap)) {
                continue;
            }
            //遍历原单的分录
            DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);

            for (DynamicObject detailEntry : detailEntries) {
                BigDecimal wbAfterAmount = detailEntry.getBigDecimal(eSettleAmtName);
                BigDecimal wbBeforeAmount = wbBeforeAmountMap.get(detailEntry.getLong("id"));
                // Same delta as in getBillDimensionAmountMap, so exactly the entries that got a
                // dimension split there are processed here.
                BigDecimal beforeShareAmount = wbAfterAmount.subtract(wbBeforeAmount);
                //无变化数据不回写
                if (BigDecimal.ZERO.compareTo(beforeShareAmount) == 0) {
                    continue;
                }
                //组装主要参数（父类通用参数+子类特殊参数）
                Map<String, Object> writeBackMainParam = orderConParamBuilder.buildParam(beforeShareAmount, mainBill, detailEntry);
                // An empty main parameter map, as ReceivedCallOrderConParamImpl returns, skips the
                // entry and all its dimensions.
                if (ObjectUtils.isEmpty(writeBackMainParam)) {
                    continue;
                }
                // 此分录相同目标定位的组（因为存在核销要素、核销单的问题，导致一行单据分录可能累计数据再回写一次SCMC）
                long detailEntryId = detailEntry.getLong("id");
                Map<String, List<SettleRecordEntryVO>> sameDimensionMap = detailEntryIdToAsstSameDimensionMap.get(detailEntryId);
                Map<String, BigDecimal> dimensionAmountMap = billDimensionAmountMap.get(detailEntryId);

                for (Map.Entry<String, List<SettleRecordEntryVO>> entrySet : sameDimensionMap.entrySet()) {
                    String dimension = entrySet.getKey();
                    List<SettleRecordEntryVO> asstSettleEntries = entrySet.getValue();
                    //同一维度的金额数据都是一样的,取第一个即可
                    BigDecimal dimensionDisposeAmt = dimensionAmountMap.getOrDefault(dimension, BigDecimal.ZERO);
                    Map<String, Object> finalWriteBackParam = new HashMap<>(64);
                    //组装核销要素数据
                    Map<String, Object> asstParam = buildAsstParam(dimensionDisposeAmt, asstSettleEntries.get(0));
                    if (ObjectUtils.isEmpty(asstParam)) {
                        continue;
                    }
                    finalWriteBackParam.putAll(writeBackMainParam);
                    // Added after the main parameters, so a key present in both maps takes the
                    // dimension value.
                    finalWriteBackParam.putAll(asstParam);
                    allWriteBackParams.add(finalWriteBackParam);
                    //打断执行
                    callSCMC(allWriteBackParams, false);
                }
            }
        }
        callSCMC(allWriteBackParams, true);
    }

    /**
     * 构造单据分录目标定位维度金额数据
     *
     * @return key:单据分录id；value:维度数据map，key:核销要素唯一标识  value:此维度的实际核销金额
     */
    protected Map<Long/*原始单据分录id*/, Map<String/*核销要素唯一标识*/, BigDecimal/*计算后，此维度的核销金额*/>> getBillDimensionAmountMap(DynamicObject mainBill) {
        // Scale for each split amount except the last, which keeps whatever scale the remainder
        // has.
        int amtPrecision = mainBill.getInt("currency.amtprecision");
        DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
        Map<Long, Map<String, BigDecimal>> billDimensionAmountMap = new HashMap<>(64);
        for (DynamicObject detailEntry : detailEntries) {
            long entryId = detailEntry.getLong("id");
            BigDecimal wbAfterAmount = detailEntry.getBigDecimal(eSettleAmtName);
            BigDecimal wbBeforeAmount = wbBeforeAmountMap.get(entryId);
            BigDecimal beforeShareAmount = wbAfterAmount.subtract(wbBeforeAmount);
            //无变化数据不回写
            if (BigDecimal.ZERO.compareTo(beforeShareAmount) == 0) {
                continue;
            }
            // 此分录相同目标定位的组
            Map<String, List<SettleRecordEntryVO>> sameDimensionMap = detailEntryIdToAsstSameDimensionMap.get(entryId);
            //求当前单据分录的总的核销要素维度校验金额(分摊总额)
            BigDecimal entrySettleTotal = BigDecimal.ZERO;
            // Grand total of settle amounts over all dimension groups of the entry, used as the
            // denominator of each group's share.
            for (List<SettleRecordEntryVO> recordEntrys : sameDimensionMap.values()) {
                for (SettleRecordEntryVO recordEntry : recordEntrys) {
                    entrySettleTotal = entrySettleTotal.add(recordEntry.getSettleAmt());
                }
            }
            Map<String, BigDecimal> dimensionAmountMap = new HashMap<>(32);
            //计算实际分摊金额(特殊处理，因为是根据核销要素记录分摊后，累计数据，去回写SCMC，所以有去尾处理)
            BigDecimal remainingAmt = beforeShareAmount;
            int times = 0;
            for (Map.Entry<String, List<SettleRecordEntryVO>> entrySet : sameDimensionMap.entrySet()) {
                times++;
                String dimension = entrySet.getKey();
                List<SettleRecordEntryVO> recordEntryS = entrySet.getValue();
                //先求此核销要素数据的分摊金额
                BigDecimal dimensionSumAmt = BigDecimal.ZERO;
                for (SettleRecordEntryVO recordEntryVO : recordEntryS) {
                    dimensionSumAmt = dimensionSumAmt.add(recordEntryVO.getSettleAmt());
                }
                BigDecimal sameDimensionAmt;
                // Example with precision 2: a delta of 100.00 over three groups whose sums are
                // equal. The first two get 100.00 × 0.3333333333 = 33.33 each, and the last group
                // visited gets 100.00 − 66.66 = 34.00 − 0.66 = 33.34, so the shares add back to
                // exactly 100.00.
                if (times == sameDimensionMap.size()) {
                    sameDimensionAmt = remainingAmt;
                } else {
                    //维度总和/分摊总额（比例）
                    BigDecimal proportion = dimensionSumAmt.divide(entrySettleTotal, 10, RoundingMode.HALF_UP);
                    //分摊后金额
                    sameDimensionAmt = beforeShareAmount.multiply(proportion).setScale(amtPrecision, RoundingMode.HALF_UP);
                    remainingAmt = remainingAmt.subtract(sameDimensionAmt);
                }
                dimensionAmountMap.put(dimension, sameDimensionAmt);
            }
            billDimensionAmountMap.put(entryId, dimensionAmountMap);
        }
        return billDimensionAmountMap;
    }
}
