// Stand-in for the host platform: the SDK extension interface of extra match fields of a write-off (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.woff;

import java.util.Map;

public interface IWoffMatchExt {
    Map<String, String> moreMatchField(String woffMode, String finEntityKey);
}
