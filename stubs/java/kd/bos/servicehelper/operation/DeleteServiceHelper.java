// Stand-in for the host platform: the delete service under the package the code imports; the same as
// kd.bos.servicehelper.DeleteServiceHelper (rows removed from the in-memory store, without operation plug-ins).
package kd.bos.servicehelper.operation;

public class DeleteServiceHelper extends kd.bos.servicehelper.DeleteServiceHelper {
}
