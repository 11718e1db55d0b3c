/*
 * Loads the initialization record of one organization for a receivable or payable initialization
 * entity, exposes its settings, and offers static routines for the initialization screen. The
 * constructor reads the record once from cache, and every instance getter then reads only that
 * cached object, returning null or false when no record was found. checkInit uses those getters to
 * reject a record that lacks a currency, rate table or period type. The static methods count bills
 * to warn about data volume, run an initialize or reverse-initialize operation under a lightweight
 * lock, and report the outcome to the message center through sendMessage.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.service.concurrency.BillConcuControlParam;
import kd.fi.arapcommon.service.concurrency.LightLockCtrlNoDBStrategy;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StdConfig;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class InitHelper {

    /**
     * Record loaded by the constructor; it stays null when the organization has no row in the
     * entity, which is why every getter checks it first.
     */
    private DynamicObject init;
    private final long orgId;
    /**
     * Entity number, such as ar_init; it chooses the loading path in the constructor and the
     * application name in checkInit's error text.
     */
    private final String entity;
    private static final Log logger = LogFactory.getLog(InitHelper.class);

    public InitHelper(long orgId, String entity) {
        this.orgId = orgId;
        this.entity = entity;
        QFilter qFilter = new QFilter("org", QCP.equals, orgId);
        // 应收初始化同一组织可能有多条数据，优先取主策略类型(master)的那条
        if ("ar_init".equals(entity)) {
            // Loads every row of the organization, keyed by primary key, with the policy type
            // added so that the master row can be recognised.
            Map<Object, DynamicObject> initMap = BusinessDataServiceHelper.loadFromCache(entity,
                getSelectors() + ", policytype.type", new QFilter[] {qFilter});
            if (!ObjectUtils.isEmpty(initMap)) {
                Collection<DynamicObject> inits = initMap.values();
                if (inits.size() == 1) {
                    init = inits.iterator().next();
                } else {
                    // Scans all rows without breaking, so if several rows have policy type master,
                    // the last one iterated is kept.
                    for (DynamicObject obj : inits) {
                        DynamicObject policytype = obj.getDynamicObject("policytype");
                        if (policytype != null && "master".equals(policytype.getString("type"))) {
                            init = obj;
                        }
                    }
                    // No master row was found, so the first row the collection yields is used and
                    // the instance still has a record.
                    if (init == null && !inits.isEmpty()) {
                        init = inits.iterator().next();
                    }
                }
            }
        } else {
            // Other entities take a single row for the organization directly; init is null when
            // none exists.
            init = BusinessDataServiceHelper.loadSingleFromCache(entity, getSelectors(), new QFilter[] {qFilter});
        }
    }

    /**
     * Comma-joined field list shared by both load paths; a new getter must add its field here for
     * it to be loaded on the cached record.
     */
    private String getSelectors() {
        List<String> selectors = new ArrayList<>();
        selectors.add("id");
        selectors.add("org");
        selectors.add("standardcurrency");
        selectors.add("exratetable");
        selectors.add("isfinishinit");
        selectors.add("periodtype");
        selectors.add("startperiod");
        selectors.add("curperiod");
        selectors.add("startdate");
        selectors.add("currentdate");
        return String.join(",", selectors);
    }

    @SdkDeprecated
    public Object getInitId() {
        if (init == null)
            return null;
        return init.getPkValue();
    }

    @SdkDeprecated
    public DynamicObject getStandardCurrency() {
        if (init == null)
            return null;
        return init.getDynamicObject("standardcurrency");
    }

    @SdkDeprecated
    public DynamicObject getExrateTable() {
        if (init == null)
            return null;
        return init.getDynamicObject("exratetable");
    }

    @SdkDeprecated
    public boolean isFinishInit() {
        if (init == null)
            return false;
        return init.getBoolean("isfinishinit");
    }

    @SdkDeprecated
    public Date getStartDate() {
        if (init == null)
            return null;
        Date startDate = init.getDate("startdate");
        // A missing date stays null; otherwise the stored date is passed through
        // DateUtils.getDataFormat with flag true before it is returned.
        return startDate == null ? null : DateUtils.getDataFormat(startDate, true);
    }

    @SdkDeprecated
    public Date getCurrentDate() {
        if (init == null)
            return null;
        Date currentDate = init.getDate("currentdate");
        return currentDate == null ? null : DateUtils.getDataFormat(currentDate, true);
    }

    @SdkDeprecated
    public boolean isFinishSetting() {
        // Depends only on the start date, not on isfinishinit, so the settings can count as done
        // while initialization is still unfinished.
        return getStartDate() != null;
    }

    public Object getCurperiodId() {
        if (init == null)
            return null;
        DynamicObject curperiod = init.getDynamicObject("curperiod");
        // Returns the period's primary key rather than the object; it is null if either the record
        // or its current period is missing.
        return curperiod == null ? null : curperiod.getPkValue();
    }

    public DynamicObject getPeriodType() {
        if (init == null)
            return null;
        return init.getDynamicObject("periodtype");
    }

    public DynamicObject getStartPeriod() {
        if (init == null)
            return null;
        return init.getDynamicObject("startperiod");
    }

    public DynamicObject getInit() {
        // Returns the cached record itself, so changes made by a caller are seen by the other
        // getters of this instance.
        return init;
    }

    /***
     * 检查组织范围数据量（单据数据量）
     * 
     * @param isAr
     *            true:应收
     * @param isCloseInit
     *            true:关账初始化
     * @param orgIds
     *            组织范围
     * @return 各单据数量及是否超过阈值(isOver)
     */
    public static Map<String, Object> checkDataVolume(boolean isAr, boolean isCloseInit, List<Long> orgIds) {
        Map<String, Object> result = new HashMap<>(8);
        // A null or empty org list returns an empty map with no isOver key, so callers must treat
        // a missing key as not over.
        if (orgIds == null || orgIds.isEmpty()) {
            return result;
        }
        // 数据量阈值，可通过配置initDataSize调整
        String dataSize = StdConfig.get("initDataSize");
        // A configured value must be a plain integer, because Long.parseLong throws on anything
        // else; when it is unset, the threshold falls back to 20000.
        long threshold = EmptyUtils.isNotEmpty(dataSize) ? Long.parseLong(dataSize) : 20000;
        DataSet dateSet;
        QFilter qFil = new QFilter("org", QCP.in, orgIds);
        // 关账初始化查询已提交的单据，否则查询已审核的单据
        QFilter qFilState = new QFilter("billstatus", QCP.equals, isCloseInit ? BillStatusEnum.SUBMIT.getValue() : BillStatusEnum.AUDIT.getValue());
        // 只查询期初单据
        QFilter qFillPeriod = new QFilter("isperiod", QCP.equals, Boolean.TRUE);
        QFilter[] filter = new QFilter[] {qFil, qFilState, qFillPeriod};
        // Receipt and payment bills skip the isperiod filter, so every one in the chosen status is
        // counted, not only opening bills.
        QFilter[] filterForRecAndPay = new QFilter[] {qFil, qFilState};
        int finSize;
        int busSize;
        int pairSize;
        long count;
        if (isAr) {
            dateSet = QueryServiceHelper.queryDataSet("initDataCheck", "ar_finarbill", "count(1)", filter, null);
            // The count(1) query yields a single row, which is read once and closed before the
            // next query reuses the variable.
            finSize = dateSet.next().getInteger("count(1)");
            dateSet.close();
            // 结果放入map
            count = finSize;
            result.put("ar_finarbill", finSize);

            dateSet = QueryServiceHelper.queryDataSet("initDataCheck", "ar_busbill", "count(1)", filter, null);
            busSize = dateSet.next().getInteger("count(1)");
            dateSet.close();
            count += busSize;
            result.put("ar_busbill", busSize);

            dateSet = QueryServiceHelper.queryDataSet("initDataCheck", "ar_receivedbill", "count(1)", filterForRecAndPay, null);
            pairSize = dateSet.next().getInteger("count(1)");
            dateSet.close();
            count += pairSize;
            result.put("ar_receivedbill", pairSize);
        } else {
            dateSet = QueryServiceHelper.queryDataSet("initDataCheck", "ap_finapbill", "count(1)", filter, null);
            finSize = dateSet.next().getInteger("count(1)");
            dateSet.close();
            // 结果放入map
            count = finSize;
            result.put("ap_finapbill", finSize);

            dateSet = QueryServiceHelper.queryDataSet("initDataCheck", "ap_busbill", "count(1)", filter, null);
            busSize = dateSet.next().getInteger("count(1)");
            dateSet.close();
            count += busSize;
            result.put("ap_busbill", busSize);

            dateSet = QueryServiceHelper.queryDataSet("initDataCheck", "ap_paidbill", "count(1)", filterForRecAndPay, null);
            pairSize = dateSet.next().getInteger("count(1)");
            dateSet.close();
            count += pairSize;
            result.put("ap_paidbill", pairSize);
        }

        // Example: 15000 finance bills, 4000 business bills and 2000 receipts give 21000, which is
        // above the default 20000, so isOver is true; the per-entity counts stay in the map either
        // way.
        result.put("isOver", count > threshold);
        return result;
    }

    /***
     * @param ids
     *            初始化id范围
     * @param boName
     *            实体
     * @param biz
     *            并发控制业务标识
     * @param opKey
     *            目标操作编码
     * @param isFinishInit
     *            false:执行反初始化
     * @param view
     *            初始化主界面view
     * @param isSendMessage
     *            是否发送消息到消息中心
     */
    public static void invokeInitializeOp(Set<Long> ids, String boName, String biz, String opKey, boolean isFinishInit, IFormView view, boolean isSendMessage) {
        // No ids means no lock, no operation and no message.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        boolean isAr = "ar_init".equals(boName);
        BillConcuControlParam param = new BillConcuControlParam(boName, biz, ids);
        param.setNeedWait(false);
        LightLockCtrlNoDBStrategy lock = new LightLockCtrlNoDBStrategy(param);
        OperationResult res;
        // The lock is taken before the try block, so the finally block releases it only once it
        // has been added.
        lock.addCtrl();
        try {
            QFilter initQFilter = new QFilter("id", QCP.in, ids);
            // Org names are read and keyed by init id before the operation runs, so the returned
            // success ids can be turned into names for the message.
            DynamicObjectCollection inits = QueryServiceHelper.query(boName, "id, org.name, isfinishinit", initQFilter.toArray());
            Map<Long, String> orgNameMap = new HashMap<>(8);
            for (DynamicObject init : inits) {
                Long id = init.getLong("id");
                String orgName = init.getString("org.name");
                orgNameMap.put(id, orgName);
            }

            // The operation runs on the view by its key alone; ids serve here only for the lock
            // and the name lookup.
            res = view.invokeOperation(opKey);

            List<Object> successPkIds = res.getSuccessPkIds();
            if (successPkIds != null && !successPkIds.isEmpty() && isSendMessage) {
                Set<String> orgNames = new HashSet<>(8);
                for (Object successPkId : successPkIds) {
                    // Success pks are converted through their string form, so any numeric pk type
                    // matches the Long keys of orgNameMap.
                    Long id = Long.parseLong(successPkId.toString());
                    orgNames.add(orgNameMap.get(id));
                }
                // A set holds the names, so inits sharing an org name appear only once in the
                // joined text.
                String orgNameMsg = String.join("、", orgNames);
                String resultMessage = isFinishInit
                    ? ResManager.loadKDString("结算组织“%s”：结束初始化。", "InitHelper_2", "fi-arapcommon", orgNameMsg)
                    : ResManager.loadKDString("结算组织“%s”：反初始化", "InitHelper_3", "fi-arapcommon", orgNameMsg);
                // 成功提示
                String successMsg = ResManager.loadKDString("成功", "InitHelper_4", "fi-arapcommon");
                // 发送信息到消息中心
                sendMessage(resultMessage + successMsg, isAr);
            }
            // This runs after the success message, so if it throws while isSendMessage is true, a
            // second message carries the exception text.
            OperationHelper.assertResult(res);
        } catch (Exception e) {
            // With messaging on, a failure is reported and swallowed and the caller sees no
            // exception; with it off, the exception propagates unchanged.
            if (isSendMessage) {
                // 失败提示
                sendMessage(e.getMessage(), isAr);
            } else {
                throw e;
            }
        } finally {
            lock.releaseCtrl();
        }
    }

    /***
     * @param resultMessage
     *            消息内容
     * @param isAr
     *            true:应收
     */
    public static void sendMessage(String resultMessage, boolean isAr) {
        // 直接发送信息到消息中心
        MessageInfo messageInfo = new MessageInfo();
        // Builds one message addressed only to the request's current user, sent on the
        // message-center channel, with title, sender name and tag taken from resource strings.
        messageInfo.setType("message");
        messageInfo.setTitle(ResManager.loadKDString("初始化通知，请查阅。", "InitHelper_6", "fi-arapcommon"));
        messageInfo.setContent(resultMessage);
        // 应用名称
        String senderName = isAr ? ResManager.loadKDString("应收初始化", "InitHelper_7", "fi-arapcommon") : ResManager.loadKDString("应付初始化", "InitHelper_9", "fi-arapcommon");
        messageInfo.setSenderName(senderName);
        long currUserId = RequestContext.get().getCurrUserId();
        // 需要发给哪些用户
        messageInfo.setUserIds(Collections.singletonList(currUserId));
        // 标签
        messageInfo.setTag(ResManager.loadKDString("必读", "InitHelper_8", "fi-arapcommon"));
        messageInfo.setNotifyType(MessageChannels.MC.getNumber());
        String source = isAr ? "ar" : "ap";
        messageInfo.setSource(source);
        List<MessageInfo> infos = new ArrayList<>(2);
        infos.add(messageInfo);
        // The reply is read defensively: nothing is logged without data or successMsgIds, and only
        // the first returned message id is logged.
        Map<String, Object> result = MessageCenterServiceHelper.batchSendMessages(infos);
        Object data = result.get("data");
        if (data != null) {
            Map<String, Object> dataMap = (Map)data;
            Object successMsgIds = dataMap.get("successMsgIds");
            if (successMsgIds != null) {
                @SuppressWarnings("unchecked")
                List<Long> msgIdList = (List)successMsgIds;
                if (!msgIdList.isEmpty()) {
                    logger.info("初始化后发送到消息中心的消息ID:" + msgIdList.get(0));
                }
            }
        }
    }

    /***
     * 校验初始化设置字段
     */
    public void checkInit() {
        // Collects the names of missing settings joined by 、; when init is null every getter
        // returns null, so all three names are listed.
        StringBuilder errMsg = new StringBuilder();
        // 业务主币种
        if (ObjectUtils.isEmpty(this.getStandardCurrency())) {
            errMsg.append(ResManager.loadKDString("业务主币种", "InitHelper_10", "fi-arapcommon"));
        }
        // 汇率表
        if (ObjectUtils.isEmpty(this.getExrateTable())) {
            if (errMsg.length() > 0) {
                errMsg.append("、");
            }
            errMsg.append(ResManager.loadKDString("汇率表", "InitHelper_11", "fi-arapcommon"));
        }
        // 期间类型
        if (ObjectUtils.isEmpty(this.getPeriodType())) {
            if (errMsg.length() > 0) {
                errMsg.append("、");
            }
            errMsg.append(ResManager.loadKDString("期间类型", "InitHelper_12", "fi-arapcommon"));
        }

        // Example: a missing currency and period type give 业务主币种、期间类型 in the error, together with
        // the org name and 应收 for ar_init or 应付 for any other entity.
        if (errMsg.length() > 0) {
            // 初始化实体对应的目标应用 ar_init-应收初始化 ap_init-应付初始化
            String initEntity = entity;
            String appName = "ar_init".equals(initEntity) ? ResManager.loadKDString("应收", "InitHelper_13", "fi-arapcommon")
                : ResManager.loadKDString("应付", "InitHelper_14", "fi-arapcommon");
            // The org name is loaded from bos_org by orgId when the error is thrown, so the
            // message can be built even when no init record exists.
            throw new KDBizException(String.format(ResManager.loadKDString("组织“%1$s”初始化设置字段“%2$s”错误，请到“%3$s”应用下检查初始化设置。", "InitHelper_0", "fi-arapcommon"),
                BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org", "name").getString("name"), errMsg.toString(), appName));
        }
    }
}
