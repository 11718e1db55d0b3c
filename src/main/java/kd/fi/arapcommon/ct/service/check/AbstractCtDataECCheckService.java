/*
 * Compares bills in this tenant with their copies in another tenant and returns a map from bill id
 * to a message for each bill that differs or is missing there. Both check entry points split their
 * input into batches sized by the ctqueryBatch setting, and each batch makes one web API call to
 * the subclass's getQueryApiUrl, asking for the rows whose billno is in the batch. Each local bill
 * is matched to the first returned row with its billno; a missing row or a differing billstatus
 * gives a fixed message, and otherwise the subclass's compareBill decides.
 */
package kd.fi.arapcommon.ct.service.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.DataECCheckParam;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.util.StringUtils;

/**
 * 提供公共的校验方法
 */
public abstract class AbstractCtDataECCheckService implements ICtDataECCheckService {

    private static Log logger = LogFactory.getLog(AbstractCtDataECCheckService.class);

    /**
     * 按单据对象校验
     */
    @Override
    public Map<Long, String> check(List<DynamicObject> billObjs, final String tenantId, final Long accountId) {
        logger.info(this.getClass().getSimpleName() + "-check:-" + tenantId + "-" + accountId);
        // Any empty input returns an empty map without calling the remote API. The batch size
        // defaults to 200 when ctqueryBatch is unset; a non-numeric setting throws
        // NumberFormatException.
        if (ObjectUtils.isEmpty(billObjs) || StringUtils.isEmpty(tenantId) || accountId == null) {
            return new HashMap<>(1);
        }
        String ctqueryBatch = StdConfig.get("ctqueryBatch");
        int batchSize = StringUtils.isEmpty(ctqueryBatch) ? 200 : Integer.parseInt(ctqueryBatch);
        //获取下游单据数据并比对数据
        Map<Long, String> checkMap = new HashMap<>(8);
        List<DynamicObject> batchDymSet = new ArrayList<>(batchSize);
        // With 450 bills and a batch size of 200, doCheck runs for 200, then 200, and the trailing
        // block below handles the last 50.
        for (DynamicObject bill : billObjs) {
            batchDymSet.add(bill);
            if (batchDymSet.size() == batchSize) {
                doCheck(batchDymSet, tenantId, accountId, checkMap);
                // The list is reused across batches, so it is cleared after each one; doCheck
                // keeps no reference to it.
                batchDymSet.clear();
            }
        }
        if (!batchDymSet.isEmpty()) {
            doCheck(batchDymSet, tenantId, accountId, checkMap);
            batchDymSet.clear();
        }
        return checkMap;
    }

    /**
     * Sends one query for the batch's bill numbers, with pageSize equal to the batch size and
     * pageNo 1 so that a single page can hold a row for every bill. It then records a message in
     * checkMap for each bill whose downstream copy is absent or differs.
     */
    private void doCheck(List<DynamicObject> batchDymSet, String tenantId, Long accountId, Map<Long, String> checkMap) {
        String apiUrl = this.getQueryApiUrl();
        Set<String> billNoSet = new HashSet<>(4);
        for (DynamicObject data : batchDymSet) {
            billNoSet.add(data.getString("billno"));
        }
        Map<String, Object> param = new HashMap<>(4);
        Map<String, Object> data = new HashMap<>(1);
        data.put("billno", billNoSet);
        param.put("pageSize", batchDymSet.size());
        param.put("pageNo", 1);
        param.put("data", data);
        logger.info("doCheck-dym-param:" + param);
        List<Map<String, Object>> rowsList = getCtBillInfoList(tenantId, accountId.toString(), apiUrl, param);
        for (DynamicObject bill : batchDymSet) {
            String name = bill.getDynamicObjectType().getDisplayName().getLocaleValue();
            String billno = bill.getString("billno");
            Long id = bill.getLong("id");
            // Only the first returned row with the same billno is used; rows for bill numbers
            // outside the batch are ignored.
            Optional<Map<String, Object>> billJsonOptional = rowsList.stream().filter(m -> m.get("billno").equals(billno)).findFirst();
            if (billJsonOptional.isPresent()) {
                Map<String, Object> billJsonObject = billJsonOptional.get();
                //检查单据状态
                if (!bill.getString("billstatus").equals(billJsonObject.get("billstatus"))) {
                    checkMap.put(id, ResManager.loadKDString("%1$s（编号：%2$s）的“单据状态”与租户“%3$s”的“单据状态”不一致，请检查。", "AbstractCtDataECCheckService_0", "fi-arapcommon", name, billno, tenantId));
                    // A status mismatch is reported on its own; the continue skips compareBill, so
                    // each bill gets at most one message.
                    continue;
                }
                // compareBill returns null when nothing differs; any other text is stored with a
                // trailing newline.
                String checkMessage = compareBill(bill, billJsonObject, tenantId);
                if (checkMessage != null) {
                    checkMap.put(id, checkMessage + "\n");
                }
            } else {
                checkMap.put(id, ResManager.loadKDString("%1$s（编号：%2$s）在租户“%3$s”不存在，请检查。", "AbstractCtDataECCheckService_1", "fi-arapcommon", name, billno, tenantId));
            }
        }
    }

    /**
     * Subclasses compare one loaded bill with its downstream row and return a message, or null
     * when they agree.
     */
    protected abstract String compareBill(DynamicObject bill, Map<String, Object> billJsonObject, String tenantId);

    protected abstract String getQueryApiUrl();

    /**
     * 数据校验
     */
    @Override
    public Map<Long, String> check(DataECCheckParam param) {
        logger.info(this.getClass().getSimpleName() + "-check:-" + param);
        // This id-based variant returns an empty map for a null param or no ids. It reads the same
        // ctqueryBatch setting but defaults to 2000 bills per batch.
        if (param == null || ObjectUtils.isEmpty(param.getBillIds())) {
            return new HashMap<>(1);
        }
        String ctqueryBatch = StdConfig.get("ctqueryBatch");
        int batchSize = StringUtils.isEmpty(ctqueryBatch) ? 2000 : Integer.parseInt(ctqueryBatch);
        Map<Long, String> checkMap = new HashMap<>(8);
        //获取下游单据数据并比对数据
        List<Long> billIds = param.getBillIds();
        List<Long> batchIds = new ArrayList<>(batchSize);
        for (Long id : billIds) {
            batchIds.add(id);
            if (batchIds.size() == batchSize) {
                doCheck(batchIds, param, checkMap);
                batchIds.clear();
            }
        }
        if (!batchIds.isEmpty()) {
            doCheck(batchIds, param, checkMap);
            batchIds.clear();
        }
        return checkMap;
    }

    /**
     * Loads the getSelector fields for the batch from the local database, then queries the other
     * tenant by those bill numbers and compares the results row by row. param.getAccountId() must
     * not be null, because its toString is called to build the query.
     */
    protected void doCheck(List<Long> batchIds, DataECCheckParam param, Map<Long, String> checkMap) {
        String apiUrl = this.getQueryApiUrl();
        Set<String> billNoSet = new HashSet<>(4);
        //单据数据集
        DataSet billDataSet = getBillDataSet(batchIds, param.getBillEntity());
        DataSet copyBillDataSet = null;
        try {
            // The copy is read to gather bill numbers, which leaves billDataSet unread for the
            // comparison loop below; the finally block closes both.
            copyBillDataSet = billDataSet.copy();
            for (Row data : copyBillDataSet) {
                billNoSet.add(data.getString("billno"));
            }
            Map<String, Object> queryParam = new HashMap<>(4);
            Map<String, Object> data = new HashMap<>(1);
            data.put("billno", billNoSet);
            queryParam.put("pageSize", batchIds.size());
            queryParam.put("pageNo", 1);
            queryParam.put("data", data);
            logger.info("doCheck-id-param:" + queryParam);
            List<Map<String, Object>> rowsList = getCtBillInfoList(param.getTenantId(), param.getAccountId().toString(), apiUrl, queryParam);
            MainEntityType dt = MetadataServiceHelper.getDataEntityType(param.getBillEntity());
            // Ids that match no local bill produce no row here, so they get no entry in checkMap.
            for (Row bill : billDataSet) {
                String name = dt.getDisplayName().getLocaleValue();
                String billno = bill.getString("billno");
                Long id = bill.getLong("id");
                Optional<Map<String, Object>> billJsonOptional = rowsList.stream().filter(m -> m.get("billno").equals(billno)).findFirst();
                if (billJsonOptional.isPresent()) {
                    Map<String, Object> billJsonObject = billJsonOptional.get();
                    //检查单据状态
                    if (!param.getNoNeedCheckPropList().contains("billstatus")) {
                        if (!bill.getString("billstatus").equals(billJsonObject.get("billstatus"))) {
                            checkMap.put(id, ResManager.loadKDString("%1$s（编号：%2$s）的“单据状态”与租户“%3$s”的“单据状态”不一致，请检查。", "AbstractCtDataECCheckService_0", "fi-arapcommon", name, billno, param.getTenantId()));
                            continue;
                        }
                    }
                    String checkMessage = compareBill(bill, billJsonObject, param, dt);
                    if (checkMessage != null) {
                        checkMap.put(id, checkMessage + "\n");
                    }
                } else {
                    checkMap.put(id, ResManager.loadKDString("%1$s（编号：%2$s）在租户“%3$s”不存在，请检查。", "AbstractCtDataECCheckService_1", "fi-arapcommon", name, billno, param.getTenantId()));
                }
            }
        } finally {
            if (copyBillDataSet != null) {
                copyBillDataSet.close();
            }
            billDataSet.close();
        }
    }

    /**
     * 去数据库查单据
     */
    protected DataSet getBillDataSet(List<Long> batchIds, String bilEntity) {
        // Selects the getSelector fields, joined by commas, for rows whose id is in the batch,
        // with no sort order.
        return QueryServiceHelper.queryDataSet("getBillDataSet", bilEntity, String.join(",", getSelector()), new QFilter[]{new QFilter("id", "in", batchIds)}, "");
    }

    /**
     * 需要查询的字段
     */
    protected List<String> getSelector() {
        // Subclasses can override this to add fields; any field added here is available on the Row
        // passed to compareBill.
        List<String> selector = new ArrayList<>(4);
        selector.add("id");
        selector.add("billno");
        selector.add("billstatus");
        return selector;
    }

    /**
     * Row-based counterpart of the abstract compareBill above, used by the id-based check, which
     * also passes the check parameters and the entity's metadata.
     */
    protected abstract String compareBill(Row bill, Map<String, Object> billJsonObject, DataECCheckParam param, MainEntityType dt);

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getCtBillInfoList(String tenantId, String accountId, String apiUrl,
                                                       Map<String, Object> param) {
        List<Map<String, Object>> ctBillInfoList = new ArrayList<>();
        CtsyTenant tenant = new CtsyTenant();
        tenant.setAccountId(Long.parseLong(accountId));
        tenant.setTenantId(tenantId);
        // The account id string is parsed back to a long for the tenant. A false status throws
        // KDBizException carrying the API URL and the returned message, which stops the whole
        // check.
        Map<String, Object> resultMap = (Map<String, Object>) CtBotpHelper.doPostWebApi(tenant, apiUrl, param);
        logger.info("getCtBillInfoList-result:" + resultMap);
        if (!(Boolean) resultMap.get("status")) {
            throw new KDBizException(ResManager.loadKDString("调用上游单据跨租户数据一致性校验API（%1$s）失败：%2$s", "AbstractCtDataECCheckService_2", "fi-arapcommon",
                    apiUrl, resultMap.get("message")));
        }
        Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
        // If the response has no data or no rows, an empty list is returned, so every bill in the
        // batch is reported as missing in the other tenant.
        if (data != null && data.get("rows") != null) {
            ctBillInfoList = (List<Map<String, Object>>) data.get("rows");
        }
        return ctBillInfoList;
    }

}
