/*
 * Holds settle options shared by both settle parameter classes: organization, settle type, main
 * and assist entity keys, a settle date and boolean switches for matching and locking. Fields are
 * protected so subclasses and their constructors assign them directly, and every boolean starts
 * false. genSchemeVO copies only part of this state into a new SettleSchemeVO, marking it as a
 * settle and deriving the manual flag from settleType. orgId, the entity keys, settleDate,
 * containPre, confirmLogo, lockWait and isNotNeedLock are not carried into the scheme by this base
 * conversion.
 */
package kd.fi.arapcommon.api.param;

import java.io.Serializable;
import java.util.Date;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * 非指定单核销和指定单核销共有的参数类父类
 */
@KSObject
public class BaseSettleParam implements Serializable {

    /**
     * 组织ID
     */
    protected long orgId;

    /**
     * 结算类型，取值见 SettleTypeEnum
     */
    protected String settleType;

    /**
     * 主方单据标识
     */
    protected String mainEntity;
    /**
     * 辅方单据标识
     */
    protected String asstEntity;

    /**
     * 核销日期
     */
    protected Date settleDate;

    /**
     * 是否按单据溯源核销，默认false
     */
    protected boolean refundByBotp;
    /**
     * 是否退款反核销，默认false
     */
    protected boolean refundAndRenote;

    /**
     * 是否只和核心单据核销，默认false
     */
    protected boolean onlyByCoreBill;
    /**
     * 是否只和关联合同核销，默认false
     */
    protected boolean onlyByConBill;
    /**
     * 是否认领，默认false
     */
    protected boolean isClaim;

    /**
     * 是否跨币种核销，默认false
     */
    protected boolean diffCurrencySettle;
    /**
     * 是否包括预收/预付，默认false
     */
    protected boolean containPre;

    /**
     * 是否确认方核销，默认false
     */
    protected boolean confirmLogo;

    /**
     * 自定义核销匹配服务类的全路径类名
     */
    protected String matchServiceClass;

    /**
     * 加锁时是否等待，默认false
     */
    protected boolean lockWait;

    /**
     *  是否不需要加锁，默认加锁；为true时由调用方自行控制并发
     */
    protected boolean isNotNeedLock = false;

    /**
     * 是否匹配不同币别，默认false
     */
    protected boolean  isMatchDiffCurrency =  false;
    /**
     * Every accessor here reads or writes one protected field with no checks, so subclasses that
     * set fields directly see the same values.
     */
    @KSMethod
    public long getOrgId() {
        return orgId;
    }
    @KSMethod
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
    @KSMethod
    public String getSettleType() {
        return settleType;
    }
    @KSMethod
    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }
    @KSMethod
    public String getMainEntity() {
        return mainEntity;
    }
    @KSMethod
    public void setMainEntity(String mainEntity) {
        this.mainEntity = mainEntity;
    }
    @KSMethod
    public String getAsstEntity() {
        return asstEntity;
    }
    @KSMethod
    public void setAsstEntity(String asstEntity) {
        this.asstEntity = asstEntity;
    }
    @KSMethod
    public Date getSettleDate() {
        return settleDate;
    }
    @KSMethod
    public void setSettleDate(Date settleDate) {
        this.settleDate = settleDate;
    }
    @KSMethod
    public boolean isOnlyByCoreBill() {
        return onlyByCoreBill;
    }
    @KSMethod
    public void setOnlyByCoreBill(boolean onlyByCoreBill) {
        this.onlyByCoreBill = onlyByCoreBill;
    }
    @KSMethod
    public boolean isOnlyByConBill() {
        return onlyByConBill;
    }
    @KSMethod
    public void setOnlyByConBill(boolean onlyByConBill) {
        this.onlyByConBill = onlyByConBill;
    }
    @KSMethod
    public String getMatchServiceClass() {
        return matchServiceClass;
    }
    @KSMethod
    public void setMatchServiceClass(String matchServiceClass) {
        this.matchServiceClass = matchServiceClass;
    }
    @KSMethod
    public boolean isLockWait() {
        return lockWait;
    }
    @KSMethod
    public void setLockWait(boolean lockWait) {
        this.lockWait = lockWait;
    }
    @KSMethod
    public boolean isDiffCurrencySettle() {
        return diffCurrencySettle;
    }
    @KSMethod
    public void setDiffCurrencySettle(boolean diffCurrencySettle) {
        this.diffCurrencySettle = diffCurrencySettle;
    }
    @KSMethod
    public boolean isClaim() {
        return isClaim;
    }
    /**
     * Writes the isClaim field, which genSchemeVO passes on as the scheme's claim flag.
     */
    @KSMethod
    public void setClaim(boolean claim) {
        isClaim = claim;
    }
    @KSMethod
    public boolean isNotNeedLock() {
        return isNotNeedLock;
    }
    @KSMethod
    public void setNotNeedLock(boolean notNeedLock) {
        isNotNeedLock = notNeedLock;
    }

    @KSMethod
    public boolean isContainPre() {
        return containPre;
    }
    @KSMethod
    public void setContainPre(boolean containPre) {
        this.containPre = containPre;
    }
    @KSMethod
    public boolean isMatchDiffCurrency() {
        return isMatchDiffCurrency;
    }
    @KSMethod
    public void setMatchDiffCurrency(boolean matchDiffCurrency) {
        isMatchDiffCurrency = matchDiffCurrency;
    }

    public boolean isRefundByBotp() {
        return refundByBotp;
    }

    public void setRefundByBotp(boolean refundByBotp) {
        this.refundByBotp = refundByBotp;
    }

    public boolean isRefundAndRenote() {
        return refundAndRenote;
    }

    public void setRefundAndRenote(boolean refundAndRenote) {
        this.refundAndRenote = refundAndRenote;
    }

    public boolean isConfirmLogo() {
        return confirmLogo;
    }

    public void setConfirmLogo(boolean confirmLogo) {
        this.confirmLogo = confirmLogo;
    }

    /**
     * 将参数转换为SettleSchemeVO
     */
    @KSMethod
    public SettleSchemeVO genSchemeVO() {
        // Builds a fresh scheme on each call, so changes to this parameter after the call do not
        // reach an earlier scheme.
        SettleSchemeVO schemeVO = new SettleSchemeVO();
        schemeVO.setSettle(true);
        // manual becomes true only when settleType equals the value of SettleTypeEnum.MANUAL; any
        // other settleType leaves it false.
        schemeVO.setManual(SettleTypeEnum.MANUAL.getValue().equals(this.settleType));
        schemeVO.setOnlyByCoreBill(onlyByCoreBill);
        schemeVO.setOnlyByConBill(onlyByConBill);
        schemeVO.setMatchServiceClass(matchServiceClass);
        schemeVO.setDiffCurrencySettle(diffCurrencySettle);
        schemeVO.setClaim(isClaim);
        // Field names differ across the mapping: refundByBotp feeds the scheme's onlyByBotp and
        // refundAndRenote feeds unSettleByReturn.
        schemeVO.setOnlyByBotp(refundByBotp);
        schemeVO.setUnSettleByReturn(refundAndRenote);
        schemeVO.setMatchDiffCurrency(isMatchDiffCurrency);
        return schemeVO;
    }
}
