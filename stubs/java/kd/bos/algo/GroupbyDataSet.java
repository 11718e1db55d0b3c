// Stand-in for the host platform's kd.bos.algo.GroupbyDataSet: the aggregates of a
// DataSet.groupBy; finish() gives one row per group (group columns first, then the aggregates
// in the order they were added). Groups appear in the order of their first row; an input
// without rows gives no rows.
package kd.bos.algo;

public interface GroupbyDataSet {
    /** Sum of the column, named as the column. */
    GroupbyDataSet sum(String field);

    /** Sum of the column, named alias. Nulls are skipped; a group of only nulls sums to null. */
    GroupbyDataSet sum(String field, String alias);

    /** Custom aggregate of the column, named alias. */
    GroupbyDataSet agg(CustomAggFunction<?> function, String field, String alias);

    DataSet finish();
}
