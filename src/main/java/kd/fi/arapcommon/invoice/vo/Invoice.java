/*
 * Top-level invoice request that groups the section objects (header, seller, buyer, amounts,
 * finance, remarks and system audit data) together with a bill type and a split/merge flag. Each
 * section is held by reference and starts null. No getter creates a missing section, so code that
 * reads, say, getAmtInfo().getRecentrys() must check for null first or set every section before
 * use.
 */
package kd.fi.arapcommon.invoice.vo;

import kd.sdk.annotation.SdkDeprecated;

public class Invoice {

    private String billType; // 单据类型
    /**
     * Stored as an unchecked String; this class never uses it to split or merge anything.
     */
    private String splitOrMergeFlag; // 拆票合票标识
    /**
     * The setters store the given section objects themselves, so a section shared between two
     * Invoice instances changes for both when either is edited.
     */
    private BaseInfo baseInfo; // 开票申请基础单据信息
    private SellerInfo sellerInfo; // 卖方信息
    private BuyerInfo buyerInfo; // 买方信息
    private AmtInfo amtInfo; // 金额信息
    private FinInfo finInfo; // 财务信息
    private OtherInfo otherInfo; // 备注信息
    private SystemInfo systemInfo; // 系统审核信息

    public String getBillType() {
        return billType;
    }

    // @desc 单据类型
    @SdkDeprecated
    public void setBillType(String billType) {
        this.billType = billType;
    }

    @SdkDeprecated
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @SdkDeprecated
    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public SellerInfo getSellerInfo() {
        return sellerInfo;
    }

    // @desc 卖方信息
    @SdkDeprecated
    public void setSellerInfo(SellerInfo sellerInfo) {
        this.sellerInfo = sellerInfo;
    }

    public BuyerInfo getBuyerInfo() {
        return buyerInfo;
    }

    // @desc 买方信息
    @SdkDeprecated
    public void setBuyerInfo(BuyerInfo buyerInfo) {
        this.buyerInfo = buyerInfo;
    }

    public AmtInfo getAmtInfo() {
        return amtInfo;
    }

    @SdkDeprecated
    public void setAmtInfo(AmtInfo amtInfo) {
        this.amtInfo = amtInfo;
    }

    public FinInfo getFinInfo() {
        return finInfo;
    }

    // @desc 财务信息
    @SdkDeprecated
    public void setFinInfo(FinInfo finInfo) {
        this.finInfo = finInfo;
    }

    public OtherInfo getOtherInfo() {
        return otherInfo;
    }

    // @desc otherInfo，备注信息
    @SdkDeprecated
    public void setOtherInfo(OtherInfo otherInfo) {
        this.otherInfo = otherInfo;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    // @desc 系统审核信息
    @SdkDeprecated
    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public String getSplitOrMergeFlag() {
        return splitOrMergeFlag;
    }

    // @desc 拆票合票标识
    @SdkDeprecated
    public void setSplitOrMergeFlag(String splitOrMergeFlag) {
        this.splitOrMergeFlag = splitOrMergeFlag;
    }
}
