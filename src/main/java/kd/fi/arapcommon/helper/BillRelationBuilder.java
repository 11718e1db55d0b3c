package kd.fi.arapcommon.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saves the upstream links of target bills: each row of the target's main entry gets one link row
 * (&lt;entry&gt;_lk, with the source table and bill id) per source bill.
 */
public class BillRelationBuilder {

    private final String srcEntity;
    private final String tgtEntity;

    public BillRelationBuilder(String srcEntity, String tgtEntity) {
        this.srcEntity = srcEntity;
        this.tgtEntity = tgtEntity;
    }

    /**
     * Links the target bill to the source bills and saves it. Nothing happens when the target bill
     * is not found.
     */
    public void saveRelation(List<Long> srcBillIds, Long tgtBillId) {
        DynamicObject target = BusinessDataServiceHelper.loadSingle(tgtBillId, tgtEntity);
        if (target == null) {
            return;
        }
        String entryName = BOTPHelper.getMainEntryName(target);
        // A target bill without a main entry is left as it is and not saved.
        if (entryName == null) {
            return;
        }
        // All link rows carry the same source table id, so it is read once, before the loops.
        Long srcTableId = EntityMetadataCache.loadTableDefine(srcEntity, srcEntity).getTableId();
        // Every row gets one link per source bill. For example, 3 rows and 2 source bills add 6
        // link rows. They are added to any links the rows already have.
        for (DynamicObject row : target.getDynamicObjectCollection(entryName)) {
            DynamicObjectCollection links = row.getDynamicObjectCollection(entryName + "_lk");
            for (Long srcBillId : srcBillIds) {
                DynamicObject link = links.addNew();
                link.set(entryName + "_lk_stableid", srcTableId);
                link.set(entryName + "_lk_sbillid", srcBillId);
            }
        }
        // With no source ids, the bill is still saved, with no new links.
        SaveServiceHelper.save(new DynamicObject[] {target});
    }
}
