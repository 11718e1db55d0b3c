/*
 * Exposes a POST open API that takes a list of source bill numbers, loads the matching
 * ap_finapbill records with their invoice fields, and returns their invoice entries grouped by
 * source bill number. Each row of a bill's inventry collection is copied field by field into a
 * CtApInvoiceEntry. Entries from every bill that shares one source number end up in the same list.
 */
package kd.fi.arapcommon.ct.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.ct.param.CtApInvoiceEntry;

@ApiController(value = "CtQueryInvoiceEntryApiController", desc = "查询应付单据发票明细api")
public class CtQueryInvoiceEntryApiController {

    /**
     * logger
     */
    private static final Log logger = LogFactory.getLog(CtQueryInvoiceEntryApiController.class);

    @ApiPostMapping("/queryInvoiceByBillno")
    public CustomApiResult<@ApiResponseBody SettleResult> ctQueryInvoiceEntry(@ApiParam(value = "billnos", required = true)List<String> billnos) {
        logger.info("queryapbills-billnos is:"+billnos);
        CustomApiResult result = new CustomApiResult();
        // Only the listed fields are loaded. The filter matches sourcebillno against every given
        // number, so one number can match several bills or none.
        DynamicObject[] apBills = BusinessDataServiceHelper.load("ap_finapbill", "sourcebillno,i_invoicetypef7,"
                        + "i_invoicetype,i_invoicecode,i_invoiceno,i_invoicedate,i_currency,i_pricetaxtotal,i_taxrate,i_tax,i_amount,"
                        + "i_asstactname,i_buyername,i_istaxdeduction,i_remark,i_srctype,i_invoicestatus,i_serialno",
                new QFilter[] {new QFilter("sourcebillno", "in", billnos)});
        // Keyed by sourcebillno. A number whose bills have no invoice rows never gets a key, so
        // callers see an absent key rather than an empty list.
        Map<String, List<CtApInvoiceEntry>> invEntryByBillno = new HashMap<>(8);
        // When no bill matches, setData is never called and the result goes back as it was
        // constructed.
        if (apBills.length > 0) {
            for (DynamicObject apBill: apBills) {
                DynamicObjectCollection entrys = apBill.getDynamicObjectCollection("inventry");
                if(entrys.size()>0) {
                    String srcBillno = apBill.getString("sourcebillno");
                    // computeIfAbsent reuses the existing list when a later bill carries the same
                    // source number. For example, two bills from B001 with 2 and 3 invoice rows
                    // give one list of 5 entries.
                    List<CtApInvoiceEntry> invEntryList = invEntryByBillno.computeIfAbsent(srcBillno, k -> new ArrayList<>(10));
                    for (DynamicObject invEntry : entrys) {
                        CtApInvoiceEntry inv = new CtApInvoiceEntry();
                        inv.setInvoiceType(invEntry.getString("i_invoicetype"));
                        // The invoice type is sent twice: as the text field above and as the id of
                        // the referenced i_invoicetypef7 record.
                        inv.setInvoiceTypeId(invEntry.getLong("i_invoicetypef7.id"));
                        inv.setInvoiceCode(invEntry.getString("i_invoicecode"));
                        inv.setInvoiceNo(invEntry.getString("i_invoiceno"));
                        inv.setInvoiceDate(invEntry.getDate("i_invoicedate"));
                        // The currency is sent as the referenced currency record's id in string
                        // form, not as a name.
                        inv.setCurrency(invEntry.getString("i_currency.id"));
                        inv.setPriceTaxtotal(invEntry.getBigDecimal("i_pricetaxtotal"));
                        inv.setTaxrate(invEntry.getBigDecimal("i_taxrate"));
                        inv.setTax(invEntry.getBigDecimal("i_tax"));
                        inv.setAmount(invEntry.getBigDecimal("i_amount"));
                        inv.setAsstactName(invEntry.getString("i_asstactname"));
                        inv.setBuyerName(invEntry.getString("i_buyername"));
                        // The tax deduction flag is read as a boolean from i_istaxdeduction.
                        inv.setTaxdeDuction(invEntry.getBoolean("i_istaxdeduction"));
                        inv.setRemark(invEntry.getString("i_remark"));
                        inv.setSrcType(invEntry.getString("i_srctype"));
                        inv.setInvoiceStatus(invEntry.getString("i_invoicestatus"));
                        inv.setSerialno(invEntry.getString("i_serialno"));
                        invEntryList.add(inv);
                    }
                    // The list is already mapped by computeIfAbsent, so this put leaves the
                    // mapping unchanged.
                    invEntryByBillno.put(srcBillno, invEntryList);
                }
            }

            result.setData(invEntryByBillno);
        }
        return result;
    }
}
