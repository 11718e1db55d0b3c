// Stand-in for the host platform: a column of a bill list.
package kd.bos.list;

public interface IListColumn {
    String getKey();
}
