/*
 * Holds one row of the settlement record configuration: the bill key, the key's place and the
 * field linking generated settlement records. SettleExtDataLoader.loadSettleRecordExtListKeys
 * fills all three fields from an entry row, and both that loader and the bill key getter are
 * marked deprecated.
 */
package kd.fi.arapcommon.service.ext;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取清单key值信息 VO类
 */
public class SettleRecordExtDataListKeyVO {

    /** 被核销数据包必录key **/
    private String billKey;
    /** key值位置 **/
    private String keyPlace;
    /** 核销生成记录数据关联字段key **/
    private String settleRecordKey;

    /**
     * 被核销数据包单据KEY
     * @return
     * @dep 已经废弃
     */
    @SdkDeprecated
    public String getBillKey() {
        return billKey;
    }

    public void setBillKey(String billKey) {
        this.billKey = billKey;
    }

    public String getSettleRecordKey() {
        return settleRecordKey;
    }

    public void setSettleRecordKey(String settleRecordKey) {
        this.settleRecordKey = settleRecordKey;
    }

    public String getKeyPlace() {
        return keyPlace;
    }

    public void setKeyPlace(String keyPlace) {
        this.keyPlace = keyPlace;
    }
}
