/*
 * Catalogues invoice kinds, pairing each constant's code string with a numeric type number kept as
 * a string and a localized display name. The two static lookups are inverses of each other:
 * getTypeNo turns a code into its type number, and getValue(String) turns a type number back into
 * a code. Each lookup makes a linear scan of values() in declaration order and returns null when
 * nothing matches. Both depend on codes and type numbers staying unique across constants. OTHER
 * carries an empty type number, so an empty string maps back to OTHER.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 发票类型
 */
@SdkDeprecated
public enum InvoiceType {
    /**增值税电子发票**/
    ELE(new MultiLangEnumBridge("普通发票(电子)", "InvoiceType_0", "fi-arapcommon"), "ELE", "1"),
    /**增值税电子专用发票*/
    SE(new MultiLangEnumBridge("专用发票(电子)", "InvoiceType_1", "fi-arapcommon"), "SE", "2"),
    /**增值税普通发票**/
    GE(new MultiLangEnumBridge("普通发票(纸质)", "InvoiceType_2", "fi-arapcommon"), "GE", "3"),
    /**增值税专用发票**/
    SP(new MultiLangEnumBridge("专用发票(纸质)", "InvoiceType_3", "fi-arapcommon"), "SP", "4"),
    /** 普通纸质卷票（5）**/
    PAPER(new MultiLangEnumBridge("普通纸质卷票", "InvoiceType_4", "fi-arapcommon"), "PAPER", "5"),
    /**通用机打发票(7)**/
    MACH(new MultiLangEnumBridge("通用机打发票", "InvoiceType_5", "fi-arapcommon"), "MACH", "7"),
    /**出租车发票(8)**/
    TAXI(new MultiLangEnumBridge("的士票发票", "InvoiceType_6", "fi-arapcommon"), "TAXI", "8"),
    /**火车票发票(9)**/
    TRAIN(new MultiLangEnumBridge("火车票发票", "InvoiceType_7", "fi-arapcommon"), "TRAIN", "9"),
    /**飞机票发票(10)**/
    PLANE(new MultiLangEnumBridge("飞机票发票", "InvoiceType_8", "fi-arapcommon"), "PLANE", "10"),
    /** 其他发票（无类型编号）**/
    OTHER(new MultiLangEnumBridge("其他发票", "InvoiceType_9", "fi-arapcommon"), "OTHER", ""),
    /** 其他发票(11)**/
    OTHERCLOUD(new MultiLangEnumBridge("其他发票", "InvoiceType_10", "fi-arapcommon"), "OTHERCLOUD", "11"),
    /** 机动车销售统一发票（12）**/
    MOTOR(new MultiLangEnumBridge("机动车销售发票", "InvoiceType_11", "fi-arapcommon"), "MOTOR", "12"),
    /** 二手车发票（13）**/
    USERCAR(new MultiLangEnumBridge("二手车发票", "InvoiceType_12", "fi-arapcommon"), "USERCAR", "13"),
    /** 定额发票（14）**/
    QUOTA(new MultiLangEnumBridge("定额发票", "InvoiceType_13", "fi-arapcommon"), "QUOTA", "14"),
    /** 通行费电子发票（15）**/
    TOLL(new MultiLangEnumBridge("通行费电子发票", "InvoiceType_14", "fi-arapcommon"), "TOLL", "15"),
    /** 客运发票（16）**/
    PASSENGER(new MultiLangEnumBridge("客运发票", "InvoiceType_15", "fi-arapcommon"), "PASSENGER", "16"),
    /** 过路过桥费发票(17)**/
    BRIDGE(new MultiLangEnumBridge("过路过桥费发票", "InvoiceType_16", "fi-arapcommon"), "BRIDGE", "17"),
    /** 车船税发票（专票）(18)**/
    CARBOAT(new MultiLangEnumBridge("车船税发票（专票）", "InvoiceType_17", "fi-arapcommon"), "CARBOAT", "18"),
    /** 完税证明发票(19)**/
    PAID(new MultiLangEnumBridge("完税证明发票", "InvoiceType_18", "fi-arapcommon"), "PAID", "19"),
    /** 轮船票发票(20)**/
    STEAMER(new MultiLangEnumBridge("轮船票发票", "InvoiceType_19", "fi-arapcommon"), "STEAMER", "20"),
    /** 海关进口增值税专用缴款书(21)**/
    PAYLETTER(new MultiLangEnumBridge("海关进口增值税专用缴款书", "InvoiceType_20", "fi-arapcommon"), "PAYLETTER", "21"),
    /** 通用机打电子发票(23)**/
    NORMPE(new MultiLangEnumBridge("通用机打电子发票", "InvoiceType_21", "fi-arapcommon"), "NORMPE", "23"),
    /** 财政电子发票(25)**/
    FINE(new MultiLangEnumBridge("财政电子发票", "InvoiceType_22", "fi-arapcommon"), "FINE", "25"),
    /** 全电普票(26)**/
    NOELETIC(new MultiLangEnumBridge("全电普票", "InvoiceType_23", "fi-arapcommon"), "NOELETIC", "26"),
    /** 全电专票(27)**/
    MAELETIC(new MultiLangEnumBridge("全电专票", "InvoiceType_24", "fi-arapcommon"), "MAELETIC", "27"),

    /** 形式发票(30)**/
    OVERSEAS(new MultiLangEnumBridge("形式发票", "InvoiceType_25", "fi-arapcommon"), "OVERSEAS", "30");

    /**
     * Supplies the display name; getName asks it for the text on every call instead of storing a
     * string.
     */
    private MultiLangEnumBridge bridge;
    private String value;
    /**
     * Numeric invoice type held as a string; the numbers skip 6, 22, 24, 28 and 29, so it cannot
     * serve as an ordinal or an array index.
     */
    private String typeNo;


    InvoiceType(MultiLangEnumBridge bridge, String value, String typeNo) {
        this.bridge = bridge;
        this.value = value;
        this.typeNo = typeNo;
    }

    @SdkDeprecated
    public String getName() {
        return this.bridge.loadKDString();
    }

    @SdkDeprecated
    public String getValue() {
        return value;
    }


    @SdkDeprecated
    public static String getTypeNo(String value) {
        // Example: getTypeNo("SP") walks past ELE, SE and GE before matching SP and returns "4";
        // an unknown or null code matches nothing and yields null, since equals with a null
        // argument is false.
        for (InvoiceType type : InvoiceType.values()) {
            if (type.value.equals(value)) {
                return type.typeNo;
            }
        }
        return null;
    }
    @SdkDeprecated
    public static String getValue(String typeNo) {
        String v = null;
        // Example: getValue("10") returns "PLANE" and getValue("") returns "OTHER"; the break
        // stops at the first match, so if a type number were ever repeated, declaration order
        // would decide the result.
        for (InvoiceType type : InvoiceType.values()) {
            if (type.typeNo.equals(typeNo)) {
                v = type.value;
                break;
            }
        }
        return v;
    }
}
