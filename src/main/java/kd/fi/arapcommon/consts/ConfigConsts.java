/*
 * Holds shared settings: a collection sizing value, edit-log key markers and the bookdate field
 * key.
 */
package kd.fi.arapcommon.consts;

public class ConfigConsts {

    public static final int COLLSIZES = 64;
    //记录编辑标意
    public static final String BILL_EDIT_LOG_PREFIX = "EDIT_LOG";
    public static final String BILL_EDIT_LOG_TRACE = "EDIT_TRACE";

    /**
     * 记账日期
     */
	public static final String CAS_BOOKDATE = "bookdate";
}
