/*
 * Returns the outcome of a settle or unsettle: the keys of the settle records produced and an
 * untyped data object. Both fields start null and the getters return what was set without copying.
 */
package kd.fi.arapcommon.api.param;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

/**
 *  核销（反核销）结果类
 */
public class SettleResult implements Serializable {

    /**
     *  核销记录主键列表
     */
    private List<Object> settleRecordPKs;

    /**
     * 自定义数据
     */
    private Object data;


    @SdkDeprecated
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
    @SdkDeprecated
    public List<Object> getSettleRecordPKs() {
        return settleRecordPKs;
    }

    public void setSettleRecordPKs(List<Object> settleRecordPKs) {
        this.settleRecordPKs = settleRecordPKs;
    }

    @SdkDeprecated
    @Override
    public String toString() {
        return "SettleResult{" +
                "settleRecordPKs=" + settleRecordPKs +
                ", data=" + data +
                '}';
    }
}
