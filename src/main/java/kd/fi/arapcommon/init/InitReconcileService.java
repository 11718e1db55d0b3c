/*
 * Rebuilds the opening-balance state of receivable or payable init records, with the isAr flag
 * choosing which bill types and services are used. Each record is handled in its own new
 * transaction, and records already marked finished are skipped. The steps run in a fixed order:
 * journals are pushed for the org's submitted bills, then the org's close records are replaced by
 * one ending at the derived stop date, then its balance table is deleted and rebuilt up to that
 * same date. Journal pushing reads bill ids in batches whose size is loaded once per instance and
 * kept in a field.
 */
package kd.fi.arapcommon.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.service.BalanceService;
import kd.fi.arapcommon.service.CloseRecordService;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EntityMetadataUtils;

/**
 * 初始化年初对账功能代码
 */
public class InitReconcileService {
    /**
     * Batch size for journal pushes, where 0 means not loaded yet; pushJournal loads it from
     * InitServiceHelper on first use and reuses it for the life of this instance.
     */
    private int BATCHCOUNT = 0;
    // 是否是应收域
    private boolean isAr;

    /**
     * One JournalService is shared by every batch and every record handled by this instance.
     */
    private JournalService journalService = new JournalService();

    public InitReconcileService(boolean isAr) {
        this.isAr = isAr;
    }

    /**
     * Each record goes through the single-record overload and gets its own transaction, so if one
     * record throws, the loop stops there while the records before it stay committed.
     */
    public void rebuild(DynamicObject[] inits) {
        for (DynamicObject init : inits) {
            rebuild(init);
        }
    }

    public void rebuild(DynamicObject init) {
        // requiresNew gives each record a transaction separate from the caller's, so its journals,
        // close records and balances commit or roll back together.
        try (TXHandle tx = TX.requiresNew("init.rebuild")) {
            try {
                // 如果年初已完成则不处理
                if (init.getBoolean("isfinishinit")) {
                    return;
                }

                // 推送凭证
                long orgPk = init.getDynamicObject("org").getLong("id");
                // Finance and business bills are also filtered on isperiod, while received and
                // paid bills are not; journals are pushed before close records and balances are
                // rebuilt.
                if (isAr) {
                    this.pushJournal("ar_finarbill", orgPk, true);
                    this.pushJournal("ar_busbill", orgPk, true);
                    this.pushJournal("ar_receivedbill", orgPk, false);
                } else {
                    this.pushJournal("ap_finapbill", orgPk, true);
                    this.pushJournal("ap_busbill", orgPk, true);
                    this.pushJournal("ap_paidbill", orgPk, false);
                }

                // 日结至年初期间的最后一天
                Date startDate = init.getDate("startdate");
                Date stopDate = DateUtils.getLastDay(startDate, 1);
                // 删除日结记录，并日结至结束时间
                CloseRecordService closeRecordService = new CloseRecordService(!isAr);
                // Existing close records for the org are deleted first, so the save below leaves a
                // single close up to stopDate.
                closeRecordService.deleteCloseRecordByAntiInit(orgPk);
                closeRecordService.saveCloseRecord(orgPk, stopDate);

                // 生成余额表
                BalanceService balanceService = new BalanceService(isAr ? "ar" : "ap");
                balanceService.deleteBalanceByInit(orgPk);
                // Old balances are removed before saving, so rerunning the rebuild replaces the
                // balances rather than adding to them.
                balanceService.saveBalance(orgPk, null, stopDate);
            } catch (Exception ex) {
                // Marking rollback before rethrowing undoes every step of this record; the handle
                // is then closed by try-with-resources.
                tx.markRollback();
                throw ex;
            }
        }
    }

    /**
     * Collects the ids of the org's submitted bills, plus isperiod = true when isPeriod is set,
     * and hands them to doPushJournal in chunks of BATCHCOUNT. With a batch size of 100000 and
     * 250000 bills, two full chunks go out inside the loop and the remaining 50000 go out after
     * it.
     */
    private void pushJournal(String entityKey, long orgPk, boolean isPeriod) {
        List<QFilter> qFilters = new ArrayList<>();
        QFilter qFilter = new QFilter("org", "=", orgPk);
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue()));
        // finbill busbill 会按期间筛选数据
        qFilters.add(qFilter);
        if (isPeriod) {
            qFilters.add(new QFilter("isperiod", "=", Boolean.TRUE));
        }

        List<Long> ids = new LinkedList<>();
        if (BATCHCOUNT == 0) {
            BATCHCOUNT = InitServiceHelper.getInitBatchHandleCount();
        }
        try (DataSet billDataSet =
                     QueryServiceHelper.queryDataSet("arap.queryPeriodBill", entityKey, "id", qFilters.toArray(new QFilter[0]), null)) {
            for (Row bill : billDataSet) {
                ids.add(bill.getLong("id"));
                // 每BATCHCOUNT处理一次,并清空ids
                if (ids.size() == BATCHCOUNT) {
                    this.doPushJournal(ids, entityKey);
                    // Clearing after each push keeps only the current chunk in memory.
                    ids.clear();
                }
            }
        }

        // 最后处理剩下的单据
        if (!ids.isEmpty()) {
            this.doPushJournal(ids, entityKey);
        }
    }

    /**
     * 推送凭证
     *
     * @param ids       单据ID
     * @param entityKey 单据标识
     */
    private void doPushJournal(List<Long> ids, String entityKey) {
        // arap单据兼容处理
        DynamicObjectType subEntityType = EntityMetadataUtils.getSubEntityType(entityKey, "org,bizdate, bookdate");
        // Bills are loaded with a sub-entity type built from the org, bizdate and bookdate fields
        // rather than from the full bill.
        DynamicObject[] bills = BusinessDataServiceHelper.load(ids.toArray(new Long[0]), subEntityType);
        // bookdate 默认取 bizdate
        if (!"ar_receivedbill".equals(entityKey)
                && !"ap_paidbill".equals(entityKey)) {
            // bookdate is overwritten with bizdate only on the loaded objects before pushing;
            // received and paid bills keep their own bookdate.
            for (DynamicObject bill : bills) {
                bill.set("bookdate", bill.getDate("bizdate"));
            }
        }
        journalService.pushAndSaveJournals(bills);
    }
}
