// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.list;

import java.util.List;
import java.util.Map;

public interface IApproverSetting {
    String showApproverCaptionExt();

    Map<String, String> showApproverExt();

    Map<String, String> showApproverExt(List<String> billIds);
}
