/*
 * Keeps one shared DBRoute for each of eight route keys: ap, ar, fi, cas, basedata, cal, taxc and
 * wf. Each is built once when the class loads, so callers reuse these instances instead of
 * creating routes.
 */
package kd.fi.arapcommon.consts;

import kd.bos.db.DBRoute;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Deprecated for SDK use; the routes remain usable.
 */
@SdkDeprecated
public class DBRouteConst {
    public static final DBRoute AP = new DBRoute("ap");

    public static final DBRoute AR = new DBRoute("ar");

    public static final DBRoute FI = new DBRoute("fi");

    public static final DBRoute CAS = new DBRoute("cas");

    public static final DBRoute BASEDATA = new DBRoute("basedata");

    public static final DBRoute CAL = new DBRoute("cal");

    public static final DBRoute TAXC = new DBRoute("taxc");

    public static final DBRoute WF = new DBRoute("wf");

}
