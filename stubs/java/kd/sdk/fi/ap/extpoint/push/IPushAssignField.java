// Stand-in for the host platform: the SDK extension interface of an extension adding fields to assigned pushes (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.push;

import java.util.List;
import java.util.Map;

public interface IPushAssignField {
    Map<String, List<String>> getAfterPushAssignField();
}
