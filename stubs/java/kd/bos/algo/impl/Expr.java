// Stand-in for the host platform's DataSet expressions: parses and evaluates, over one row, the
// expressions that select/addField receive: column names (case-insensitive, may contain dots),
// numbers, 'strings' ('' escapes a quote), NULL, unary minus, + - * / and parentheses. Arithmetic
// with a null gives null; integers stay Long unless a BigDecimal or a division is involved.
package kd.bos.algo.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;

final class Expr {
    private final char kind; // 'L' literal, 'F' field, 'N' negate, or one of + - * /
    private final Object value;
    private final int index;
    private final Expr left;
    private final Expr right;
    final DataType type;

    private Expr(char kind, Object value, int index, Expr left, Expr right, DataType type) {
        this.kind = kind;
        this.value = value;
        this.index = index;
        this.left = left;
        this.right = right;
        this.type = type;
    }

    /** True when the expression is just a column reference. */
    boolean isField() {
        return kind == 'F';
    }

    Object eval(Object[] row) {
        switch (kind) {
            case 'L':
                return value;
            case 'F':
                return row[index];
            case 'N': {
                Object v = left.eval(row);
                if (v == null) {
                    return null;
                }
                return type == DataType.LongType ? (Object) (-((Number) v).longValue()) : toBigDecimal(v).negate();
            }
            default: {
                Object a = left.eval(row);
                Object b = right.eval(row);
                if (a == null || b == null) {
                    return null;
                }
                if (type == DataType.LongType) {
                    long x = ((Number) a).longValue();
                    long y = ((Number) b).longValue();
                    return kind == '+' ? x + y : kind == '-' ? x - y : x * y;
                }
                BigDecimal x = toBigDecimal(a);
                BigDecimal y = toBigDecimal(b);
                switch (kind) {
                    case '+': return x.add(y);
                    case '-': return x.subtract(y);
                    case '*': return x.multiply(y);
                    default: return x.divide(y, MathContext.DECIMAL128);
                }
            }
        }
    }

    /** Parses text against the columns of meta; a text that is exactly a column name is that column. */
    static Expr parse(String text, RowMeta meta) {
        int direct = meta.findFieldIndex(text);
        if (direct >= 0) {
            return new Expr('F', null, direct, null, null, meta.getField(direct).getDataType());
        }
        Parser p = new Parser(text, meta);
        Expr e = p.sum();
        p.skipSpaces();
        if (p.pos < text.length()) {
            throw new IllegalArgumentException("Unexpected '" + text.substring(p.pos) + "' in expression: " + text);
        }
        return e;
    }

    static BigDecimal toBigDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Number || v instanceof String) {
            return new BigDecimal(v.toString().trim());
        }
        throw new ClassCastException("Not a number: " + v.getClass().getName() + " " + v);
    }

    private static final class Parser {
        private final String s;
        private final RowMeta meta;
        private int pos;

        Parser(String s, RowMeta meta) {
            this.s = s;
            this.meta = meta;
        }

        void skipSpaces() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private boolean take(char c) {
            skipSpaces();
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        Expr sum() {
            Expr e = product();
            while (true) {
                if (take('+')) {
                    e = binary('+', e, product());
                } else if (take('-')) {
                    e = binary('-', e, product());
                } else {
                    return e;
                }
            }
        }

        private Expr product() {
            Expr e = unary();
            while (true) {
                if (take('*')) {
                    e = binary('*', e, unary());
                } else if (take('/')) {
                    e = binary('/', e, unary());
                } else {
                    return e;
                }
            }
        }

        private Expr unary() {
            if (take('-')) {
                Expr e = unary();
                return new Expr('N', null, -1, e, null, isIntegral(e.type) ? DataType.LongType : DataType.BigDecimalType);
            }
            return primary();
        }

        private Expr primary() {
            skipSpaces();
            if (pos >= s.length()) {
                throw new IllegalArgumentException("Unexpected end of expression: " + s);
            }
            char c = s.charAt(pos);
            if (c == '(') {
                pos++;
                Expr e = sum();
                if (!take(')')) {
                    throw new IllegalArgumentException("Missing ')' in expression: " + s);
                }
                return e;
            }
            if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= s.length()) {
                        throw new IllegalArgumentException("Unclosed string in expression: " + s);
                    }
                    char ch = s.charAt(pos++);
                    if (ch == '\'') {
                        if (pos < s.length() && s.charAt(pos) == '\'') {
                            sb.append('\'');
                            pos++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                return new Expr('L', sb.toString(), -1, null, null, DataType.StringType);
            }
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                    pos++;
                }
                String num = s.substring(start, pos);
                if (num.indexOf('.') >= 0) {
                    return new Expr('L', new BigDecimal(num), -1, null, null, DataType.BigDecimalType);
                }
                long l = Long.parseLong(num);
                if (l <= Integer.MAX_VALUE) {
                    return new Expr('L', (int) l, -1, null, null, DataType.IntegerType);
                }
                return new Expr('L', l, -1, null, null, DataType.LongType);
            }
            if (Character.isLetter(c) || c == '_' || c == '$') {
                int start = pos;
                while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "_.$".indexOf(s.charAt(pos)) >= 0)) {
                    pos++;
                }
                String name = s.substring(start, pos);
                if ("null".equalsIgnoreCase(name)) {
                    return new Expr('L', null, -1, null, null, DataType.AnyType);
                }
                int i = meta.getFieldIndex(name);
                return new Expr('F', null, i, null, null, meta.getField(i).getDataType());
            }
            throw new IllegalArgumentException("Unexpected '" + c + "' in expression: " + s);
        }

        private static boolean isIntegral(DataType t) {
            return t == DataType.LongType || t == DataType.IntegerType;
        }

        private static Expr binary(char op, Expr a, Expr b) {
            DataType t = op != '/' && isIntegral(a.type) && isIntegral(b.type) ? DataType.LongType : DataType.BigDecimalType;
            return new Expr(op, null, -1, a, b, t);
        }
    }
}
