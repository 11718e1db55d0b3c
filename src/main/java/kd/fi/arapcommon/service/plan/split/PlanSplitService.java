/*
 * Splits a financial bill's price-tax totals into plan rows. The constructor resolves the bill's
 * field names through its bill model and fixes the list of split dimensions. execute first groups
 * detail entries by their dimension values; with no dimensions, one group takes the head totals
 * instead. With no payment condition, each group becomes one plan row at the base date. Otherwise
 * each group yields one row per condition entry, with rate-based amounts and the last row taking
 * the remainder, and then the local-currency amounts are corrected for sign.
 */
package kd.fi.arapcommon.service.plan.split;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.enums.BillSrcTypeEnum;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.service.plan.split.entity.ConditionInfo;
import kd.fi.arapcommon.service.plan.split.entity.DetailGroupData;
import kd.fi.arapcommon.service.plan.split.entity.DimensionValue;
import kd.fi.arapcommon.service.plan.split.entity.PlanRowData;
import kd.fi.arapcommon.service.plan.split.helper.ConditionServiceHelper;
import kd.fi.arapcommon.service.plan.split.helper.PlanSplitSchemeServiceHelper;
import kd.fi.arapcommon.service.plan.split.helper.PlanSplitServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 从表体拆分单据计划行
 *
 */
@SdkDeprecated
public class PlanSplitService implements IPlanSplitService {

    private static final Log logger = LogFactory.getLog(PlanSplitService.class);

    /**
     * Prefix of every group key; with no dimensions it is the whole key of the single group.
     */
    private static final String DIMENSIONKEY_PREIX = "dimensionkeyPreix";

    private final DynamicObject finBill; //财务单据

    private final List<String> dimensions; //拆分维度

    private final String entityName;

    private final String detailEntryName;//明细分录名
    private final String detailPriceTaxTotalName;//明细分录价税合计字段名
    private final String detailPriceTaxTotalLocalName;//明细分录价税合计(本位币)字段名

    /**
     * Head-level field names taken from the bill model, read by the grouping step and the
     * condition-splitting step.
     */
    private final String priceTaxTotalName;
    private final String priceTaxTotalLocalName;
    private final String paycondName;

    /**
     * 构造方法
     *
     * @param finBill 财务单据
     * @param scheme  拆分方案
     */
    public PlanSplitService(DynamicObject finBill, DynamicObject scheme) {
        // Field names come from the model registered for the bill's entity type, so the same code
        // serves any bill type BillModelFactory knows.
        this.finBill = finBill;
        this.entityName = finBill.getDataEntityType().getName();
        BillModel billModel = BillModelFactory.getModel(entityName);
        this.detailEntryName = billModel.ENTRY;
        this.detailPriceTaxTotalName = billModel.E_PRICETAXTOTAL;
        this.detailPriceTaxTotalLocalName = billModel.E_PRICETAXTOTALLOC;
        this.priceTaxTotalName = billModel.HEAD_PRICETAXTOTAL;
        this.priceTaxTotalLocalName = billModel.HEAD_PRICETAXTOTALLOC;
        this.paycondName = billModel.HEAD_PAYCOND;

        // With no scheme, the list starts empty but can still grow, so core-bill dimensions may be
        // appended below; if it stays empty, grouping falls back to the head totals.
        if (scheme != null){
            dimensions =  PlanSplitSchemeServiceHelper.getDimensionsByScheme(scheme);
        }else{
            dimensions = new ArrayList<>(8);
        }

        // The second argument tells the parameter helper whether the bill is of entity type
        // ar_finarbill.
        final boolean isPlanSettle = SystemParameterHelper.isPlanSettle(finBill.getLong("org.id"), "ar_finarbill".equals(entityName));
        // 未启用计划结算时，仅在允许物料拆分计划行且按核心单据拆分时追加核心单据维度
        final boolean allowMaterialSplitPlanEntry = PlanSplitServiceHelper.allowMaterialSplitPlanEntry();
        // Both branches append the same four core-bill fields after the scheme's dimensions, and
        // that order fixes the order of values in each group key.
        if (isPlanSettle){
            // 根据核心单据拆分计划行开关，按核心单据来拆分单据计划行
            if (PlanSplitServiceHelper.isSplitByCoreBill()){
                dimensions.add(billModel.E_COREBILLTYPE);
                dimensions.add(billModel.E_COREBILLNO);
                dimensions.add(billModel.E_COREBILLID);
                dimensions.add(billModel.E_CONBILLNUMBER);
            }
        }else if (allowMaterialSplitPlanEntry && PlanSplitServiceHelper.isSplitByCoreBill()){
            dimensions.add(billModel.E_COREBILLTYPE);
            dimensions.add(billModel.E_COREBILLNO);
            dimensions.add(billModel.E_COREBILLID);
            dimensions.add(billModel.E_CONBILLNUMBER);
        }
    }

    /**
     * 构造方法
     *
     * @param finBill    财务单据
     * @param dimensions 拆分维度
     */
    public PlanSplitService(DynamicObject finBill, List<String> dimensions) {
        // The given list is stored without copying and without appending core-bill dimensions; it
        // must not be null, because grouping calls dimensions.size().
        this.finBill = finBill;
        this.entityName = finBill.getDataEntityType().getName();
        BillModel billModel = BillModelFactory.getModel(entityName);
        this.detailEntryName = billModel.ENTRY;
        this.detailPriceTaxTotalName = billModel.E_PRICETAXTOTAL;
        this.detailPriceTaxTotalLocalName = billModel.E_PRICETAXTOTALLOC;
        this.priceTaxTotalName = billModel.HEAD_PRICETAXTOTAL;
        this.priceTaxTotalLocalName = billModel.HEAD_PRICETAXTOTALLOC;
        this.paycondName = billModel.HEAD_PAYCOND;
        this.dimensions = dimensions;
    }


    /**
     * 拆分入口
     */
    @SdkDeprecated
    public List<PlanRowData> execute() {
        // 根据拆分维度对明细分录分组
        Map<String, DetailGroupData> detailGroupDataMap = groupDetailEntryByDimension();

        // 按条件对每组数据进行处理
        return splitGroupDataByCondition(detailGroupDataMap);
    }

    /**
     * 根据拆分维度对明细分录分组
     */
    private Map<String, DetailGroupData> groupDetailEntryByDimension() {
        // Insertion order is kept, so groups, and then plan rows, follow the order in which each
        // group first appears among the detail entries.
        Map<String, DetailGroupData> detailGroupDataMap = new LinkedHashMap<>(8);
        if (dimensions.size() == 0) { //无拆分维度
            logger.info("PlanSplitService.groupDetailEntryByDimension no dimension, use head amt");
            //无拆分维度，使用主表合计数
            DetailGroupData groupData = new DetailGroupData();
            // The single head-total group carries no detail entry indexes or dimension values,
            // only the head amounts.
            groupData.setSplitDimensionId(0);
            groupData.setPriceTaxTotal(finBill.getBigDecimal(priceTaxTotalName));
            groupData.setPriceTaxTotalLocal(finBill.getBigDecimal(priceTaxTotalLocalName));
            detailGroupDataMap.put(DIMENSIONKEY_PREIX, groupData);
        } else { //使用拆分维度

            // 所有明细分录
            DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection(detailEntryName);

            // 明细分录历遍过程中，每条记录的拆分维度值：key=维度，value=维度值
            List<DimensionValue> dimensionValues = new ArrayList<>(dimensions.size());

            // 拆分维度的id
            int splitDimensionIndex = 0;

            // 获取明细分录分组
            int detailEntryCount = 0;
            // detailEntryCount tracks each entry's position in the collection; groups record these
            // positions as their detail entry indexes.
            for (DynamicObject detailEntry : detailEntries) {

                // 获取明细分录按拆分维度分组的key
                for (String dimensionKey : dimensions) {
                    // Values are gathered in dimension order into the shared list, which is
                    // cleared after each entry.
                    Object value = detailEntry.get(dimensionKey);
                    dimensionValues.add(new DimensionValue(dimensionKey, value));
                }
                // The key is the prefix followed by each value with no separator: a DynamicObject
                // contributes its id, and anything else its string form, with null written as
                // "null". For example, values "A01" and an object with id 1001 give
                // dimensionkeyPreixA011001.
                StringBuilder keySb = new StringBuilder(DIMENSIONKEY_PREIX);
                for (DimensionValue dimensionValue : dimensionValues) {
                    Object value = dimensionValue.getDimensionValue();
                    if (value instanceof DynamicObject) {
                        keySb.append(((DynamicObject) value).getLong("id"));
                    } else if (value instanceof String) {
                        keySb.append(value);
                    } else {
                        keySb.append(value);
                    }
                }

                // 分组key
                String key = keySb.toString();
                // 该key已存在的分组
                DetailGroupData detailGroupData = detailGroupDataMap.get(key);
                // The first entry with a new key starts the group, and its amounts become the
                // group's opening totals.
                if (detailGroupData == null) {//拆分维度不存在则创建新的分组
                    detailGroupData = new DetailGroupData();

                    // 设置当前处理的是第几个拆分维度
                    detailGroupData.setSplitDimensionId(splitDimensionIndex);

                    // 当前有关联的明细分录
                    List<Integer> detailEntryIndexs = new ArrayList<>(1);
                    detailEntryIndexs.add(detailEntryCount);
                    detailGroupData.setDetailEntryIndexs(detailEntryIndexs);

                    // 当前已识别的拆分维度（复制一份，dimensionValues 会在每行后清空复用）
                    detailGroupData.setDimensionMap(new ArrayList<>(dimensionValues));

                    // 设置分组的价税合计
                    detailGroupData.setPriceTaxTotal(detailEntry.getBigDecimal(detailPriceTaxTotalName));

                    // 设置分组的价税合计（本位币）
                    detailGroupData.setPriceTaxTotalLocal(detailEntry.getBigDecimal(detailPriceTaxTotalLocalName));

                    detailGroupDataMap.put(key, detailGroupData);

                    // Group ids therefore run 0, 1, 2 in order of first appearance.
                    splitDimensionIndex++;
                } else {
                    //同一分组合并，合计数之和
                    detailGroupData.getDetailEntryIndexs().add(detailEntryCount);
                    // Later entries with the same key add their index and their amounts to the
                    // existing group.
                    detailGroupData.setPriceTaxTotal(detailGroupData.getPriceTaxTotal().add(detailEntry.getBigDecimal(detailPriceTaxTotalName)));
                    detailGroupData.setPriceTaxTotalLocal(detailGroupData.getPriceTaxTotalLocal().add(detailEntry.getBigDecimal(detailPriceTaxTotalLocalName)));
                }
                // Safe to clear because each new group stored its own copy of the values.
                dimensionValues.clear();

                // 明细分录索引
                detailEntryCount++;
            }
        }
        return detailGroupDataMap;
    }

    /**
     * 按条件对每组数据进行处理
     *
     * @param detailGroupDataMap 按拆分维度分组后的明细数据
     */
    private List<PlanRowData> splitGroupDataByCondition(Map<String, DetailGroupData> detailGroupDataMap) {
        // 付款条件
        DynamicObject condition = finBill.getDynamicObject(paycondName);
        // The base date comes from ConditionServiceHelper and is used for rows both with and
        // without a condition.
        List<PlanRowData> result = new ArrayList<>(detailGroupDataMap.size());
        /*基准日期*/
        Date basicDate = ConditionServiceHelper.getBasicDate(finBill);
        // 付款条件为空时，每个分组生成一行计划行
        if (condition == null) {
            // For imported bills, the latest due date among the existing plan entries replaces the
            // base date when it is later.
            String billSrcType = finBill.getString("billsrctype");
            // 导入单据取导入计划行中最大到期日，晚于基准日期时作为基准日期
            if (BillSrcTypeEnum.IMPORT.getValue().equals(billSrcType)) {
                DynamicObjectCollection planEntries = finBill.getDynamicObjectCollection("planentity");
                Date planDueDate = PlanSplitServiceHelper.getPlanMaxDueDate(planEntries);
                if (planDueDate != null && planDueDate.after(basicDate)) {
                    basicDate = planDueDate;
                }
            }
            // 历遍同一拆分维度的数据，构造拆分后数据集合
            for (Map.Entry<String, DetailGroupData> detailGroupDataEntry : detailGroupDataMap.entrySet()) {
                // Without a condition, each group becomes exactly one row carrying the group's
                // full amounts.
                PlanRowData planRowData = new PlanRowData(detailGroupDataEntry.getValue(), basicDate); // PlanRowData：维护一行计划行的数据
                result.add(planRowData);
            }
        } else { //有付款条件，按条件拆分
            // The bill's condition reference is swapped for the full record loaded from the cache
            // by id and type name, so its entries can be read.
            condition = BusinessDataServiceHelper.loadSingleFromCache(condition.getLong("id"), condition.getDynamicObjectType().getName());
            //金额控制精度
            int precision = getPrecision(finBill);
            // Both precisions default to 2 when the currency or base currency is empty.
            int basePrecision = getBasePrecision(finBill);
            //本位币金额
            String quotation = getQuotation();
            BigDecimal exchange = getExchange();
            // A zero rate is treated as 1 so the division in getLocalAmt cannot divide by zero; a
            // null rate is passed on unchanged.
            if (exchange != null && exchange.compareTo(BigDecimal.ZERO) == 0) {
                exchange = new BigDecimal(1);
            }
            // 核心：载入全部的收款条件分录数据
            List<ConditionInfo> conditionInfos = ConditionServiceHelper.loadConditionInfo(condition, basicDate);
            BigDecimal hundred = new BigDecimal(100);
            // 历遍同一拆分维度的数据，按条件拆分
            for (Map.Entry<String, DetailGroupData> detailGroupDataEntry : detailGroupDataMap.entrySet()) {
                // 获取同一拆分维度的拆分明细
                DetailGroupData detailGroupData = detailGroupDataEntry.getValue();
                // 同一拆分维度的明细价税合计
                BigDecimal priceTaxTotal = detailGroupData.getPriceTaxTotal();
                // 同一拆分维度的明细价税合计(本位币）
                BigDecimal priceTaxTotalLocal = detailGroupData.getPriceTaxTotalLocal();
                // count marks the position of the current condition entry, so the last entry can
                // be detected.
                int count = 0;

                // 同一拆分维度的数据，已拆分的明细合计
                BigDecimal remainAmount = BigDecimal.ZERO;
                // 同一拆分维度的数据，已拆分的明细合计（本位币）
                BigDecimal remainAmountLocal = BigDecimal.ZERO;

                // Rows are collected per group so the sign correction sees only that group's rows.
                List<PlanRowData> tempResultList = new ArrayList<>(conditionInfos.size());
                // 1.加载收款条件分录，历遍，对同一个拆分维度的数据，按收款条件比例对明细分录进行拆分
                for (ConditionInfo conditionInfo : conditionInfos) {
                    count++;
                    // 收款比例
                    BigDecimal rate = conditionInfo.getRate();
                    // 每个计划行使用独立的分组对象，后续修正本位币金额时互不影响
                    DetailGroupData groupData = new DetailGroupData();
                    // Each split row shares the source group's dimension and index lists but gets
                    // its own amount fields, so zeroing one row's local amount leaves the others
                    // untouched.
                    groupData.setDimensionMap(detailGroupData.getDimensionMap());
                    groupData.setDetailEntryIndexs(detailGroupData.getDetailEntryIndexs());
                    groupData.setSplitDimensionId(detailGroupData.getSplitDimensionId());
                    // 最后一行记录总数的差额
                    if (count == conditionInfos.size()) {
                        // The last row takes the remainder, so the rows sum exactly to the group
                        // totals. For example, 100.00 split at rates 33.333, 33.333 and 33.334
                        // gives 33.33, 33.33, and then 100.00 - 66.66 = 34.34? No: the last row
                        // gets 33.34. The local remainder subtracts locals derived through the
                        // rate from the group's own local total, so it can become negative.
                        groupData.setPriceTaxTotal(priceTaxTotal.subtract(remainAmount));
                        groupData.setPriceTaxTotalLocal(priceTaxTotalLocal.subtract(remainAmountLocal));
                    } else {
                        // 拆分后的数值，价税合计 = 价税合计 * 收款比例
                        BigDecimal dimensionPriceTaxTotal = priceTaxTotal.multiply(rate).divide(hundred, precision, RoundingMode.HALF_UP);
                        // 拆分后的数值，价税合计（本位币）
                        BigDecimal dimensionPriceTaxTotalLocal = getLocalAmt(dimensionPriceTaxTotal, quotation, exchange, basePrecision);
                        // 累加
                        remainAmount = remainAmount.add(dimensionPriceTaxTotal);
                        // The earlier rows' local amounts are converted from their own split
                        // amounts rather than taken from the group's local total.
                        remainAmountLocal = remainAmountLocal.add(dimensionPriceTaxTotalLocal);
                        //设置拆分后的数值
                        groupData.setPriceTaxTotal(dimensionPriceTaxTotal);
                        groupData.setPriceTaxTotalLocal(dimensionPriceTaxTotalLocal);
                    }

                    // 将比例和到期日维护到计划行内
                    Date dueDate = conditionInfo.getDueDate();
                    PlanRowData planRowData = new PlanRowData(groupData, rate, dueDate);
                    tempResultList.add(planRowData);
                }

                // 2.修正价税合计(本位币)与分组合计异号的行
                handleLastRowNegative(tempResultList, priceTaxTotalLocal);

                // 将用来存储中间计算的中间变量值塞到结果返回里
                result.addAll(tempResultList);
            }
        }
        return result;
    }

    /**
     * 获取账款精度
     */
    private int getPrecision(DynamicObject bill) {
        // Falls back to 2 decimals when the bill has no currency.
        int precision = 2;
        DynamicObject currency = bill.getDynamicObject("currency");
        if (!ObjectUtils.isEmpty(currency)) {
            precision = currency.getInt("amtprecision");
        }
        return precision;
    }

    /**
     * 获取本位币的账款精度
     */
    private int getBasePrecision(DynamicObject bill) {
        int basePrecision = 2;
        DynamicObject basecurrency = bill.getDynamicObject("basecurrency");
        if (!ObjectUtils.isEmpty(basecurrency)) {
            basePrecision = basecurrency.getInt("amtprecision");
        }
        return basePrecision;
    }

    /**
     * 获取汇率标价方式
     */
    private String getQuotation() {
        // The quotation value selects whether getLocalAmt divides by or multiplies by the exchange
        // rate.
        return finBill.getString("quotation");
    }

    /**
     * 获取汇率
     */
    private BigDecimal getExchange() {
        return finBill.getBigDecimal("exchangerate");
    }

    /**
     * 获取本位币金额
     */
    private BigDecimal getLocalAmt(BigDecimal amount, String quotation, BigDecimal exchange, int precision) {
        // A quotation of "1" divides by the rate, and any other value, including null, multiplies
        // by it. For example, 100 at rate 8 with precision 2 gives 12.50 when dividing and 800.00
        // when multiplying.
        if ("1".equals(quotation)) {
            return amount.divide(exchange, precision, RoundingMode.HALF_UP);
        } else {
            return amount.multiply(exchange).setScale(precision, RoundingMode.HALF_UP);
        }
    }

    /**
     * 处理最后一行：金额(本位币)与分组合计异号时需要修正
     * 规则：从最后一行往前，与合计异号的行置0，遇到同号的行时把尾差补到该行，补差后仍异号则也置0；
     *
     * @param tempResultList
     * @param priceTaxTotalLocal 总的本位币合计
     */
    private void handleLastRowNegative(List<PlanRowData> tempResultList, BigDecimal priceTaxTotalLocal) {
        // An empty list is left as is.
        if (ObjectUtils.isEmpty(tempResultList)) {
            return;
        }
        // 注意是从后往前遍历
        for (int i = tempResultList.size() - 1; i >= 0; i--){
            PlanRowData planRowData = tempResultList.get(i);
            DetailGroupData groupData = planRowData.getGroupData();
            // 此行的拆分金额（本位币）
            BigDecimal planRowPriceTaxTotalLocal = groupData.getPriceTaxTotalLocal();
            // 最后一行与被拆分的总金额（本位币）同号，无需处理
            if (i == tempResultList.size() - 1 && planRowPriceTaxTotalLocal.multiply(priceTaxTotalLocal).compareTo(BigDecimal.ZERO) > 0)
                return;

            // 此行与总金额异号或为0，置为0
            if (planRowPriceTaxTotalLocal.multiply(priceTaxTotalLocal).compareTo(BigDecimal.ZERO) <= 0) {
                groupData.setPriceTaxTotalLocal(BigDecimal.ZERO);
            } else { // 同号的行，计算尾差并尝试补到此行
                // The sum is recomputed over all rows, including rows already zeroed, so the
                // difference is taken against the current amounts.
                BigDecimal tempAllLocAmt = BigDecimal.ZERO;    //当前各行金额合计（本位币）
                for (PlanRowData rowData : tempResultList) {
                    tempAllLocAmt = tempAllLocAmt.add(rowData.getGroupData().getPriceTaxTotalLocal());
                }
                BigDecimal groupDiffLocAmt = priceTaxTotalLocal.subtract(tempAllLocAmt);    //差额

                // 当前对象的金额 + 差额 与单据原金额同号 ，表示差额可以加到此行
                if (planRowPriceTaxTotalLocal.add(groupDiffLocAmt).multiply(priceTaxTotalLocal).compareTo(BigDecimal.ZERO) >= 0) {
                    groupData.setPriceTaxTotalLocal(planRowPriceTaxTotalLocal.add(groupDiffLocAmt));
                    return;
                } else {
                    // 补差后仍异号，此行置0，继续往前处理
                    groupData.setPriceTaxTotalLocal(BigDecimal.ZERO);
                }
            }
        }
    }

}
