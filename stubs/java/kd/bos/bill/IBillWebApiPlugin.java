// Stand-in for the host platform: the marker of a bill web API plug-in (the gateway finds controllers by their
// annotations, so the marker adds nothing here).
package kd.bos.bill;

public interface IBillWebApiPlugin {
}
