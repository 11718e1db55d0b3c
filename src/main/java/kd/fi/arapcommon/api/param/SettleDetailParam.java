/*
 * Describes one bill or bill entry taking part in a designated settle: its ids, the amount to
 * settle, two optional field-value maps and an accurate-settle switch. settleAmt starts at
 * BigDecimal.ZERO, but the amount constructors and setter store whatever is passed, null included.
 * Both maps start null and are created lazily by the single-key setters, so their getters return
 * null until a value is put or a map is assigned. toString leaves out isAccuRateSettle.
 */
package kd.fi.arapcommon.api.param;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 指定单核销--单据核销明细参数类
 */
@SdkDeprecated
public class SettleDetailParam implements Serializable {
    /**
     *  单据id
     */
    private long billId;

    /**
     * 分录id
     */
    private long billEntryId;

    /**
     *  核销金额
     */
    private BigDecimal settleAmt = BigDecimal.ZERO;

    /**
     *  单据字段值
     */
    private Map<String,Object> billFieldValueMap;

    /**
     *  核销匹配字段值
     */
    private Map<String,Object> matchFieldValueMap;

    /**
     *  是否精准核销
     */
    private boolean isAccuRateSettle;


    public SettleDetailParam() {
    }

    /**
     * billEntryId stays 0 here, and isAccuRateSettle stays false.
     */
    public SettleDetailParam(long billId, BigDecimal settleAmt) {
        this.billId = billId;
        this.settleAmt = settleAmt;
    }

    public SettleDetailParam(long billId, long billEntryId, BigDecimal settleAmt) {
        this.billId = billId;
        this.billEntryId = billEntryId;
        this.settleAmt = settleAmt;
    }

    public SettleDetailParam(long billId, long billEntryId, BigDecimal settleAmt, boolean isAccuRateSettle) {
        this.billId = billId;
        this.billEntryId = billEntryId;
        this.settleAmt = settleAmt;
        this.isAccuRateSettle = isAccuRateSettle;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    /**
     * May return null when neither setBillFieldValue nor setBillFieldValueMap has run.
     */
    public Map<String, Object> getBillFieldValueMap() {
        return billFieldValueMap;
    }

    public void setBillFieldValueMap(Map<String, Object> billFieldValueMap) {
        this.billFieldValueMap = billFieldValueMap;
    }

    /**
     * The first call creates a map of capacity 2 and later calls reuse it. Example: keys a then b
     * on a fresh object give one map {a, b}, and putting a again overwrites its value.
     */
    public void setBillFieldValue(String key, Object value) {
        if (this.billFieldValueMap == null) {
            this.billFieldValueMap = new HashMap<>(2);
        }
        this.billFieldValueMap.put(key, value);
    }

    public Map<String, Object> getMatchFieldValueMap() {
        return matchFieldValueMap;
    }

    public void setMatchFieldValueMap(Map<String, Object> matchFieldValueMap) {
        this.matchFieldValueMap = matchFieldValueMap;
    }
    @SdkDeprecated
    public void setMatchFieldValue(String key, Object value) {
        // Same lazy creation as setBillFieldValue, applied to the match field map.
        if (this.matchFieldValueMap == null) {
            this.matchFieldValueMap = new HashMap<>(2);
        }
        this.matchFieldValueMap.put(key, value);
    }

    public boolean isAccuRateSettle() {
        return isAccuRateSettle;
    }

    @SdkDeprecated
    public void setAccuRateSettle(boolean accuRateSettle) {
        isAccuRateSettle = accuRateSettle;
    }

    @Override
    public String toString() {
        return "SettleDetailParam{" +
                "billId=" + billId +
                ", billEntryId=" + billEntryId +
                ", settleAmt=" + settleAmt +
                ", billFieldValueMap=" + billFieldValueMap +
                ", matchFieldValueMap=" + matchFieldValueMap +
                '}';
    }

}
