// Stand-in for the host platform's kd.bos.algo.DataSet: an in-memory table (RowMeta + rows).
// Reading it (iterator/hasNext/next) consumes rows, as in the host; copy() and every
// transformation work on the rows not read yet and return new DataSets. Expressions accepted by
// select/addField: column names, numbers, 'strings', NULL, + - * / and parentheses.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    RowMeta getRowMeta();

    /** This DataSet itself: iterating consumes it. */
    @Override
    Iterator<Row> iterator();

    @Override
    boolean hasNext();

    @Override
    Row next();

    /** True when no unread rows are left. */
    boolean isEmpty();

    /** An independent DataSet over the unread rows; reading one does not consume the other. */
    DataSet copy();

    @Override
    void close();

    /** Comma-separated select items, each "expr" or "expr as alias". */
    DataSet select(String exprs);

    /** Select items, each "expr" or "expr as alias". */
    DataSet select(String[] exprs);

    /** Appends a column with the expression's value. */
    DataSet addField(String expr, String alias);

    DataSet removeFields(String... fields);

    /** Rows of this then of other; both must have the same number of columns. This keeps its RowMeta. */
    DataSet union(DataSet other);

    /** Stable sort; each item "field", "field asc" or "field desc"; nulls sort first. */
    DataSet orderBy(String[] fields);

    /** Groups by the columns; no columns means a single group over all rows. */
    GroupbyDataSet groupBy(String... fields);
}
