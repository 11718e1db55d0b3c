/*
 * Identifies AR, AP, business, loss and revenue-confirmation bill types by long ids and by number
 * strings. It also keeps a map from nine financial bill-type ids to settlement bill type values.
 * The static block fills that map once, when the class loads. getBillTypeMap hands out that same
 * map.
 */
package kd.fi.arapcommon.consts;

import java.util.HashMap;
import java.util.Map;

import kd.fi.arapcommon.enums.SettleBillTypeEnum;
import kd.sdk.annotation.SdkDeprecated;

/**
 * TIPS 不要再加新的单据类型了
 */
public class BillTypeConsts {

    /**
     * Keyed by boxed Long ids, so a lookup matches by value through equals. Ids that the static
     * block never puts return null.
     */
    private static final Map<Long,String> billTypeMap = new HashMap<Long,String>();

    // 应收单据类型 -------------------------------------------------------------------------------
    // 标准应收
    public static final Long ARFIN_STANDARD = 580977310207850496L;
    // 费用应收
    public static final Long ARFIN_EXPENSE = 580979143756231680L;
    // 其他应收
    public static final Long ARFIN_OTR = 580984824236356608L;
    // 应收借款
    public static final Long ARFIN_BORROW = 580986938819884032L;

    // 服务工单
    public static final Long ARFIN_SERSAL = 735268140732146688L;

    // 应收单据类型 NUMBER-----------------------------------------------------------------------
    // 标准应收
    public static final String ARFIN_STANDARD_NUM = "arfin_standard_BT_S";
    // 费用应收
    public static final String ARFIN_EXPENSE_NUM = "arfin_expense_BT_S";
    // 其他应收
    public static final String ARFIN_OTR_NUM = "arfin_other_BT_S";
    // 应收借款
    public static final String ARFIN_BORROW_NUM = "arfin_borrowar_BT_S";
    /**
     * Number string for the service work order type, whose id is ARFIN_SERSAL above.
     */
    public static final String ARFIN_SERSAL_NUM = "arfin_sersal_BT_S";
    // 应付单据类型 ------------------------------------------------------------------------------
    // 采购应付
    public static final Long APFIN_PUR = 535198337297582080L;
    // 费用应付 fee:feeap
    public static final Long APFIN_FEE = 535200219214678016L;
    // 其他应付
    public static final Long APFIN_OTR = 535201617830512640L;
    // 应付借款
    public static final Long APFIN_BORROW = 535203350950479872L;
    // 采购费用应付
    public static final Long APFIN_PURFEE = 688848270033699840L;
    // 销售费用应付
    public static final Long APFIN_SALEFEE = 1732559174216213504L;
    // 固定资产应付
    public static final Long APFIN_ASSET = 912053011704994816L;

    // 应付单据类型 NUMBER------------------------------------------------------------------------
    // 采购应付
    public static final String APFIN_PUR_NUM = "ApFin_pur_BT_S";
    // 费用应付
    public static final String APFIN_FEE_NUM = "ApFin_fee_BT_S";
    // 其他应付
    public static final String APFIN_OTR_NUM = "ApFin_other_BT_S";
    // 应付借款
    public static final String APFIN_BORROW_NUM = "ApFin_borr_BT_S";
    // 采购费用
    public static final String APFIN_PURFEE_NUM = "ApFin_purfee_BT_S";
    // 销售费用
    public static final String APFIN_SALEFEE_NUM = "ApFin_salefee_BT_S";
    // 实物应付
    public static final String APFIN_PRODUCT_NUM = "ApFin_product_BT_S";
    // 服务应付
    public static final String APFIN_SERVICE_NUM = "ApFin_service_BT_S";
    // 固定资产应付
    public static final String APFIN_ASSET_NUM = "ap_finapbill_asset_BT_S";

    // 业务单据类型 ------------------------------------------------------------------------------
    // 应收业务单-标准应收
    public static final Long ARBUS_STANDARD = 676495785168226304L;

    // 应付业务单-标准应付
    public static final Long APBUS_STADPUR = 683777200847102976L;
    // 销售费用应付
    public static final Long APBUS_SALEFEE = 1732528341409358848L;

    // 应付业务单类型-NUMBER----------------------------------------------------------------------
    // 采购应付
    public static final String APBUS_PUR_NUM = "ap_busbill_stadpur_BT_S";
    // 费用应付
    public static final String APBUS_FEEPUR_NUM = "ap_busbill_feepur_BT_S";
    // 采购费用
    public static final String APBUS_PURFEE_NUM = "ap_busbill_purfee_BT_S";
    // 销售费用
    public static final String APBUS_SALEFEE_NUM = "ap_busbill_salefee_BT_S";
    // 其他应付
    public static final String APBUS_OTHER_NUM = "ap_busbill_other_BT_S";

    // 实收台账类型 ------------------------------------------------------------------------------
    // 报损单】头
    public static final Long LOSS_HEAD = 625911066479582208L;
  	// 报损单】单据体
    public static final Long LOSS_ENTRY = 625925735319624704L;
    // 报损单】预收跟踪反冲分录
    public static final Long LOSS_PLANENTRY = 625935704785968128L;

    // 收入确认单单据类型 NUMBER--------------------------------------------------------------------
    public static final String AR_REVCFM_STD_NUM = "ar_revcfmbill_standard_BT_S";
    /**
     * Fee, service, other and borrow revenue-confirmation numbers; of these only the borrow type
     * has a long id, AR_REVCFM_BORROW.
     */
    public static final String AR_REVCFM_FEE_NUM = "ar_revcfmbill_fee_BT_S";
    public static final String AR_REVCFM_SVC_NUM = "ar_revcfmbill_service_BT_S";
    public static final String AR_REVCFM_OTR_NUM = "ar_revcfmbill_other_BT_S";
    public static final String AR_REVCFM_BORROW_NUM = "ar_revcfmbill_borrowar_BT_S";

    // 收入确认单-借款
    public static final Long AR_REVCFM_BORROW = 1630607827666462720L;

    static {
        // Each put pairs a financial bill-type id with a settlement enum's string value.
        // ARFIN_SERSAL, APFIN_SALEFEE, APFIN_ASSET and the business, loss and revenue ids get no
        // entry. A repeated key would replace the earlier value.
        billTypeMap.put(ARFIN_STANDARD, SettleBillTypeEnum.STANDARD.getValue());
        billTypeMap.put(ARFIN_EXPENSE, SettleBillTypeEnum.EXPENSE.getValue());
        billTypeMap.put(ARFIN_OTR, SettleBillTypeEnum.OTHERAR.getValue());
        billTypeMap.put(ARFIN_BORROW, SettleBillTypeEnum.ARBORROW.getValue());
        billTypeMap.put(APFIN_PUR, SettleBillTypeEnum.PURCHASE.getValue());
        billTypeMap.put(APFIN_FEE, SettleBillTypeEnum.FEE.getValue());
        billTypeMap.put(APFIN_OTR, SettleBillTypeEnum.OTHERAP.getValue());
        billTypeMap.put(APFIN_BORROW, SettleBillTypeEnum.APBORROW.getValue());
        billTypeMap.put(APFIN_PURFEE, SettleBillTypeEnum.PURFEEAP.getValue());

    }

    /**
     * Deprecated for SDK use. It returns the shared map itself rather than a copy, so a put or
     * remove by one caller is seen by every other caller.
     */
    @SdkDeprecated
	public static Map<Long, String> getBillTypeMap() {
		return billTypeMap;
	}
}
