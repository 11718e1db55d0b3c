// Stand-in for the host platform: a data source of an algo job: the flat query of an entity's fields
// ("a.b as x, ...") under the filters, named for the job.
package kd.bos.algo.input;

import kd.bos.algo.Input;
import kd.bos.orm.query.QFilter;

public class OrmInput implements Input {
    private final String name;
    private final String entityName;
    private final String selectFields;
    private final QFilter[] filters;

    public OrmInput(String name, String entityName, String selectFields, QFilter[] filters) {
        this.name = name;
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }
}
