// Stand-in for the host platform: the conversion helpers' tax setting of an organisation: whether the
// organisation's AR (or AP) bills are priced tax included, read from its app parameter "istaxincluded" of
// app "ar" (or "ap"); false when the parameter is not set.
package kd.bos.ext.fi.plugin.ArApConvert;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class TaxCodeConvertHelper {
    public static boolean isNeedTax(long orgId, boolean isAr) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(isAr ? "ar" : "ap", orgId, "istaxincluded");
        return Boolean.parseBoolean(String.valueOf(value));
    }
}
