/*
 * Prepares bills saved through the ct save flow. Before field mapping it logs and passes the
 * incoming ct data entities to CtBotpHelper.processOperator. Before saving, it runs
 * CtBotpHelper.validSrcFileds on each bill and stamps fixed source-type and status codes. It then
 * zeroes every invoiced figure and seeds every uninvoiced and un-written-off figure from the
 * bill's own totals, on the header and on each entry. After the target bill operation it hands the
 * event to CtBotpHelper.updateCoopstatus.
 */
package kd.fi.arapcommon.ct.convert;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtBusApSynSavePlugin implements ICtSavePlugIn {

    private static Log logger = LogFactory.getLog(CtBusApSynSavePlugin.class);

    @Override
    public void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
        List<CtDataEntity> ctDataEntities = e.getCtDataEntities();
        logger.info("CtBusApSynSavePlugin-beforeFieldMapping");
        CtBotpHelper.processOperator(ctDataEntities);
    }

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        // Each bill in the save batch is handled on its own, and no values are carried from one
        // bill to the next.
        List<DynamicObject> entities = e.getDynamicObjects();
        for (DynamicObject entity : entities) {
            // Validation runs first, so the codes and amounts below are written only after
            // CtBotpHelper.validSrcFileds returns for this bill.
            CtBotpHelper.validSrcFileds(entity);
            entity.set("billsrctype", "21");
            entity.set("billstatus", "A");

            // The six header totals are read once and copied unchanged, so the open amounts start
            // equal to the whole bill. For example, pricetaxtotal 113, amount 100 and tax 13 give
            // uninvoicedamt 113, unwoffamt 113, unwoffnotaxamt 100 and unwofftax 13.
            BigDecimal priceTaxtotal = entity.getBigDecimal("pricetaxtotal");
            BigDecimal priceTaxtotalBase = entity.getBigDecimal("pricetaxtotalbase");
            BigDecimal amount = entity.getBigDecimal("amount");
            BigDecimal amtBase = entity.getBigDecimal("localamt");
            BigDecimal tax = entity.getBigDecimal("tax");
            BigDecimal taxBase = entity.getBigDecimal("taxlocamt");

            // Invoiced amounts start at zero in both currencies, whatever values field mapping
            // produced, so nothing counts as invoiced yet.
            entity.set("invoicedamt", BigDecimal.ZERO);
            entity.set("invoicedlocamt", BigDecimal.ZERO);
            entity.set("uninvoicedamt", priceTaxtotal);
            entity.set("uninvoicedlocamt", priceTaxtotalBase);

            // Each un-written-off field takes its matching total, and the local-currency fields
            // take the local totals.
            entity.set("unwoffamt", priceTaxtotal);
            entity.set("unwofflocamt", priceTaxtotalBase);
            entity.set("unwoffnotaxamt", amount);
            entity.set("unwoffnotaxlocamt", amtBase);
            entity.set("unwofftax", tax);
            entity.set("unwofftaxlocal", taxBase);

            // Entries are treated the same way row by row, using each entry's own quantity and
            // amounts rather than a share of the header.
            DynamicObjectCollection entrys = entity.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                BigDecimal eAmt = entry.getBigDecimal("e_amount");
                BigDecimal eAmtBase = entry.getBigDecimal("e_localamt");
                BigDecimal ePriceTotal = entry.getBigDecimal("e_pricetaxtotal");
                BigDecimal ePriceTotalBase = entry.getBigDecimal("e_pricetaxtotalbase");
                BigDecimal eqty = entry.getBigDecimal("e_quantity");
                BigDecimal eTax = entry.getBigDecimal("e_tax");
                BigDecimal eTaxBase = entry.getBigDecimal("e_taxlocalamt");

                // All five invoiced fields on the entry, quantity included, are reset to zero.
                entry.set("e_invoicedqty", BigDecimal.ZERO);
                entry.set("e_invoicedamt", BigDecimal.ZERO);
                entry.set("e_invoicedlocamt", BigDecimal.ZERO);
                entry.set("e_invoicednotaxamt", BigDecimal.ZERO);
                entry.set("e_invnotaxlocalamt", BigDecimal.ZERO);
                // Quantity seeds both the uninvoiced and the un-written-off quantity, so
                // e_quantity 5 gives e_uninvoicedqty 5 and e_unwoffqty 5.
                entry.set("e_uninvoicedqty", eqty);
                entry.set("e_uninvoicedamt", ePriceTotal);
                entry.set("e_uninvoicedlocamt", ePriceTotalBase);
                entry.set("e_uninvnotaxamt", eAmt);
                entry.set("e_uninvnotaxlocalamt", eAmtBase);
                entry.set("e_unwoffqty", eqty);
                entry.set("e_unwoffamt", ePriceTotal);
                entry.set("e_unwofflocamt", ePriceTotalBase);
                entry.set("e_unwoffnotaxamt", eAmt);
                entry.set("e_unwoffnotaxlocamt", eAmtBase);
                entry.set("e_unwofftax", eTax);
                entry.set("e_unwofftaxlocal", eTaxBase);
                // Every entry starts as not written off, which matches the full open amounts set
                // above.
                entry.set("e_iswriteoff", Boolean.FALSE);

            }
        }
    }

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        // The coop status update after the target bill operation is delegated to CtBotpHelper.
        CtBotpHelper.updateCoopstatus(e);
    }
}
