// Stand-in for the host platform: the SDK extension interface of an extension showing approvers on lists (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.list;

import java.util.List;
import java.util.Map;

public interface IApproverSetting {
    String showApproverCaptionExt();

    Map<String, String> showApproverExt();

    Map<String, String> showApproverExt(List<String> billIds);
}
