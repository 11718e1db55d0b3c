// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.invoice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInvoiceImport {
    void afterImportInvoice(String invoiceVOsJson, List<DynamicObject> downLoadInvs);
}
