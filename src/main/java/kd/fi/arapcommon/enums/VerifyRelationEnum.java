package kd.fi.arapcommon.enums;

/**
 * Verify relations between business (inventory) bills and AR/AP bills; each value is the key of the verify
 * service registered in ArApServiceAPIFactory, so it must differ from every other service key there.
 */
public enum VerifyRelationEnum {

    APPURIN("appurinverify"), // 采购入库单与应付单
    APPURRETURN("appurreturnverify"), // 采购退货单与应付单
    APPURRECED("appurrecedverify"), // 采购收货单（应付记录）自动核销
    APOMIN("apominverify"), // 委外入库单与应付单
    APOMINRETURN("apominreturnverify"), // 委外退货单与应付单
    ARSALOUT("arsaloutverify"), // 销售出库单与应收单
    ARSALRETURN("arsalreturnverify"); // 销售退货单与应收单

    /**
     * The value, not the constant name, is the service key, and the two differ for every item.
     */
    private final String value;

    VerifyRelationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
