/*
 * Audits the self write-off bills (isselfwoff true) in a save batch of estimated bills, by one of
 * two paths picked by the StdConfig key "selfWoffAuditType". With "fastAudit",
 * beginOperationTransaction marks those bills as status "C" with auditor and date before they are
 * saved. It then sets book dates per entity type and pushes and saves their journals. Otherwise
 * endOperationTransaction submits them through "nocontrolsubmit" and then audits the ids that
 * submit reported as successful. The fastAudit field carries the choice from the begin step to the
 * end step. End also rejects any adjustment bill left without a bill number.
 */
package kd.fi.arapcommon.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.helper.BookDateHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.service.fin.FinWoffService;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 暂估单保存，差异核销单自动提交审核
 */
public class BusBillSave4WoffOp extends AbstractOperationServicePlugIn {
    /**
     * The logger is named after FinWoffService, so these entries appear under that class's name.
     */
    private static final Log logger = LogFactory.getLog(FinWoffService.class);
    /**
     * Written in beginOperationTransaction and read in endOperationTransaction, so the end step
     * relies on the begin step having run on the same instance.
     */
    private boolean fastAudit; // 快速审核标志

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        List<DynamicObject> selfWoffBills = new ArrayList<>(e.getDataEntities().length);
        DynamicObject curUser = getCurrentUser();

        // 差异核销快速审核
        fastAudit = "fastAudit".equals(StdConfig.get("selfWoffAuditType"));

        for (DynamicObject bill : e.getDataEntities()) {
            if (bill.getBoolean("isselfwoff")) {
                if (fastAudit) {
                    // 快速审核：直接置为已审核并填写审核人、审核日期
                    bill.set("billstatus", "C");
                    bill.set("auditor", curUser);
                    bill.set("auditdate", new Date());
                }
                selfWoffBills.add(bill);
            }
        }

        // 快速审核时按单据类型设置记账日期并生成流水
        if (fastAudit) {
            // 按实体类型分组差异核销单
            Map<String, List<DynamicObject>> groupbyWoffBills =
                selfWoffBills.stream().collect(Collectors.groupingBy(woffBill -> woffBill.getDataEntityType().getName()));
            for (Map.Entry<String, List<DynamicObject>> entry : groupbyWoffBills.entrySet()) {
                List<DynamicObject> woffBills = entry.getValue();
                // 应收、应付的记账日期设置方式不同
                String billType = woffBills.get(0).getDataEntityType().getName();
                // Names starting with "ap" pass false and every other name passes true.
                if (billType.startsWith("ap")) {
                    BookDateHelper.setBookDate(woffBills.toArray(new DynamicObject[0]), false);
                } else {
                    BookDateHelper.setBookDate(woffBills.toArray(new DynamicObject[0]), true);
                }
            }
            // 生成并保存流水
            new JournalService().pushAndSaveJournals(selfWoffBills.toArray(new DynamicObject[0]));
        }

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        // 校验调整单据是否有单据编号
        DynamicObject[] entities = e.getDataEntities();
        for (DynamicObject bill : entities) {
            // Throwing fails the whole operation rather than adding a per-bill error, so one
            // unnumbered adjustment bill blocks the batch.
            if (ObjectUtils.isEmpty(bill.getString("billno")) && bill.getBoolean("isadjust")) {
                throw new KDBizException(ResManager.loadKDString(
                    "暂估单未按要求填写“单据编号”且未找到满足条件的编码规则，请检查。", "BusBillSave4WoffOp_0", "fi-arapcommon", new Object[] {}));
            }
        }

        // Returning here keeps fast-audited bills from being submitted and audited a second time.
        if (fastAudit) {
            // 快速审核已在事务开始时完成
            return;
        }

        // 差异核销单先提交后审核
        List<Object> selfWoffBills = new ArrayList<>(e.getDataEntities().length);
        for (DynamicObject bill : e.getDataEntities()) {
            if (bill.getBoolean("isselfwoff")) {
                // Only primary keys are collected; the follow-up operations work from these ids.
                selfWoffBills.add(bill.getPkValue());
            }
        }
        if (!selfWoffBills.isEmpty()) {
            logger.info("selfWoffBills.executeOperate");
            OperateOption option = OperateOption.create();
            // The same option set is passed to both the submit call and the audit call.
            option.setVariableValue("ishasright", "true");
            option.setVariableValue("iswoff", "true");
            option.setVariableValue("WF", "false");
            option.setVariableValue("mutex_writeback", "false");
            OperationResult result =
                OperationServiceHelper.executeOperate("nocontrolsubmit", billEntityType.getName(), selfWoffBills.toArray(),
                    option);
            // 断言下结果
            OperationHelper.assertResult(result);

            // Only the ids that submit reported as successful are sent to audit.
            OperationResult auditResult =
                OperationServiceHelper.executeOperate("audit", billEntityType.getName(),
                    result.getSuccessPkIds().toArray(), option);
            // 断言下结果
            OperationHelper.assertResult(auditResult);
        }
    }

    /**
     * Loads the request's current user as a bos_user object from cache, for the auditor field.
     */
    private DynamicObject getCurrentUser() {
        long userId = RequestContext.get().getCurrUserId();
        return BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
    }
}
