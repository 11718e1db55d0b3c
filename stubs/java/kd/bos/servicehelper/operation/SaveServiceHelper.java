// Stand-in for the host platform: the save service under the package the code imports; the same as
// kd.bos.servicehelper.SaveServiceHelper (rows written to the in-memory store, without operation plug-ins).
package kd.bos.servicehelper.operation;

public class SaveServiceHelper extends kd.bos.servicehelper.SaveServiceHelper {
}
