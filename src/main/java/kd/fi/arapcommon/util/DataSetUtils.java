/*
 * Builds report-style subtotal and grand-total rows over kd.bos algo DataSets and unions them with
 * the detail rows. Detail rows are tagged with a constant sumlevel 0, and total-only sums also get
 * israwrow 1, a shared constant that lets one group-by cover every row. The central sum(DataSet,
 * SumParam) groups, sums the summary fields and stamps the param's sum level. For non-RAW types it
 * re-selects the raw field list with NULL in every other column, so its output lines up
 * column-for-column with the raw rows for union. The list variants chain RAW results as the input
 * to later params, and the remaining helpers list field names, align columns for a union, and dump
 * a DataSet as tab-separated text.
 */
package kd.fi.arapcommon.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.fi.arapcommon.report.SingleValAggFunction;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.report.SumParam.SumType;
import kd.sdk.annotation.SdkDeprecated;

public class DataSetUtils {
    /**
     * 只计算合计行
     *
     * @param rawDataSet     原始数据集
     * @param summaryFields  汇总字段
     * @return 汇总后的数据
     */
    public static DataSet totalSum(DataSet rawDataSet, List<String> summaryFields) {
        // israwrow holds the same value on every row, so grouping by it folds the whole set into
        // one total row; sumlevel 0 marks the detail rows.
        rawDataSet = rawDataSet.addField("1", "israwrow")
                .addField("0", "sumlevel");
        SumParam sumParam = new SumParam(SumType.TOTAL);
        sumParam.addGroupByField("israwrow");
        sumParam.setSummaryFields(summaryFields);
        DataSet sum = sum(rawDataSet, sumParam);
        // The total row goes through the sum path with the raw field order and NULL fillers, so
        // union lines up. The result is then ordered by the group-by fields, here only israwrow.
        return rawDataSet.union(sum).orderBy(sumParam.getGroupByFields().toArray(new String[0]));
    }

    /**
     * 根据汇总类型和分组字段对数据进行汇总，适用于按一种汇总类型对数据集进行简单汇总
     *
     * @param rawDataSet  原始数据集
     * @param sumParam    汇总以及取字段参数
     * @param autoUnion   对原始数据集生成合计字段，并且返回原始数据集与汇总记录合并后的结果
     * @return 汇总后的数据
     */
    public static DataSet sum(DataSet rawDataSet, SumParam sumParam, boolean autoUnion) {
        // A TOTAL sum replaces the caller's group-by list with the constant israwrow field. This
        // changes the SumParam passed in and yields exactly one result row for a non-empty set.
        if (SumType.TOTAL == sumParam.getSumType()) {
            rawDataSet = rawDataSet.addField("1", "israwrow");
            sumParam.setGroupByFields(Collections.singletonList("israwrow"));
        }
        if (autoUnion) {
            // Only the union case needs the detail-row marker; without autoUnion the raw rows are
            // not returned.
            rawDataSet = rawDataSet.addField("0", "sumlevel");
        }
        DataSet sum = sum(rawDataSet, sumParam);
        if (SumType.TOTAL == sumParam.getSumType()) {
            // The helper column is dropped from the result so callers do not see it.
            sum = sum.removeFields("israwrow");
        }
        if (autoUnion) {
            if (SumType.TOTAL == sumParam.getSumType()) {
                // It is dropped from the raw side too, so both sides of the union keep matching
                // columns.
                rawDataSet = rawDataSet.removeFields("israwrow");
            }
            return rawDataSet.union(sum);
        }
        return sum;
    }

    /**
     * 计算明细合计行和总计行
     *
     * @param rawDataSet     原始数据集
     * @param sumParam       明细汇总参数
     * @param totalSumParam  合计汇总参数
     * @return 汇总后的数据
     */
    public static DataSet sum(DataSet rawDataSet, SumParam sumParam, SumParam totalSumParam) {
        // 增加合计行标识字段
        rawDataSet = rawDataSet.addField("1", "israwrow")
                .addField("0", "sumlevel");
        // The caller's total param is overwritten to group on the constant field, giving one
        // grand-total row. sumParam keeps its own grouping for the subtotal rows.
        totalSumParam.setGroupByFields(Collections.singletonList("israwrow"));

        // 计算明细合计
        DataSet sum = sum(rawDataSet, sumParam);
        // 计算总计
        DataSet totalSum = sum(rawDataSet, totalSumParam);
        // 将合计和总计的结果合并
        return rawDataSet
                .union(sum)
                .union(totalSum);
    }

    /**
     * 根据多种汇总方式计算汇总结果
     *
     * @param rawDataSet 原始数据集
     * @param sumParams 汇总参数
     * @return 汇总后的数据
     */
    @SdkDeprecated
    public static DataSet sum(DataSet rawDataSet, List<SumParam> sumParams) {
        DataSet result = rawDataSet;
        DataSet statisticalDataSet = rawDataSet;
        // Null params are skipped. A RAW result becomes the input for the following params, so
        // later sums work on already-grouped rows rather than the originals.
        for (SumParam sumParam : sumParams) {
            if (sumParam == null) {
                continue;
            }
            DataSet sum = sum(statisticalDataSet, sumParam);
            if (sumParam.getSumType() == SumType.RAW) {
                statisticalDataSet = sum;
            }
            if (result != null) {
                // The union is re-sorted by this param's group-by fields after each step, so the
                // final order follows the last non-null param.
                result = result
                        .union(sum)
                        .orderBy(sumParam.getGroupByFields().toArray(new String[] {}));
            } else {
                result = sum;
            }
        }
        return result;
    }

    /**
     * 根据汇总类型和分组字段对数据进行汇总
     *
     * @param rawDataSet  原始数据集
     * @param sumParam    汇总以及取字段参数
     * @return 汇总后的数据
     */
    @SdkDeprecated
    public static DataSet sum(DataSet rawDataSet, SumParam sumParam) {
        List<String> groupByFields = sumParam.getGroupByFields();
        List<String> summaryFields = sumParam.getSummaryFields();
        // Each summary field is summed within groups formed by the group-by fields, in list order.
        GroupbyDataSet groupbyDataSet = rawDataSet.groupBy(groupByFields.toArray(new String[] {}));
        for (String sumField : summaryFields) {
            groupbyDataSet = groupbyDataSet.sum(sumField);
        }
        // 统计结果
        DataSet sumDs = groupbyDataSet.finish();
        // 统计类型标识
        sumDs = sumDs.addField(String.valueOf(sumParam.getSumLevel()), "sumlevel");
        // A RAW result keeps only the group-by, summed and sumlevel columns, without the
        // NULL-filled layout used for union.
        if (sumParam.getSumType() == SumType.RAW) {
            return sumDs;
        }

        // 统计字段以外的其他字段设置为null
        List<String> selectFields = new LinkedList<>();
        Field[] fields = rawDataSet.getRowMeta().getFields();
        for (Field f : fields) {
            // Raw fields [org, currency, amount, remark] with group-by [org] and summary [amount]
            // give "org,NULL as currency,amount,NULL as remark,sumlevel". The layout follows the
            // raw field order, so the sum rows union cleanly with the detail rows.
            if (groupByFields.contains(f.getName()) || summaryFields.contains(f.getName())
                    || "sumlevel".equals(f.getName())) {
                selectFields.add(f.getName());
            } else {
                selectFields.add("NULL as " + f.getName());
            }
        }
        // When the raw set already has sumlevel it keeps its original position. Otherwise the
        // column is appended last.
        if (!selectFields.contains("sumlevel")) {
            selectFields.add("sumlevel");
        }

        return sumDs.select(String.join(",", selectFields));
    }

    /**
     * 根据多种汇总方式计算汇总结果
     * 按照多种汇总方式依次计算累计结果，并将结果保存到DataSet
     *
     * @param rawDataSet 待汇总数据
     * @param sumParams 汇总参数
     * @return 汇总后的数据
     */
    @SdkDeprecated
    public static DataSet sumAndSelectField(DataSet rawDataSet, List<SumParam> sumParams) {
        DataSet result = rawDataSet;
        DataSet statisticalDataSet = rawDataSet;
        // Same chaining as the list form of sum, but each step keeps the non-summed columns
        // through single-value aggregation.
        for (SumParam sumParam : sumParams) {
            if (sumParam == null) {
                continue;
            }
            DataSet sum = sumAndSelectField(statisticalDataSet, sumParam);
            if (sumParam.getSumType() == SumType.RAW) {
                statisticalDataSet = sum;
            }
            if (result != null) {
                result = result
                        .union(sum)
                        .orderBy(sumParam.getGroupByFields().toArray(new String[] {}));
            } else {
                result = sum;
            }
        }
        return result;
    }

    /**
     * 汇总数据，未统计的字段以单值聚合方式取值
     * 以group by的方式计算，非RAW类型的汇总结果中未统计字段置为null
     *
     * @param rawDataSet  待汇总数据
     * @param sumParam    汇总参数
     * @return 汇总后的数据
     */
    @SdkDeprecated
    public static DataSet sumAndSelectField(DataSet rawDataSet, SumParam sumParam) {
        List<String> groupByFields = sumParam.getGroupByFields();
        List<String> summaryFields = sumParam.getSummaryFields();
        GroupbyDataSet groupbyDataSet = rawDataSet.groupBy(groupByFields.toArray(new String[] {}));
        for (String sumField : summaryFields) {
            groupbyDataSet = groupbyDataSet.sum(sumField);
        }

        // 统计字段以外的其他字段以单值聚合方式取值
        List<String> ignoreFields = new ArrayList<>();
        ignoreFields.addAll(groupByFields);
        ignoreFields.addAll(summaryFields);
        // The group-by and summary fields are excluded without regard to case, which leaves the
        // columns that would otherwise be lost in grouping.
        List<String> selectedFields = getSelectedFields(rawDataSet, ignoreFields.toArray(new String[]{}));
        for (String f : selectedFields) {
            // Each remaining field is aggregated under its own name, so a RAW result still carries
            // the full column set.
            groupbyDataSet.agg(new SingleValAggFunction<>(DataType.AnyType), f, f);
        }

        // 统计结果
        DataSet sumDs = groupbyDataSet.finish();
        // 统计类型标识
        sumDs = sumDs.addField(String.valueOf(sumParam.getSumLevel()), "sumlevel");
        // Only RAW results keep the single-value columns; the other types blank them below as in
        // sum.
        if (sumParam.getSumType() == SumType.RAW) {
            return sumDs;
        }

        // 统计字段以外的其他字段设置为null
        List<String> selectFields = new LinkedList<>();
        Field[] fields = rawDataSet.getRowMeta().getFields();
        for (Field f : fields) {
            if (groupByFields.contains(f.getName()) || summaryFields.contains(f.getName())
                    || "sumlevel".equals(f.getName())) {
                selectFields.add(f.getName());
            } else {
                selectFields.add("NULL as " + f.getName());
            }
        }
        if (!selectFields.contains("sumlevel")) {
            selectFields.add("sumlevel");
        }

        return sumDs.select(String.join(",", selectFields));
    }

    /**
     * 合并两个DataSet，第一个数据集包含第二个数据集的全部字段时，第二个数据集按第一个的字段顺序取数
     */
    @SdkDeprecated
    public static DataSet union(DataSet ds1, DataSet ds2) {
        List<String> fields1 = getSelectedFields(ds1);
        List<String> fields2 = getSelectedFields(ds2);
        // When ds1 covers every field of ds2, ds2 is re-selected in ds1's order, so [b, a] becomes
        // [a, b]. Otherwise ds2 is unioned as it stands.
        if (fields1.containsAll(fields2)) {
            ds2 = ds2.select(fields1.toArray(new String[]{}));
        }
        return ds1.union(ds2);
    }

    /**
     * 获取除忽略字段以外的其他字段
     * @param ignoreFields 忽略的字段
     * @return 其他字段名
     */
    @SdkDeprecated
    public static List<String> getSelectedFields(DataSet dataSet, String... ignoreFields) {
        Field[] fields = dataSet.getRowMeta().getFields();
        List<String> leftSelectedFields = new ArrayList<>();
        for (Field f : fields) {
            boolean ignore = false;
            // The match is case-insensitive. With no ignore names, every field name is returned in
            // row-meta order.
            if (ignoreFields.length > 0) {
                for (String ignoreField : ignoreFields) {
                    if (f.getName().equalsIgnoreCase(ignoreField)) {
                        ignore = true;
                        break;
                    }
                }
            }
            if (!ignore) {
                leftSelectedFields.add(f.getName());
            }
        }
        return leftSelectedFields;
    }

    /**
     * 按照以下格式格式化DataSet数据：
     * [标题]
     * 字段名1   字段名2
     * 字段值1   字段值2
     *
     * @param title      在DataSet数据前面添加的标题
     * @param ds         DataSet数据
     * @return     DataSet格式化之后的字符串
     */
    public static StringBuffer formatDataSet(String title, DataSet ds) {
        StringBuffer sb = new StringBuffer();
        if (title != null) {
            sb.append(title).append('\n');
        }
        // 遍历列名
        int cols = ds.getRowMeta().getFieldCount();
        for(int i = 0; i < cols; i++) {
            // Field aliases, not names, form the header row; every value, the last one included,
            // is followed by a tab.
            sb.append(ds.getRowMeta().getFieldAlias(i)).append('\t');
        }
        sb.append('\n');

        // 遍历记录
        Iterator<Row> iter = ds.iterator();
        while(iter.hasNext()) {
            Row row = iter.next();
            for(int i = 0; i < cols; i++) {
                // A null cell prints as "null", because StringBuffer.append(Object) writes that
                // text.
                Object obj = row.get(i);
                sb.append(obj).append('\t');
            }
            sb.append('\n');
        }
        return sb;
    }
}
