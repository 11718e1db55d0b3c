// Stand-in for the host platform: a filter item's value that holds base-data rows in serialised form; the rows
// themselves are read from the filter by the item's name.
package kd.bos.entity.report;

public class DynamicObjectJsonValue {
}
