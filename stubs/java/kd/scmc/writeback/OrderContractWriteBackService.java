// Stand-in for the supply-chain module (scmc): the order/contract write-back of settlements. writeBack(rows)
// records each row on the store's order row it names: the row of entity arMainBillEntity with id arMainBillID
// whose entry row has id arMainBillEntryID gets the row's amount added to its "writebackamt". A row naming no
// stored order row is left out.
package kd.scmc.writeback;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OrderContractWriteBackService {
    public void writeBack(List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            String entity = (String) row.get("arMainBillEntity");
            Object billId = row.get("arMainBillID");
            Object entryId = row.get("arMainBillEntryID");
            if (entity == null || billId == null || entryId == null || !QueryServiceHelper.exists(entity, billId)) {
                continue;
            }
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entity);
            for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
                if (!(p instanceof EntryProp)) {
                    continue;
                }
                for (DynamicObject entry : bill.getDynamicObjectCollection(p.getName())) {
                    if (entry.getLong("id") == ((Number) entryId).longValue()) {
                        BigDecimal done = entry.getBigDecimal("writebackamt");
                        BigDecimal amount = new BigDecimal(row.get("amount").toString());
                        entry.set("writebackamt", done == null ? amount : done.add(amount));
                    }
                }
            }
            SaveServiceHelper.save(new DynamicObject[] {bill});
        }
    }
}
