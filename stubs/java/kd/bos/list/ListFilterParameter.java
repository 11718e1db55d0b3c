// Stand-in for the host platform: the filter a list (or an F7 selection list) is opened with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> filters) {
        qFilters.clear();
        qFilters.addAll(filters);
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** All its filters, as text. */
    public List<String> describe() {
        List<String> all = new ArrayList<>();
        if (filter != null) {
            all.add(filter.toString());
        }
        for (QFilter f : qFilters) {
            all.add(f.toString());
        }
        return all;
    }
}
