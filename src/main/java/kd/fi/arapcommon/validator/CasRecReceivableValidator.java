/*
 * Flags receipt bills whose source bill type contains "ar_" or "ap_" but which have an entry whose
 * receiving type is missing or does not take part in receivables. validate first selects such
 * bills. It then looks up, for all their entries, the nearest financial receivable sources. For
 * bills without one, it also looks up the nearest financial payable sources. A bill linked to a
 * receivable bill gets the receivable message; otherwise one linked to a payable bill gets the
 * payable message. Results are keyed by bill id.
 */
package kd.fi.arapcommon.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.excecontrol.IOthersExecCtrlService;
import kd.fi.arapcommon.helper.BOTPNewHelper;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StringUtils;

public class CasRecReceivableValidator implements IOthersExecCtrlService {

    private static final Log logger = LogFactory.getLog(CasRecReceivableValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // The source bill type and entry receiving types drive the selection in validate.
        Set<String> selector = new HashSet<>(8);
        //收款类型
        selector.add("receivingtype");
        // 源单类型
        selector.add("sourcebilltype");
        //分录收款类型
        selector.add("entry.e_receivingtype");
        return selector;
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] others) {
        logger.info("CasRecReceivableValidator start");
        Map<Long, String> result = new HashMap<>(others.length);
        List<DynamicObject> casRecBills = new ArrayList<>(64);
        for (DynamicObject casRec : others) {
            String sourceBillType = casRec.getString("sourcebilltype");
            DynamicObjectCollection entry = casRec.getDynamicObjectCollection("entry");
            // 每条明细上的收款类型都要参与结算
            boolean isPartReceivable = Boolean.TRUE;
            for (DynamicObject row : entry) {
                //单据上的收款类型
                DynamicObject receivingType = row.getDynamicObject("e_receivingtype");
                // The first row with a missing or non-participating type settles the flag, and the
                // scan stops.
                if (ObjectUtils.isEmpty(receivingType) || !receivingType.getBoolean("ispartreceivable")) {
                    isPartReceivable = Boolean.FALSE;
                    break;
                }
            }
            // Uses contains, not equality, so any source type holding "ar_" or "ap_", such as
            // "ap_busbill", qualifies.
            if (!isPartReceivable && !StringUtils.isEmpty(sourceBillType) && (sourceBillType.contains("ar_") || sourceBillType.contains("ap_"))) {
                casRecBills.add(casRec);
            }
        }

        // With no selected bill, no relation lookup is made.
        if (EmptyUtils.isEmpty(casRecBills)) {
            return result;
        }
        //存在关联应收单集合
        Map<Long, List<Long>> finArRelationMap = new HashMap<>(8);
        //存在关联应付单集合
        Map<Long, List<Long>> finApRelationMap = new HashMap<>(8);
        List<Long> casRecBillIds = new ArrayList<>(64);
        // Row ids of all selected bills are passed together to both lookups.
        List<Long> casRecRowIds = new ArrayList<>(64);

        for (DynamicObject casRecBill : casRecBills) {
            casRecBillIds.add(casRecBill.getLong("id"));
            DynamicObjectCollection entry = casRecBill.getDynamicObjectCollection("entry");
            for (DynamicObject row : entry) {
                casRecRowIds.add(row.getLong("id"));
            }
        }
        //获取上游单据的应收单
        finArRelationMap = BOTPNewHelper.loadNearSourceBillIds("cas_recbill", "entry", casRecBillIds.toArray(new Long[0]), casRecRowIds.toArray(new Long[0]), "ar_finarbill");
        //去掉有应收单的关联集合
        casRecBillIds.removeIf(finArRelationMap::containsKey);
        // Bills linked to a receivable bill were removed above. The payable lookup therefore runs
        // only for the rest, and if none remain, finApRelationMap stays empty.
        if (EmptyUtils.isNotEmpty(casRecBillIds)) {
            finApRelationMap = BOTPNewHelper.loadNearSourceBillIds("cas_recbill", "entry", casRecBillIds.toArray(new Long[0]), casRecRowIds.toArray(new Long[0]), "ap_finapbill");
        }

        // Loops over every input bill; bills that were not selected have no entry in either map
        // and receive no message.
        for (DynamicObject casRecBill : others) {
            long casRecBillId = casRecBill.getLong("id");
            // The receivable check comes first, so a bill linked to both kinds gets only the
            // receivable message.
            if (EmptyUtils.isNotEmpty(finArRelationMap.get(casRecBillId))) {
                result.put(casRecBillId, ResManager.loadKDString("【事中监控】收款单上游为财务应收单，收款单分录的“收款类型”需全部参与结算，请修改。", "CasRecReceivableValidator_0",
                        "fi-arapcommon", new Object[0]));
            } else if (EmptyUtils.isNotEmpty(finApRelationMap.get(casRecBillId))) {
                result.put(casRecBillId, ResManager.loadKDString("【事中监控】收款单上游为财务应付单，收款单分录的“收款类型”需全部参与结算，请修改。", "CasRecReceivableValidator_1",
                        "fi-arapcommon", new Object[0]));
            }
        }
        logger.info("CasRecReceivableValidator end");
        return result;
    }
}
