package kd.fi.arapcommon.journal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Builds and saves the AR/AP journals of bills or settle records.
 */
public class JournalService {

    /**
     * Pushes one journal per bill into ap_journal (entities whose name starts with "ap") or
     * ar_journal (all others), carrying the bill's head values under the same names and the bill
     * as its source, and saves them.
     */
    public void pushAndSaveJournals(DynamicObject[] bills) {
        if (bills == null || bills.length == 0) {
            return;
        }
        List<DynamicObject> journals = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            String entity = bill.getDataEntityType().getName();
            DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(entity.startsWith("ap") ? "ap_journal" : "ar_journal");
            for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
                String name = prop.getName();
                if (!"id".equals(name) && !(prop instanceof DynamicCollectionProperty)) {
                    journal.set(name, bill.get(name));
                }
            }
            journal.set("sourcebillid", bill.getPkValue());
            journal.set("sourcebilltype", entity);
            journals.add(journal);
        }
        SaveServiceHelper.save(journals.toArray(new DynamicObject[0]));
    }
}
