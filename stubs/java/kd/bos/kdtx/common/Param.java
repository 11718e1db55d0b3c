// Stand-in for the host platform: the parameter of a distributed-transaction (EC) branch.
package kd.bos.kdtx.common;

public abstract class Param {
}
