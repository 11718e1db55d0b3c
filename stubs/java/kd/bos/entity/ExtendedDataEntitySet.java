// Stand-in for the host platform: the bills a conversion made, by entity key, as extended data entities.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {
    private final List<DynamicObject> bills;

    public ExtendedDataEntitySet(List<DynamicObject> bills) {
        this.bills = bills;
    }

    /** The bills of the entity (its number as the key). */
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> found = new ArrayList<>();
        for (DynamicObject bill : bills) {
            if (bill.getDataEntityType().getName().equals(entityKey)) {
                found.add(new ExtendedDataEntity(bill, found.size(), 0));
            }
        }
        return found.toArray(new ExtendedDataEntity[0]);
    }
}
