/*
 * Extends BaseSettleParam with main-side and assist-side lists of per-bill SettleDetailParam rows
 * plus a detail type string, for settling bills named by the caller. The three-argument
 * constructor fills the inherited orgId and settleType directly through the protected fields along
 * with settleDetailType; the other inherited switches keep their defaults. setMainDetailParamList
 * returns this for chaining, while setAsstDetailParamList returns void.
 */
package kd.fi.arapcommon.api.param;

import java.util.ArrayList;
import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkDeprecated;

/**
 *  指定单核销参数类
 */
@KSObject
@SdkDeprecated
public class AssignSettleParam extends BaseSettleParam{

    /**
     *  主方单据核销明细
     */
    private List<SettleDetailParam> mainDetailParamList = new ArrayList<>(1);

    /**
     *  辅方单据核销明细
     */
    private List<SettleDetailParam> asstDetailParamList = new ArrayList<>(1);
    public AssignSettleParam(){

    }
    /**
     * Example: (1L, type, detailType) sets orgId 1 and both type strings; both detail lists stay
     * empty until filled.
     */
    public AssignSettleParam(long orgId, String settleType, String settleDetailType){
        this.orgId = orgId;
        this.settleType = settleType;
        this.settleDetailType = settleDetailType;
    }
    /**
     * Returns the live list, which starts empty, so rows can be added without a setter.
     */
    @KSMethod
    public List<SettleDetailParam> getMainDetailParamList() {
        return mainDetailParamList;
    }

    @KSMethod
    @SdkDeprecated
    public AssignSettleParam setMainDetailParamList(List<SettleDetailParam> mainDetailParamList) {
        this.mainDetailParamList = mainDetailParamList;
        return this;
    }
    @KSMethod
    public List<SettleDetailParam> getAsstDetailParamList() {
        return asstDetailParamList;
    }
    @KSMethod
    @SdkDeprecated
    public void setAsstDetailParamList(List<SettleDetailParam> asstDetailParamList) {
        this.asstDetailParamList = asstDetailParamList;
    }

    /**
     * 指定单核销明细类型
     */
    private String settleDetailType;
    @KSMethod
    public String getSettleDetailType() {
        return settleDetailType;
    }
    @KSMethod
    public void setSettleDetailType(String settleDetailType) {
        this.settleDetailType = settleDetailType;
    }
    @Override
    public String toString() {
        // Prints these inherited fields but not settleDate or most of the inherited boolean
        // switches.
        return "AssignSettleParam{" +
                "orgId=" + orgId +
                ", settleDetailType='" + settleDetailType + '\'' +
                ", mainDetailParamList=" + mainDetailParamList +
                ", asstDetailParamList=" + asstDetailParamList +
                ", settleType='" + settleType + '\'' +
                ", mainEntity='" + mainEntity + '\'' +
                ", asstEntity='" + asstEntity + '\'' +
                ", onlyByCoreBill=" + onlyByCoreBill +
                ", matchServiceClass='" + matchServiceClass + '\'' +
                ", lockWait=" + lockWait +
                '}';
    }
}
