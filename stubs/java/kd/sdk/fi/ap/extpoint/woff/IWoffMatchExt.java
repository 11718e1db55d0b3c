// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.woff;

import java.util.Map;

public interface IWoffMatchExt {
    Map<String, String> moreMatchField(String woffMode, String finEntityKey);
}
