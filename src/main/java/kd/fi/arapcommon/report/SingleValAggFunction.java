package kd.fi.arapcommon.report;

import kd.bos.algo.CustomAggFunction;
import kd.bos.algo.DataType;

/**
 * Aggregates a column that is neither grouped nor summed to one value per group: the group's first value that
 * is not null.
 */
public class SingleValAggFunction<T> extends CustomAggFunction<T> {

    public SingleValAggFunction(DataType dataType) {
        super("singleval", dataType);
    }

    @Override
    public T newAggValue() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T addValue(T aggValue, Object value) {
        // The first non-null value stays and later values, even different ones, are dropped, so
        // the result follows row order. A group of only nulls gives null.
        return aggValue != null ? aggValue : (T) value;
    }

    @Override
    public Object getResult(T aggValue) {
        return aggValue;
    }
}
