/*
 * Keeps a bill's expense allocation entries consistent on the form, and every step reads and
 * writes the form's data model. The allocentryimport operation opens a modal import dialog. When
 * the dialog closes, the returned rows are checked against the allocation entry metadata and then
 * added as new rows. Each added row gets its missing amount or percentage derived by the
 * calculateBy* helpers. Those helpers resolve field names through
 * AllocationUtils.getAllocProperties, split between whole-bill and per-detail allocation, and the
 * variants without an index act on the entry's current row, so callers must set that row first.
 * Other methods recompute all allocation rows, build a default 100% row, or convert allocation
 * amounts to base currency and push rounding differences into the last rows; only ap_finapbill
 * honours the by-percent and tax-inclusive flags.
 */
package kd.fi.arapcommon.form;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BooleanProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.fi.arapcommon.util.AllocationUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 费用单据引入费用分摊-基类
 */
@SdkDeprecated
public class ArApBaseAllocationPlugin extends AbstractBillPlugIn {

    /**
     * Column key in each imported row whose value is the expense item number; it is resolved into
     * the a_expenseitem base-data field of the new row.
     */
    private static final String IMPORT_EXPENSE_ITEM_NUMBER = "a_expenseitem.number";

    /**
     * Column key holding the cost center number; it is resolved into the a_costcenter field of the
     * new row.
     */
    private static final String IMPORT_COSTCENTER_NUMBER = "a_costcenter.number";

    /**
     * Column key for the allocation percentage; the same string is the allocation entry field it
     * is written to.
     */
    private static final String IMPORT_ALLOC_PER = "a_allocationper";

    /**
     * Column key for the allocation amount; the same string is the allocation entry field it is
     * written to.
     */
    private static final String IMPORT_ALLOC_AMT = "a_allocationamt";

    /**
     * 对单据操作的后续处理，主要是分摊按钮的处理
     *
     * @param afterDoOperationEventArgs 操作事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // Only this operation opens the import dialog; every operation, this one included, still
        // reaches the super call below.
        if ("allocentryimport".equals(opKey)) {
            // The current bill's entity type id is passed to the dialog as BillFormId.
            String entityNumber = this.getView().getFormShowParameter().getFormConfig().getEntityTypeId();
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("ap_allocentry_import");
            showParameter.setCustomParam("BillFormId", entityNumber);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id given here must match the id checked in closedCallBack, or the
            // returned rows are never applied.
            showParameter.setCloseCallBack(new CloseCallBack(this, "allocentryimport"));
            this.getView().showForm(showParameter);
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 解析弹窗返回值，填充单据分摊分录
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String opKey = closedCallBackEvent.getActionId();
        // Callbacks from any other dialog are ignored here after the base class has handled them.
        if (!"allocentryimport".equals(opKey)) {
            return;
        }
        // A cancelled dialog or empty return data leaves the allocation entries untouched.
        if (EmptyUtils.isEmpty(closedCallBackEvent.getReturnData())) {
            return;
        }
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Each element maps a column key to its cell value for one imported row.
        List<Map<String, Object>> importDatas = (List<Map<String, Object>>) returnData.get("rowDatas");
        // The bill's own by-percent flag is captured before any row is added, because the per-row
        // fallback below may flip it.
        boolean allocateByPer = isAllocationByPercent();
        boolean isInTax = isInTax();
        // Whole-bill allocation base: tax-inclusive total when isInTax is true, otherwise the
        // untaxed amount; for bills other than ap_finapbill it is always amount.
        BigDecimal headAmount = isInTax ? (BigDecimal) getModel().getValue("pricetaxtotal") :
                (BigDecimal) getModel().getValue("amount");
        // 判断导入的字段属性是否存在
        EntityType allocEntryMeta = getModel().getDataEntityType().getAllEntities()
                .get("allocationentry");
        // First pass only validates, so an unknown column aborts the whole import before any row
        // has been created.
        for (Map<String, Object> newRow : importDatas) {
            String[] columns = newRow.keySet().toArray(new String[0]);
            for (String column : columns) {
                String columnKeys = "a_expenseitem.number;a_expenseitem.name;"
                        + "a_costcenter.number;a_costcenter.name;a_allocationper;"
                        + "a_allocationamt;rowIndex;";
                // The match is a substring test on the joined key list, so any column whose text
                // occurs inside that list is skipped as well, not just the exact keys.
                if (columnKeys.indexOf(column) >= 0) {
                    continue;
                }
                String propertyName = column;
                // Dotted columns refer to a base-data field by a sub-property; only ".number"
                // columns are checked, and a column "k.number" is checked as property "k".
                if (column.indexOf('.') > 0) {
                    if (!column.endsWith(".number")) {
                        continue;
                    }
                    propertyName = column.substring(0, column.indexOf('.'));
                }
                DynamicProperty property = allocEntryMeta.getProperty(propertyName);
                // An extra column with no matching allocation entry property stops the import with
                // a localized message naming that property.
                if (property == null) {
                    throw new KDBizException(ResManager.loadKDString("不存在的字段：%s。",
                            "ArApBaseAllocationPlugin_0", "fi-arapcommon",
                            propertyName));
                }
            }
        }
        // Second pass adds and fills one allocation row per imported row, in the order the dialog
        // returned them.
        for (Map<String, Object> newRow : importDatas) {
            // 每次新增明细时，恢复单据原有的分摊占比标识
            getModel().setValue("allocatebyper", allocateByPer);
            // 新增一行
            int rowIndex = getModel().createNewEntryRow("allocationentry");
            // The new row is made current because the calculateBy* variants without an index work
            // on the entry's current row.
            getModel().setEntryCurrentRowIndex("allocationentry", rowIndex);
            if (!EmptyUtils.isEmpty(newRow.get(IMPORT_EXPENSE_ITEM_NUMBER))) {
                // The number is resolved to the base-data record for that field on the new row.
                getModel().setItemValueByNumber("a_expenseitem",
                        newRow.get(IMPORT_EXPENSE_ITEM_NUMBER).toString(),
                        rowIndex);
            }
            if (!EmptyUtils.isEmpty(newRow.get(IMPORT_COSTCENTER_NUMBER))) {
                getModel().setItemValueByNumber("a_costcenter",
                        newRow.get(IMPORT_COSTCENTER_NUMBER).toString(),
                        rowIndex);
            }
            // When the bill allocates by percent but the row has no percentage, the row falls back
            // to amount mode. Conversely, an amount-mode bill whose row has no amount falls back
            // to percent mode. Either way the other value is then derived.
            if (allocateByPer) {
                if (EmptyUtils.isEmpty(newRow.get(IMPORT_ALLOC_PER))) {
                    getModel().setValue("allocatebyper", false);
                    if (!EmptyUtils.isEmpty(newRow.get(IMPORT_ALLOC_AMT))) {
                        getModel().setValue(IMPORT_ALLOC_AMT, newRow.get(IMPORT_ALLOC_AMT), rowIndex);
                    }
                    // Example: header amount 1000 and an imported amount of 250 give 25%. A row
                    // with no amount either is filled with the full 1000, which gives 100%.
                    calculateByAllocationAmt(headAmount, true);
                } else {
                    if (!EmptyUtils.isEmpty(newRow.get(IMPORT_ALLOC_PER))) {
                        getModel().setValue(IMPORT_ALLOC_PER, newRow.get(IMPORT_ALLOC_PER), rowIndex);
                    }
                    calculateByAllocationPercent(headAmount, true);
                }
            } else {
                if (EmptyUtils.isEmpty(newRow.get(IMPORT_ALLOC_AMT))) {
                    getModel().setValue("allocatebyper", true);
                    if (!EmptyUtils.isEmpty(newRow.get(IMPORT_ALLOC_PER))) {
                        getModel().setValue(IMPORT_ALLOC_PER, newRow.get(IMPORT_ALLOC_PER), rowIndex);
                    }
                    // A row with no percentage and no amount reaches this call with a zero or
                    // empty percentage, so its amount comes out as zero.
                    calculateByAllocationPercent(headAmount, true);
                } else {
                    if (!EmptyUtils.isEmpty(newRow.get(IMPORT_ALLOC_AMT))) {
                        getModel().setValue(IMPORT_ALLOC_AMT, newRow.get(IMPORT_ALLOC_AMT), rowIndex);
                    }
                    calculateByAllocationAmt(headAmount, true);
                }
            }
            // Third pass writes the extra, non-standard columns after the standard fields and
            // derived values are set.
            String[] columns = newRow.keySet().toArray(new String[0]);
            for (String column : columns) {
                String columnKeys = "a_expenseitem.number;a_expenseitem.name;"
                        + "a_costcenter.number;a_costcenter.name;a_allocationper;"
                        + "a_allocationamt;rowIndex;";
                if (columnKeys.indexOf(column) >= 0) {
                    continue;
                }
                String propertyName = column;
                if (column.indexOf('.') > 0) {
                    if (!column.endsWith(".number")) {
                        continue;
                    }
                    propertyName = column.substring(0, column.indexOf('.'));
                }
                DynamicProperty property = allocEntryMeta.getProperty(propertyName);
                // Dotted ".number" columns are set by number on the row's base-data field.
                if (column.indexOf('.') > 0) {
                    getModel().setItemValueByNumber(propertyName, newRow.get(column).toString(), rowIndex);
                } else if (property instanceof BooleanProp) {
                    Object value = newRow.get(column);
                    if (ResManager.loadKDString("是", "ArApBaseAllocationPlugin_1",
                            "fi-arapcommon")
                            .equals(value)) {
                        value = Boolean.TRUE;
                        getModel().setValue(propertyName, value, rowIndex);
                    } else if (ResManager.loadKDString("否", "ArApBaseAllocationPlugin_2",
                            "fi-arapcommon")
                            .equals(value)) {
                        value = Boolean.FALSE;
                        getModel().setValue(propertyName, value, rowIndex);
                    }
                } else {
                    // Remaining columns are written as given, so the import must supply a value
                    // the field accepts.
                    getModel().setValue(propertyName, newRow.get(column), rowIndex);
                }
            }
        }
        // The bill's original flag is restored once all rows are done, undoing any per-row
        // fallback.
        getModel().setValue("allocatebyper", allocateByPer);
    }

    /**
     * Recomputes every allocation row from its base amount. It does nothing when expense
     * allocation is off, and hands whole-bill allocation to calculateWholeAllocation.
     */
    protected void calculateAllocationDetail() {
        // 判断是否启用费用分摊
        IDataModel model = this.getModel();
        boolean expenseAlloc = (Boolean) model.getValue("isexpensealloc");
        if (!expenseAlloc) {
            return;
        }

        // 判断整单分摊还是按明细分摊
        boolean wholeAlloc = (Boolean) model.getValue("iswholealloc");
        if (wholeAlloc) {
            calculateWholeAllocation();
            return;
        }

        // 按明细分摊时才执行
        String entityName = this.getModel().getDataEntityType().getName();
        // The detail entry's name depends on the bill type and is looked up through
        // AllocationUtils.
        String detailEntryName = AllocationUtils.getBillDetailPropertyName(entityName);
        int rowCount = this.getModel().getEntryRowCount(detailEntryName);
        for (int i = 0; i < rowCount; i++) {
            // The detail row is made current before detailallocentry is counted, so the count and
            // loop below cover that detail row's allocation rows.
            this.getModel().setEntryCurrentRowIndex(detailEntryName, i);
            // Each allocation row of the detail row is made current, as for whole allocation.
            int allocRowCount = this.getModel().getEntryRowCount("detailallocentry");
            for (int j = 0; j < allocRowCount; j++) {
                this.getModel().setEntryCurrentRowIndex("detailallocentry", j);
                calculateDetailAllocation();
            }
        }
    }

    /**
     * 处理整单分摊
     */
    protected void calculateWholeAllocation() {
        // Each allocationentry row is made current in turn and recomputed against the header
        // amount. In percent mode the amount is recomputed; in amount mode the percentage is.
        boolean allocateByPer = isAllocationByPercent();
        boolean isInTax = isInTax();
        BigDecimal headAmount = isInTax ? (BigDecimal) getModel().getValue("pricetaxtotal") :
                (BigDecimal) getModel().getValue("amount");
        int rowCount = getModel().getEntryRowCount("allocationentry");
        for (int i = 0; i < rowCount; i++) {
            getModel().setEntryCurrentRowIndex("allocationentry", i);
            if (allocateByPer) {
                calculateByAllocationPercent(headAmount, true);
            } else {
                calculateByAllocationAmt(headAmount, true);
            }
        }
    }

    /**
     * 明细分摊，从当前明细行获取金额
     */
    protected void calculateDetailAllocation() {
        // Works on the current detailallocentry row and uses the current detail row's e_amount as
        // the base, with the detail-level field names.
        boolean allocateByPer = isAllocationByPercent();
        BigDecimal detailAmt = getDetailRowAmt();
        if (allocateByPer) {
            calculateByAllocationPercent(detailAmt, false);
        } else {
            calculateByAllocationAmt(detailAmt, false);
        }
    }

    /**
     * 获取未分摊完的百分比
     */
    protected BigDecimal getRemainPercentAmt() {
        // Chooses the entry and percentage field by the bill's whole or detail allocation setting.
        boolean wholeAlloc = (boolean) getModel().getValue("iswholealloc");
        if (wholeAlloc) {
            return getRemainPercentAmt("allocationentry", "a_allocationper");
        } else {
            return getRemainPercentAmt("detailallocentry", "a_detailallocationper");
        }
    }

    /**
     * 获取未分摊完的百分比
     */
    protected BigDecimal getRemainPercentAmt(String entryName, String propertyName) {
        // Returns 100 minus the sum of all rows' percentages; for example, rows of 30 and 45 leave
        // 25, and a sum over 100 gives a negative result.
        int rowCount = getModel().getEntryRowCount(entryName);
        BigDecimal totalPercent = BigDecimal.ZERO;
        for (int i = 0; i < rowCount; i++) {
            BigDecimal rowPercent = (BigDecimal) getModel().getValue(propertyName, i);
            totalPercent = totalPercent.add(rowPercent);
        }
        return BigDecimal.valueOf(100).subtract(totalPercent);
    }

    /**
     * 单据上启用费用分摊，但没有填费用分摊明细时，给默认的一条分摊数据
     */
    protected void calculateDefaultRow() {
        // Builds a default 100% allocation row when expense allocation is on. For whole-bill
        // allocation there is one such row; otherwise there is one per detail row.
        IDataModel model = this.getModel();
        boolean expenseAlloc = (Boolean) model.getValue("isexpensealloc");
        // 判断是否启用费用分摊
        if (!expenseAlloc) {
            return;
        }

        boolean wholeAlloc = (boolean) model.getValue("iswholealloc");
        // The header amount is the base for whole-bill allocation; per-detail allocation uses each
        // detail row's e_amount instead.
        BigDecimal amount = (BigDecimal) getModel().getValue("amount");
        // 判断整单分摊还是按明细分摊
        if (wholeAlloc) {
            calculateDefaultRow(amount, wholeAlloc);
            return;
        }
        // 按明细分摊时，循环每条明细处理
        String entityName = this.getModel().getDataEntityType().getName();
        String detailEntryName = AllocationUtils.getBillDetailPropertyName(entityName);
        int detailRowCount = getModel().getEntryRowCount(detailEntryName);
        for (int i = 0; i < detailRowCount; i++) {
            // The detail row is made current so that the detail allocation entry edited below
            // belongs to that row.
            this.getModel().setEntryCurrentRowIndex(detailEntryName, i);
            amount = (BigDecimal) getModel().getValue("e_amount", i);
            calculateDefaultRow(amount, wholeAlloc);
        }
    }

    /**
     * 单据上启用费用分摊，但没有填费用分摊明细时，给默认的一条分摊数据
     *
     * @param amount     金额
     * @param wholeAlloc 是否整单分摊
     */
    private void calculateDefaultRow(BigDecimal amount, boolean wholeAlloc) {
        // 根据分摊类型，区分获取到分摊字段标识
        Map<String, String> allocProperties = AllocationUtils.getAllocProperties(wholeAlloc);
        // The map supplies the entry name and the percent, amount and localAmt field names for the
        // chosen allocation level.
        String entryName = allocProperties.get("entry");

        // 判断是否有费用分摊明细
        int rowCount = getModel().getEntryRowCount(entryName);
        // Exactly one existing row is replaced. With no rows a row is just inserted, and with two
        // or more rows the new row is inserted at the top while the others stay.
        if (rowCount == 1) {
            // 等于1时，先将其删除
            getModel().deleteEntryRow(entryName, 0);
        }
        getModel().insertEntryRow(entryName, 0);

        String allocPer = allocProperties.get("percent");
        String allocAmt = allocProperties.get("amount");
        String localAmt = allocProperties.get("localAmt");
        // 根据整单还是明细，获取取不同的值
        BigDecimal headAmt = EmptyUtils.isEmpty(amount) ? BigDecimal.ZERO : amount;
        BigDecimal exchangerate = (BigDecimal) getModel().getValue("exchangerate");
        // The new row takes 100% and the full base amount.
        getModel().setValue(allocPer, BigDecimal.valueOf(100), 0);
        getModel().setValue(allocAmt, headAmt, 0);
        String quotation = (String) getModel().getValue("quotation");
        BigDecimal locAmt;
        // Quotation "1" is indirect, so local = amount ÷ rate; otherwise local = amount × rate.
        // Both are rounded HALF_UP to base currency precision, for example 100 at rate 7 gives
        // 14.29 indirect and 700.00 direct.
        if ("1".equals(quotation)) {
            //间接
            locAmt = headAmt.divide(exchangerate, getBaseCurrencyPrecision(), RoundingMode.HALF_UP);
        } else {
            //直接
            locAmt = headAmt.multiply(exchangerate).setScale(getBaseCurrencyPrecision(), RoundingMode.HALF_UP);
        }
        getModel().setValue(localAmt, locAmt, 0);
        getModel().updateCache();
    }

    /**
     * 根据费用单据，获取是否有分摊占比
     */
    protected boolean isAllocationByPercent() {
        // Bills other than ap_finapbill always allocate by percent; ap_finapbill reads
        // allocatebyper or detailallocatebyper by allocation level.
        String entityName = this.getModel().getDataEntityType().getName();
        boolean wholeAlloc = (boolean) getModel().getValue("iswholealloc");
        if (!"ap_finapbill".equals(entityName)) {
            return true;
        }
        if (wholeAlloc) {
            return (boolean) getModel().getValue("allocatebyper");
        } else {
            return (boolean) getModel().getValue("detailallocatebyper");
        }
    }

    /**
     * 是否含税
     */
    protected boolean isInTax() {
        String entityName = this.getModel().getDataEntityType().getName();
        // Only ap_finapbill can be tax-inclusive; every other bill type uses untaxed amounts.
        if (!"ap_finapbill".equals(entityName)) {
            return false;
        }
        return (boolean) getModel().getValue("isintax");
    }

    /**
     * 计算金额byper
     *
     * @param amount     金额
     * @param wholeAlloc 是否整单分摊
     */
    protected void calculateByAllocationPercent(BigDecimal amount, boolean wholeAlloc) {
        // 根据分摊类型，区分获取到分摊字段标识
        Map<String, String> allocProperties = AllocationUtils.getAllocProperties(wholeAlloc);
        String entryName = allocProperties.get("entry");
        String allocPerName = allocProperties.get("percent");
        String allocAmtName = allocProperties.get("amount");

        // The row index comes from the entry's current row, so the caller must have set it.
        int currentIndex = getModel().getEntryCurrentRowIndex(entryName);
        // The amount is derived from the row's percentage; the percentage itself is not changed.
        BigDecimal rowAllocAmt = calculateEntryRowAllocAmt(amount, allocPerName, currentIndex);
        getModel().setValue(allocAmtName, rowAllocAmt, currentIndex);
    }

    /**
     * Same as above but for an explicit row index, so the current row need not be set.
     */
    protected void calculateByAllocationPercent(BigDecimal amount, boolean wholeAlloc, int index) {
        // 根据分摊类型，区分获取到分摊字段标识
        Map<String, String> allocProperties = AllocationUtils.getAllocProperties(wholeAlloc);
        String allocPerName = allocProperties.get("percent");
        String allocAmtName = allocProperties.get("amount");

        BigDecimal rowAllocAmt = calculateEntryRowAllocAmt(amount, allocPerName, index);
        getModel().setValue(allocAmtName, rowAllocAmt, index);
    }

    /**
     * 计算占比byamt
     *
     * @param amount     金额
     * @param wholeAlloc 是否整单分摊
     */
    protected void calculateByAllocationAmt(BigDecimal amount, boolean wholeAlloc) {
        // 根据分摊类型，区分获取到分摊字段标识
        Map<String, String> allocProperties = AllocationUtils.getAllocProperties(wholeAlloc);
        String entryName = allocProperties.get("entry");
        String allocPerName = allocProperties.get("percent");
        String allocAmtName = allocProperties.get("amount");
        // Derives the percentage from the row's amount. The row amount is first made non-zero and
        // given the same sign as the base.
        int currentIndex = getModel().getEntryCurrentRowIndex(entryName);
        // A zero base returns at once, before the division in calculateEntryRowAllocPer could be
        // reached.
        if (BigDecimal.ZERO.compareTo(amount) == 0) {
            return;
        }
        BigDecimal rowAllocAmt = (BigDecimal) getModel().getValue(allocAmtName, currentIndex);
        // An empty row amount is filled with the full base, which gives 100%.
        if (BigDecimal.ZERO.compareTo(rowAllocAmt) == 0) {
            getModel().setValue(allocAmtName, amount, currentIndex);
        }
        BigDecimal currentRowAllocAmt = (BigDecimal) getModel().getValue(allocAmtName, currentIndex);
        // When the row amount and the base differ in sign, the row amount is negated. For example,
        // base -500 with row 200 becomes -200, which gives 40%.
        if (BigDecimal.ZERO.compareTo(currentRowAllocAmt.multiply(amount)) > 0) {
            getModel().setValue(allocAmtName, currentRowAllocAmt.negate(), currentIndex);
        }
        BigDecimal rowAllocPer = calculateEntryRowAllocPer(amount, allocAmtName, currentIndex);
        getModel().setValue(allocPerName, rowAllocPer, currentIndex);
    }

    /**
     * Same rules as the method above but for an explicit row index.
     */
    protected void calculateByAllocationAmt(BigDecimal amount, boolean wholeAlloc, int index) {
        // 根据分摊类型，区分获取到分摊字段标识
        Map<String, String> allocProperties = AllocationUtils.getAllocProperties(wholeAlloc);
        String allocPerName = allocProperties.get("percent");
        String allocAmtName = allocProperties.get("amount");
        if (BigDecimal.ZERO.compareTo(amount) == 0) {
            return;
        }
        BigDecimal rowAllocAmt = (BigDecimal) getModel().getValue(allocAmtName, index);
        if (BigDecimal.ZERO.compareTo(rowAllocAmt) == 0) {
            getModel().setValue(allocAmtName, amount, index);
        }
        BigDecimal currentRowAllocAmt = (BigDecimal) getModel().getValue(allocAmtName, index);
        if (BigDecimal.ZERO.compareTo(currentRowAllocAmt.multiply(amount)) > 0) {
            getModel().setValue(allocAmtName, currentRowAllocAmt.negate(), index);
        }

        BigDecimal rowAllocPer = calculateEntryRowAllocPer(amount, allocAmtName, index);
        getModel().setValue(allocPerName, rowAllocPer, index);
    }

    /**
     * 根据分摊金额计算分摊百分比
     *
     * @param amount   金额
     * @param rowIndex 分录行索引
     * @return 分摊百分比
     */
    private BigDecimal calculateEntryRowAllocPer(BigDecimal amount, String propertyName, int rowIndex) {
        BigDecimal rowAllocAmt = (BigDecimal) getModel().getValue(propertyName, rowIndex);
        // The ratio is taken at 10 decimals, HALF_UP, before scaling to percent; for example, 1 of
        // 3 gives 33.3333333300.
        return rowAllocAmt.divide(amount, 10, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(100));
    }

    /**
     * 根据分摊占比计算分摊金额
     *
     * @param amount   金额
     * @param rowIndex 分录行索引
     * @return 分摊金额
     */
    private BigDecimal calculateEntryRowAllocAmt(BigDecimal amount, String propertyName, int rowIndex) {
        BigDecimal rowAllocPer = (BigDecimal) getModel().getValue(propertyName, rowIndex);
        int precision = getHeadCurrencyPrecision();
        // Percent ÷ 100 is taken at 10 decimals, and the product is rounded to the header currency
        // precision; for example, 1000 at 33.33% gives 333.30 at precision 2.
        return amount.multiply(rowAllocPer.divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP))
                .setScale(precision, RoundingMode.HALF_UP);
    }

    /**
     * 根据分摊金额计算本位币分摊金额
     *
     * @param propertyName 分录字段
     * @param rowIndex     分录行索引
     * @return 本位币分摊金额
     */
    private BigDecimal calculateEntryRowLocalAmt(String propertyName, int rowIndex) {
        // Converts one row's allocation amount to base currency with the same indirect or direct
        // quotation rule as the default row.
        BigDecimal exchangerate = (BigDecimal) getModel().getValue("exchangerate");
        BigDecimal rowAllocAmt = (BigDecimal) getModel().getValue(propertyName, rowIndex);
        int precision = getBaseCurrencyPrecision();
        BigDecimal entryRowLocalAmt;
        String quotation = (String) getModel().getValue("quotation");
        if ("1".equals(quotation)) {
            //间接
            entryRowLocalAmt = rowAllocAmt.divide(exchangerate, precision, RoundingMode.HALF_UP);
        } else {
            //直接
            entryRowLocalAmt = rowAllocAmt.multiply(exchangerate).setScale(precision, RoundingMode.HALF_UP);
        }
        return entryRowLocalAmt;
    }

    /**
     * 获取当前明细行金额
     *
     * @return 明细金额
     */
    protected BigDecimal getDetailRowAmt() {
        String entityName = this.getModel().getDataEntityType().getName();
        String detailEntryName = AllocationUtils.getBillDetailPropertyName(entityName);

        // Reads e_amount from the detail entry's current row, so the detail row must be made
        // current first.
        int currentDetailRowIndex = getModel().getEntryCurrentRowIndex(detailEntryName);
        return (BigDecimal) getModel().getValue("e_amount", currentDetailRowIndex);
    }

    /**
     * 获取基本币金额精度
     *
     * @return 精度
     */
    private int getBaseCurrencyPrecision() {
        // Uses the base currency's amtprecision when one is set, otherwise the scale of the header
        // amount; for example, 12.50 gives 2.
        DynamicObject baseCurrency = (DynamicObject) getModel().getValue("basecurrency");
        if (baseCurrency == null) {
            // 获取主表金额，并且以该金额小数位为准
            BigDecimal headAmount = (BigDecimal) getModel().getValue("amount");
            return headAmount.scale();
        }
        return baseCurrency.getInt("amtprecision");
    }

    /**
     * 获取表头币别金额精度，无表头币别时取基本币精度
     *
     * @return 精度
     */
    private int getHeadCurrencyPrecision() {
        // Uses the header currency's amtprecision, falling back to base currency precision when
        // the bill has no currency.
        DynamicObject headCurrency = (DynamicObject) getModel().getValue("currency");
        if (headCurrency == null) {
            return getBaseCurrencyPrecision();
        }
        return headCurrency.getInt("amtprecision");
    }

    /**
     * 计算分摊分录本位币金额
     */
    protected void calculateAllocationLocDetail() {
        IDataModel model = this.getModel();
        String entityName = this.getModel().getDataEntityType().getName();
        // 财务云费用单表头金额字段和其他云的不一致
        BigDecimal billHeadAmtLoc = "ap_finapbill".equals(entityName) ? (BigDecimal) model.getValue("amountbase") :
                (BigDecimal) model.getValue("localamt");
        BigDecimal billHeadPriceTaxLoc = (BigDecimal) model.getValue("pricetaxtotalbase");
        // The base-currency target total is the tax-inclusive base total when isInTax is true.
        BigDecimal allocLocAmt = isInTax() ? billHeadPriceTaxLoc : billHeadAmtLoc;

        // Rows are read from the data entity directly, but results are written back through
        // model.setValue.
        DynamicObject bill = model.getDataEntity(true);
        BigDecimal exchangeRate = bill.getBigDecimal("exchangerate");
        boolean expenseAlloc = bill.getBoolean("isexpensealloc");
        // Only the whole-bill allocationentry collection is converted here, whatever the
        // allocation level.
        if (expenseAlloc) {
            DynamicObjectCollection allocationEntryColl = bill.getDynamicObjectCollection("allocationentry");
            //本位币精度
            int baseCurrencyPrecision = AllocationUtils.getBaseCurrencyPrecision(bill);
            // 索引和本位币金额
            Map<Integer, BigDecimal> rowIndexAndLocAmtMap = new HashMap<>(allocationEntryColl.size());
            BigDecimal allRowPer = BigDecimal.ZERO;
            String quotation = (String) model.getValue("quotation");
            for (int i = 0; i < allocationEntryColl.size(); i++) {
                DynamicObject allocRow = allocationEntryColl.get(i);
                BigDecimal allocRowAmt = allocRow.getBigDecimal("a_allocationamt");
                BigDecimal allocRowLocalAmt = BigDecimal.ZERO;
                if ("1".equals(quotation)) {
                    //间接
                    if (exchangeRate == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                        exchangeRate = BigDecimal.ONE;
                    }
                    allocRowLocalAmt = allocRowAmt.divide(exchangeRate, baseCurrencyPrecision, RoundingMode.HALF_UP);
                } else {
                    //直接
                    allocRowLocalAmt = allocRowAmt.multiply(exchangeRate).setScale(baseCurrencyPrecision,
                            RoundingMode.HALF_UP);
                }
                BigDecimal currentRowPer = allocRow.getBigDecimal("a_allocationper");
                rowIndexAndLocAmtMap.put(i, allocRowLocalAmt);
                allRowPer = allRowPer.add(currentRowPer);
            }
            // 如果总百分比等于100，则从最后一行起调整尾差
            if (allRowPer.compareTo(new BigDecimal("100")) == 0) {
                // Working from the last row up, the remaining difference between the header base
                // total and the sum of all rows is added to row i. The first result with the same
                // sign as the header total is kept, and the loop stops. Otherwise the row is
                // zeroed, and the next pass recomputes the difference for the row above.
                for (int i = allocationEntryColl.size() - 1; i >= 0; i--) {
                    BigDecimal localAmt = rowIndexAndLocAmtMap.get(i);
                    BigDecimal tempLocalAmt = BigDecimal.ZERO;
                    for (Map.Entry<Integer, BigDecimal> entry : rowIndexAndLocAmtMap.entrySet()) {
                        tempLocalAmt = tempLocalAmt.add(entry.getValue());
                    }
                    // Example: header 100.00 and three rows of 33.33 sum to 99.99, so the
                    // difference of 0.01 makes the last row 33.34. A zero header total zeroes
                    // every row.
                    BigDecimal localAmtDifference = allocLocAmt.subtract(tempLocalAmt);
                    BigDecimal afterLocalAllocAmt = localAmt.add(localAmtDifference);
                    if (afterLocalAllocAmt.multiply(allocLocAmt).signum() > 0) {
                        rowIndexAndLocAmtMap.put(i, afterLocalAllocAmt.setScale(baseCurrencyPrecision,
                                RoundingMode.HALF_UP));
                        break;
                    } else {
                        rowIndexAndLocAmtMap.put(i, BigDecimal.ZERO);
                    }
                }
            }
            // Each row's a_localamt is written from the map, including rows zeroed during the
            // adjustment.
            for (int i = 0; i < allocationEntryColl.size(); i++) {
                BigDecimal rowLocAmt = rowIndexAndLocAmtMap.get(i);
                model.setValue("a_localamt", rowLocAmt, i);
            }
        }
    }
}
