// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.push;

import java.util.List;
import java.util.Map;

public interface IPushAssignField {
    Map<String, List<String>> getAfterPushAssignField();
}
