/*
 * Computes three amounts for each payable bill entry: deductible rate, current deductible tax and
 * cost amount. setDecuAmt takes a parameter map and returns a map with exactly those three keys.
 * Every branch, including the early return, fills all three. setFinDecuAmt and setBusDecuAmt build
 * that map from each entry and its bill header in setEntryFarmFileds, then write the results back
 * onto the entry. setWoffLastDeduAmt runs separately on adjustment bills. It moves any leftover
 * deductible tax of a written-off source entry from the deduction into the cost.
 */
package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.enums.InvoiceBizTypeEnum;
import kd.fi.arapcommon.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ApFarmTaxAmtHelper {

    /**
     * 设置抵扣税额和成本金额
     *
     * @param interCostAmtParamMap key:pricetaxtotalbase    含税金额  本位币
     * @param isBus 是否业务应付单
     */
    public static Map<String, BigDecimal> setDecuAmt(Map<String, Object> interCostAmtParamMap, boolean isBus) {
        Map<String, BigDecimal> costAmtMap = new HashMap<>(8);
        // e_farmproducts and invoicebiztype are unboxed, so both must be present and non-null; an
        // invoice type id of 0 means none is set.
        boolean isFarm = (boolean) interCostAmtParamMap.get("e_farmproducts");

        String taxPayerType = (String) interCostAmtParamMap.get("taxpayertype");
        long invoiceBizTypeId = (long) interCostAmtParamMap.get("invoicebiztype");

        //业务应付单未勾选农产品的特定情况下，各金额置零
        if (isBus && !isFarm && (StringUtils.isEmpty(taxPayerType) && invoiceBizTypeId == 0
                || "1".equals(taxPayerType) && invoiceBizTypeId == 0
                || StringUtils.isEmpty(taxPayerType) && invoiceBizTypeId == 1533341968170710016L)) {
            // Business bill, not a farm product, and either taxpayer type empty or "1" with no
            // invoice type, or empty taxpayer type with that specific invoice type id: all three
            // amounts are zero, including the cost.
            costAmtMap.put("deductiblerate", BigDecimal.ZERO);
            costAmtMap.put("curdeductibleamt", BigDecimal.ZERO);
            costAmtMap.put("intercostamt", BigDecimal.ZERO);

            return costAmtMap;
        }

        BigDecimal priceTaxotalBase = (BigDecimal) interCostAmtParamMap.get("pricetaxtotalbase");
        BigDecimal locAmt = (BigDecimal) interCostAmtParamMap.get("amtbase");
        BigDecimal deducRate = (BigDecimal) interCostAmtParamMap.get("deductiblerate");
        // 农产品按分录扣除率计算抵扣税额
        if (isFarm) {
            // Farm entries use their own deductiblerate, not the tax rate, for both business and
            // finance bills, rounded HALF_UP to the base currency's amount precision. Example:
            // rate 9, amount 1000.00, precision 2 gives 9*1000/100 = 90.00. With a price-tax total
            // of 1090.00 the cost is 1000.00.
            int localPrecision = (int) interCostAmtParamMap.get("baseamtprecision");
            // 抵扣税额=【扣除率】/100*【本位币金额】
            BigDecimal deducAmt = deducRate.multiply(locAmt)
                    .divide(BigDecimal.valueOf(100L), localPrecision, RoundingMode.HALF_UP);

            // 抵扣率
            costAmtMap.put("deductiblerate", deducRate);
            // 当期抵扣金额
            costAmtMap.put("curdeductibleamt", deducAmt);
            // 成本金额
            costAmtMap.put("intercostamt", priceTaxotalBase.subtract(deducAmt));

            return costAmtMap;
        }
        //业务应付单
        if (isBus) {
            // Non-farm entries branch on bill kind: business bills go by taxpayer type and invoice
            // type, finance bills by the header's tax-deduction flag.
            getBusFarmMap(interCostAmtParamMap, costAmtMap);
        } else {
            //财务应付单
            getFinFarmMap(interCostAmtParamMap, costAmtMap);
        }

        return costAmtMap;
    }

    private static void getBusFarmMap(Map<String, Object> interCostAmtParamMap, Map<String, BigDecimal> costAmtMap) {
        String taxPayerType = (String) interCostAmtParamMap.get("taxpayertype");
        long invoiceBizTypeId = (long) interCostAmtParamMap.get("invoicebiztype");
        BigDecimal priceTaxotalBase = (BigDecimal) interCostAmtParamMap.get("pricetaxtotalbase");
        BigDecimal locAmt = (BigDecimal) interCostAmtParamMap.get("amtbase");
        BigDecimal taxRate = (BigDecimal) interCostAmtParamMap.get("taxrate");

        // The branches are tested in order. Taxpayer "1" with SP00002_S or SP00004_S deducts the
        // tax part. Example: total 1130.00, amount 1000.00 gives a deduction of 130.00 and a cost
        // of 1000.00, with the tax rate as the deductible rate. SP00001_S, taxpayer "2", or
        // SP00003_S with an empty taxpayer type deduct nothing, and the whole price-tax total
        // becomes the cost.
        if ("1".equals(taxPayerType) && (InvoiceBizTypeEnum.SP00002_S.getValue() == invoiceBizTypeId ||
                InvoiceBizTypeEnum.SP00004_S.getValue() == invoiceBizTypeId)) {
            // 抵扣率
            costAmtMap.put("deductiblerate", taxRate);
            // 当期抵扣金额
            costAmtMap.put("curdeductibleamt", (priceTaxotalBase.subtract(locAmt)));
            // 成本金额
            costAmtMap.put("intercostamt", locAmt);
        } else if (InvoiceBizTypeEnum.SP00001_S.getValue() == invoiceBizTypeId || "2".equals(taxPayerType) ||
                (InvoiceBizTypeEnum.SP00003_S.getValue() == invoiceBizTypeId && StringUtils.isEmpty(taxPayerType))) {
            // 抵扣率
            costAmtMap.put("deductiblerate", BigDecimal.ZERO);
            // 当期抵扣金额
            costAmtMap.put("curdeductibleamt", BigDecimal.ZERO);
            // 成本金额
            costAmtMap.put("intercostamt", priceTaxotalBase);
        } else if (("1".equals(taxPayerType) && invoiceBizTypeId ==0 )||
                (InvoiceBizTypeEnum.SP00002_S.getValue() == invoiceBizTypeId && StringUtils.isEmpty(taxPayerType))) {
            // Taxpayer "1" with no invoice type, or SP00002_S with an empty taxpayer type:
            // deduction and cost are both zero.
            costAmtMap.put("deductiblerate", BigDecimal.ZERO);
            costAmtMap.put("curdeductibleamt", BigDecimal.ZERO);
            costAmtMap.put("intercostamt", BigDecimal.ZERO);
        } else {
            // Any other combination deducts nothing, and the whole price-tax total becomes the
            // cost.
            costAmtMap.put("deductiblerate", BigDecimal.ZERO);
            costAmtMap.put("curdeductibleamt", BigDecimal.ZERO);
            costAmtMap.put("intercostamt", priceTaxotalBase);
        }
    }

    /**
     * Finance bills branch only on the header's istaxdeduction flag. Taxpayer type and invoice
     * type are not read here.
     */
    private static void getFinFarmMap(Map<String, Object> interCostAmtParamMap, Map<String, BigDecimal> costAmtMap) {
        boolean isTaxDeduction = (boolean) interCostAmtParamMap.get("istaxdeduction");
        BigDecimal priceTaxotalBase = (BigDecimal) interCostAmtParamMap.get("pricetaxtotalbase");
        BigDecimal locAmt = (BigDecimal) interCostAmtParamMap.get("amtbase");
        BigDecimal taxRate = (BigDecimal) interCostAmtParamMap.get("taxrate");

        if (isTaxDeduction) {
            // 抵扣率
            costAmtMap.put("deductiblerate", taxRate);
            // The deductible tax is the price-tax total minus the amount. Example: 565.00 - 500.00
            // = 65.00, and the cost stays at 500.00.
            costAmtMap.put("curdeductibleamt", (priceTaxotalBase.subtract(locAmt)));

            costAmtMap.put("intercostamt", locAmt);
        } else {
            costAmtMap.put("deductiblerate", BigDecimal.ZERO);
            costAmtMap.put("curdeductibleamt", BigDecimal.ZERO);

            costAmtMap.put("intercostamt", priceTaxotalBase);
        }
    }

    /**
     * 设置抵扣税额和成本金额 - 批量
     *
     * @param datas
     */
    public static void setFinDecuAmt(DynamicObject[] datas) {
        // Bills flagged iswrittenoff, ispremium or istanspay are skipped, and their entries keep
        // their current values.
        List<DynamicObject> farmTaxBill = new ArrayList<>(datas.length);
        for (DynamicObject data : datas) {
            // 排除 iswrittenoff、ispremium、istanspay 标识的单据
            if (!data.getBoolean("iswrittenoff") && !data.getBoolean("ispremium")
                    && !data.getBoolean("istanspay")) {
                farmTaxBill.add(data);
            }
        }

        if (farmTaxBill.size() > 0) {
            for (DynamicObject bill : farmTaxBill) {
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("detailentry");
                for (DynamicObject entry : entrys) {
                    // Finance bills keep entries in "detailentry", business bills in "entry".
                    setEntryFarmFileds(bill, entry, false);
                }
            }
        }

    }

    /**
     * 设置抵扣税额和成本金额 - 批量
     *
     * @param datas
     */
    public static void setBusDecuAmt(DynamicObject[] datas) {
        if (datas.length > 0) {
            for (DynamicObject bill : datas) {
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entrys) {
                    setEntryFarmFileds(bill, entry, true);
                }
            }
        }
    }

    /**
     * Finance and business entries store the local amount and tax rate under different field
     * names. Header values (precision, the org's taxpayer type, the invoice type id) come from the
     * bill. The entry's three result fields are overwritten with every call.
     */
    private static void setEntryFarmFileds(DynamicObject bill, DynamicObject entry, boolean isBus) {
        String locAmtName = isBus ? "e_localamt" : "e_amountbase";
        String taxRateName = isBus ? "e_taxrate" : "taxrate";

        Map<String, Object> interCostAmtParamMap = new HashMap<>(1);
        interCostAmtParamMap.put("e_farmproducts", entry.getBoolean("e_farmproducts"));
        interCostAmtParamMap.put("pricetaxtotalbase", entry.getBigDecimal("e_pricetaxtotalbase"));
        interCostAmtParamMap.put("amtbase", entry.getBigDecimal(locAmtName));
        interCostAmtParamMap.put("deductiblerate", entry.getBigDecimal("deductiblerate"));
        interCostAmtParamMap.put("baseamtprecision", bill.getInt("basecurrency.amtprecision"));
        interCostAmtParamMap.put("taxrate", entry.getBigDecimal(taxRateName));
        // Only finance bills pass istaxdeduction, and only getFinFarmMap reads it.
        if (!isBus) {
            interCostAmtParamMap.put("istaxdeduction", bill.getBoolean("istaxdeduction"));
        }
        interCostAmtParamMap.put("taxpayertype", bill.getString("org.taxpayertype"));
        interCostAmtParamMap.put("invoicebiztype", bill.getLong("invoicebiztype.id"));
        Map<String, BigDecimal> costAmtMap = setDecuAmt(interCostAmtParamMap, isBus);

        entry.set("deductiblerate", costAmtMap.get("deductiblerate"));
        entry.set("curdeductibleamt", costAmtMap.get("curdeductibleamt"));
        entry.set("intercostamt", costAmtMap.get("intercostamt"));
    }

    /**
     * 调整单按源分录剩余抵扣税额修正当期抵扣金额和成本金额
     *
     * @param busBills
     */
    public static void setWoffLastDeduAmt(DynamicObject[] busBills) {
        // Maps each adjustment entry id to its source entry id; only the source ids are used, in
        // the first query.
        Map<Long, Long> srcBillsMap = new HashMap<>(8);
        List<DynamicObject> woffBills = new ArrayList<>(10);
        for (DynamicObject busBill : busBills) {
            boolean isAdjust = busBill.getBoolean("isadjust");
            if (isAdjust) {
                woffBills.add(busBill);
                DynamicObjectCollection entrys = busBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entrys) {
                    srcBillsMap.put(entry.getLong("id"), entry.getLong("e_srcentryid"));
                }
            }
        }
        if (woffBills.size() == 0) {
            return;
        }
        Set<Long> woffIds = new HashSet<>(10);
        Map<Long, BigDecimal> srcRowDecAmtMap = new HashMap<>(8);
        // Loads the source entries. Only those already written off (e_iswriteoff) go on to the
        // balance check, with their current deductible tax.
        DynamicObjectCollection srcBusBills = QueryServiceHelper.query(
                "ap_busbill",
                "entry.id,entry.intercostamt,entry.curdeductibleamt,entry.e_unwoffqty,entry.e_iswriteoff",
                new QFilter[]{new QFilter("entry.id", "in", srcBillsMap.values())}
        );
        for (DynamicObject srcBusBill : srcBusBills) {
            boolean isWoff = srcBusBill.getBoolean("entry.e_iswriteoff");
            if (isWoff) {
                woffIds.add(srcBusBill.getLong("entry.id"));
                srcRowDecAmtMap.put(srcBusBill.getLong("entry.id"), srcBusBill.getBigDecimal("entry.curdeductibleamt"));
            }
        }
        // Loads every entry that names one of those written-off source entries as its source, to
        // total what has been deducted downstream.
        DynamicObjectCollection tarBusBills = QueryServiceHelper.query(
                "ap_busbill",
                "entry.e_srcentryid,entry.intercostamt,entry.curdeductibleamt,entry.e_unwoffqty,entry.e_iswriteoff",
                new QFilter[]{new QFilter("entry.e_srcentryid", "in", woffIds)}
        );
        // 按源分录汇总下游抵扣税额
        Map<Long, BigDecimal> tarRowTotalDecAmtMap = new HashMap<>(8);
        // Sums deductible tax per source entry. Example: downstream entries with -30.00 and -50.00
        // total -80.00.
        for (DynamicObject tarBusBiLL : tarBusBills) {
            BigDecimal tarDeDucAmt = tarBusBiLL.getBigDecimal("entry.curdeductibleamt");
            Long srcEntryId = tarBusBiLL.getLong("entry.e_srcentryid");
            if (tarRowTotalDecAmtMap.get(srcEntryId) != null) {
                BigDecimal totalDeAmt = tarRowTotalDecAmtMap.get(srcEntryId).add(tarDeDucAmt);
                tarRowTotalDecAmtMap.put(srcEntryId, totalDeAmt);
            } else {
                tarRowTotalDecAmtMap.put(srcEntryId, tarDeDucAmt);
            }
        }
        // 源分录抵扣税额差额
        Map<Long, BigDecimal> balanceAmtMap = new HashMap<>(8);
        for (DynamicObject woffBill : woffBills) {
            DynamicObjectCollection entrys = woffBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                Long entrSrcId = entry.getLong("e_srcentryid");
                // 每个源分录的差额只调整一次
                if (srcRowDecAmtMap.get(entrSrcId) != null && balanceAmtMap.get(entrSrcId) == null) {
                    BigDecimal srcDeDucAmt = srcRowDecAmtMap.get(entrSrcId);
                    BigDecimal tarDeDucTotalAmt = tarRowTotalDecAmtMap.getOrDefault(entrSrcId, BigDecimal.ZERO);
                    // The balance is the source amount plus the downstream total. Example: 100.00
                    // + (-80.00) = 20.00.
                    BigDecimal balanceAmt = srcDeDucAmt.add(tarDeDucTotalAmt);
                    if (balanceAmt.compareTo(BigDecimal.ZERO) != 0) {
                        balanceAmtMap.put(entrSrcId, balanceAmt);
                        // 扣除税额 curdeductibleamt minus balanceAmt
                        BigDecimal deducAmt = entry.getBigDecimal("curdeductibleamt");
                        // 成本金额 intercostamt plus balanceAmt
                        BigDecimal intercostAmt = entry.getBigDecimal("intercostamt");
                        // Deduction and cost move in opposite directions by the same balance, so
                        // their sum on the entry is unchanged. Example: a deduction of -50.00
                        // becomes -70.00 and the cost rises by 20.00.
                        entry.set("curdeductibleamt", deducAmt.subtract(balanceAmt));
                        entry.set("intercostamt", intercostAmt.add(balanceAmt));
                    }
                }
            }
        }
    }
}
