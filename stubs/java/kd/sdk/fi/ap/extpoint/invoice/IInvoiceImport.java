// Stand-in for the host platform: the SDK extension interface of an extension called after invoices are imported (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.invoice;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;

public interface IInvoiceImport {
    void afterImportInvoice(String invoiceVOsJson, List<DynamicObject> downLoadInvs);
}
