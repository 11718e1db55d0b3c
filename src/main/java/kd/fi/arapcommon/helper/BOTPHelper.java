package kd.fi.arapcommon.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Upstream links between bills, kept as the &lt;entry&gt;_lk rows of the target bill's main entry.
 */
public class BOTPHelper {

    /**
     * Removes the target bill's links to the source bill and saves the target.
     */
    public static void deleteRelation(String tgtEntity, Long tgtBillId, Long srcBillId) {
        DynamicObject target = BusinessDataServiceHelper.loadSingle(tgtBillId, tgtEntity);
        String entryName = target == null ? null : getMainEntryName(target);
        if (entryName == null) {
            return;
        }
        for (DynamicObject row : target.getDynamicObjectCollection(entryName)) {
            row.getDynamicObjectCollection(entryName + "_lk")
                    .removeIf(link -> link.getLong(entryName + "_lk_sbillid") == srcBillId);
        }
        SaveServiceHelper.save(new DynamicObject[] {target});
    }

    /**
     * The bill's first entry that is not a link entry, or null when it has none.
     */
    static String getMainEntryName(DynamicObject bill) {
        for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
            if (prop instanceof DynamicCollectionProperty && !prop.getName().endsWith("_lk")) {
                return prop.getName();
            }
        }
        return null;
    }
}
