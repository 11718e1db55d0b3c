// Stand-in for the host platform: writes rows straight to the in-memory store, without operation plug-ins (the
// same as kd.bos.servicehelper.SaveServiceHelper, under the package most callers name).
package kd.bos.servicehelper.operation;

public class SaveServiceHelper extends kd.bos.servicehelper.SaveServiceHelper {
}
