/*
 * Names the form control keys and report field keys of an AR/AP summary report, and builds the row
 * layouts that report data uses. The two public builders each create a new RowMeta from a private
 * field list. The summary layout has 13 columns and the detail layout has 18. Both lists name
 * their fields with string literals that equal the LIST_ constants rather than referring to those
 * constants.
 */
package kd.fi.arapcommon.consts;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Marked deprecated for SDK use; the keys and layouts still work as written.
 */
@SdkDeprecated
public class ARAPSumModel {

    // ------------------------------------- 表单控件标识 -------------------------------------

    /** 主业务组织 */
    public static final String ORGS = "orgs";
    /** 公共辅助核算类型 */
    public static final String ASSTACTTYPE = "asstacttype";
    /** 公共辅助核算项 */
    public static final String ASSTACT = "asstact";
    /** 供应商 */
    public static final String SUPPLIER = "bd_supplier";
    /** 客户 */
    public static final String CUSTOMER = "bd_customer";
    /** 员工-用户 */
    public static final String USER = "bos_user";
    /** 币别 */
    public static final String CURRENCYS = "currencys";

    /**
     * 期间 --begin
     **/
    public static final String DATERANGE = "daterange";
    /**
     * The start and stop keys belong to the period group opened by the DATERANGE key and closed by
     * the end marker below.
     */
    public static final String STARTDATE = "startdate";
    public static final String STOPDATE = "stopdate";
    /**
     * end
     **/
    /** 单据范围 */
    public static final String BILLSCOPE = "billscope";
    /** 所有单据 */
    public static final String BILLSCOPE_ALL = "ALL";
    /** 财务单据 */
    public static final String BILLSCOPE_FIN = "FIN";
    /** 业务单据 */
    public static final String BILLSCOPE_BUS = "BUS";
    /** 包括暂存单据 */
    public static final String INCLUDUNAUDIT = "includunaudit";
    /** 明细 */
    public static final String ISDETAIL = "isdetail";
    /** 不显示期末余额为0的记录 */
    public static final String NOTSHOWZERO = "notshowzero";
    /** 不显示期末余额为空的记录 */
    public static final String NOTSHOWNULL = "notshownull";
    /** 不显示期末余额为空或0的记录 */
    public static final String NOTSHOWNULLANDZERO = "notshownullandzero";
    /** 显示本位币 */
    public static final String SHOWMAINCURRENCY = "showmaincurrency";

    // ------------------------------------- 报表字段(与控件标识相同的不重复描述) -------------------------------------
    /** 组织 */
    public static final String LIST_ORG = "orglist";
    /** 公共辅助核算类型 */
    public static final String LIST_ASSTACTTYPE = "asstacttypelist";
    /** 公共辅助核算项 */
    public static final String LIST_ASSTACT = "asstactlist";
    /** 原币 币别分组 */
    public static final String LIST_CURRENCYGROUP = "currencygroup";
    /** 原币 币别 */
    public static final String LIST_CURRENCY = "currencylist";
    /** 原币 当前期初余额 */
    public static final String LIST_PERIODBALANCE = "periodbalancelist";
    /** 原币 本期应付 */
    public static final String LIST_PAYAMT = "payamtlist";
    /** 原币 本期认证金额 */
    public static final String LIST_AUTHENTICAMT = "authenticamtlist";
    /** 原币 期末余额 */
    public static final String LIST_BALANCE = "balancelist";
    /** 本位币 币别分组 */
    public static final String LIST_MAINCURRENCYGROUP = "maincurrencygroup";
    /** 本位币*/
    public static final String LIST_MAINCURRENCY = "maincurrencylist";
    /** 本位币 当前期初余额 */
    public static final String LIST_lOCAL_PERIODBALANCE = "periodbalancelocallist";
    /** 本位币 本期应付 */
    public static final String LIST_lOCAL_PAYAMT = "paylocalamtlist";
    /** 本位币 本期认证金额 */
    public static final String LIST_lOCAL_AUTHENTICAMT = "authenticlocalamtlist";
    /** 本位币 期末余额 */
    public static final String LIST_lOCAL_BALANCE = "balancelocallist";
    /** 摘要 */
    public static final String LIST_TEXT = "textlist";
    /** 单据类型 */
    public static final String LIST_BILLTYPE = "billtypelist";
    /** 单据编号 */
    public static final String LIST_BILLNO = "billnolist";
    /** 单据状态 */
    public static final String LIST_BILLSTATUS = "billstatuslist";
    /** 业务日期 */
    public static final String LIST_BIZDATE = "bizdatelist";
    /** 物料 */
    public static final String LIST_MATERIAL = "materiallist";
    /** 数据行类型，组织汇总、组织+辅助核算项 分组、明细 */
    public static final String LIST_DATATYPE = "datatypelist";

    /**
     * Builds a new RowMeta on each call. Its column order follows the field list: organization,
     * assist-account type and item, currency, four original-currency amounts, base currency, then
     * four base-currency amounts. Rows filled by position must follow that order.
     */
    public static RowMeta getRowMeta() {
        List<Field> fields = getRowMetaField();
        return new RowMeta(fields.toArray(new Field[0]));
    }

    /**
     * Ids are LongType, the assist-account type is a string and every amount is BigDecimal. The
     * currencygroup and maincurrencygroup keys defined above get no column here. If a LIST_
     * constant is renamed, the matching literal here must change with it.
     */
    private static List<Field> getRowMetaField() {
        List<Field> fields = new ArrayList();
        fields.add(new Field("orglist", DataType.LongType));
        fields.add(new Field("asstacttypelist", DataType.StringType));
        fields.add(new Field("asstactlist", DataType.LongType));
        fields.add(new Field("currencylist", DataType.LongType));
        fields.add(new Field("periodbalancelist", DataType.BigDecimalType));
        fields.add(new Field("payamtlist", DataType.BigDecimalType));
        fields.add(new Field("authenticamtlist", DataType.BigDecimalType));
        fields.add(new Field("balancelist", DataType.BigDecimalType));
        fields.add(new Field("maincurrencylist", DataType.LongType));
        fields.add(new Field("periodbalancelocallist", DataType.BigDecimalType));
        fields.add(new Field("paylocalamtlist", DataType.BigDecimalType));
        fields.add(new Field("authenticlocalamtlist", DataType.BigDecimalType));
        fields.add(new Field("balancelocallist", DataType.BigDecimalType));
        return fields;
    }

    /**
     * The detail layout adds columns for summary text, bill type, bill number, bill status,
     * business date and material, plus a row-kind marker. It omits both opening-balance columns
     * that the summary layout has.
     */
    public static RowMeta getDetailRowMeta() {
        List<Field> fields = getDetailRowMetaField();
        return new RowMeta(fields.toArray(new Field[0]));
    }

    private static List<Field> getDetailRowMetaField() {
        // The capacity of 64 is above the 18 fields added, so the list never grows while it is
        // filled.
        List<Field> fields = new ArrayList(64);
        fields.add(new Field("orglist", DataType.LongType));
        fields.add(new Field("asstacttypelist", DataType.StringType));
        fields.add(new Field("asstactlist", DataType.LongType));
        fields.add(new Field("textlist", DataType.StringType));
        fields.add(new Field("billtypelist", DataType.StringType));
        fields.add(new Field("billnolist", DataType.StringType));
        fields.add(new Field("billstatuslist", DataType.StringType));
        fields.add(new Field("bizdatelist", DataType.DateType));
        fields.add(new Field("materiallist", DataType.LongType));
        fields.add(new Field("currencylist", DataType.LongType));
        fields.add(new Field("payamtlist", DataType.BigDecimalType));
        fields.add(new Field("authenticamtlist", DataType.BigDecimalType));
        fields.add(new Field("balancelist", DataType.BigDecimalType));
        fields.add(new Field("maincurrencylist", DataType.LongType));
        fields.add(new Field("paylocalamtlist", DataType.BigDecimalType));
        fields.add(new Field("authenticlocalamtlist", DataType.BigDecimalType));
        fields.add(new Field("balancelocallist", DataType.BigDecimalType));
        // An integer column whose values mark a row as an organization total, an organization plus
        // assist-item group, or a detail row, as the LIST_DATATYPE comment lists. The numeric
        // codes are set elsewhere.
        fields.add(new Field("datatypelist", DataType.IntegerType));
        return fields;
    }
}
