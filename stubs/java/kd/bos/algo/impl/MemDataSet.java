// Stand-in for the host platform's DataSet implementation: a list of Object[] rows described by a
// RowMeta, read through a cursor. Construction entry point for other stand-in code:
// new MemDataSet(new RowMeta(fields), rows). Transformations are computed at once over the unread
// rows and return new MemDataSets; row arrays are never changed after construction.
package kd.bos.algo.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class MemDataSet implements DataSet {
    private static final Pattern ALIAS = Pattern.compile("(?is)^(.*\\S)\\s+as\\s+(\\S+)$");

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;
    private boolean closed;

    /** Rows must each hold meta.getFieldCount() values, in the order of meta's fields. */
    public MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = new ArrayList<>(rows);
        for (Object[] r : this.rows) {
            if (r.length != meta.getFieldCount()) {
                throw new IllegalArgumentException("Row has " + r.length + " values, meta has " + meta.getFieldCount() + " fields");
            }
        }
    }

    /** The unread rows. */
    List<Object[]> remaining() {
        checkOpen();
        return rows.subList(pos, rows.size());
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("DataSet is closed");
        }
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        checkOpen();
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new MemRow(meta, rows.get(pos++));
    }

    @Override
    public boolean isEmpty() {
        return remaining().isEmpty();
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(meta, remaining());
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public DataSet select(String exprs) {
        return select(splitTopLevel(exprs).toArray(new String[0]));
    }

    @Override
    public DataSet select(String[] exprs) {
        List<Expr> list = new ArrayList<>();
        Field[] fields = new Field[exprs.length];
        for (int i = 0; i < exprs.length; i++) {
            String item = exprs[i].trim();
            String alias = null;
            if (meta.findFieldIndex(item) < 0) {
                Matcher m = ALIAS.matcher(item);
                if (m.matches()) {
                    item = m.group(1).trim();
                    alias = m.group(2);
                }
            }
            Expr e = Expr.parse(item, meta);
            if (alias == null) {
                alias = e.isField() ? meta.getField(meta.getFieldIndex(item)).getName() : item;
            }
            list.add(e);
            fields[i] = new Field(alias, e.type);
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : remaining()) {
            Object[] n = new Object[list.size()];
            for (int i = 0; i < n.length; i++) {
                n[i] = list.get(i).eval(r);
            }
            out.add(n);
        }
        return new MemDataSet(new RowMeta(fields), out);
    }

    @Override
    public DataSet addField(String expr, String alias) {
        Expr e = Expr.parse(expr.trim(), meta);
        Field[] old = meta.getFields();
        Field[] fields = new Field[old.length + 1];
        System.arraycopy(old, 0, fields, 0, old.length);
        fields[old.length] = new Field(alias, e.type);
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : remaining()) {
            Object[] n = new Object[fields.length];
            System.arraycopy(r, 0, n, 0, r.length);
            n[r.length] = e.eval(r);
            out.add(n);
        }
        return new MemDataSet(new RowMeta(fields), out);
    }

    @Override
    public DataSet removeFields(String... names) {
        boolean[] drop = new boolean[meta.getFieldCount()];
        for (String name : names) {
            drop[meta.getFieldIndex(name)] = true;
        }
        List<String> keep = new ArrayList<>();
        for (int i = 0; i < drop.length; i++) {
            if (!drop[i]) {
                keep.add(meta.getFieldName(i));
            }
        }
        return select(keep.toArray(new String[0]));
    }

    @Override
    public DataSet union(DataSet other) {
        if (other.getRowMeta().getFieldCount() != meta.getFieldCount()) {
            throw new IllegalArgumentException("union: field counts differ: " + meta + " / " + other.getRowMeta());
        }
        List<Object[]> out = new ArrayList<>(remaining());
        if (other instanceof MemDataSet) {
            out.addAll(((MemDataSet) other).remaining());
        } else {
            for (Row r : other.copy()) {
                Object[] n = new Object[meta.getFieldCount()];
                for (int i = 0; i < n.length; i++) {
                    n[i] = r.get(i);
                }
                out.add(n);
            }
        }
        return new MemDataSet(meta, out);
    }

    @Override
    public DataSet orderBy(String[] items) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String item : items) {
            String[] parts = item.trim().split("\\s+");
            int idx = meta.getFieldIndex(parts[0]);
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<Object[]> c = (a, b) -> compareValues(a[idx], b[idx]);
            cmp = cmp.thenComparing(desc ? c.reversed() : c);
        }
        List<Object[]> out = new ArrayList<>(remaining());
        Collections.sort(out, cmp);
        return new MemDataSet(meta, out);
    }

    @Override
    public GroupbyDataSet groupBy(String... fields) {
        return new MemGroupbyDataSet(meta, new ArrayList<>(remaining()), fields == null ? new String[0] : fields);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(meta.toString());
        for (Object[] r : rows.subList(pos, rows.size())) {
            sb.append('\n');
            for (int i = 0; i < r.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(r[i]);
            }
        }
        return sb.toString();
    }

    /** Nulls first; numbers by value; other values of one class by their natural order, else by text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Expr.toBigDecimal(a).compareTo(Expr.toBigDecimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Splits at commas outside parentheses and quotes. */
    static List<String> splitTopLevel(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        return out;
    }

    /** One row: values read by index or by column name (case-insensitive). */
    static final class MemRow implements Row {
        private final RowMeta meta;
        private final Object[] values;

        MemRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public Object get(String name) {
            return values[meta.getFieldIndex(name)];
        }

        @Override
        public String getString(String name) {
            Object v = get(name);
            return v == null ? null : v.toString();
        }

        @Override
        public Long getLong(String name) {
            Object v = get(name);
            if (v == null || v instanceof Long) {
                return (Long) v;
            }
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        }

        @Override
        public Integer getInteger(String name) {
            Object v = get(name);
            if (v == null || v instanceof Integer) {
                return (Integer) v;
            }
            return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        }

        @Override
        public BigDecimal getBigDecimal(String name) {
            return Expr.toBigDecimal(get(name));
        }

        @Override
        public Date getDate(String name) {
            return (Date) get(name);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            for (int i = 0; i < values.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(meta.getFieldName(i)).append('=').append(values[i]);
            }
            return sb.append('}').toString();
        }
    }
}
