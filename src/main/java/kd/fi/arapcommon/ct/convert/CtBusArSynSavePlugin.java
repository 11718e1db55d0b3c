/*
 * Mirrors CtBusApSynSavePlugin but leaves all invoicing fields alone. Before field mapping it
 * hands the ct data entities to CtBotpHelper.processOperator. Before saving, it validates each
 * bill and stamps fixed codes, then seeds only the un-written-off figures on the header and on
 * each entry. After the target bill operation it passes the event to
 * CtBotpHelper.updateCoopstatus.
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

public class CtBusArSynSavePlugin implements ICtSavePlugIn {

    private static Log logger = LogFactory.getLog(CtBusArSynSavePlugin.class);

    @Override
    public void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
        List<CtDataEntity> ctDataEntities = e.getCtDataEntities();
        logger.info("CtBusArSynSavePlugin-beforeFieldMapping");
        CtBotpHelper.processOperator(ctDataEntities);
    }

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        List<DynamicObject> entities = e.getDynamicObjects();
        for (DynamicObject entity : entities) {
            // Source fields are validated before anything is written to the bill.
            CtBotpHelper.validSrcFileds(entity);
            entity.set("billsrctype", "21");
            entity.set("billstatus", "A");

            // The tax-inclusive open amount here comes from recamount and reclocalamt, so
            // recamount 226 makes unwoffamt 226.
            BigDecimal priceTaxtotal = entity.getBigDecimal("recamount");
            BigDecimal priceTaxtotalBase = entity.getBigDecimal("reclocalamt");
            BigDecimal amount = entity.getBigDecimal("amount");
            BigDecimal amtBase = entity.getBigDecimal("localamt");
            BigDecimal tax = entity.getBigDecimal("tax");
            BigDecimal taxBase = entity.getBigDecimal("taxlocamt");

            // Only the un-written-off header fields are set; invoiced and uninvoiced fields keep
            // whatever field mapping put there.
            entity.set("unwoffamt", priceTaxtotal);
            entity.set("unwofflocamt", priceTaxtotalBase);
            entity.set("unwoffnotaxamt", amount);
            entity.set("unwoffnotaxlocamt", amtBase);
            entity.set("unwofftax", tax);
            entity.set("unwofftaxlocal", taxBase);

            DynamicObjectCollection entrys = entity.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                BigDecimal eAmt = entry.getBigDecimal("e_amount");
                BigDecimal eAmtBase = entry.getBigDecimal("e_localamt");
                // Per entry the tax-inclusive total is e_recamount. For example, e_recamount 113
                // with e_amount 100 and e_tax 13 gives e_unwoffamt 113, e_unwoffnotaxamt 100 and
                // e_unwofftax 13.
                BigDecimal ePriceTotal = entry.getBigDecimal("e_recamount");
                BigDecimal ePriceTotalBase = entry.getBigDecimal("e_reclocalamt");
                BigDecimal eqty = entry.getBigDecimal("e_quantity");
                BigDecimal eTax = entry.getBigDecimal("e_tax");
                BigDecimal eTaxBase = entry.getBigDecimal("e_taxlocalamt");

                // The entry quantity is copied into the un-written-off quantity unchanged.
                entry.set("e_unwoffqty", eqty);
                entry.set("e_unwoffamt", ePriceTotal);
                entry.set("e_unwofflocamt", ePriceTotalBase);
                entry.set("e_unwoffnotaxamt", eAmt);
                entry.set("e_unwoffnotaxlocamt", eAmtBase);
                entry.set("e_unwofftax", eTax);
                entry.set("e_unwofftaxlocal", eTaxBase);
                // Each entry starts as not written off, in line with its full open amounts.
                entry.set("e_iswriteoff", Boolean.FALSE);

            }
        }
    }

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        // The event is passed on after the target bill operation, as in the other save plug-ins.
        CtBotpHelper.updateCoopstatus(e);
    }
}
