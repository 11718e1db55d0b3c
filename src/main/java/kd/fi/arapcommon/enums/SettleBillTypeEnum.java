/*
 * Lists the bill types that can appear on a settlement entry, each with a stored code and a
 * localized label that getName fetches on demand. Codes are kept exactly as written, so SalesRec
 * and OtherRec keep their mixed case while every other code is lowercase.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 结算分录单据类型
 */
public enum SettleBillTypeEnum {

    PURCHASE(new MultiLangEnumBridge("采购标准应付", "SettleBillTypeEnum_0", "fi-arapcommon"), "purap"),// 采购标准应付
    FEE(new MultiLangEnumBridge("采购费用应付", "SettleBillTypeEnum_1", "fi-arapcommon"), "feeap"),// 采购费用应付
    OTHERAP(new MultiLangEnumBridge("其他应付", "SettleBillTypeEnum_2", "fi-arapcommon"), "otherap"),// 其他应付
    APPAY(new MultiLangEnumBridge("采购付款", "SettleBillTypeEnum_3", "fi-arapcommon"), "appay"),// 采购付款
    OTHERPAY(new MultiLangEnumBridge("其他付款", "SettleBillTypeEnum_4", "fi-arapcommon"), "otherpay"),// 其他付款
    ADVPAY(new MultiLangEnumBridge("预付款", "SettleBillTypeEnum_5", "fi-arapcommon"), "advpay"),// 预付款
    PAID(new MultiLangEnumBridge("期初预付单", "SettleBillTypeEnum_6", "fi-arapcommon"), "paid"),// 期初预付单
    TRANSPAY(new MultiLangEnumBridge("转付财务应付单", "SettleBillTypeEnum_7", "fi-arapcommon"), "transpay"),// 转付财务应付单
    STANDARD(new MultiLangEnumBridge("销售标准财务应收", "SettleBillTypeEnum_8", "fi-arapcommon"), "standard"),// 销售标准财务应收
    EXPENSE(new MultiLangEnumBridge("销售费用财务应收", "SettleBillTypeEnum_9", "fi-arapcommon"), "expense"),// 销售费用财务应收
    OTHERAR(new MultiLangEnumBridge("其他应收", "SettleBillTypeEnum_10", "fi-arapcommon"), "other"),// 其他应收
    SALESREC(new MultiLangEnumBridge("销售收款", "SettleBillTypeEnum_11", "fi-arapcommon"), "SalesRec"),// 销售收款
    OTHERREC(new MultiLangEnumBridge("其他收款", "SettleBillTypeEnum_12", "fi-arapcommon"), "OtherRec"),// 其他收款
    RECEIVED(new MultiLangEnumBridge("期初预收单", "SettleBillTypeEnum_13", "fi-arapcommon"), "receivedbill"),// 期初预收单
    LIQUIDATION(new MultiLangEnumBridge("未清项清算单", "SettleBillTypeEnum_14", "fi-arapcommon"), "liquidation"),// 未清项清算单
    /**
     * APBORROW and ARBORROW share one resource key and default text, so getName gives both the
     * same label; only the codes borrowap and borrowar tell them apart.
     */
    APBORROW(new MultiLangEnumBridge("借贷项调整", "SettleBillTypeEnum_15", "fi-arapcommon"), "borrowap"),// 应付借贷项调整
    ARBORROW(new MultiLangEnumBridge("借贷项调整", "SettleBillTypeEnum_15", "fi-arapcommon"), "borrowar"),// 应收借贷项调整
    /**
     * Reuses the resource key of FEE, so PURFEEAP and FEE display the same label while keeping the
     * separate codes purfeeap and feeap.
     */
    PURFEEAP(new MultiLangEnumBridge("采购费用应付", "SettleBillTypeEnum_1", "fi-arapcommon"), "purfeeap"),//采购费用应付
    ADVREC(new MultiLangEnumBridge("预收款", "SettleBillTypeEnum_16", "fi-arapcommon"), "advrec");                   //预收款

    private MultiLangEnumBridge bridge;
    private String value;

    SettleBillTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    @SdkDeprecated
    public String getValue() {
        return value;
    }
}
