// Stand-in for the host platform: the base of bill form plug-ins (compile-only here: the form stand-in's own
// base class supersedes it).
package kd.bos.bill;

public abstract class AbstractBillPlugIn {
}
