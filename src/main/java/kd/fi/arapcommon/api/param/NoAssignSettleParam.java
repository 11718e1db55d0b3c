/*
 * Extends the base settle options with sets of main and assist bill ids for settling without a
 * designated bill, plus onlyByBotp and mainOp switches. The two-argument constructor fills the
 * inherited orgId and settleType. genSchemeVO runs the base conversion first and then layers this
 * class's switches and the inherited confirmLogo onto the result.
 */
package kd.fi.arapcommon.api.param;

import java.util.HashSet;
import java.util.Set;

import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 *  非指定单核销参数类
 */
public class NoAssignSettleParam extends BaseSettleParam {
    /**
     *  主方单据id集合
     */
    private Set<Long> mainBillIds = new HashSet<>(8);

    /**
     * 辅方单据id集合
     */
    private Set<Long> asstBillIds = new HashSet<>(8);

    /**
     * 是否只按单据溯源核销
     */
    private boolean  onlyByBotp;

    /**
     * 是否主方操作
     */
    private boolean  mainOp;

    public NoAssignSettleParam(){

    }
    public NoAssignSettleParam(long orgId, String settleType){
        this.orgId = orgId;
        this.settleType = settleType;
    }
    /**
     * Both id sets start empty, and getters return the live sets, so ids can be added in place.
     */
    public Set<Long> getMainBillIds() {
        return mainBillIds;
    }
    public void setMainBillIds(Set<Long> mainBillIds) {
        this.mainBillIds = mainBillIds;
    }
    public Set<Long> getAsstBillIds() {
        return asstBillIds;
    }
    public void setAsstBillIds(Set<Long> asstBillIds) {
        this.asstBillIds = asstBillIds;
    }
    public boolean isOnlyByBotp() {
        return onlyByBotp;
    }
    public void setOnlyByBotp(boolean onlyByBotp) {
        this.onlyByBotp = onlyByBotp;
    }
    public boolean isMainOp() {
        return mainOp;
    }
    public void setMainOp(boolean mainOp) {
        this.mainOp = mainOp;
    }

    /**
     * 将参数转换为SettleSchemeVO
     */
    @Override
    public SettleSchemeVO genSchemeVO() {
        // The base call already set onlyByBotp from refundByBotp; the next line overwrites it, so
        // here onlyByBotp alone decides it. Example: refundByBotp true and onlyByBotp false yield
        // a scheme with onlyByBotp false.
        SettleSchemeVO settleSchemeVO = super.genSchemeVO();
        settleSchemeVO.setOnlyByBotp(onlyByBotp);
        settleSchemeVO.setMainOp(mainOp);
        // confirmLogo reaches the scheme only through this subclass, because the base conversion
        // does not copy it.
        settleSchemeVO.setConfirmLogo(confirmLogo);
        return settleSchemeVO;
    }

    @Override
    public String toString() {
        // Unlike the designated-bill variant, this string omits orgId.
        return "NoAssignSettleParam{" +
                "mainBillIds=" + mainBillIds +
                ", asstBillIds=" + asstBillIds +
                ", onlyByBotp=" + onlyByBotp +
                ", mainOp=" + mainOp +
                ", settleType='" + settleType + '\'' +
                ", mainEntity='" + mainEntity + '\'' +
                ", asstEntity='" + asstEntity + '\'' +
                ", onlyByCoreBill=" + onlyByCoreBill +
                ", matchServiceClass='" + matchServiceClass + '\'' +
                ", lockWait=" + lockWait +
                '}';
    }
}
