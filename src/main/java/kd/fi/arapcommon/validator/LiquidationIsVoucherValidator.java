/*
 * Stops a payment or receipt processing bill from being cancelled when a liquidation document
 * created from it already has a voucher. validate returns a map from bill id to error message, and
 * bills absent from the map pass. preparePropertys asks only for the id, which is the only field
 * validate reads.
 */
package kd.fi.arapcommon.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.excecontrol.IOthersExecCtrlService;

/**
 * 判断付款处理/收款处理关联的未清项清理单是否已生成凭证
 * 1.查询 ap_liquidation/ar_liquidation 中来源为当前单据、已审核且已生成凭证的清理单
 * 2.存在时对该单据返回提示：付款处理/收款处理关联的未清项清理单已经生成凭证，不能取消付款/收款。
 */
public class LiquidationIsVoucherValidator implements IOthersExecCtrlService {

    private static final Log logger = LogFactory.getLog(LiquidationIsVoucherValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> selectors = new HashSet<>(8);
        selectors.add("id");
        return selectors;

    }

    @Override
    public Map<Long, String> validate(DynamicObject[] payBills) {
        String entityName = payBills[0].getDataEntityType().getName();
        // The entity type of the first bill decides the liquidation entity for the whole array, so
        // all bills are expected to share one type; anything other than cas_paybill uses
        // ar_liquidation.
        String liqEntityName = "cas_paybill".equals(entityName) ? "ap_liquidation" : "ar_liquidation";
        logger.info("LiquidationIsVoucherValidator.validate liqEntityName:" + liqEntityName);
        Map<Long, String> result = new HashMap<>(64);

        Set<Long> billIds = Arrays.stream(payBills).map(e -> e.getLong("id")).collect(Collectors.toSet());

        QFilter sourceBillFilter = new QFilter("entryentity.sourcebillid", "in", billIds);
        QFilter isVoucherFilter = new QFilter("isvoucher", "=", true);
        QFilter billStatusFilter = new QFilter("billstatus", "=", "C");
        // All three filters must match: an entry's source bill id is one of the given bills, the
        // voucher flag is true, and billstatus equals C.
        DataSet apDataSet = QueryServiceHelper.queryDataSet("query-ap_liquidation", liqEntityName, "id,billno,entryentity.sourcebillid", new QFilter[]{sourceBillFilter, isVoucherFilter, billStatusFilter}, "");
        for (Row row : apDataSet) {
            Long sourcebillid = row.getLong("entryentity.sourcebillid");
            String errMessage = "cas_paybill".equals(entityName) ? ResManager.loadKDString("付款处理关联的未清项清理单已经生成凭证，不能取消付款。", "LiquidationIsVoucherValidator_0", "fi-arapcommon") : ResManager.loadKDString("收款处理关联的未清项清理单已经生成凭证，不能取消收款。", "LiquidationIsVoucherValidator_1", "fi-arapcommon");
            // A bill linked to several matching liquidation rows is put repeatedly with the same
            // message, leaving one entry per bill.
            result.put(sourcebillid, errMessage);
            logger.info("LiquidationIsVoucherValidator.validate errMessage:" + sourcebillid + errMessage);
        }


        return result;
    }


}
