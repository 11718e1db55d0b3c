/*
 * Names the field keys of an AR/AP balance report. The filter keys cover organization, date range,
 * assist-account type and item, and currency. The amount keys cover opening, business bill,
 * financial bill, settlement and closing amounts, once in original currency and once in base
 * currency. The appname key takes the value ar or ap.
 */
package kd.fi.arapcommon.consts;

import kd.sdk.annotation.SdkDeprecated;

/**
 * Deprecated for SDK use and made up only of string constants.
 */
@SdkDeprecated
public class BalanceModel {

    // 组织
    public static final String ORG = "org";
    // 开始时间
    public static final String STARTDATE = "startdate";
    // 结束时间
    public static final String STOPDATE = "stopdate";
    // 辅助核算项类型
    public static final String ASSTACTTYPE = "asstacttype";
    // 辅助核算项
    public static final String ASSTACT = "asstact";
    // 币别
    public static final String CURRENCY = "currency";
    // 本期期初余额
    public static final String PERIODAMT = "periodamt";
    // 业务单据本期
    public static final String BUSAMT = "busamt";
    // 财务单据本期
    public static final String FINAMT = "finamt";
    // 结算单据本期
    public static final String SETTLEAMT = "settleamt";
    // 期末余额
    public static final String BALANCEAMT = "balanceamt";
    // 本位币
    public static final String BASECURRENCY = "basecurrency";
    // 本位币 本期期初余额
    public static final String LOCAL_PERIODAMT = "localperiodamt";
    // 本位币 业务单据本期
    public static final String LOCAL_BUSAMT = "localbusamt";
    // 本位币 财务单据本期
    public static final String LOCAL_FINAMT = "localfinamt";
    // 本位币 结算单据本期
    public static final String LOCAL_SETTLEAMT = "localsettleamt";
    // 本位币 期末余额
    public static final String LOCAL_BALANCEAMT = "localbalanceamt";
    // 应用
    public static final String APPNAME = "appname";
    // 应用类型 应收
    public static final String ENUM_APPNAME_AR = "ar";
    // 应用类型 应付
    public static final String ENUM_APPNAME_AP = "ap";
}
