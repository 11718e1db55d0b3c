// Stand-in for the host platform: reads the page of bills a list shows: the stored rows of the list's entity that
// match its filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Schema;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public DynamicObjectCollection getData(int startRow, int pageSize) {
        List<DynamicObject> rows = Query.load(entityId, qFilters.toArray(new QFilter[0]), "id", -1);
        DynamicObjectCollection page = new DynamicObjectCollection(Schema.type(entityId), null);
        for (int i = startRow; i < rows.size() && i < startRow + pageSize; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    protected boolean isOnlyPK4SelectedAllRows() {
        return true;
    }
}
