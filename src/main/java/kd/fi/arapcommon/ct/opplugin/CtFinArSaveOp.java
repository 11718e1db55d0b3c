/*
 * Handles saving receivable bills when collaboration (CT) is enabled, and does nothing when
 * CtBotpHelper.isCt() is false. Before the transaction, entries whose bill has billsrctype "21"
 * and a source bill type of ar_busbill or ar_finarbill are matched to local ar_busbill or
 * ar_finarbill entries. Each match gets a link row, and the entry's e_srcid/e_srcentryid are
 * rewritten to the matched local ids. When the transaction begins, the plugin checks the
 * collaboration group is unique, asks the group tenant to mark written-off source bills, and
 * writes transfer bills back to their source bills. It then copies the first entry's e_srcid into
 * the header sourcebillid. Because linking runs in the earlier hook, the later steps read e_srcid
 * values that are already rewritten.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.service.helper.FinArBillHandleHelper;
import kd.fi.arapcommon.service.writeback.helper.ArTransferWBFinBillServiceHelper;

public class CtFinArSaveOp extends AbstractOperationServicePlugIn {
    private final static Log logger = LogFactory.getLog(CtFinArSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Registers every field that the hooks below read, so the data entities passed to them
        // carry these values.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("sourcebilltype");
        fieldKeys.add("billno");
        fieldKeys.add("sourcebillno");
        fieldKeys.add("iswrittenoff");
        fieldKeys.add("org");
        fieldKeys.add("e_srcid");
        fieldKeys.add("istransfer");
        fieldKeys.add("e_srcsysbillid");
        fieldKeys.add("e_srcsysbillentryid");
        fieldKeys.add("sourcebillid");
        fieldKeys.add("e_srcentryid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        if (!CtBotpHelper.isCt()) return;
        DynamicObject[] entities = e.getDataEntities();
        // This runs before the transaction, so the rewritten e_srcid values are in place when
        // beginOperationTransaction and transferDirectWriteBack read them.
        this.buildBotpRelationWithBusAr(entities);
    }

    /**
     * 保存事务开始时
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (!CtBotpHelper.isCt()) return;
        DynamicObject[] entities = e.getDataEntities();
        //验证CT开启的协同小组唯一性
        CtBotpHelper.validataCtSynUnique(entities, "entry");
        logger.info("CTFinArSaveOp.EndOperationTransactionArgs invokeCTWriteOffApi start");

        //本SaaS是源头，回写给集团-应收单：核销状态
        this.invokeCTWriteOffApi(entities);

        logger.info("CTFinArSaveOp.EndOperationTransactionArgs invokeCTWriteOffApi end");

        //中心回写核销（直接回写）
        this.transferDirectWriteBack(entities);
        //回写源单id
        for(DynamicObject bill : e.getDataEntities()){
            DynamicObjectCollection detailEntry = bill.getDynamicObjectCollection("entry");
            if(detailEntry.size() > 0){
                bill.set("sourcebillid", detailEntry.get(0).getString("e_srcid"));
            }
        }
    }

    /**
     * 直接回写中心核销
     */
    private void transferDirectWriteBack(DynamicObject[] entities) {

        // 最终要处理的单据
        List<DynamicObject> needWbTransferBills = new ArrayList<>(entities.length);
        // 源单ID
        Set<Long> sourceBillIds = new HashSet<>(entities.length);
        // 转账收入单
        Set<Long> tanPayBillIds = new HashSet<>(entities.length);

        // A bill counts as a transfer bill only if billsrctype is "21" and istransfer is true. For
        // each such bill, its own id and every entry's e_srcid are collected. When no bill
        // qualifies, both id sets stay empty and the loads below return nothing.
        for(DynamicObject bill : entities){
            String billsrctype = bill.getString("billsrctype");
            boolean istanspay = bill.getBoolean("istransfer");
            if("21".equals(billsrctype) && istanspay){
                needWbTransferBills.add(bill);
                tanPayBillIds.add(bill.getLong("id"));

                DynamicObjectCollection transferDetailEntry = bill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : transferDetailEntry) {
                    sourceBillIds.add(entry.getLong("e_srcid"));
                }
            }
        }

        // This selects the source receivable bills that the transfer entries point to, which are
        // the bills the write-back changes.
        QFilter[] filters = new QFilter[]{
                new QFilter("id", "in", sourceBillIds)
        };

        String selectors = String.join(",", FinArBillHandleHelper.getLockWBSelector());
        // This loads the stored copies of the transfer bills being saved, found by their own ids.
        // Only bills already stored under those ids come back, and they hold the previously saved
        // state, not the edits in this save.
        DynamicObject[] tranExists =
                BusinessDataServiceHelper.load("ar_finarbill",
                        String.join(",", FinArBillHandleHelper.getSelector()),
                        new QFilter[]{new QFilter("id", "in", tanPayBillIds)});

        DynamicObject[] sourceBills = BusinessDataServiceHelper.load("ar_finarbill",selectors, filters);

        // The stored state is undone first with inverseWriteBack, and only then is the in-memory
        // state applied. On a re-save, the old amounts are reversed before the new ones are
        // written. This step is skipped when nothing is stored yet.
        if (tranExists.length > 0){
            ArTransferWBFinBillServiceHelper.inverseWriteBack(sourceBills, Arrays.asList(tranExists));
        }
        // This call always runs, even when no bill qualified; in that case both arguments are
        // empty.
        ArTransferWBFinBillServiceHelper.directWriteBack(sourceBills, needWbTransferBills);
    }

    /**
     * 通过CT回写源头单据核销状态
     */
    private void invokeCTWriteOffApi(DynamicObject[] entities) {
        //不是源头
        if(CtBotpHelper.isGroupTenant()) return;
        //构造中心租户参数
        CtsyTenant groupTenant = CtBotpHelper.getCtGroupsyTenant();
        //构造请求参数
        List<String> tempBillNos = new ArrayList<>(10);
        // Only bills flagged iswrittenoff contribute, and each adds its sourcebillno. Duplicate
        // numbers are kept as they are.
        for(DynamicObject bill : entities){
            boolean isWrittenoff = bill.getBoolean("iswrittenoff");
            if(isWrittenoff){
                String billNo = bill.getString("sourcebillno");
                tempBillNos.add(billNo);
            }
        }
        // All numbers go to the group tenant in one call, under the key "billNos". If no bill is
        // written off, no request is made.
        if(tempBillNos.size() > 0){
            String url = ApiUrlEnum.FINARWRITEOFF.getValue();
            Map<String, Object> param = new HashMap<>(8);
            param.put("billNos", tempBillNos);
            CtBotpHelper.ctSyncDoApi(groupTenant, url, param);
        }
    }

    /**
     * 为来源于业务应收单或财务应收单的协同单据建立与源单的botp关联关系，并回写e_srcid
     */
    private void buildBotpRelationWithBusAr(DynamicObject[] entities) {
        // 业务源单ID
        Set<String> srcSysIdsByBus = new HashSet<>(entities.length);
        // 业务源单ENTRYID
        Set<String> srcSysEntryIdsByBus = new HashSet<>(entities.length);
        // 财务源单ID
        Set<String> srcSysIdsByFin = new HashSet<>(entities.length);
        // 财务源单ENTRYID
        Set<String> srcSysEntryIdsByFin = new HashSet<>(entities.length);
        // 组织ID
        Set<Long> orgIds = new HashSet<>(4);
        // Ids are split by source bill type so that each type queries its own entity. An entry
        // missing either e_srcid or e_srcentryid is skipped. The bill's org is still collected
        // even if all its entries are skipped.
        for(DynamicObject data : entities){
            String billsrctype = data.getString("billsrctype");
            String sourcebilltype = data.getString("sourcebilltype");

            if("21".equals(billsrctype) &&
                    ("ar_busbill".equals(sourcebilltype) ||
                            "ar_finarbill".equals(sourcebilltype))){
                DynamicObjectCollection entries = data.getDynamicObjectCollection("entry");
                for(DynamicObject entry : entries){
                    String srcbillid = entry.getString("e_srcid");
                    String srcbillentryid = entry.getString("e_srcentryid");
                    if(ObjectUtils.isEmpty(srcbillid) || ObjectUtils.isEmpty(srcbillentryid)) continue;
                    if("ar_busbill".equals(sourcebilltype)){
                        srcSysIdsByBus.add(srcbillid);
                        srcSysEntryIdsByBus.add(srcbillentryid);
                    }else if("ar_finarbill".equals(sourcebilltype)){
                        srcSysIdsByFin.add(srcbillid);
                        srcSysEntryIdsByFin.add(srcbillentryid);
                    }
                }
                orgIds.add(data.getLong("org.id"));
            }
        }
        logger.info("srcSysIdsByBus:" + srcSysIdsByBus + ";srcSysEntryIdsByBus:" + srcSysEntryIdsByBus);
        DynamicObjectCollection billColls = new DynamicObjectCollection();
        // This is a flat query that returns one row per matching entry. Each IN filter checks bill
        // id and entry id separately, so a row can match the id of one pair and the entry id of
        // another. The exact pairing is checked later, when rows are compared. Both queries are
        // limited to the orgs of the bills being saved.
        if(!srcSysIdsByFin.isEmpty() && !srcSysEntryIdsByFin.isEmpty()){
            DynamicObjectCollection billColl = QueryServiceHelper.query("ar_finarbill",
                    "id,entry.id,entry.e_srcsysbillid,entry.e_srcsysbillentryid",
                    new QFilter[]{
                            new QFilter("org","in", orgIds),
                            new QFilter("entry.e_srcsysbillid", "in", srcSysIdsByFin),
                            new QFilter("entry.e_srcsysbillentryid", "in", srcSysEntryIdsByFin)
                    });
            billColls.addAll(billColl);
        }
        if(!srcSysIdsByBus.isEmpty() && !srcSysEntryIdsByBus.isEmpty()){
            DynamicObjectCollection billColl = QueryServiceHelper.query("ar_busbill",
                    "id,entry.id,entry.e_srcsysbillid,entry.e_srcsysbillentryid",
                    new QFilter[]{
                            new QFilter("org","in", orgIds),
                            new QFilter("entry.e_srcsysbillid", "in", srcSysIdsByBus),
                            new QFilter("entry.e_srcsysbillentryid", "in", srcSysEntryIdsByBus)
                    });
            billColls.addAll(billColl);
        }

        // When no candidate entry exists in either entity, no link rows are built and no ids are
        // rewritten.
        if(ObjectUtils.isEmpty(billColls)) return;

        // Both table definitions use the "entry" entry. The link entry key is the target entry's
        // key plus "_lk", for example "entry_lk", and its sub-fields are named from that prefix.
        TableDefine srcTableDefine = EntityMetadataCache.loadTableDefine("ar_busbill", "entry");
        TableDefine tarTableDefine = EntityMetadataCache.loadTableDefine("ar_finarbill", "entry");

        Long srcTableId = srcTableDefine.getTableId();
        String lkEntryKey = tarTableDefine.getEntityKey() + "_lk";

        // The source table id is chosen per bill: the ar_finarbill entry table for ar_finarbill
        // sources, and the ar_busbill entry table for every other source type.
        for(DynamicObject data : entities){
            String sourcebilltype = data.getString("sourcebilltype");
            if("ar_finarbill".equals(sourcebilltype)){
                srcTableId = tarTableDefine.getTableId();
            }else{
                srcTableId = srcTableDefine.getTableId();
            }

            DynamicObjectCollection targetEntrys = data.getDynamicObjectCollection(tarTableDefine.getEntityKey());

            for(DynamicObject entry : targetEntrys){
                //已经有一对一关联关系
                DynamicObjectCollection linkRows = entry.getDynamicObjectCollection(lkEntryKey);
                // An entry that already has a link row is left unchanged, so saving again does not
                // add a second link.
                if(!linkRows.isEmpty()) continue;

                String srcbillid = entry.getString("e_srcid");
                String srcbillentryid = entry.getString("e_srcentryid");
                if(ObjectUtils.isEmpty(srcbillid) || ObjectUtils.isEmpty(srcbillentryid)) continue;

                // This is a linear scan over all candidates, and the first row matching both ids
                // wins. The break then caps each entry at one new link row.
                for(DynamicObject bill : billColls){
                    String srcsysbillid = bill.getString("entry.e_srcsysbillid");
                    String srcsysbillentryid = bill.getString("entry.e_srcsysbillentryid");

                    if(srcbillid.equals(srcsysbillid) && srcbillentryid.equals(srcsysbillentryid)){
                        // For example, an entry with e_srcid "A" and e_srcentryid "B" matches a
                        // row with e_srcsysbillid "A", e_srcsysbillentryid "B", id 500 and
                        // entry.id 501. That gives the link row (table id, 500, 501) and rewrites
                        // the entry to e_srcid "500" and e_srcentryid 501. The header sourcebillid
                        // is set to 500, so the last matched entry decides it.
                        DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
                        linkRows.add(linkRow);
                        linkRow.set(lkEntryKey + "_stableid", srcTableId);
                        linkRow.set(lkEntryKey + "_sbillid", bill.getString("id"));
                        linkRow.set(lkEntryKey + "_sid", bill.getString("entry.id"));
                        data.set("sourcebillid", bill.getLong("id"));
                        entry.set("e_srcid", bill.getString("id"));
                        entry.set("e_srcentryid", bill.getLong("entry.id"));
                        break;
                    }
                }
            }
        }
    }
}
