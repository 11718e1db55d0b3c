/*
 * Holds one row of the settlement extension list configuration: the bill key, the name of the
 * field that identifies the bill, the settlement package key name and where the key value sits.
 * SettleExtDataLoader.loadManualSettleListKeys fills every field from one entry row, and the
 * getter for the settlement package key name is marked deprecated.
 */
package kd.fi.arapcommon.service.ext;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取清单key值信息 VO类
 */
public class SettleExtDataListKeyVO {

    /** 单据识别key **/
    private String billKey;
    /** 单据识别名称key名 **/
    private String billKeyName;
    /** 核销数据包识别key名 **/
    private String settleBillKeyName;
    /** 单据识别key值位置 **/
    private String billKeyPlace;


    public String getBillKey() {
        return billKey;
    }

    public void setBillKey(String billKey) {
        this.billKey = billKey;
    }

    public String getBillKeyName() {
        return billKeyName;
    }

    public void setBillKeyName(String billKeyName) {
        this.billKeyName = billKeyName;
    }

    @SdkDeprecated
    public String getSettleBillKeyName() {
        return settleBillKeyName;
    }

    public void setSettleBillKeyName(String settleBillKeyName) {
        this.settleBillKeyName = settleBillKeyName;
    }

    public String getBillKeyPlace() {
        return billKeyPlace;
    }

    public void setBillKeyPlace(String billKeyPlace) {
        this.billKeyPlace = billKeyPlace;
    }
}
