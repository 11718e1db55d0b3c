// Stand-in for the host platform: the SDK's parameter of an assigned push (a source bill or row, and the values
// set on the target).
package kd.sdk.fi.arapcommon.param;

import java.util.List;
import java.util.Map;

public class BillPushParam {
    private long sourBillId;
    private long sourBillEntryId;
    private Map<String, Object> tarFieldValueMap;
    private List<Map<String, Object>> tarInvEntrys;
    private String transferType;
    private Map<String, String> adjustPushArgsMap;
    private boolean reCalculate;

    public long getSourBillId() {
        return sourBillId;
    }

    public void setSourBillId(long sourBillId) {
        this.sourBillId = sourBillId;
    }

    public long getSourBillEntryId() {
        return sourBillEntryId;
    }

    public void setSourBillEntryId(long sourBillEntryId) {
        this.sourBillEntryId = sourBillEntryId;
    }

    public Map<String, Object> getTarFieldValueMap() {
        return tarFieldValueMap;
    }

    public void setTarFieldValueMap(Map<String, Object> tarFieldValueMap) {
        this.tarFieldValueMap = tarFieldValueMap;
    }

    public List<Map<String, Object>> getTarInvEntrys() {
        return tarInvEntrys;
    }

    public void setTarInvEntrys(List<Map<String, Object>> tarInvEntrys) {
        this.tarInvEntrys = tarInvEntrys;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public Map<String, String> getAdjustPushArgsMap() {
        return adjustPushArgsMap;
    }

    public void setAdjustPushArgsMap(Map<String, String> adjustPushArgsMap) {
        this.adjustPushArgsMap = adjustPushArgsMap;
    }

    public boolean isReCalculate() {
        return reCalculate;
    }

    public void setReCalculate(boolean reCalculate) {
        this.reCalculate = reCalculate;
    }
}
