package kd.fi.arapcommon.validator.paysecurity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.BOTPNewHelper;
import kd.fi.arapcommon.service.ToleranceMatchService;

/**
 * 暂估单付款安全校验基类：下游单据（财务单、发票、开票申请）不得超出上游暂估单。
 * Checks the rows of target bills made from estimated (bus) bills against their source rows. The target rows
 * are queried by getSelector() (aliases id, billno, org, entryid, seq, qty, price, amount and, where the target
 * names its source by fields, sourcebilltype, srcbillid, srcentryid; isbasedonamt where it has a pay property).
 * For each source row the cumulative quantity and amount (these rows, the other stored target rows linked to it,
 * and the manual write-off rows of the source) are compared with the source's, under the tolerance the subclass
 * chooses; a row's quantity (or amount, when amount based) must keep its source's sign; where asked, the pay
 * property's amount basis must match the source's. The checks run only while one of the subclass's exec-control
 * switches (quantity, price, amount) is on. Each failing bill gets one message, its rows' messages joined.
 */
public abstract class AbstractBusBillPaySecurityValidator extends AbstractValidator {

    protected final Log logger = LogFactory.getLog(getClass());

    protected boolean isValidataQty;
    protected boolean isValidataPrice;
    protected boolean isValidataAmt;

    @Override
    public void validate() {
        // The subclass sets the switches first. With all of them off, nothing is queried at all.
        initValidataLevel();
        if (!isValidataQty && !isValidataPrice && !isValidataAmt) {
            return;
        }
        // Bills are keyed by id, so all of a bill's row messages join into a single error on that
        // bill.
        Map<Long, ExtendedDataEntity> bills = new HashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            bills.put(dataEntity.getDataEntity().getLong("id"), dataEntity);
        }
        QFilter filter = new QFilter("id", "in", bills.keySet());
        // getFilter() is called again here and in addStoredTargets; it must give the same filter
        // each time, so checked rows and stored rows are narrowed alike.
        if (getFilter() != null) {
            filter.and(getFilter());
        }
        DataSet current = QueryServiceHelper.queryDataSet("paysecurity", getTargetEntity(), getSelector(),
                new QFilter[] {filter}, null);
        // A DataSet can be read only once. The rows are therefore read from a copy, and the
        // original is passed to getSourceBusBillMap.
        List<Map<String, Object>> rows = read(current.copy());
        Set<Long> srcBillIds = new HashSet<>(16);
        Set<Long> srcEntryIds = new HashSet<>(16);
        Map<Long, Long> currentToSource = new HashMap<>(16);
        Map<Long, BusValidatorParam> params = getSourceBusBillMap(srcBillIds, srcEntryIds, current, currentToSource,
                null);
        // An empty map means no row has a source of the source entity, so there is nothing to
        // check.
        if (params.isEmpty()) {
            return;
        }
        List<BusValidatorResult> results = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Long entryId = toLong(row.get("entryid"));
            // Rows with no source, or whose source row was not found, are left out of every check.
            if (params.containsKey(currentToSource.get(entryId))) {
                results.add(new BusValidatorResult(row));
            }
        }
        // The checks run in this order. Tolerance messages are appended to a row's earlier
        // message, so a row's text lists its failures in this order.
        validateDirection(results, currentToSource, params);
        if (needSetPayproperty()) {
            validataPayproperty(results, currentToSource, params);
        }
        if (isValidataQty) {
            validateQtyOrPrice(results, currentToSource, params, "qty");
        }
        if (isValidataPrice) {
            validateQtyOrPrice(results, currentToSource, params, "price");
        }
        if (isValidataAmt) {
            validateAmt(results, currentToSource, params, getOperateKey());
        }
        // A LinkedHashMap, so bills are reported in the order of their first failing row.
        Map<Long, StringBuilder> messages = new LinkedHashMap<>();
        for (BusValidatorResult result : results) {
            if (result.getMessage() != null) {
                StringBuilder text = messages.computeIfAbsent(result.billId, k -> new StringBuilder());
                text.append(text.length() == 0 ? "" : "\n").append(result.getMessage());
            }
        }
        for (Map.Entry<Long, StringBuilder> message : messages.entrySet()) {
            addErrorMessage(bills.get(message.getKey()), message.getValue().toString());
        }
    }

    /**
     * A row whose quantity (amount, when amount based) has the opposite sign of its source row's: the bill's first
     * row gets the direction message naming all such rows of the bill.
     */
    private void validateDirection(List<BusValidatorResult> results, Map<Long, Long> currentToSource,
            Map<Long, BusValidatorParam> params) {
        Map<Long, List<Integer>> seqs = new LinkedHashMap<>();
        Map<Long, BusValidatorResult> first = new HashMap<>();
        for (BusValidatorResult result : results) {
            // The param is never null here, because results only hold rows whose source row is in
            // params.
            BusValidatorParam param = params.get(currentToSource.get(result.getEntryId()));
            BigDecimal value = result.isBasedonAmt() ? result.amount : result.qty;
            BigDecimal srcValue = result.isBasedonAmt() ? param.getAmount() : param.qty;
            // The first row of each bill gets the bill's direction message, even when that row's
            // own sign is fine.
            first.putIfAbsent(result.billId, result);
            // A zero on either side never counts as opposite. For example, -5 against a source of
            // 10 is flagged, and 0 against 10 is not.
            if (value.signum() * srcValue.signum() < 0) {
                seqs.computeIfAbsent(result.billId, k -> new ArrayList<>()).add(result.getSeq());
            }
        }
        for (Map.Entry<Long, List<Integer>> billSeqs : seqs.entrySet()) {
            setDirectionMessage(first.get(billSeqs.getKey()), billSeqs.getValue());
        }
    }

    /**
     * The quantity check (cumulative quantity against the source's, rows not amount based) or the price check
     * (the row's price against the source's).
     */
    private void validateQtyOrPrice(List<BusValidatorResult> results, Map<Long, Long> currentToSource,
            Map<Long, BusValidatorParam> params, String tag) {
        boolean isPrice = "price".equals(tag);
        List<Map<String, Object>> inputs = new ArrayList<>(results.size());
        Map<String, BusValidatorResult> byKey = new HashMap<>();
        for (BusValidatorResult result : results) {
            // The quantity check skips amount-based rows; the price check covers every row.
            if (!isPrice && result.isBasedonAmt()) {
                continue;
            }
            BusValidatorParam param = params.get(currentToSource.get(result.getEntryId()));
            result.setSrcBusNo(param.getBillNo());
            // The tolerance result is answered by this same key, the entry id as text.
            String key = String.valueOf(result.getEntryId());
            byKey.put(key, result);
            // Quantity is cumulative: for a source of 10, this row's 4 plus 5 on stored rows gives
            // 9, compared with 10. Price compares only this row's own price with the source's
            // price.
            inputs.add(toleranceInput(key, isPrice ? result.price : param.sumQty, isPrice ? param.price : param.qty));
        }
        addToleranceMessages(byKey, inputs, tag);
    }

    /**
     * The amount check: the cumulative amount against the source's, under the tolerance scheme.
     */
    protected void validateAmt(List<BusValidatorResult> results, Map<Long, Long> currentEntryToSourceEntryId,
            Map<Long, BusValidatorParam> paramMap, String operateKey) {
        List<Map<String, Object>> inputs = new ArrayList<>(results.size());
        Map<String, BusValidatorResult> byKey = new HashMap<>();
        for (BusValidatorResult result : results) {
            BusValidatorParam param = paramMap.get(currentEntryToSourceEntryId.get(result.getEntryId()));
            result.setSrcBusNo(param.getBillNo());
            String key = String.valueOf(result.getEntryId());
            byKey.put(key, result);
            // The amount is cumulative over all rows made from the source row, and amount-based
            // rows are not skipped here.
            inputs.add(toleranceInput(key, param.getSumAmount(), param.getAmount()));
        }
        addToleranceMessages(byKey, inputs, "amount");
    }

    private void addToleranceMessages(Map<String, BusValidatorResult> byKey, List<Map<String, Object>> inputs,
            String tag) {
        if (inputs.isEmpty()) {
            return;
        }
        Map<String, Object> matched = getToleranceResult(inputs, tag);
        for (Map.Entry<String, BusValidatorResult> result : byKey.entrySet()) {
            // Anything not explicitly TRUE, including a missing key, counts as beyond tolerance.
            if (!Boolean.TRUE.equals(matched.get(result.getKey()))) {
                String message = getMessage(result.getValue(), tag);
                String old = result.getValue().getMessage();
                // The new message is appended to the row's earlier message with a newline, so no
                // earlier failure is lost.
                result.getValue().setMessage(old == null ? message : old + '\n' + message);
            }
        }
    }

    private Map<String, Object> toleranceInput(String key, BigDecimal tgtValue, BigDecimal srcValue) {
        Map<String, Object> input = new HashMap<>(4);
        input.put(ToleranceMatchService.KEY, key);
        input.put(ToleranceMatchService.TARGET_VALUE, tgtValue);
        input.put(ToleranceMatchService.SOURCE_VALUE, srcValue);
        return input;
    }

    /**
     * The pay property's amount basis of each row must be the same as its source bill's.
     */
    protected void validataPayproperty(List<BusValidatorResult> result, Map<Long, Long> currentEntryToSourceEntryId,
            Map<Long, BusValidatorParam> paramMap) {
        for (BusValidatorResult row : result) {
            BusValidatorParam param = paramMap.get(currentEntryToSourceEntryId.get(row.getEntryId()));
            // A row whose selector has no isbasedonamt counts as not amount based.
            if (param.isBasedonAmt != row.isBasedonAmt()) {
                setPayPropertyMessage(row);
            }
        }
    }

    /**
     * The source rows of the target rows, named by the rows' srcbillid and srcentryid (for rows whose
     * sourcebilltype, when selected, is the source entity): fills the id sets and the target-to-source row map
     * and answers the source rows' figures by source row id.
     */
    protected Map<Long, BusValidatorParam> getSourceBusBillMap(Set<Long> sourceBillIds, Set<Long> sourceEntryIds,
            DataSet currentBills, Map<Long, Long> currentEntryToSourceEntryId, String tag) {
        Map<Long, Tuple<BigDecimal, BigDecimal>> currentEntryQuantityMap = new HashMap<>(16);
        Map<Long, Set<Long>> sourceToTargets = new HashMap<>(16);
        for (Map<String, Object> row : read(currentBills)) {
            Object srcType = row.get("sourcebilltype");
            Long srcEntryId = toLong(row.get("srcentryid"));
            // When the selector has sourcebilltype, rows from another source entity are skipped.
            // Rows with no source entry (null read as 0) are always skipped.
            if ((row.containsKey("sourcebilltype") && !getSrcEntity().equals(srcType)) || srcEntryId == 0L) {
                continue;
            }
            Long entryId = toLong(row.get("entryid"));
            sourceBillIds.add(toLong(row.get("srcbillid")));
            sourceEntryIds.add(srcEntryId);
            currentEntryToSourceEntryId.put(entryId, srcEntryId);
            // This row's quantity and amount are kept, to be added to its source row's totals.
            currentEntryQuantityMap.put(entryId, Tuple.create(toDecimal(row.get("qty")), toDecimal(row.get("amount"))));
            // Several target rows may share one source row; each of them adds to that source's
            // totals.
            sourceToTargets.computeIfAbsent(srcEntryId, k -> new HashSet<>()).add(entryId);
        }
        if (sourceEntryIds.isEmpty()) {
            return new HashMap<>(2);
        }
        return buildBusValidatorParam(getSrcEntity(), sourceBillIds, sourceEntryIds, sourceToTargets,
                currentEntryQuantityMap);
    }

    /**
     * The figures of each source row (keyed by its id): its bill number, amount basis, quantity, price and
     * amount, and the cumulative quantity and amount of the given target rows, the other stored target rows
     * linked to it and the manual write-off rows made from it.
     */
    protected Map<Long, BusValidatorParam> buildBusValidatorParam(String srcEntity, Set<Long> sourceBillIds,
            Set<Long> sourceEntryIds, Map<Long, Set<Long>> sourceEntryToTargetEntryIds,
            Map<Long, Tuple<BigDecimal, BigDecimal>> currentEntryQuantityMap) {
        Map<Long, BusValidatorParam> params = new HashMap<>(sourceEntryIds.size());
        for (DynamicObject src : QueryServiceHelper.query(srcEntity,
                "id,billno,payproperty.isbasedonamt,entry.id,entry.e_quantity,entry.e_unitprice,entry.e_amount",
                new QFilter[] {new QFilter("entry.id", "in", sourceEntryIds)})) {
            BusValidatorParam param = new BusValidatorParam(src.getString("billno"),
                    src.getBoolean("payproperty.isbasedonamt"), toDecimal(src.get("entry.e_quantity")),
                    toDecimal(src.get("entry.e_unitprice")), toDecimal(src.get("entry.e_amount")));
            // A source row that none of the checked rows points to starts with nothing added from
            // them.
            for (Long target : sourceEntryToTargetEntryIds.getOrDefault(src.getLong("entry.id"), new HashSet<>())) {
                Tuple<BigDecimal, BigDecimal> qtyAndAmount = currentEntryQuantityMap.get(target);
                param.add(qtyAndAmount.item1, qtyAndAmount.item2);
            }
            params.put(src.getLong("entry.id"), param);
        }
        // Stored target rows are added after the checked rows. The checked rows are excluded
        // there, so they are not counted twice.
        addStoredTargets(srcEntity, sourceBillIds, sourceEntryIds, currentEntryQuantityMap.keySet(), params);
        QFilter woff = new QFilter("entry.e_srcentryid", "in", sourceEntryIds);
        // Only the adjusting rows (isadjust) made from these source rows are counted here.
        woff.and(new QFilter("isadjust", "=", Boolean.TRUE));
        for (DynamicObject row : QueryServiceHelper.query(srcEntity, "entry.e_srcentryid,entry.e_quantity,entry.e_amount",
                new QFilter[] {woff})) {
            BusValidatorParam param = params.get(row.getLong("entry.e_srcentryid"));
            // Write-off rows whose source row was not loaded are ignored.
            if (param != null) {
                // Their quantity and amount enter negated, so a write-off row of -4 adds 4 to the
                // totals.
                param.add(toDecimal(row.get("entry.e_quantity")).negate(), toDecimal(row.get("entry.e_amount")).negate());
            }
        }
        return params;
    }

    /**
     * Adds the quantity and amount of the stored target rows linked to the source rows, other than the rows
     * being checked.
     */
    private void addStoredTargets(String srcEntity, Set<Long> sourceBillIds, Set<Long> sourceEntryIds,
            Set<Long> currentEntryIds, Map<Long, BusValidatorParam> params) {
        Map<Long, Long> targetToSource = new HashMap<>();
        for (Map.Entry<Long, Map<String, List<Long>>> links : BOTPNewHelper.loadAllTargetRowIds(srcEntity, "entry",
                sourceBillIds.toArray(new Long[0]), sourceEntryIds.toArray(new Long[0])).entrySet()) {
            // Only links into this validator's target entity count.
            for (Long target : links.getValue().getOrDefault(getTargetEntity(), new ArrayList<>())) {
                // Rows being checked are skipped, since their figures were already added from the
                // checked data.
                if (!currentEntryIds.contains(target)) {
                    targetToSource.put(target, links.getKey());
                }
            }
        }
        if (targetToSource.isEmpty()) {
            return;
        }
        // The subclass filter applies here too, so stored bills outside it add nothing to the
        // totals.
        QFilter filter = new QFilter(getEntryKey() + ".id", "in", targetToSource.keySet());
        if (getFilter() != null) {
            filter.and(getFilter());
        }
        DataSet stored = QueryServiceHelper.queryDataSet("paysecurity", getTargetEntity(), getSelector(),
                new QFilter[] {filter}, null);
        for (Map<String, Object> row : read(stored)) {
            // A stored row with no known link finds no param and is ignored.
            BusValidatorParam param = params.get(targetToSource.get(toLong(row.get("entryid"))));
            if (param != null) {
                param.add(toDecimal(row.get("qty")), toDecimal(row.get("amount")));
            }
        }
    }

    /**
     * The rows of the data set as maps by column name (lower case).
     */
    private static List<Map<String, Object>> read(DataSet dataSet) {
        RowMeta meta = dataSet.getRowMeta();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < meta.getFieldCount(); i++) {
                // Column names are lower-cased, so a selector alias such as "entryId" is read as
                // "entryid".
                values.put(meta.getFieldName(i).toLowerCase(), row.get(i));
            }
            rows.add(values);
        }
        return rows;
    }

    private static Long toLong(Object value) {
        // A null reads as 0, which the rest of the class takes to mean "no id" or "no source".
        return value == null ? 0L : Long.valueOf(value.toString());
    }

    private static BigDecimal toDecimal(Object value) {
        // Null reads as zero. Going through the text keeps the exact value.
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    /** Whether the pay property's amount basis is checked against the source's. */
    protected abstract boolean needSetPayproperty();

    /** The message of a row beyond tolerance: tag "price", "amount", else quantity. */
    protected abstract String getMessage(BusValidatorResult busValidatorResult, String tag);

    /**
     * Called for each row whose amount basis differs from its source's.
     */
    protected abstract void setPayPropertyMessage(BusValidatorResult busValidatorResult);

    /**
     * Gets the bill's first row and the seq numbers of all the bill's rows whose sign is opposite
     * to their source's.
     */
    protected abstract void setDirectionMessage(BusValidatorResult busValidatorResult, List<Integer> seqs);

    /** Whether each tolerance input is within tolerance, by its key (see ToleranceMatchService). */
    protected abstract Map<String, Object> getToleranceResult(List<Map<String, Object>> toleranceInputList,
            String tag);

    /** Turns on the quantity, price and amount checks from their exec-control switches. */
    protected abstract void initValidataLevel();

    protected abstract String getTargetEntity();

    protected abstract String getSrcEntity();

    /** The target's entry of the checked rows. */
    protected String getEntryKey() {
        return "entry";
    }

    /** The filter of the target bills that are checked; null checks all. */
    protected abstract QFilter getFilter();

    /**
     * Must give the aliases the class reads: id, billno, org, entryid, seq, qty, price and amount,
     * plus the source fields where the target has them.
     */
    protected abstract String getSelector();

    /**
     * A checked target row and its message.
     */
    public static class BusValidatorResult {
        private final Long billId;
        private final String billNo;
        private final Integer seq;
        private final Long orgId;
        private final Long entryId;
        private final boolean basedonAmt;
        private final BigDecimal qty;
        private final BigDecimal price;
        private final BigDecimal amount;
        private String srcBusNo;
        private String message;

        BusValidatorResult(Map<String, Object> row) {
            billId = toLong(row.get("id"));
            billNo = (String) row.get("billno");
            // A missing seq reads as 0.
            seq = row.get("seq") == null ? 0 : Integer.valueOf(row.get("seq").toString());
            orgId = toLong(row.get("org"));
            entryId = toLong(row.get("entryid"));
            // Only a Boolean TRUE counts; an absent column gives false.
            basedonAmt = Boolean.TRUE.equals(row.get("isbasedonamt"));
            qty = toDecimal(row.get("qty"));
            price = toDecimal(row.get("price"));
            amount = toDecimal(row.get("amount"));
        }

        public String getBillNo() {
            return billNo;
        }

        public Integer getSeq() {
            return seq;
        }

        public String getSrcBusNo() {
            return srcBusNo;
        }

        public void setSrcBusNo(String srcBusNo) {
            this.srcBusNo = srcBusNo;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isBasedonAmt() {
            return basedonAmt;
        }

        public Long getOrgId() {
            return orgId;
        }

        public Long getEntryId() {
            return entryId;
        }
    }

    /**
     * A source row's figures and the cumulative figures of the rows made from it.
     */
    public static class BusValidatorParam {
        private final String billNo;
        private final boolean isBasedonAmt;
        private final BigDecimal qty;
        private final BigDecimal price;
        private final BigDecimal amount;
        /**
         * The totals start at zero and grow only through add().
         */
        private BigDecimal sumQty = BigDecimal.ZERO;
        private BigDecimal sumAmount = BigDecimal.ZERO;

        BusValidatorParam(String billNo, boolean isBasedonAmt, BigDecimal qty, BigDecimal price, BigDecimal amount) {
            this.billNo = billNo;
            this.isBasedonAmt = isBasedonAmt;
            this.qty = qty;
            this.price = price;
            this.amount = amount;
        }

        void add(BigDecimal rowQty, BigDecimal rowAmount) {
            sumQty = sumQty.add(rowQty);
            sumAmount = sumAmount.add(rowAmount);
        }

        public String getBillNo() {
            return billNo;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public BigDecimal getSumAmount() {
            return sumAmount;
        }
    }
}
