/*
 * Carries the inputs for pushing a downstream bill from a source bill: the source bill and
 * optional entry id, target field values, target invoice entry rows, a transfer type, adjust push
 * arguments and a recalculation switch. Constructors fill the ids and can seed one target field
 * entry; everything else goes through setters afterwards. Collection fields start as small empty
 * containers, and getters hand back those live objects, so callers may add to them directly, while
 * setters replace the reference outright. toString lists every field except invSerialNoSet.
 */
package kd.fi.arapcommon.api.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkDeprecated;

/**
 *  核销或者核销冲销生成调整单，核销确认单参数
 */
@KSObject
@SdkDeprecated
public class AssignBillPushParam implements Serializable {

    /**
     * 源单ID
     */
    private long sourBillId;

    /**
     * 源单分录ID
     */
    private long sourBillEntryId;

    /**
     * 目标字段与值的映射
     */
    private Map<String, Object> tarFieldValueMap = new HashMap<>(2);

    /**
     * 是否重新计算，默认true
     */
    private boolean reCalculate = true;

    /**
     * 发票流水号集合
     *
     * @deprecated
     */
    @Deprecated
    private Set<String> invSerialNoSet = new HashSet<>(2);

    /**
     * 目标单开票/收票分录信息
     */
    private List<Map<String, Object>> tarInvEntrys = new ArrayList<>(2);
    /**
     * 转移类型
     */
    private String transferType;

    /**
     * 调整单下推参数
     */
    private Map<String, String> adjustPushArgsMap = new HashMap<>(2);

    /**
     * Returns the live map, so entries put by the caller land in this object without calling the
     * setter; it starts empty.
     */
    public Map<String, String> getAdjustPushArgsMap() {
        return adjustPushArgsMap;
    }

    @SdkDeprecated
    public void setAdjustPushArgsMap(Map<String, String> adjustPushArgsMap) {
        this.adjustPushArgsMap = adjustPushArgsMap;
    }

    /**
     * Only the source bill id is filled; sourBillEntryId stays 0 and tarFieldValueMap stays empty.
     */
    public AssignBillPushParam(long sourBillId) {
        this.sourBillId = sourBillId;
    }

    public AssignBillPushParam(long sourBillId, long sourBillEntryId) {
        this.sourBillId = sourBillId;
        this.sourBillEntryId = sourBillEntryId;
    }

    /**
     * Seeds tarFieldValueMap with one entry, e.g. (100L, "k", v) gives sourBillId 100, entry id 0
     * and map {k=v}.
     */
    public AssignBillPushParam(long sourBillId, String tarFieldKey, Object tarFieldValue) {
        this.sourBillId = sourBillId;
        tarFieldValueMap.put(tarFieldKey, tarFieldValue);
    }

    public AssignBillPushParam(long sourBillId, long sourBillEntryId, String tarFieldKey, Object tarFieldValue) {
        this.sourBillId = sourBillId;
        this.sourBillEntryId = sourBillEntryId;
        tarFieldValueMap.put(tarFieldKey, tarFieldValue);
    }

    /**
     * All fields keep their declared defaults: both ids 0, reCalculate true, transferType null and
     * every container empty.
     */
    public AssignBillPushParam() {

    }
    @KSMethod
    public long getSourBillId() {
        return sourBillId;
    }
    @KSMethod
    public void setSourBillId(long sourBillId) {
        this.sourBillId = sourBillId;
    }
    @KSMethod
    public long getSourBillEntryId() {
        return sourBillEntryId;
    }
    @KSMethod
    public void setSourBillEntryId(long sourBillEntryId) {
        this.sourBillEntryId = sourBillEntryId;
    }
    @KSMethod
    @SdkDeprecated
    public Map<String, Object> getTarFieldValueMap() {
        return tarFieldValueMap;
    }
    /**
     * Replaces the map reference; a map passed here is then shared with the caller, and null
     * leaves the field null for later getter users.
     */
    @KSMethod
    public void setTarFieldValueMap(Map<String, Object> tarFieldValueMap) {
        this.tarFieldValueMap = tarFieldValueMap;
    }
    @KSMethod
    @Deprecated
    public Set<String> getInvSerialNoSet() {
        return invSerialNoSet;
    }
    @KSMethod
    @Deprecated
    public void setInvSerialNoSet(Set<String> invSerialNoSet) {
        this.invSerialNoSet = invSerialNoSet;
    }
    @KSMethod
    public String getTransferType() {
        return transferType;
    }
    @KSMethod
    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }
    @KSMethod
    public List<Map<String, Object>> getTarInvEntrys() {
        return tarInvEntrys;
    }
    @KSMethod
    public void setTarInvEntrys(List<Map<String, Object>> tarInvEntrys) {
        this.tarInvEntrys = tarInvEntrys;
    }
    /**
     * True unless setReCalculate(false) has been called, since the field starts true.
     */
    @KSMethod
    public boolean isReCalculate() {
        return reCalculate;
    }
    @KSMethod
    public void setReCalculate(boolean reCalculate) {
        this.reCalculate = reCalculate;
    }

    @Override
    public String toString() {
        // invSerialNoSet is not printed here, so its contents do not show up in logs built from
        // this string.
        return "AssignBillPushParam{" +
                "sourBillId=" + sourBillId +
                ", sourBillEntryId=" + sourBillEntryId +
                ", tarFieldValueMap=" + tarFieldValueMap +
                ", tarInvEntrys=" + tarInvEntrys +
                ", transferType='" + transferType + '\'' +
                ", adjustPushArgsMap=" + adjustPushArgsMap +
                ", reCalculate=" + reCalculate +
                '}';
    }
}
