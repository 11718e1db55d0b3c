package kd.fi.arapcommon.service.adjustexch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.helper.QuotationHelper;
import kd.fi.arapcommon.vo.adjexch.AdjustExchangeContext;
import kd.fi.arapcommon.vo.adjexch.AdjustExchangeResult;

/**
 * Exchange adjustment of an org's open foreign-currency financial bills (ap_finapbill or ar_finarbill) at the end
 * of a period: each audited bill row with an unsettled amount in a currency other than the org's base currency is
 * revalued at the period-end rate, and the change of its unsettled local amount (against the booked local amount
 * and the adjustments of earlier periods) is the row's gain or loss. The rows go into exchange-adjustment bills
 * (AdjustExchHelper.getAdjExchBillEntityName), one per counterparty and currency, dated the period's end; a new
 * run for the same period replaces that period's bills.
 */
public class AdjustExchangeService {

    private static final Log logger = LogFactory.getLog(AdjustExchangeService.class);

    /**
     * Adjusts the org's bills of the business system for a period.
     *
     * @param bizSystem "AR" or "AP"
     * @param orgId the org
     * @param isPeriod whether the opening bills are adjusted (up to the end of the month before the start period)
     * @param periodId the period adjusted; null for the org's current period
     * @param rateMap period-end rates by currency id (as text); null or a missing currency takes the rate of the
     *        org's exchange-rate table on the period's end date
     * @param quotationMap quotation ("1" indirect) by currency id (as text); null or a missing currency takes the
     *        bill's own
     * @return whether the run succeeded
     */
    public AdjustExchangeResult adjustExchange(String bizSystem, long orgId, boolean isPeriod, Long periodId,
            Map<String, BigDecimal> rateMap, Map<String, String> quotationMap) {
        AdjustExchangeResult result = new AdjustExchangeResult();
        // Every runtime failure is caught and logged, and the result is marked failed; nothing is
        // rethrown to the caller.
        try {
            boolean isAr = "AR".equals(bizSystem);
            DynamicObject init = BusinessDataServiceHelper.loadSingle(isAr ? "ar_init" : "ap_init",
                    "curperiod,exratetable", new QFilter[] {new QFilter("org", "=", orgId)});
            if (init == null) {
                throw new KDBizException(ResManager.loadKDString("组织未启用应收应付。", "AdjustExchangeService_0",
                        "fi-arapcommon"));
            }
            // An explicit period always wins. For opening bills with no period the id stays null;
            // otherwise the org's current period is taken.
            Long adjPeriodId = periodId != null || isPeriod ? periodId : Long.valueOf(init.getLong("curperiod.id"));
            AdjustExchangeContext ctx = new AdjustExchangeContext(bizSystem, orgId, isPeriod, adjPeriodId, rateMap,
                    quotationMap);
            adjust(ctx, isAr, init.getLong("exratetable.id"));
        } catch (RuntimeException e) {
            logger.error("AdjustExchangeService org " + orgId + " " + bizSystem + " failed", e);
            result.setSuccess(false);
        }
        return result;
    }

    private void adjust(AdjustExchangeContext ctx, boolean isAr, long exRateTableId) {
        String billEntity = isAr ? "ar_finarbill" : "ap_finapbill";
        String entry = isAr ? "entry" : "detailentry";
        String unsettleAmt = isAr ? "e_unsettleamt" : "unsettleamt";
        String unsettleLocAmt = isAr ? "e_unsettlelocalamt" : "unsettleamtbase";
        String adjEntity = AdjustExchHelper.getAdjExchBillEntityName(isAr);

        // Only the period's own earlier adjustment bills. The filter is used only for the delete
        // at the end.
        QFilter periodBills = new QFilter("org", "=", ctx.getOrgId()).and("period", "=", ctx.getPeriodId())
                .and("bizsystem", "=", ctx.getBizSystem());
        // Earlier adjustments are those dated before the start date, of any period. The period's
        // own bills are dated its end and so are not counted, which is why they can be replaced.
        Map<Long, BigDecimal> adjustedBefore = getAdjustedLocalAmts(adjEntity, ctx);

        // All audited foreign-currency bills up to the end date are loaded. Rows with nothing
        // unsettled are skipped below.
        DynamicObject[] bills = BusinessDataServiceHelper.load(billEntity,
                "billno,asstacttype,asstact,currency,quotation," + entry + ".id," + entry + "." + unsettleAmt + ","
                        + entry + "." + unsettleLocAmt,
                new QFilter[] {new QFilter("org", "=", ctx.getOrgId()),
                    new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                    new QFilter("bizdate", "<=", ctx.getEndDate()),
                    new QFilter("currency", "!=", ctx.getStandardCurrencyId())});
        Map<String, DynamicObject> adjBills = new LinkedHashMap<>(8);
        Map<Long, BigDecimal> rates = new HashMap<>(8);
        for (DynamicObject bill : bills) {
            long currencyId = bill.getLong("currency.id");
            String currencyKey = String.valueOf(currencyId);
            // The rate is looked up once per currency per run. A missing rate throws here, before
            // anything is deleted or saved.
            BigDecimal rate = rates.computeIfAbsent(currencyId, id -> getRate(ctx, currencyKey, id, exRateTableId));
            // A quotation given for the currency wins; otherwise the bill's own is used.
            String quotation = ctx.getQuotationMap() != null && ctx.getQuotationMap().get(currencyKey) != null
                    ? ctx.getQuotationMap().get(currencyKey) : bill.getString("quotation");
            for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                BigDecimal amt = row.getBigDecimal(unsettleAmt);
                if (amt == null || amt.signum() == 0) {
                    continue;
                }
                // For example, with a booked local amount of 6,800 and earlier adjustments of
                // +100, the amount before this run is 6,900. If the revalued amount is 7,000, the
                // row's gain is 100.
                BigDecimal localBefore = row.getBigDecimal(unsettleLocAmt)
                        .add(adjustedBefore.getOrDefault(row.getLong("id"), BigDecimal.ZERO));
                BigDecimal gainLoss = QuotationHelper.getLocamtByQuotation(quotation, amt, rate, ctx.getPrecision())
                        .subtract(localBefore);
                // Rows with no change get no adjustment row, and a counterparty and currency with
                // none gets no bill.
                if (gainLoss.signum() == 0) {
                    continue;
                }
                // One adjustment bill per counterparty type, counterparty and currency, across all
                // source bills. Its rate is the currency's single rate of this run.
                String key = bill.getString("asstacttype") + "|" + bill.getLong("asstact.id") + "|" + currencyId;
                // A code-rule number is fetched only when a key is first met.
                DynamicObject adjBill = adjBills.computeIfAbsent(key, k -> newAdjBill(adjEntity, billEntity, ctx, bill, rate));
                DynamicObject adjRow = adjBill.getDynamicObjectCollection("entry").addNew();
                adjRow.set("e_srcbillid", bill.getPkValue());
                adjRow.set("e_srcentryid", row.getPkValue());
                adjRow.set("e_srcbillno", bill.getString("billno"));
                adjRow.set("e_unsettleamt", amt);
                adjRow.set("e_unsettlelocalamt", localBefore);
                adjRow.set("e_curgainloss", gainLoss);
                // The header gain or loss stays the sum of its rows.
                adjBill.set("gainloss", adjBill.getBigDecimal("gainloss").add(gainLoss));
            }
        }
        // the period's earlier bills are replaced only once the new ones are made: a missing rate keeps them
        DeleteServiceHelper.delete(adjEntity, new QFilter[] {periodBills});
        // Even with nothing to adjust, the delete above has already run, so such a run leaves the
        // period without adjustment bills.
        if (!adjBills.isEmpty()) {
            SaveServiceHelper.save(adjBills.values().toArray(new DynamicObject[0]));
        }
    }

    /**
     * The local-amount adjustments made to each bill row by earlier periods' adjustment bills, by row id.
     */
    private Map<Long, BigDecimal> getAdjustedLocalAmts(String adjEntity, AdjustExchangeContext ctx) {
        Map<Long, BigDecimal> adjusted = new HashMap<>(16);
        DynamicObjectCollection rows = QueryServiceHelper.query(adjEntity, "entry.e_srcentryid,entry.e_curgainloss",
                new QFilter[] {new QFilter("org", "=", ctx.getOrgId()),
                    new QFilter("bizsystem", "=", ctx.getBizSystem()),
                    new QFilter("bizdate", "<", ctx.getStartDate())});
        for (DynamicObject row : rows) {
            // Several adjustments of one source row add up.
            adjusted.merge(row.getLong("entry.e_srcentryid"), row.getBigDecimal("entry.e_curgainloss"), BigDecimal::add);
        }
        return adjusted;
    }

    /**
     * A rate given for the currency wins. Otherwise the org's rate table on the period end is
     * used, and with neither the run fails naming the currency id.
     */
    private BigDecimal getRate(AdjustExchangeContext ctx, String currencyKey, long currencyId, long exRateTableId) {
        BigDecimal rate = ctx.getExchangeRateMap() == null ? null : ctx.getExchangeRateMap().get(currencyKey);
        if (rate == null) {
            rate = BaseDataServiceHelper.getExchangeRate(exRateTableId, currencyId, ctx.getStandardCurrencyId(),
                    ctx.getEndDate());
        }
        if (rate == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("币别%s没有期末汇率。", "AdjustExchangeService_1",
                    "fi-arapcommon"), currencyKey));
        }
        return rate;
    }

    private DynamicObject newAdjBill(String adjEntity, String billEntity, AdjustExchangeContext ctx, DynamicObject bill,
            BigDecimal rate) {
        DynamicObject adjBill = BusinessDataServiceHelper.newDynamicObject(adjEntity);
        adjBill.set("org", ctx.getOrgId());
        adjBill.set("period", ctx.getPeriodId());
        adjBill.set("bizsystem", ctx.getBizSystem());
        // Dated the period end, so the next period's run, which reads adjustments dated before its
        // start, counts this bill as earlier.
        adjBill.set("bizdate", ctx.getEndDate());
        adjBill.set("sourcebilltype", billEntity);
        // Adjustment bills are created already audited.
        adjBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        adjBill.set("asstacttype", bill.getString("asstacttype"));
        adjBill.set("asstact", bill.getDynamicObject("asstact"));
        adjBill.set("currency", bill.getDynamicObject("currency"));
        adjBill.set("basecurrency", ctx.getStandardCurrencyId());
        adjBill.set("exchangerate", rate);
        adjBill.set("gainloss", BigDecimal.ZERO);
        // The number comes from the entity's code rule, with the org id as text.
        adjBill.set("billno", CodeRuleServiceHelper.getNumber(adjEntity, adjBill, String.valueOf(ctx.getOrgId())));
        return adjBill;
    }
}
