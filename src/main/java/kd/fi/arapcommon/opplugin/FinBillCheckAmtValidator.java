/*
 * Checks receivable or payable bills in two passes per bill. The first pass checks how plan rows
 * split by split dimension: their totals must match the detail rows, their signs must not be
 * mixed, and the original and local currency amounts must point the same way. The second pass runs
 * only on opening bills and rejects them when every settlement-basis amount is zero. The isAr flag
 * chooses the receivable or payable field names and messages throughout. Errors are added to the
 * data entity instead of thrown, so one bill can collect several messages.
 */
package kd.fi.arapcommon.opplugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 校验单据金额是否合法
 */
@SdkDeprecated
public class FinBillCheckAmtValidator extends AbstractValidator {

    /**
     * Stays false unless the one-argument constructor sets it, so the no-argument constructor
     * gives payable field names and payable messages.
     */
    private boolean isAr;

    public FinBillCheckAmtValidator() {
    }

    public FinBillCheckAmtValidator(boolean isAr) {
        this.isAr = isAr;
    }

    @Override
    public void validate() {
        // Caches the settlement parameter by organization primary key for one validate call only;
        // for example, three bills of the same org cause a single helper lookup.
        Map<Long, Integer> orgMap = new HashMap <>(  );

        // Localized bill type name that fills the %s placeholder of the all-zero messages below.
        String periodEntity = isAr?ResManager.loadKDString("期初财务应收单","FinBillCheckAmtValidator_2","fi-arapcommon",new Object[0]):
                ResManager.loadKDString("期初财务应付单","FinBillCheckAmtValidator_3", "fi-arapcommon",new Object[0]);
        // The split-dimension check runs for every bill, opening or not, because it comes before
        // the isPeriod filter.
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            //校验拆分维度下计划行与明细行的金额
            checkPlanAmtForSplitScheme(dataEntity);
            DynamicObject bill = dataEntity.getDataEntity();

            // Reads the org primary key as a Long, so the bill is expected to carry an org.
            Long orgPk = ( Long ) bill.getDynamicObject( "org" ).getPkValue();

            Integer settleParam = orgMap.get(orgPk);
            // On a cache miss, loads the parameter from the receivable or payable helper according
            // to isAr, then stores it for later bills of the same org.
            if (ObjectUtils.isEmpty( settleParam )){
                settleParam = isAr ? ArApHelper.getArSettleParam(orgPk) : ArApHelper.getApSettleParam(orgPk);
                orgMap.put(orgPk, settleParam);
            }
            // Only opening bills go on to the all-zero amount check.
            if (!isPeriod(bill)){
                continue;
            }
            boolean success = checkAmt( settleParam, bill );
            if (!success){
                //金额全为0
                if (1 == settleParam){
                    if (isAr){
                        addErrorMessage(dataEntity, ResManager.loadKDString("按物料行结算时，%s明细行应收金额不允许全部为0。", "FinBillCheckAmtValidator_4", "fi-arapcommon", new Object[]{periodEntity}));
                    }else {
                        addErrorMessage(dataEntity, ResManager.loadKDString("按物料行结算时，%s明细行应付金额不允许全部为0。", "FinBillCheckAmtValidator_6", "fi-arapcommon", new Object[]{periodEntity}));
                    }
                }else {
                    if (isAr){
                        addErrorMessage(dataEntity, ResManager.loadKDString("按计划行结算时，%s收款计划行应收金额不允许全部为0。", "FinBillCheckAmtValidator_7", "fi-arapcommon", new Object[]{periodEntity}));
                    }else {
                        addErrorMessage(dataEntity, ResManager.loadKDString("按计划行结算时，%s付款计划行应付金额不允许全部为0。", "FinBillCheckAmtValidator_8", "fi-arapcommon", new Object[]{periodEntity}));
                    }
                }

            }

        }
    }



    /**
     * 明细行或计划行金额全为0时不允许保存
     * true 校验通过（表示单据数据合法）
     * @param settleParam
     * @param bill
     */
    private boolean checkAmt( Integer settleParam, DynamicObject bill) {
        boolean success = false;
        // For receivables the detail rows are entry with e_recamount; for payables they are
        // detailentry with e_pricetaxtotal.
        if (1 == settleParam){
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(isAr?"entry":"detailentry");
            for (DynamicObject entry : entries) {
                BigDecimal recAmount = entry.getBigDecimal(isAr?"e_recamount":"e_pricetaxtotal");
                // compareTo ignores scale, so 0.00 counts as zero. The first non-zero row passes
                // the bill, while a bill with no rows at all returns false and is rejected.
                if (0 != BigDecimal.ZERO.compareTo(recAmount)){
                    success = true;
                    break;
                }
            }
        }else{
            // With any parameter other than 1, plan rows and their planpricetax amounts decide the
            // result.
            DynamicObjectCollection entries = bill.getDynamicObjectCollection( "planentity" );
            for (DynamicObject entry :entries) {
                BigDecimal recAmount = entry.getBigDecimal( "planpricetax" );
                if (0 != BigDecimal.ZERO.compareTo(recAmount)){
                    success = true;
                    break;
                }
            }

        }
        return success;
    }

    private boolean isPeriod( DynamicObject bill) {
        return bill.getBoolean( "isperiod" );
    }

    /**
     * 校验拆分维度下的计划行金额：<br>
     * 1.按拆分维度汇总的计划行金额须与明细行汇总金额一致 <br>
     * 2.相同拆分维度的计划行中不能同时存在正负分录 <br>
     * 3.计划行金额与本位币金额的正负方向须一致 <br>
     *
     * @param detailEntity
     */
    private void checkPlanAmtForSplitScheme ( ExtendedDataEntity detailEntity) {
        //获取到原始单据
        DynamicObject dataEntity = detailEntity.getDataEntity();
        // The runtime entity name selects both the metadata used for display names and the
        // BillModel that maps the field keys.
        String entityName = dataEntity.getDataEntityType().getName();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        BillModel billModel = BillModelFactory.getModel( entityName );

        //源单据明细行
        DynamicObjectCollection detailEntries = dataEntity.getDynamicObjectCollection( billModel.ENTRY);
        //源单据计划行
        DynamicObjectCollection planEntries = dataEntity.getDynamicObjectCollection( billModel.P_ENTRY);

        String entryName = entityType.findProperty(billModel.P_ENTRY).getDisplayName().getLocaleValue();

        // Groups detail and plan rows by split dimension id so the totals below can be compared
        // dimension by dimension.
        Map<Integer, List<DynamicObject>> detailEntriesBySplitDimensionId = (Map) detailEntries.stream().collect(Collectors.groupingBy(entry -> entry.getInt(billModel.E_SPLITDIMENSION_ID)));
        Map<Integer, List<DynamicObject>> planEntriesBySplitDimensionId = (Map) planEntries.stream().collect(Collectors.groupingBy(entry -> entry.getInt(billModel.P_SPLITDIMENSION_ID)));

        Map<Integer, BigDecimal> dimensionAmtBydetailEntriesMap = new HashMap<>(detailEntriesBySplitDimensionId.size());
        for (Map.Entry<Integer, List<DynamicObject>> dimensionEntry : detailEntriesBySplitDimensionId.entrySet()) {
            // Sums price-and-tax totals for each dimension, starting from zero.
            BigDecimal pricetaxtotal = dimensionEntry.getValue().stream().map(e -> (e.getBigDecimal(billModel.E_PRICETAXTOTAL))).reduce(BigDecimal.ZERO, BigDecimal::add);
            dimensionAmtBydetailEntriesMap.put(dimensionEntry.getKey(), pricetaxtotal);
        }
        Map<Integer, BigDecimal> dimensionAmtByplanEntriesMap = new HashMap<>(planEntriesBySplitDimensionId.size());
        for (Map.Entry<Integer, List<DynamicObject>> dimensionEntry : planEntriesBySplitDimensionId.entrySet()) {
            BigDecimal pricetaxtotal = dimensionEntry.getValue().stream().map(e -> (e.getBigDecimal(billModel.P_PLANPRICETAX))).reduce(BigDecimal.ZERO, BigDecimal::add);
            dimensionAmtByplanEntriesMap.put(dimensionEntry.getKey(), pricetaxtotal);
        }


        // Iterates only plan dimensions. A plan dimension with no detail rows is compared against
        // zero, while a dimension that has only detail rows is never checked.
        for (Map.Entry<Integer, BigDecimal> planDimensionEntry : dimensionAmtByplanEntriesMap.entrySet()) {
            String fieldName = entityType.findProperty(billModel.P_PLANPRICETAX).getDisplayName().getLocaleValue();
            /*
               相同拆分维度的计划行汇总金额应该和明细行汇总金额一致
             */
            if (planDimensionEntry.getValue().compareTo(dimensionAmtBydetailEntriesMap.getOrDefault(planDimensionEntry.getKey(),BigDecimal.ZERO)) != 0){
                // The same field display name fills both the plan and detail placeholders.
                addErrorMessage(detailEntity,  String.format(ResManager.loadKDString("按照拆分维度拆分后的“%1$s”的“%2$s”汇总与明细行“%3$s”汇总不一致，请修改。","FinBillCheckAmtValidator_11","fi-arapcommon", new Object[0]),entryName,fieldName,fieldName));
                break;
            }
        }

        /*
           相同拆分维度的计划行中不能同时存在正负分录
         */
        for (Map.Entry<Integer, List<DynamicObject>> entry : planEntriesBySplitDimensionId.entrySet()) {
            // Zero counts as both positive and negative here. So rows of 50, 0 and -20 fail both
            // tests and report mixed signs, while 50 and 0 pass.
            boolean isAllPositive = entry.getValue().stream().allMatch(e -> e.getBigDecimal(billModel.P_PLANPRICETAX).compareTo(BigDecimal.ZERO) >= 0);
            boolean isAllNegative = entry.getValue().stream().allMatch(e -> e.getBigDecimal(billModel.P_PLANPRICETAX).compareTo(BigDecimal.ZERO) <= 0);
            if (!isAllPositive && !isAllNegative) {
                addErrorMessage(detailEntity, String.format(ResManager.loadKDString("相同拆分维度的“%s”行不能同时存在正负分录，请检查。", "FinBillCheckAmtValidator_13", "fi-arapcommon", new Object[0]), entryName));
                break;
            }
        }


        /*
           计划行金额与本位币金额的正负方向须一致
         */
        for (DynamicObject planEntry : planEntries) {
            BigDecimal planpricetax = planEntry.getBigDecimal(billModel.P_PLANPRICETAX);
            BigDecimal planpricetaxloc = planEntry.getBigDecimal(billModel.P_PLANPRICETAXLOC);
            int seq =  planEntry.getInt("seq");
            // The product is negative only when the two signs strictly differ, so a zero on either
            // side passes. There is no break, so each offending row adds its own message with its
            // seq.
            if (planpricetax.multiply(planpricetaxloc).compareTo(BigDecimal.ZERO) < 0 ){
                String planPriceTaxName = entityType.findProperty(billModel.P_PLANPRICETAX).getDisplayName().getLocaleValue();
                String planPriceTaxLocName = entityType.findProperty(billModel.P_PLANPRICETAXLOC).getDisplayName().getLocaleValue();
                addErrorMessage(detailEntity,  String.format(ResManager.loadKDString("“%1$s”第%2$s行“%3$s”与“%4$s”方向不一致，请检查。","FinBillCheckAmtValidator_14","fi-arapcommon", new Object[0]),entryName,seq,planPriceTaxName,planPriceTaxLocName));
            }
        }


    }
}
