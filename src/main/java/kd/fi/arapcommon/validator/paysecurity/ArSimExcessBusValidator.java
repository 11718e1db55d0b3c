/*
 * Checks sim_original_bill rows pushed from ar_busbill for price, amount and quantity differences
 * beyond the configured tolerance, by overriding hooks of FinArExcessBusValidator.
 * initValidataLevel turns the three checks on from arap_execcontrol records, and getFilter and
 * getSelector choose which target bills and columns are read. getSourceBusBillMap links each
 * target entry to its nearest ar_busbill entry and builds the comparison parameters from those
 * links. getToleranceResult picks the compared fields by tag, and getMessage and writeAmtMessage
 * word the failures; the payment-property check is left empty.
 */
package kd.fi.arapcommon.validator.paysecurity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.BOTPNewHelper;
import kd.fi.arapcommon.service.ToleranceMatchService;

/**
 * 暂估应收单下推开票申请单超额校验
 */
public class ArSimExcessBusValidator extends FinArExcessBusValidator {

    @Override
    protected String getMessage(BusValidatorResult busValidatorResult, String tag) {
        // The tag selects the text: "price" and "amount" have their own, and any other tag, null
        // included, falls through to the quantity text; each takes the bill number, the entry
        // sequence and the source bill number, in that order.
        if ("price".equals(tag)) {
            return String.format(ResManager.loadKDString("单据编号“%1$s”监测到超额下推开票申请单。明细第%2$s行，按暂估应收单“%3$s”查询的开票申请单“单价”与暂估应收单“单价”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ArSimExcessBusValidator_0", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        } else if ("amount".equals(tag)) {
            return String.format(ResManager.loadKDString("单据编号“%1$s”：监测到超额下推开票申请单。明细第%2$s行，按暂估应收单“%3$s”查询的开票申请单及手工冲回的暂估应收冲回单“金额”累计值与暂估应收单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ArSimExcessBusValidator_1", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        } else {
            return String.format(ResManager.loadKDString("单据编号“%1$s”：监测到超额下推开票申请单。明细第%2$s行，按暂估应收单“%3$s”查询的开票申请单及手工冲回的暂估应收冲回单“数量”累计值与暂估应收单“数量”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
                    "ArSimExcessBusValidator_2", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        }
    }

    @Override
    protected Map<String, Object> getToleranceResult(List<Map<String, Object>> toleranceInputList, String tag) {
        // The first two arguments name the target and source entities and the last two fields the
        // compared pair, so "price" sets unitprice on sim_original_bill against e_unitprice on
        // ar_busbill; any other tag than "price" or "amount" compares quantity.
        ToleranceMatchService toleranceMatchService = new ToleranceMatchService();
        if ("price".equals(tag)) {
            return toleranceMatchService.getAllResult("sim_original_bill",
                    "ar_busbill", "unitprice", "e_unitprice", toleranceInputList);
        } else if ("amount".equals(tag)) {
            return toleranceMatchService.getAllResult("sim_original_bill",
                    "ar_busbill", "amount", "e_amount", toleranceInputList);
        } else {
            return toleranceMatchService.getAllResult("sim_original_bill",
                    "ar_busbill", "num", "e_quantity", toleranceInputList);
        }
    }

    @Override
    protected void initValidataLevel() {
        // Only these three control records are read, and a flag is only ever set to true here, so
        // a missing or disabled record leaves the inherited flag as it already was.
        QFilter[] filters = new QFilter[]{
                new QFilter("number", "in", new String[]{"SZJK-PRE-0115", "SZJK-PRE-0116", "SZJK-PRE-0117"})
        };
        DynamicObjectCollection execcontrols = QueryServiceHelper.query("arap_execcontrol", "number,enable", filters);
        for (DynamicObject ctrl : execcontrols) {
            String number = ctrl.getString("number");
            if ("SZJK-PRE-0115".equals(number)) {
                if (ctrl.getBoolean("enable")) {
                    isValidataQty = true;
                }
            } else if ("SZJK-PRE-0117".equals(number)) {
                if (ctrl.getBoolean("enable")) {
                    isValidataPrice = true;
                }
            } else if ("SZJK-PRE-0116".equals(number)) {
                if (ctrl.getBoolean("enable")) {
                    isValidataAmt = true;
                }
            }
        }
    }

    @Override
    protected Map<Long, BusValidatorParam> getSourceBusBillMap(Set<Long> sourceBillIds, Set<Long> sourceEntryIds,
                                                               DataSet currentBills, Map<Long, Long> currentEntryToSourceEntryId, String tag) {
        // Keyed by current entry id, each value pairs that entry's qty and amount aliases; if an
        // entry id repeats, the last row read wins.
        Map<Long, Tuple<BigDecimal, BigDecimal>> currentEntryQuantityMap = new HashMap<>(16);
        // 获取当前单据的单据id和分录id
        Set<Long> simBillIds = new HashSet<>(16);
        Set<Long> simEntryIds = new HashSet<>(16);
        for (Row r : currentBills) {
            currentEntryQuantityMap.put(r.getLong("entryid"), Tuple.create(r.getBigDecimal("qty"), r.getBigDecimal("amount")));
            simBillIds.add(r.getLong("id"));
            simEntryIds.add(r.getLong("entryid"));
        }

        // The BOTP lookup runs only when there is a current entry; its map goes from current entry
        // id to nearest ar_busbill entry id and fills both caller-supplied collections.
        if (simEntryIds.size() > 0) {
            Map<Long, Long> candDepMap = BOTPNewHelper.loadNearSourceRowIds("sim_original_bill",
                    getEntryKey(), simBillIds.toArray(new Long[]{}), simEntryIds.toArray(new Long[]{}), "ar_busbill");

            if (candDepMap.size() > 0) {
                for (Map.Entry<Long, Long> entrySet : candDepMap.entrySet()) {
                    sourceEntryIds.add(entrySet.getValue());
                    currentEntryToSourceEntryId.put(entrySet.getKey(), entrySet.getValue());
                }
            }
        }
        // Without linked source entries there is nothing to compare, so an empty map is returned
        // before the source entity is queried.
        if (sourceEntryIds.size() == 0) {
            return new HashMap<>(2);
        }
        // The bills of the source entry rows are collected as source bill ids.
        DataSet sourceBills = QueryServiceHelper.queryDataSet("paysecurity", getSrcEntity(), "id",
                new QFilter[]{new QFilter("entry.id", "in", sourceEntryIds)}, null);
        for (Row r : sourceBills) {
            sourceBillIds.add(r.getLong("id"));
        }
        // Inverts the links so each source entry lists every current entry pushed from it; links
        // 11→5 and 12→5 give 5→{11, 12}.
        Map<Long, Set<Long>> sourceEntryToTargetEntryIds = new HashMap<>(16);
        for (Map.Entry<Long, Long> entry : currentEntryToSourceEntryId.entrySet()) {
            Long trgentryid = entry.getKey();
            Long srcentryid = entry.getValue();
            Set<Long> curentryids = sourceEntryToTargetEntryIds.get(srcentryid);
            if (curentryids == null) {
                curentryids = new HashSet<>(16);
                curentryids.add(trgentryid);
                sourceEntryToTargetEntryIds.put(srcentryid, curentryids);
            } else {
                curentryids.add(trgentryid);
            }
        }
        return buildBusValidatorParam("ar_busbill", sourceBillIds, sourceEntryIds, sourceEntryToTargetEntryIds, currentEntryQuantityMap);
    }

    @Override
    protected void writeAmtMessage(BusValidatorResult busValidatorResult) {
        String msg = String.format(ResManager.loadKDString("单据编号“%1$s”：明细第%2$s行，按暂估应收单“%3$s”查询的开票申请单及手工冲回的暂估应收冲回单“金额”累计值与暂估应收单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>公共设置>参数配置>系统参数>应收>启用暂估开票超额控制”修改或配置容差范围。",
                "ArSimExcessBusValidator_3", "fi-arapcommon"), busValidatorResult.getBillNo(), busValidatorResult.getSeq(), busValidatorResult.getSrcBusNo());
        // An earlier message on the result is kept and this text is appended after a newline, so
        // several failures on one row show together.
        if (busValidatorResult.getMessage() == null) {
            busValidatorResult.setMessage(msg);
        } else {
            busValidatorResult.setMessage(busValidatorResult.getMessage() + '\n' + msg);
        }
    }
    @Override
    protected String getTargetEntity() {
        return "sim_original_bill";
    }

    @Override
    protected QFilter getFilter() {
        // Only sim_original_bill records whose billsourcetype equals "A" enter the check.
        return new QFilter("billsourcetype", "=", "A");
    }

    @Override
    protected String getSelector() {
        // The aliases id, entryid, qty and amount must stay in step with the names
        // getSourceBusBillMap reads from the current-bill rows.
        return "id,billno,orgid org,sim_original_bill_item.num qty,sim_original_bill_item.unitprice price," +
                "sim_original_bill_item.id entryid,sim_original_bill_item.seq seq,sim_original_bill_item.taxamount taxamt,sim_original_bill_item.amount amount";
    }

    @Override
    protected String getEntryKey() {
        return "sim_original_bill_item";
    }

    /**
     * Returning false, together with the empty validataPayproperty below, leaves this validator
     * without a payment-property check.
     */
    @Override
    protected boolean needSetPayproperty() {
        return false;
    }

    @Override
    protected void validataPayproperty(List<BusValidatorResult> result, Map<Long, Long> currentEntryToSourceEntryId, Map<Long, BusValidatorParam> paramMap) {
    }
}
