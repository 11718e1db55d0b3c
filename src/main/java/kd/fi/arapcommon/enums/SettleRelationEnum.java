/*
 * Enumerates settlement relation kinds, each with a code, a localized label and a flag marking it
 * as payable-side or receivable-side. Static helpers resolve a code to its label or its constant,
 * and split the constants into payable and receivable groups using the flag. Another helper maps a
 * code to the pair of bill entity names on the two sides of the settlement. Every lookup compares
 * codes with case-sensitive equals.
 */
package kd.fi.arapcommon.enums;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description 关联类型
 */
public enum SettleRelationEnum {
    APPAYSETTLE(new MultiLangEnumBridge("应付付款结算", "SettleRelationEnum_0", "fi-arapcommon"), "appaysettle", true),
    APPAIDSETTLE(new MultiLangEnumBridge("采购期初预付", "SettleRelationEnum_1", "fi-arapcommon"), "appaidsettle", true),
    APLIQUIDATIONSETTLE(new MultiLangEnumBridge("月末清算", "SettleRelationEnum_2", "fi-arapcommon"), "liqsettle", true),
    APSELF(new MultiLangEnumBridge("应付红蓝对冲", "SettleRelationEnum_3", "fi-arapcommon"), "apself", true),
    PAYSELF(new MultiLangEnumBridge("付款红蓝对冲", "SettleRelationEnum_4", "fi-arapcommon"), "payself", true),
    PAYTRANS(new MultiLangEnumBridge("应付转付", "SettleRelationEnum_5", "fi-arapcommon"), "paytrans", true),
    RECSETTLE(new MultiLangEnumBridge("应收收款结算", "SettleRelationEnum_6", "fi-arapcommon"), "recsettle", false),
    ARSELF(new MultiLangEnumBridge("应收红蓝对冲", "SettleRelationEnum_7", "fi-arapcommon"), "arself", false),
    ARTRANSFER(new MultiLangEnumBridge("债权转移", "SettleRelationEnum_8", "fi-arapcommon"), "artransfer", false),
    APARSETTLE(new MultiLangEnumBridge("应付冲应收", "SettleRelationEnum_9", "fi-arapcommon"), "aparsettle", true),
    ARAPSETTLE(new MultiLangEnumBridge("应收冲应付", "SettleRelationEnum_10", "fi-arapcommon"), "arapsettle", false),
    RECSELF(new MultiLangEnumBridge("收款红蓝对冲", "SettleRelationEnum_11", "fi-arapcommon"), "recself", false),
    ARWRITEOFF(new MultiLangEnumBridge("应收红蓝冲销", "SettleRelationEnum_12", "fi-arapcommon"), "arwriteoff", false),
    APWRITEOFF(new MultiLangEnumBridge("应付红蓝冲销", "SettleRelationEnum_13", "fi-arapcommon"), "apwriteoff", true),
    BADDEBTLOSS(new MultiLangEnumBridge("坏账损失", "SettleRelationEnum_14", "fi-arapcommon"), "baddebtloss", false),
    BADDEBTRECOVERY(new MultiLangEnumBridge("坏账收回", "SettleRelationEnum_15", "fi-arapcommon"), "baddebtrecovery", false),
    RECPAYSETTLE(new MultiLangEnumBridge("收款冲付款", "SettleRelationEnum_16", "fi-arapcommon"), "recpaysettle", false),
    PAYRECSETTLE(new MultiLangEnumBridge("付款冲收款", "SettleRelationEnum_17", "fi-arapcommon"), "payrecsettle", true),
    ARPAYSETTLE(new MultiLangEnumBridge("应收退款结算", "SettleRelationEnum_18", "fi-arapcommon"), "arpaysettle", false),
    APRECSETTLE(new MultiLangEnumBridge("应付退款结算", "SettleRelationEnum_19", "fi-arapcommon"), "aprecsettle", true),
    PREMSETTLE(new MultiLangEnumBridge("转出质保金", "SettleRelationEnum_20", "fi-arapcommon"), "transwar", true),
    /**
     * ARPREMSETTLE reuses the label key of PREMSETTLE, and ARLIQUIDATIONSETTLE below reuses that
     * of APLIQUIDATIONSETTLE, so each pair shows one label and is told apart only by code and
     * isAp.
     */
    ARPREMSETTLE(new MultiLangEnumBridge("转出质保金", "SettleRelationEnum_20", "fi-arapcommon"), "artranswar", false),
    ARLIQUIDATIONSETTLE(new MultiLangEnumBridge("月末清算", "SettleRelationEnum_2", "fi-arapcommon"), "arliqsettle", false),
    RECCLEARINGSETTLE(new MultiLangEnumBridge("收款清理", "SettleRelationEnum_21", "fi-arapcommon"), "recclearing", false),
    PAYCLEARINGSETTLE(new MultiLangEnumBridge("付款清理", "SettleRelationEnum_22", "fi-arapcommon"), "payclearing", true);

    private MultiLangEnumBridge bridge;
    private String value;
    /**
     * True for 12 constants and false for the other 13; getApSettleRelation and
     * getArSettleRelation split on it, so each constant lands in exactly one of the two arrays.
     */
    private boolean isAp;

    private SettleRelationEnum(MultiLangEnumBridge bridge, String value, boolean isAp) {
        this.bridge = bridge;
        this.value = value;
        this.isAp = isAp;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    @SdkDeprecated
    public String getValue() {
        return value;
    }

    /**
     * Returns the label of the first constant whose code equals the argument, or null for an
     * unknown or null code; the label is loaded afresh on each call.
     */
    @SdkDeprecated
    public static String getNameByValue(String settleRelation) {
        SettleRelationEnum[] allEnums = SettleRelationEnum.values();
        for (SettleRelationEnum item : allEnums) {
            if (item.value.equals(settleRelation)) {
                return item.bridge.loadKDString();
            }
        }
        return null;
    }

    /**
     * Builds a list naming the entity on each side of the relation, first side then second. For
     * example, recsettle gives ar_finarbill then cas_recbill, and payrecsettle gives cas_paybill
     * then cas_recbill. Codes with no branch here, including appaidsettle, apwriteoff, arwriteoff,
     * baddebtloss, transwar, artranswar and null, produce an empty list, so callers must handle
     * size zero.
     */
    @SdkDeprecated
    public static List<String> getEntityByRelation(String settleRelation) {
        List<String> list = new ArrayList<>(64);
        // Branches are tested in order and the first match wins; each code appears in one branch
        // only, so the order does not change the result.
        if (RECSETTLE.value.equals(settleRelation)) {
            list.add("ar_finarbill");
            list.add("cas_recbill");
        } else if (ARSELF.value.equals(settleRelation) || ARTRANSFER.value.equals(settleRelation)) {
            list.add("ar_finarbill");
            list.add("ar_finarbill");
        } else if (RECSELF.value.equals(settleRelation)) {
            list.add("cas_recbill");
            list.add("cas_recbill");
        } else if (ARAPSETTLE.value.equals(settleRelation)) {
            list.add("ar_finarbill");
            list.add("ap_finapbill");
        } else if (RECPAYSETTLE.value.equals(settleRelation)) {
            list.add("cas_recbill");
            list.add("cas_paybill");
        } else if (RECCLEARINGSETTLE.value.equals(settleRelation)) {
            list.add("cas_recbill");
            list.add("ar_liquidation");
        } else if (ARLIQUIDATIONSETTLE.value.equals(settleRelation)) {
            list.add("ar_finarbill");
            list.add("ar_liquidation");
        } else if (BADDEBTRECOVERY.getValue().equals(settleRelation)) {
            list.add("ar_baddebtlossbill");
            list.add("cas_recbill");
        } else if (APPAYSETTLE.value.equals(settleRelation)) {
            list.add("ap_finapbill");
            list.add("cas_paybill");
        } else if (APSELF.value.equals(settleRelation) || PAYTRANS.value.equals(settleRelation)) {
            list.add("ap_finapbill");
            list.add("ap_finapbill");
        } else if (PAYSELF.value.equals(settleRelation)) {
            list.add("cas_paybill");
            list.add("cas_paybill");
        } else if (APARSETTLE.value.equals(settleRelation)) {
            list.add("ap_finapbill");
            list.add("ar_finarbill");
        } else if (APRECSETTLE.value.equals(settleRelation)) {
            list.add("ap_finapbill");
            list.add("cas_recbill");
        } else if (ARPAYSETTLE.value.equals(settleRelation)) {
            list.add("ar_finarbill");
            list.add("cas_paybill");
        } else if (PAYRECSETTLE.value.equals(settleRelation)) {
            list.add("cas_paybill");
            list.add("cas_recbill");
        } else if ("arpaymentsettle".equals(settleRelation)) {
            list.add("ar_finarbill");
            list.add("cas_paybill");
        } else if ("apreceivesettle".equals(settleRelation)) {
            list.add("ap_finapbill");
            list.add("cas_recbill");
        } else if (PAYCLEARINGSETTLE.value.equals(settleRelation)) {
            list.add("cas_paybill");
            list.add("ap_liquidation");
        } else if (APLIQUIDATIONSETTLE.value.equals(settleRelation)) {
            list.add("ap_finapbill");
            list.add("ap_liquidation");
        }
        return list;
    }

    /**
     * Filters values() on isAp and keeps declaration order; the result starts with APPAYSETTLE,
     * APPAIDSETTLE and APLIQUIDATIONSETTLE and holds 12 constants.
     */
    public static SettleRelationEnum[] getApSettleRelation() {
        SettleRelationEnum[] allEnums = SettleRelationEnum.values();
        List<SettleRelationEnum> apSettleRelation = new ArrayList<>();
        for (SettleRelationEnum item : allEnums) {
            if (item.isAp()) {
                apSettleRelation.add(item);
            }
        }
        return apSettleRelation.toArray(new SettleRelationEnum[0]);
    }

    /**
     * Complement of getApSettleRelation: keeps the 13 constants whose flag is false, from
     * RECSETTLE through RECCLEARINGSETTLE, in declaration order.
     */
    public static SettleRelationEnum[] getArSettleRelation() {
        SettleRelationEnum[] allEnums = SettleRelationEnum.values();
        List<SettleRelationEnum> apSettleRelation = new ArrayList<>();
        for (SettleRelationEnum item : allEnums) {
            if (!item.isAp()) {
                apSettleRelation.add(item);
            }
        }
        return apSettleRelation.toArray(new SettleRelationEnum[0]);
    }

    /**
     * Returns the constant whose code matches, or null if none does; the argument must not be
     * null, because value.equals is called on it and a null argument throws NullPointerException.
     */
    public static SettleRelationEnum getSettleRelationEnumByValue(String value) {
        SettleRelationEnum[] allEnums = SettleRelationEnum.values();
        for (SettleRelationEnum item : allEnums) {
            if (value.equals(item.getValue())) {
                return item;
            }
        }
        return null;
    }

    public boolean isAp() {
        return isAp;
    }
}
