package kd.fi.arapcommon.helper;

/**
 * 应收应付公共帮助类。
 */
public class ArApHelper {

    /**
     * The AR settle mode of the organisation (parameter ar_003): 1 settles by material (detail) rows, 2 by plan
     * rows. An organisation without the parameter settles by material rows.
     */
    public static Integer getArSettleParam(Long orgId) {
        return settleParam(SystemParameterHelper.getARAppParameter(orgId, "ar_003"));
    }

    /**
     * The AP settle mode of the organisation (parameter ap_003), as getArSettleParam.
     */
    public static Integer getApSettleParam(Long orgId) {
        return settleParam(SystemParameterHelper.getAPAppParameter(orgId, "ap_003"));
    }

    private static Integer settleParam(Object value) {
        return value == null || value.toString().trim().isEmpty() ? 1 : Integer.valueOf(value.toString().trim());
    }
}
