// Stand-in for the host platform's kd.bos.algo.CustomAggFunction: a user aggregate for
// GroupbyDataSet.agg. Per group the stand-in calls newAggValue once, addValue for each row's
// value, then getResult. A result type of AnyType means "the type of the column aggregated".
package kd.bos.algo;

public abstract class CustomAggFunction<T> {
    private final String name;
    private final DataType resultType;

    protected CustomAggFunction(String name, DataType resultType) {
        this.name = name;
        this.resultType = resultType == null ? DataType.AnyType : resultType;
    }

    public String getName() {
        return name;
    }

    public DataType getResultType() {
        return resultType;
    }

    /** A fresh accumulator for one group. */
    public abstract T newAggValue();

    /** Adds one row's value to the accumulator and returns the accumulator. */
    public abstract T addValue(T aggValue, Object value);

    /** The group's result from its accumulator. */
    public abstract Object getResult(T aggValue);
}
