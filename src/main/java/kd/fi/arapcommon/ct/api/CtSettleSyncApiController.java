/*
 * Takes a list of settlement requests over an open API and runs them as settlements in this
 * system. The entry method first drops requests whose source record id is already on a settlement
 * record. When the entity is cas_paybill or cas_recbill, it replaces the main and assisting
 * identifiers with the matching cash bill entries. It then builds one main detail per request and
 * one assisting detail per nested entry, and calls the settle service chosen by the settlement
 * relation. In a new transaction it writes each source id onto the created records, which is what
 * the first step checks on later calls. The caller's list is changed in place as it passes through
 * these steps.
 */
package kd.fi.arapcommon.ct.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.param.SettleDetailParam;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.ct.param.CtSettleSyncApiEntryParam;
import kd.fi.arapcommon.ct.param.CtSettleSyncApiParam;
import kd.fi.arapcommon.enums.SettleDetailTypeEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;

@ApiController(value = "CtSettleSyncApiController", desc = "结算同步api")
public class CtSettleSyncApiController {

    /**
     * logger
     */
    private static final Log logger = LogFactory.getLog(CtSettleSyncApiController.class);

    /**
     * Org, settle type, currency flag, relation, record entity and bill entities are all read from
     * the first request and applied to the whole batch. The list must therefore hold at least one
     * request. Each request must also carry at least one assisting entry, because the main loop
     * and the record matching below read them.
     */
    @ApiPostMapping(value = "/ctSettleSync", desc = "结算同步")
    public CustomApiResult<@ApiResponseBody SettleResult> ctSettleSync(
            @ApiParam(value = "settleParamList", required = true) List<CtSettleSyncApiParam> settleParamList) {
        logger.info("ctSettleSync-settleParamList:"+settleParamList);
        long orgId = settleParamList.get(0).getOrgId();
        String settleType = settleParamList.get(0).getSettleType();
        boolean diffCurrencySettle = settleParamList.get(0).isDiffCurrencySettle();
        String settleRelation = settleParamList.get(0).getSettleRelation();
        String settleServiceName = getSettleServiceName(settleRelation);
        // An unrecognised relation makes the lookup return null, so the call ends here with a
        // failure result and nothing is queried or saved.
        if(ObjectUtils.isEmpty(settleServiceName)){
            return CustomApiResult.fail(ApiErrorCode.CTSETTLESYNC_001.getCode(),
                    ApiErrorCode.CTSETTLESYNC_001.getErrorMsg());
        }
        String settlerecordEntity = settleParamList.get(0).getSettlerecordEntity();
        // The same list is narrowed in place, so every later step sees only requests that have not
        // been synced yet.
        processExistRecord(settlerecordEntity,settleParamList);
        // This guard is needed because both identifier steps read element zero and would fail on a
        // list that filtering has emptied.
        if (!settleParamList.isEmpty()) {
            processMainSyncSysBillId(settleParamList);
            processAsstSyncSysBillId(settleParamList);
        }
        // When every request was already synced, the call still reports success, but with an empty
        // result and a completion message.
        if(ObjectUtils.isEmpty(settleParamList)){
            CustomApiResult<SettleResult> success = CustomApiResult.success(new SettleResult());
            success.setMessage(ResManager.loadKDString("结算同步接口执行完成。","CtSettleSyncApiController_0", "fi-arapcommon"));
            return success;
        }
        logger.info("ctSettleSync-settleParamList-afterprocess:"+settleParamList);
        // Details are matched per entry (BYENTRY), and each amount is passed as given.
        AssignSettleParam settleParam = new AssignSettleParam(orgId, settleType, SettleDetailTypeEnum.BYENTRY.getValue());
        settleParam.setDiffCurrencySettle(diffCurrencySettle);
        List<SettleDetailParam> mainDetailParamList = new ArrayList<>(settleParamList.size());
        List<SettleDetailParam> asstDetailParamList = new ArrayList<>(settleParamList.size());
        for (CtSettleSyncApiParam settleApiParam : settleParamList) {
            long srcSettleRecordId = settleApiParam.getSrcSettleRecordId();
            SettleDetailParam mainDetailParam = new SettleDetailParam(settleApiParam.getSyncSysBillId(),
                    settleApiParam.getSyncSysBillEntryId(), settleApiParam.getSettleAmt(), true);
            // The main detail and all of its assisting details carry the same source record id as
            // a match field. This gives the match service configured below a key for pairing them.
            mainDetailParam.setMatchFieldValue("srcSettleRecordId", srcSettleRecordId);
            // The accurate-rate flag is set only on main details; assisting details keep whatever
            // default their constructor gives.
            mainDetailParam.setAccuRateSettle(true);
            mainDetailParamList.add(mainDetailParam);
            List<CtSettleSyncApiEntryParam> asstParamList = settleApiParam.getAsstParam();
            for (CtSettleSyncApiEntryParam entryParam : asstParamList) {
                SettleDetailParam asstDetailParam = new SettleDetailParam(entryParam.getSyncSysBillId(),
                        entryParam.getSyncSysBillEntryId(), entryParam.getSettleAmt(), true);
                asstDetailParam.setMatchFieldValue("srcSettleRecordId", srcSettleRecordId);
                asstDetailParamList.add(asstDetailParam);
            }
        }
        settleParam.setMainDetailParamList(mainDetailParamList);
        settleParam.setAsstDetailParamList(asstDetailParamList);
        settleParam.setMatchServiceClass("kd.fi.arapcommon.ct.service.CtSettleSyncMatchService");
        /* 获取新事务 */
        try (TXHandle tx = TX.requiresNew("ctSettleSync")) {
            try {
                logger.info("ctSettleSync-settleParam:"+settleParam);
                SettleResult settleResult = ArApServiceAPIFactory.getSettleService(settleServiceName).assignSettle(settleParam);
                // 结算记录id列表
                List<Object> settleRecordPKs = settleResult.getSettleRecordPKs();
                // Only the records this settlement just created are loaded, so any earlier records
                // keep their stored source ids.
                DynamicObject[] settleRecords = BusinessDataServiceHelper
                        .load(settlerecordEntity,"id,mainbillentryid,srcsettlerecordid,entry.billentryid",
                                new QFilter[] { new QFilter("id", "in", settleRecordPKs) });
                for (DynamicObject settleRecord: settleRecords){
                    long mainbillentryid = settleRecord.getLong("mainbillentryid");
                    // Records of one main entry are told apart by the assisting entry they settled.
                    long asstbillentryid = settleRecord.getDynamicObjectCollection("entry").get(0).getLong("billentryid");
                    // The source id is taken from the first request whose main entry equals the
                    // record's main entry and whose assisting entries include the record's first
                    // assisting entry. For example, with request A (main 11, assisting 21 and 22,
                    // source 500) and a record with main 11 and first entry 22, the record gets
                    // 500. A record that matches no request keeps its current value.
                    for (CtSettleSyncApiParam settleApiParam : settleParamList){
                        long syncSysBillEntryId = settleApiParam.getSyncSysBillEntryId();
                        if(mainbillentryid==syncSysBillEntryId && settleApiParam.getAsstParam().stream()
                                .anyMatch(asstParam -> asstParam.getSyncSysBillEntryId() == asstbillentryid)){
                            settleRecord.set("srcsettlerecordid",settleApiParam.getSrcSettleRecordId());
                            break;
                        }
                    }
                }
                // The records are saved before the handle closes, so they commit or roll back
                // together with the settlement.
                SaveServiceHelper.save(settleRecords);
                return CustomApiResult.success(settleResult);
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        }
    }

    /**
     * Finds which incoming source ids already appear on settlement records and removes those
     * requests. The loop walks backwards so that each removal does not shift the indices still to
     * be visited. For example, ids [7, 8, 9] with {8} existing leaves [7, 9].
     */
    private void processExistRecord(String settlerecordEntity,List<CtSettleSyncApiParam> settleParamList) {
        Set<Long> srcSettleRecordIdSet = settleParamList.stream().map(settleParam -> settleParam.getSrcSettleRecordId()).collect(Collectors.toSet());
        DataSet rows = QueryServiceHelper.queryDataSet("queryBySrcSettleRecordId", settlerecordEntity,
                "srcsettlerecordid", new QFilter[]{new QFilter("srcsettlerecordid", "in", srcSettleRecordIdSet)}, "", -1);
        Set<Long> existSrcIdSet = new HashSet<>(2);
        for (Row row : rows) {
            existSrcIdSet.add(row.getLong("srcsettlerecordid"));
        }
        logger.info("ctSettleSync-processExistRecord:"+existSrcIdSet);

        if(!existSrcIdSet.isEmpty()){
            for (int i = settleParamList.size() - 1; i >= 0; i--) {
                CtSettleSyncApiParam ctSettleSyncApiParam = settleParamList.get(i);
                if(existSrcIdSet.contains(ctSettleSyncApiParam.getSrcSettleRecordId())){
                    settleParamList.remove(i);
                }
            }
        }
    }

    /**
     * Runs only when the batch's main entity is cas_paybill or cas_recbill; other entities keep
     * the identifiers they arrived with.
     */
    private void processMainSyncSysBillId(List<CtSettleSyncApiParam> settleParamList) {
        String entity = settleParamList.get(0).getEntity();
        if("cas_paybill".equals(entity) || "cas_recbill".equals(entity)){
            Set<String> billIdList = new HashSet<>(settleParamList.size());
            Set<String> billEntryIdList = new HashSet<>(settleParamList.size());
            for (CtSettleSyncApiParam param: settleParamList){
                // Ids are collected as strings for the IN filters, and duplicates collapse in the
                // sets.
                billIdList.add(String.valueOf(param.getBillId()));
                billEntryIdList.add(String.valueOf(param.getBillEntryId()));
            }
            DynamicObjectCollection billColl = getCasBill(settleParamList.get(0).getSettleType(), entity, billIdList, billEntryIdList);
            for (CtSettleSyncApiParam param: settleParamList){
                // The query filters bill ids and entry ids separately, so it can return rows that
                // pair one request's bill with another's entry. This exact in-memory match on both
                // fields picks the right row, and a request with no match keeps its original sync
                // identifiers.
                Optional<DynamicObject> billOption = billColl.stream().filter(bill ->
                        param.getBillId() == bill.getLong("transbillid") &&
                        param.getBillEntryId() == bill.getLong("transentryid")).findFirst();
                if(billOption.isPresent()){
                    DynamicObject bill = billOption.get();
                    param.setSyncSysBillId(bill.getLong("id"));
                    param.setSyncSysBillEntryId(bill.getLong("entryid"));
                }
            }
        }
    }

    /**
     * Does the same as the main step for assisting entries, judged by the entity of the first
     * entry of the first request. It also copies the core bill type from the matched cash bill
     * entry.
     */
    private void processAsstSyncSysBillId(List<CtSettleSyncApiParam> settleParamList) {
        String entity = settleParamList.get(0).getAsstParam().get(0).getEntity();
        if("cas_paybill".equals(entity) || "cas_recbill".equals(entity)){
            Set<String> billIdList = new HashSet<>(settleParamList.size());
            Set<String> billEntryIdList = new HashSet<>(settleParamList.size());
            for (CtSettleSyncApiParam param: settleParamList){
                List<CtSettleSyncApiEntryParam> asstParamList = param.getAsstParam();
                for (CtSettleSyncApiEntryParam entryParam : asstParamList) {
                    billIdList.add(String.valueOf(entryParam.getBillId()));
                    billEntryIdList.add(String.valueOf(entryParam.getBillEntryId()));
                }
            }
            DynamicObjectCollection billColl = getCasBill(settleParamList.get(0).getSettleType(), entity, billIdList, billEntryIdList);
            logger.info("processAsstSyncSysBillId-billColl:"+billColl.size());
            for (CtSettleSyncApiParam param: settleParamList){
                List<CtSettleSyncApiEntryParam> asstParamList = param.getAsstParam();
                for (CtSettleSyncApiEntryParam entryParam : asstParamList) {
                    Optional<DynamicObject> billOption = billColl.stream().filter(bill ->
                            entryParam.getBillId() == bill.getLong("transbillid") &&
                                    entryParam.getBillEntryId() == bill.getLong("transentryid")).findFirst();
                    if(billOption.isPresent()){
                        DynamicObject bill = billOption.get();
                        entryParam.setSyncSysBillId(bill.getLong("id"));
                        entryParam.setSyncSysBillEntryId(bill.getLong("entryid"));
                        entryParam.setCoreBilltype(bill.getString("corebilltype"));
                    }
                }
            }
            logger.info("processAsstSyncSysBillId-settleParamList:"+settleParamList);
        }
    }

    /**
     * Queries the cash bills (retrying for automatic settlement) and stops the whole call with a
     * business exception naming the entity type if nothing is found. A non-empty result whose
     * statuses are not all D is still returned.
     */
    private DynamicObjectCollection getCasBill(String settleType, String entity, Set<String> billIdList, Set<String> billEntryIdList) {
        /* 自动同步时，若未查到资金单据或单据状态不全为D，则多次重试查询；
        仍未查到单据则抛异常 */
        int try_again = 1;
        DynamicObjectCollection billColl = queryCasBill(settleType, entity, billIdList, billEntryIdList, try_again);
        if (ObjectUtils.isEmpty(billColl)) {
            MainEntityType dt = MetadataServiceHelper.getDataEntityType(entity);
            String name = dt.getDisplayName().getLocaleValue();
            throw new KDBizException(
                    ResManager.loadKDString("未查询到对应的“%s”。", "CtSettleSyncApiController_1", "fi-arapcommon",
                            name));
        }
        return billColl;
    }

    private DynamicObjectCollection queryCasBill(String settleType, String entity, Set<String> billIdList,
                                                 Set<String> billEntryIdList, int try_again) {
        // One row is returned per bill entry that fits both filters, with the aliases used by the
        // matching code above.
        DynamicObjectCollection billColl = QueryServiceHelper.query(entity,
                "id,billstatus,entry.id entryid,entry.e_transbillid transbillid,entry.e_transentryid transentryid," +
                        "entry.e_corebilltype corebilltype", new QFilter[]{
                        new QFilter("entry.e_transbillid", "in", billIdList),
                        new QFilter("entry.e_transentryid", "in", billEntryIdList)});
        Set<String> billStatusSet = new HashSet<>(2);
        for (DynamicObject bill : billColl) {
            billStatusSet.add(bill.getString("billstatus"));
        }
        logger.info("queryCasBill-billStatusSet:"+billStatusSet);
        // The statuses match only when every row has status D. An empty result gives an empty set,
        // so it never counts as a match.
        boolean statusMatch = ((billStatusSet.size() == 1) && (billStatusSet.contains("D")));
        // Only "auto" settlement retries, up to four times, about four seconds apart. The counter
        // enters at 1 and retries at 1 through 4, so there are at most five queries and about 16
        // seconds of waiting. At 5 the current result is returned as it is.
        if ("auto".equals(settleType)
                && (ObjectUtils.isEmpty(billColl) || !statusMatch) && try_again <= 4) {
            logger.info("queryCasBill-try_again:"+try_again);
            try {
                logger.info("processAsstSyncSysBillId-queryCasBill-sleep");
                // After an interruption the retry still goes ahead once the message is logged, and
                // the thread's interrupt flag is not set again.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                logger.info("printStackTrace",e);
            }
            try_again++;
            return queryCasBill(settleType, entity, billIdList, billEntryIdList, try_again);
        }
        return billColl;
    }

    /**
     * Maps a relation code to a settle service name from ServiceNameEnum, returning null for any
     * other code. Because Java's switch on a String throws NullPointerException when given null, a
     * missing relation fails here before any mapping is tried.
     */
    private String getSettleServiceName(String settleRelation) {
        String settleServiceName;
        switch (settleRelation) {
            case "recsettle":
                settleServiceName = ServiceNameEnum.ARRECSETTLE.getValue();
                break;
            case "arapsettle" :
                settleServiceName = ServiceNameEnum.ARAPSETTLE.getValue();
                break;
            case "arself"  :
                settleServiceName = ServiceNameEnum.ARSELFSETTLE.getValue();
                break;
            case "recpaysettle"  :
                settleServiceName = ServiceNameEnum.RECPAYSETTLE.getValue();
                break;
            case "recself" :
                settleServiceName = ServiceNameEnum.RECSELFSETTLE.getValue();
                break;
            case "appaysettle"   :
                settleServiceName = ServiceNameEnum.APPAYSETTLE.getValue();
                break;
            case "aparsettle"    :
                settleServiceName = ServiceNameEnum.APARSETTLE.getValue();
                break;
            case "apself"  :
                settleServiceName = ServiceNameEnum.APSELFSETTLE.getValue();
                break;
            case "payrecsettle"  :
                settleServiceName= ServiceNameEnum.PAYRECSETTLE.getValue();
                break;
            case "payself" :
                settleServiceName = ServiceNameEnum.PAYSELFSETTLE.getValue();
                break;
            case "baddebtrecovery" :
                settleServiceName = ServiceNameEnum.BADDEBTRECOVERY.getValue();
                break;
            case "aprecsettle":
                settleServiceName = ServiceNameEnum.APRECSETTLE.getValue();
                break;
            case "arpaysettle":
                settleServiceName = ServiceNameEnum.ARPAYSETTLE.getValue();
                break;
            default:
                settleServiceName = null;
        }
        return settleServiceName;
    }


}
