// Stand-in for the host platform: the answer of an EC service run (null is allowed).
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
