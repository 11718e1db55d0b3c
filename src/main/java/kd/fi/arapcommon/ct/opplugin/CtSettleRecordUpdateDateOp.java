/*
 * Builds and dispatches a request to change the settlement date of settlement records, and does so
 * only when CtBotpHelper reports both isCt and isGroupTenant. onPreparePropertys loads the record
 * fields that beginOperationTransaction later reads. beginOperationTransaction first groups bill
 * and entry ids by entity. It then uses queryBill and getSelectors to map each bill entry id to
 * its source-system bill and entry ids. Next it splits the records into plain ids and full
 * CtSettleSyncApiParam objects. Both lists, with two dates from option variables, go into one
 * CommonParam that is handed to ECServiceHelper along with every collected id.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.CtSettleSyncApiEntryParam;
import kd.fi.arapcommon.ct.param.CtSettleSyncApiParam;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;
import kd.fi.arapcommon.util.StringUtils;

/**
 * 更新集团结算记录结算日期操作插件
 */
public class CtSettleRecordUpdateDateOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(CtSettleRecordUpdateDateOp.class);

    public CtSettleRecordUpdateDateOp() {
    }

    /**
     * A field read from the records in beginOperationTransaction, including entry.id and the
     * entry-level keys, must be listed here so it is loaded on the data entities passed to that
     * method.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("settletype");
        fieldKeys.add("autosettletype");
        fieldKeys.add("settlerelation");
        fieldKeys.add("settledate");
        fieldKeys.add("maincurrency");
        fieldKeys.add("currency");
        fieldKeys.add("org");
        fieldKeys.add("billentity");
        fieldKeys.add("mainbillid");
        fieldKeys.add("mainbillentryid");
        fieldKeys.add("totalsettleamt");
        fieldKeys.add("e_billentity");
        fieldKeys.add("settleamt");
        fieldKeys.add("billid");
        fieldKeys.add("billentryid");
        fieldKeys.add("iswrittenoff");
        fieldKeys.add("id");
        fieldKeys.add("entry");
        fieldKeys.add("entry.id");
        fieldKeys.add("billno");
        fieldKeys.add("e_corebillno");
        fieldKeys.add("hadwrittenoff");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        // Returns before any work unless both helper checks pass, so outside that setup the
        // operation sends nothing.
        if(!CtBotpHelper.isCt()) {
            return;
        }
        if(!CtBotpHelper.isGroupTenant()) {
            return;
        }
        // For each record, lockIds gathers its own id, main bill id and main entry id, then each
        // entry's bill and entry ids; the two maps group bill ids and entry ids by entity key.
        // Example: a record with billentity ap_finapbill, mainbillid 10, mainbillentryid 11 and
        // one entry of entity X with billid 20 and billentryid 21 gives entityAndIds
        // {ap_finapbill:[10], X:[20]} and entityAndEntryIds {ap_finapbill:[11], X:[21]}.
        List<Object> lockIds = new ArrayList(8);
        Map<String, List<Long>> entityAndIds = new HashMap(8);
        Map<String, List<Long>> entityAndEntryIds = new HashMap(8);
        Arrays.stream(entities).forEach(bill -> {
            lockIds.add(bill.getLong("id"));
            lockIds.add(bill.getLong("mainbillid"));
            lockIds.add(bill.getLong("mainbillentryid"));
            String mainEntity = bill.getString("billentity");
            // getOrDefault returns a fresh list for a new key, so the put afterwards is what
            // stores it; duplicate ids are kept.
            List<Long> defaultIdList = entityAndIds.getOrDefault(mainEntity, new ArrayList(8));
            defaultIdList.add(bill.getLong("mainbillid"));
            entityAndIds.put(mainEntity, defaultIdList);
            List<Long> defaultEntryIdList = entityAndEntryIds.getOrDefault(mainEntity, new ArrayList(8));
            defaultEntryIdList.add(bill.getLong("mainbillentryid"));
            entityAndEntryIds.put(mainEntity, defaultEntryIdList);
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entry");
            entries.forEach(entry -> {
                lockIds.add(entry.getLong("billid"));
                lockIds.add(entry.getLong("billentryid"));
                String assEntity = entry.getString("e_billentity");
                List<Long> assDefaultIdList = entityAndIds.getOrDefault(assEntity, new ArrayList(8));
                assDefaultIdList.add(entry.getLong("billid"));
                entityAndIds.put(assEntity, assDefaultIdList);
                List<Long> assDefaultEntryIdList = entityAndEntryIds.getOrDefault(assEntity, new ArrayList(8));
                assDefaultEntryIdList.add(entry.getLong("billentryid"));
                entityAndEntryIds.put(assEntity, assDefaultEntryIdList);
            });
        });

        // Both maps are keyed by bill entry id alone, not by entity, and hold only entries whose
        // source-system ids are non-empty.
        Map<Long, Long> entryIdAndSrcSysId = new java.util.HashMap(8);
        Map<Long, Long> entryIdAndSrcSysEntryId = new HashMap(8);
        for (Map.Entry<String, List<Long>> entry : entityAndIds.entrySet()) {
            String entity = entry.getKey();
            List<Long> ids = entry.getValue();
            // Entity keys starting with cas are not queried, so their entries get no source-system
            // ids here.
            if (!entity.startsWith("cas")) {
                String entryKey = "entry";
                // ap_finapbill keeps its rows under detailentry and every other entity uses entry;
                // the same key prefixes the fields read below.
                if ("ap_finapbill".equals(entity)) {
                    entryKey = "detailentry";
                }
                DynamicObjectCollection datas = this.queryBill(entity, ids, entityAndEntryIds.get(entity), entryKey);

                for (DynamicObject data : datas) {
                    // Each returned row carries one entry's fields, and the ids come back as text
                    // and are parsed, so a non-numeric value throws NumberFormatException.
                    String srcSysId = data.getString(entryKey + ".e_srcsysbillid");
                    String srcSysEntryId = data.getString(entryKey + ".e_srcsysbillentryid");
                    Long entryId = data.getLong(entryKey + ".id");
                    if (StringUtils.isNotEmpty(srcSysId)) {
                        entryIdAndSrcSysId.put(entryId, Long.parseLong(srcSysId));
                    }

                    if (StringUtils.isNotEmpty(srcSysEntryId)) {
                        entryIdAndSrcSysEntryId.put(entryId, Long.parseLong(srcSysEntryId));
                    }
                }
            }
        }

        List<Long> srcSettleRecordIds = new ArrayList(8);
        List<CtSettleSyncApiParam> syncParams = new ArrayList(8);
        Arrays.stream(entities).forEach(bill -> {
            // Records with autosettletype 1 or flagged iswrittenoff get a full
            // CtSettleSyncApiParam, and every other record contributes only its id. Example:
            // autosettletype 0 with iswrittenoff false puts just the id into srcSettleRecordIds.
            if ("1".equals(bill.getString("autosettletype")) || bill.getBoolean("iswrittenoff")) {
                boolean hadWrittenOff = bill.getBoolean("hadwrittenoff");
                boolean isWrittenOff = bill.getBoolean("iswrittenoff");
                DynamicObjectCollection entries = bill.getDynamicObjectCollection("entry");
                CtSettleSyncApiParam param = new CtSettleSyncApiParam();
                param.setHadWrittenOff(hadWrittenOff);
                param.setWrittenOff(isWrittenOff);
                param.setSettlerecordEntity(billEntityType.getName());
                param.setSrcSettleRecordId(bill.getLong("id"));
                param.setSettleType(bill.getString("settletype"));
                param.setSettleRelation(bill.getString("settlerelation"));
                param.setSettleDate(bill.getDate("settledate"));
                param.setOrgId(bill.getLong("org.id"));
                param.setEntity(bill.getString("billentity"));
                param.setBillId(bill.getLong("mainbillid"));
                param.setBillEntryId(bill.getLong("mainbillentryid"));
                // Lookups use mainbillentryid; on a miss the sync ids stay at their default 0.
                Long srcSysId = entryIdAndSrcSysId.get(bill.getLong("mainbillentryid"));
                if (srcSysId != null) {
                    param.setSyncSysBillId(srcSysId.longValue());
                }

                Long srcSysEntryId = entryIdAndSrcSysEntryId.get(bill.getLong("mainbillentryid"));
                if (srcSysEntryId != null) {
                    param.setSyncSysBillEntryId(srcSysEntryId.longValue());
                }

                List<CtSettleSyncApiEntryParam> asstParams = new ArrayList(8);
                entries.forEach((entry) -> {
                    CtSettleSyncApiEntryParam entryParam = new CtSettleSyncApiEntryParam();
                    entryParam.setEntity(entry.getString("e_billentity"));
                    entryParam.setBillId(entry.getLong("billid"));
                    entryParam.setBillEntryId(entry.getLong("billentryid"));
                    // Same lookup per associated entry by billentryid; an entity key starting with
                    // cas never has a hit because it was not queried.
                    Long mainSrcSysId = entryIdAndSrcSysId.get(entry.getLong("billentryid"));
                    if (mainSrcSysId != null) {
                        entryParam.setSyncSysBillId(mainSrcSysId.longValue());
                    }

                    Long mainSrcSysEntryId = entryIdAndSrcSysEntryId.get(entry.getLong("billentryid"));
                    if (mainSrcSysEntryId != null) {
                        entryParam.setSyncSysBillEntryId(mainSrcSysEntryId.longValue());
                    }

                    asstParams.add(entryParam);
                });
                param.setAsstParam(asstParams);
                syncParams.add(param);
            } else {
                srcSettleRecordIds.add(bill.getLong("id"));
            }

        });
        // Dispatch happens only if at least one record produced data, which guarantees entities[0]
        // exists; that record's org alone selects the tenant for the whole batch.
        if (!srcSettleRecordIds.isEmpty() || !syncParams.isEmpty()) {
            CtsyTenant tenant = CtBotpHelper.getCtsyTenant(entities[0].getLong("org.id"));
            // newdate and currentdate arrive as JSON strings in the operation's option variables
            // and are read back as Date values.
            String dateString = this.getOption().getVariableValue("newdate");
            Date newDate = SerializationUtils.fromJsonString(dateString, Date.class);
            String currentDateString = this.getOption().getVariableValue("currentdate");
            Date currentDate = SerializationUtils.fromJsonString(currentDateString, Date.class);
            CommonParam ecParam = new CommonParam();
            ecParam.put("tenantCode", tenant.getTenantId());
            ecParam.put("accountId", tenant.getAccountId());
            ecParam.put("apiUrl", ApiUrlEnum.CTUPDATESETTLEDATE.getValue());
            // settleRecordEntity here and each param's settlerecordEntity both come from
            // billEntityType.getName(); updateDate and currentDate carry the values read from
            // newdate and currentdate.
            Map<String, Object> param = new HashMap(8);
            param.put("srcSettleRecordIdList", srcSettleRecordIds);
            param.put("nonSrcIdsettleParamList", syncParams);
            param.put("settleRecordEntity", billEntityType.getName());
            param.put("currentDate", currentDate);
            param.put("updateDate", newDate);
            ecParam.put("jsonParam", param);
            // Registers CtSyncDoOperationECService with ecParam while the operation transaction
            // begins, passing lockIds as the last argument.
            ECServiceHelper.beginAndRegisterWithBusInfo("arap_ctsyncop", "", "fi", "ap", "CtSyncDoOperationECService", ecParam, "", lockIds);
        } else {
            logger.info("CtSettleRecordUpdateDateOp.beginOperationTransaction: no source data");
        }
    }

    /**
     * Returns rows of the entity whose id is in billIds and whose entryKey value is in entryIds,
     * with the columns built by getSelectors; both lists come from the same entity group.
     */
    private DynamicObjectCollection queryBill(String entity, List<Long> billIds, List<Long> entryIds, String entryKey) {
        QFilter filter = new QFilter("id", "in", billIds);
        filter.and(entryKey, "in", entryIds);
        String selectors = this.getSelectors(entity, entryKey);
        return QueryServiceHelper.query(entity, selectors, filter.toArray());
    }

    /**
     * Builds a comma-separated selector list: id and the entry id, then transbill ids for keys
     * starting with cas or source-system ids otherwise. Example: ap_finapbill with detailentry
     * gives id,detailentry.id,detailentry.e_srcsysbillid,detailentry.e_srcsysbillentryid.
     */
    private String getSelectors(String mainEntity, String entryKey) {
        List<String> selectors = new ArrayList(8);
        selectors.add("id");
        selectors.add(entryKey + ".id");
        if (mainEntity.startsWith("cas")) {
            selectors.add(entryKey + ".e_transbillid");
            selectors.add(entryKey + ".e_transentryid");
        } else {
            selectors.add(entryKey + ".e_srcsysbillid");
            selectors.add(entryKey + ".e_srcsysbillentryid");
        }

        return String.join(",", selectors);
    }
}
