/*
 * Prepares a batch of bills for saving in two passes. The first pass validates each bill and
 * stamps fixed codes, resets the detail-entry invoiced amounts and rebuilds the header uninvoiced
 * total. It also clears the invoice-entry links while collecting serial numbers, and gathers
 * prepayment bill numbers by type. Between the passes, ap_invoice bills matching the collected
 * serial numbers are unaudited and then deleted, and ids for the gathered cas_paybill and
 * ap_paidbill numbers are queried. The second pass writes those ids into y_billid on each
 * pre-entry. The after-operation event goes to CtBotpHelper.updateCoopstatus.
 */
package kd.fi.arapcommon.ct.convert;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.helper.OperationHelper;

public class CtFinApSynSavePlugin implements ICtSavePlugIn {

    private static Log logger = LogFactory.getLog(CtFinApSynSavePlugin.class);

    @Override
    public void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
        List<CtDataEntity> ctDataEntities = e.getCtDataEntities();
        logger.info("CtFinApSynSavePlugin-beforeFieldMapping");
        CtBotpHelper.processOperator(ctDataEntities);
    }

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        logger.info("CtFinApSynSavePlugin-begin:" + RequestContext.get().getTenantId());
        List<DynamicObject> datas = e.getDynamicObjects();
        // These sets gather values across the whole batch, so the deletion and lookups below run
        // once for all bills rather than once per bill; duplicate numbers collapse to one.
        Set<String> serialnos = new HashSet<>(8);
        Set<String> casPayBillnos = new HashSet<>(8);
        Set<String> apPayBillnos = new HashSet<>(8);
        for (DynamicObject entity : datas) {
            // Source fields are validated before any field of the bill is changed.
            CtBotpHelper.validSrcFileds(entity);
            entity.set("billsrctype", "21");
            entity.set("billstatus", "A");

            // Each entry's uninvoiced amount equals its own tax-inclusive total, and the header's
            // uninvoiced amount carries the entries' total.
            entity.set("uninvoicedamt", BigDecimal.ZERO);

            DynamicObjectCollection entrys = entity.getDynamicObjectCollection("detailentry");
            for (DynamicObject entry : entrys) {
                BigDecimal ePriceTaxTotalAmt = entry.getBigDecimal("e_pricetaxtotal");

                entry.set("e_invoicedamt", BigDecimal.ZERO);
                entry.set("e_uninvoicedamt", ePriceTaxTotalAmt);
                // The header total grows by each entry in turn: entries of 100 and 50 leave
                // uninvoicedamt at 150, and with no detail entries it stays zero.
                entity.set("uninvoicedamt", entity.getBigDecimal("uninvoicedamt").add(ePriceTaxTotalAmt));
            }

            DynamicObjectCollection invs = entity.getDynamicObjectCollection("inventry");
            for (DynamicObject inv : invs) {
                String serialno = inv.getString("i_serialno");
                String srcType = inv.getString("i_srctype");
                // Only non-empty serial numbers whose i_srctype is "1" or "7" are collected; other
                // invoice entries never lead to a deletion.
                if (StringUtils.isNotEmpty(serialno) && ("1".equals(srcType) || "7".equals(srcType))) {
                    serialnos.add(serialno);
                }
                // Every invoice entry, whether collected or not, has invid, i_billno and i_usedamt
                // cleared.
                inv.set("invid", BigDecimal.ZERO);
                inv.set("i_billno", "");
                inv.set("i_usedamt", BigDecimal.ZERO);
            }

            DynamicObjectCollection preEntrys = entity.getDynamicObjectCollection("preentry");
            for (DynamicObject preEntry : preEntrys) {
                // Pre-entries are sorted into the two number sets by y_billtype; entries of any
                // other type are ignored here and left untouched in the second pass.
                String billType = preEntry.getString("y_billtype");
                if ("cas_paybill".equals(billType)) {
                    casPayBillnos.add(preEntry.getString("y_billno"));
                } else if ("ap_paidbill".equals(billType)) {
                    apPayBillnos.add(preEntry.getString("y_billno"));
                }
            }
        }
        // 按发票流水号查出已有的应付发票，先反审核再删除
        logger.info("CtFinApSynSavePlugin-serialnos is: " + serialnos);
        // The query and both operations are skipped when no serial number was collected.
        if (serialnos.size() > 0) {
            DynamicObjectCollection invoices = QueryServiceHelper.query("ap_invoice", "billno,id,serialno",
                    new QFilter[]{new QFilter("serialno", "in", serialnos)});
            if (invoices.size() > 0) {
                // One id list feeds both operations, so the same invoices are unaudited and then
                // deleted.
                List<Long> invIds = invoices.stream().map(t -> t.getLong("id")).collect(Collectors.toList());

                OperationResult unAuditResult = OperationServiceHelper.executeOperate("nocheckunaudit", "ap_invoice",
                        invIds.toArray(), OperateOption.create());
                // The result is asserted before the delete starts, so the delete runs only after
                // the unaudit result has passed OperationHelper.assertResult.
                OperationHelper.assertResult(unAuditResult);

                // The delete gets its own option carrying three variables, while the unaudit call
                // above uses a plain option.
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("currbizappid", "ap");
                operateOption.setVariableValue("isreffin", "true");
                operateOption.setVariableValue("ishasright", "true");
                OperationResult deleteResult = OperationServiceHelper.executeOperate("delete", "ap_invoice",
                        invIds.toArray(), operateOption);
                OperationHelper.assertResult(deleteResult);
            }
        }

        // 根据单据编号回填预付分录上付款单、付款处理单的单据id
        logger.info("CtFinApSynSavePlugin-casPayBillnos is: " + casPayBillnos);
        // Ids are fetched by bill number with one query per bill type, then indexed by billno for
        // the write-back loop.
        DynamicObjectCollection casBills = QueryServiceHelper.query("cas_paybill", "id,billno",
                new QFilter[]{new QFilter("billno", "in", casPayBillnos)});
        // On a duplicate bill number, the first bill found is kept.
        Map<String, DynamicObject> casMap = casBills.stream()
                .collect(Collectors.toMap(t -> t.getString("billno"), bill -> bill, (first, second) -> first));
        logger.info("CtFinApSynSavePlugin-apPayBillnos is: " + apPayBillnos);
        DynamicObjectCollection apPaidBills = QueryServiceHelper.query("ap_paidbill", "id,billno",
                new QFilter[]{new QFilter("billno", "in", apPayBillnos)});
        Map<String, DynamicObject> paidMap = apPaidBills.stream()
                .collect(Collectors.toMap(t -> t.getString("billno"), bill -> bill, (first, second) -> first));
        // A second pass over the batch is needed because the maps are built from numbers gathered
        // from every bill.
        for (DynamicObject entity : datas) {
            DynamicObjectCollection preEntrys = entity.getDynamicObjectCollection("preentry");
            for (DynamicObject preEntry : preEntrys) {
                String billType = preEntry.getString("y_billtype");
                String billno = preEntry.getString("y_billno");
                // A matching number sets y_billid, so a y_billno found in casMap with id 42 gets
                // y_billid 42. A number with no match, or a type that is neither bill type, keeps
                // its current y_billid.
                if ("cas_paybill".equals(billType) && casMap.size() > 0) {
                    DynamicObject casBill = casMap.get(billno);
                    if (casBill != null) {
                        preEntry.set("y_billid", casBill.getLong("id"));
                    }
                } else if ("ap_paidbill".equals(billType) && paidMap.size() > 0) {
                    DynamicObject paidBill = paidMap.get(billno);
                    if (paidBill != null) {
                        preEntry.set("y_billid", paidBill.getLong("id"));
                    }
                }
            }
        }

    }

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        // The coop status update after the target bill operation is delegated to CtBotpHelper.
        CtBotpHelper.updateCoopstatus(e);
    }
}
