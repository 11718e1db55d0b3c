// Stand-in for the host platform's kd.bos.algo.Input: marker for a data source of an algo job
// (such as kd.bos.algo.input.OrmInput).
package kd.bos.algo;

public interface Input {
}
