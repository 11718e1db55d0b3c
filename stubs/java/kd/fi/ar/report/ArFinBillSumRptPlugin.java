// Stand-in for the AR module: a receivable summary report. Its filter is read with the shared
// DefaultCustomSettingParser (custom filters, statistical dimensions) and the chosen customers are widened with
// ReportHelper to every customer sharing their numbers; it sums recamount of the matching receivable bills per
// dimension values.
package kd.fi.ar.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.report.DefaultCustomSettingParser;
import kd.fi.arapcommon.report.ReportHelper;

public class ArFinBillSumRptPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        DefaultCustomSettingParser parser = new DefaultCustomSettingParser(queryParam);
        List<QFilter> filters = new ArrayList<>(parser.getCustomFilters());
        DynamicObjectCollection customers = queryParam.getFilter().getDynamicObjectCollection("customer");
        if (!customers.isEmpty()) {
            filters.add(new QFilter("asstact", "in", ReportHelper.getBasedataIds(new ArrayList<>(customers))));
        }
        List<String> dimensions = parser.getStatisticalDimensions();
        Map<List<Object>, BigDecimal> sums = new LinkedHashMap<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load("ar_finarbill", "id", filters.toArray(new QFilter[0]))) {
            List<Object> key = new ArrayList<>();
            for (String dimension : dimensions) {
                Object v = bill.get(dimension);
                key.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            sums.merge(key, bill.getBigDecimal("recamount"), BigDecimal::add);
        }
        Field[] fields = new Field[dimensions.size() + 1];
        for (int i = 0; i < dimensions.size(); i++) {
            fields[i] = new Field(dimensions.get(i), DataType.LongType);
        }
        fields[dimensions.size()] = new Field("recamount", DataType.BigDecimalType);
        List<Object[]> rows = new ArrayList<>();
        sums.forEach((key, sum) -> {
            List<Object> row = new ArrayList<>(key);
            row.add(sum);
            rows.add(row.toArray());
        });
        return new MemDataSet(new RowMeta(fields), rows);
    }
}
