// Stand-in for the host platform: the marker of a bill web API plug-in (compile-only; the gateway finds the
// controllers by their annotations).
package kd.bos.bill;

public interface IBillWebApiPlugin {
}
