// Stand-in for the host platform's kd.bos.algo.Row: one row of a DataSet, read by column index
// or by column name (case-insensitive); typed getters convert numbers and return null for null.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {
    Object get(int index);

    Object get(String name);

    String getString(String name);

    Long getLong(String name);

    Integer getInteger(String name);

    BigDecimal getBigDecimal(String name);

    Date getDate(String name);
}
