/*
 * Carries the options and lookup data for one settlement or unsettlement run as a serializable,
 * mutable value object whose only logic beyond plain accessors is toString. Callers fill an
 * instance through the setters and later steps read that same instance, so its flags and maps are
 * state shared among those steps. The setters keep the collections and the Date by reference
 * rather than copying them, so changes a caller makes after setting them are seen by every reader.
 * Until set, booleans read false, int and long fields read 0, and object fields read null, except
 * paramList, which starts as an empty list.
 */
package kd.fi.arapcommon.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

public class SettleSchemeVO implements Serializable {

    /**
     * Fixed so that instances serialized by one build still deserialize in another; changing it
     * makes older streams fail to load, while adding a field keeps them readable with the new
     * field at its default.
     */
    private static final long serialVersionUID = -5583007758166240491L;
    // 是否核销
    private boolean settle;
    // 是否自动核销
    private boolean settleSelf;
    // 是否手工核销
    private boolean manual;
    // 是否只按BOTP来源自动核销
    private boolean onlyByBotp;
    // 是否转认领核销
    private boolean isClaim = false;
    // 是否只同核心来源自动核销
    private boolean onlyByCoreBill;
    // 是否只同关联合同自动核销
    private boolean onlyByConBill;
    // 是否只同物料自动核销
    private boolean byMaterial;
    // 核销顺序
    private Integer settleSeq;
    // 对公产生【其他付款】时自动核销
    private boolean transferPay;
    // 是否单据清算核销常规单据
    private boolean liquidateSettle;
    // 是否方案核销(事务处理)
    private boolean schemeSettle;
    // 是否为RPA方案核销(事务处理)
    private boolean rpaSchemeSettle;
    // 是否异币种核销
    private boolean diffCurrencySettle;
    // 预收分录是否定金自动核销
    private boolean premAutoSettle;
    // 辅方单据id
    private long asstBillId;
    // 辅方单据实体
    private String asstEntity;
    // 是否从主前台核销
    private boolean mainOp;
    // 是否从列表取消核销
    private boolean unSettleByListOP;
    // 是否从核销前台取消核销
    private boolean unSettleByWriteOff;
    // 核销匹配字段
    private List<Map<String, Object>> matchFieldMap;
    // 核销主表记录相关字段的内容
    private Map<Long, Map<String, Object>> mainFieldValueMap;
    // 核销从表记录相关字段的内容
    private Map<Long, Map<String, Object>> asstFieldValueMap;
    // 源单分录和源单分录上推单分录的关系
    private Map<Long, Long> botpMap;
    // 往来户id与主数据id的对应关系
    private Map<Long, Long> asstactIdToMasterIdMap;
    // 分录核销成功后参数设置
    private int settleEntryParam;
    // 辅方分录核销成功后参数设置
    private int asstSettleEntryParam = 0;
    // 要不要使所有记录金额核销完毕
    private boolean allVerify;
    // 核销日期
    private Date settleDate;
    // 付款申请单确认生成付款单
    private boolean confirmLogo;
    // 是否由退票触发取消核销
    private boolean unSettleByReturn;
    // 是否点红核销记录
    private boolean redVerifyRecord;
    // 核销的对象
    private List<Object> recordPks;
    // 核销关系
    private String settleRelation;

    /**
     * Independent of diffCurrencySettle, so setting one leaves the other unchanged; its accessors
     * are isMatchDiffCurrency and setMatchDiffCurrency, so bean tools see the property as
     * matchDiffCurrency.
     */
    private boolean isMatchDiffCurrency;// 是否匹配异币种
    /**
     * The only field initialized to a non-null collection, an empty list sized for 64 entries
     * before it grows; setParamList can still replace it with null.
     */
    @Deprecated
    private List<Map<String, Object>> paramList = new ArrayList<>(64);// 参数列表
    /**
     * Holds a class name as plain text; nothing here checks that the name refers to a class that
     * can be loaded.
     */
    private String matchServiceClass;// 核销匹配服务实现类

    public boolean isSettle() {
        return settle;
    }

    public void setSettle(boolean settle) {
        this.settle = settle;
    }

    /**
     * onlyByBotp, onlyByCoreBill, onlyByConBill and byMaterial are separate flags, and nothing
     * here stops several of them from being true at once.
     */
    public boolean isOnlyByBotp() {
        return onlyByBotp;
    }

    @SdkDeprecated
    public void setOnlyByBotp(boolean onlyByBotp) {
        this.onlyByBotp = onlyByBotp;
    }

    public boolean isOnlyByCoreBill() {
        return onlyByCoreBill;
    }

    @SdkDeprecated
    public void setOnlyByCoreBill(boolean onlyByCoreBill) {
        this.onlyByCoreBill = onlyByCoreBill;
    }

    public boolean isOnlyByConBill() {
        return onlyByConBill;
    }

    public void setOnlyByConBill(boolean onlyByConBill) {
        this.onlyByConBill = onlyByConBill;
    }

    public boolean isByMaterial() {
        return byMaterial;
    }

    public void setByMaterial(boolean byMaterial) {
        this.byMaterial = byMaterial;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isSettleSelf() {
        return settleSelf;
    }

    public void setSettleSelf(boolean settleSelf) {
        this.settleSelf = settleSelf;
    }

    /**
     * Boxed, so this returns null when no order was set; a caller that unboxes the result into an
     * int gets a NullPointerException in that case.
     */
    public Integer getSettleSeq() {
        return settleSeq;
    }

    public void setSettleSeq(Integer settleSeq) {
        this.settleSeq = settleSeq;
    }

    @SdkDeprecated
    public boolean isTransferPay() {
        return transferPay;
    }

    public void setTransferPay(boolean transferPay) {
        this.transferPay = transferPay;
    }

    public boolean isSchemeSettle() {
        return schemeSettle;
    }

    public void setSchemeSettle(boolean schemeSettle) {
        this.schemeSettle = schemeSettle;
    }

    public boolean isRpaSchemeSettle() {
        return rpaSchemeSettle;
    }

    public void setRpaSchemeSettle(boolean rpaSchemeSettle) {
        this.rpaSchemeSettle = rpaSchemeSettle;
    }

    public List<Map<String, Object>> getMatchFieldMap() {
        return matchFieldMap;
    }

    /**
     * Keeps the caller's list itself, so entries added to it later, or added through
     * getMatchFieldMap, show up in this object as well.
     */
    public void setMatchFieldMap(List<Map<String, Object>> matchFieldMap) {
        this.matchFieldMap = matchFieldMap;
    }

    /**
     * Returns the stored map itself, or null if none was set, so edits made through it change this
     * object's state.
     */
    public Map<Long, Map<String, Object>> getMainFieldValueMap() {
        return mainFieldValueMap;
    }

    public void setMainFieldValueMap(Map<Long, Map<String, Object>> mainFieldValueMap) {
        this.mainFieldValueMap = mainFieldValueMap;
    }

    public Map<Long, Map<String, Object>> getAsstFieldValueMap() {
        return asstFieldValueMap;
    }

    public void setAsstFieldValueMap(Map<Long, Map<String, Object>> asstFieldValueMap) {
        this.asstFieldValueMap = asstFieldValueMap;
    }

    public boolean isDiffCurrencySettle() {
        return diffCurrencySettle;
    }

    public void setDiffCurrencySettle(boolean diffCurrencySettle) {
        this.diffCurrencySettle = diffCurrencySettle;
    }

    /**
     * unSettleByListOP, unSettleByWriteOff and unSettleByReturn are set separately, and setting
     * one does not clear the others.
     */
    public boolean isUnSettleByListOP() {
        return unSettleByListOP;
    }

    public void setUnSettleByListOP(boolean unSettleByListOP) {
        this.unSettleByListOP = unSettleByListOP;
    }

    @SdkDeprecated
    public boolean isLiquidateSettle() {
        return liquidateSettle;
    }

    public void setLiquidateSettle(boolean liquidateSettle) {
        this.liquidateSettle = liquidateSettle;
    }

    /**
     * Reads 0 until set; the meaning of each value is decided by the code that reads it, not here.
     */
    public int getSettleEntryParam() {
        return settleEntryParam;
    }

    public void setSettleEntryParam(int settleEntryParam) {
        this.settleEntryParam = settleEntryParam;
    }

    public boolean isAllVerify() {
        return allVerify;
    }

    public void setAllVerify(boolean allVerify) {
        this.allVerify = allVerify;
    }

    @SdkDeprecated
    public boolean isPremAutoSettle() {
        return premAutoSettle;
    }

    public void setPremAutoSettle(boolean premAutoSettle) {
        this.premAutoSettle = premAutoSettle;
    }

    /**
     * Returns the stored Date itself; because Date is mutable, calling setTime on the result
     * changes this object's settlement date.
     */
    public Date getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(Date settleDate) {
        this.settleDate = settleDate;
    }

    /**
     * As a primitive long this reads 0 when never set, so a 0 cannot be told apart from an unset
     * id here.
     */
    public long getAsstBillId() {
        return asstBillId;
    }

    public void setAsstBillId(long asstBillId) {
        this.asstBillId = asstBillId;
    }

    public String getAsstEntity() {
        return asstEntity;
    }

    public void setAsstEntity(String asstEntity) {
        this.asstEntity = asstEntity;
    }

    public boolean isMainOp() {
        return mainOp;
    }

    public void setMainOp(boolean mainOp) {
        this.mainOp = mainOp;
    }

    public boolean isConfirmLogo() {
        return confirmLogo;
    }

    public void setConfirmLogo(boolean confirmLogo) {
        this.confirmLogo = confirmLogo;
    }

    /**
     * Returns null until setBotpMap is called, so readers need a null check before looking up an
     * entry.
     */
    public Map<Long, Long> getBotpMap() {
        return botpMap;
    }

    public void setBotpMap(Map<Long, Long> botpMap) {
        this.botpMap = botpMap;
    }

    /**
     * Stores the caller's map by reference; getAsstactIdToMasterIdMap returns that same map, or
     * null if this was never called.
     */
    public void setAsstactIdToMasterIdMap(Map<Long, Long> asstactIdToMasterIdMap) {
        this.asstactIdToMasterIdMap = asstactIdToMasterIdMap;
    }

    public Map<Long, Long> getAsstactIdToMasterIdMap() {
        return asstactIdToMasterIdMap;
    }

    public boolean isUnSettleByReturn() {
        return unSettleByReturn;
    }

    public void setUnSettleByReturn(boolean unSettleByReturn) {
        this.unSettleByReturn = unSettleByReturn;
    }

    public boolean isRedVerifyRecord() {
        return redVerifyRecord;
    }

    public void setRedVerifyRecord(boolean redVerifyRecord) {
        this.redVerifyRecord = redVerifyRecord;
    }

    /**
     * Elements are typed Object, so keys of different types may be mixed in one list and readers
     * must cast each one.
     */
    public List<Object> getRecordPks() {
        return recordPks;
    }

    public void setRecordPks(List<Object> recordPks) {
        this.recordPks = recordPks;
    }

    /**
     * Reads the isAdjust field declared below these accessors; bean tools see the property as
     * adjust.
     */
    @SdkDeprecated
    public boolean isAdjust() {
        return isAdjust;
    }

    public void setAdjust(boolean adjust) {
        isAdjust = adjust;
    }

    /**
     * Defaults to false and is not part of the toString output.
     */
    private boolean isAdjust;

    @Deprecated
    public List<Map<String, Object>> getParamList() {
        return paramList;
    }

    @Deprecated
    public void setParamList(List<Map<String, Object>> paramList) {
        this.paramList = paramList;
    }

    public String getMatchServiceClass() {
        return matchServiceClass;
    }

    public void setMatchServiceClass(String matchServiceClass) {
        this.matchServiceClass = matchServiceClass;
    }

    @SdkDeprecated
    public String getSettleRelation() {
        return settleRelation;
    }

    public void setSettleRelation(String settleRelation) {
        this.settleRelation = settleRelation;
    }

    public boolean isClaim() {
        return isClaim;
    }

    /**
     * Paired with isClaim, so bean tools see the property as claim; the field's explicit false
     * initializer matches the default.
     */
    public void setClaim(boolean claim) {
        isClaim = claim;
    }

    public boolean isMatchDiffCurrency() {return isMatchDiffCurrency;}

    public void setMatchDiffCurrency(boolean matchDiffCurrency) { isMatchDiffCurrency = matchDiffCurrency;}

    public boolean isUnSettleByWriteOff() {
        return unSettleByWriteOff;
    }

    public void setUnSettleByWriteOff(boolean unSettleByWriteOff) {
        this.unSettleByWriteOff = unSettleByWriteOff;
    }

    /**
     * Starts at the explicit 0, the same as an unset int.
     */
    public int getAsstSettleEntryParam() {
        return asstSettleEntryParam;
    }

    public void setAsstSettleEntryParam(int asstSettleEntryParam) {
        this.asstSettleEntryParam = asstSettleEntryParam;
    }

    /**
     * Builds a one-line summary of 19 settings: the flags from settle through confirmLogo, the two
     * entry parameters and settleDate, where a null date prints as null and the claim flag is
     * labelled isclaim. settleSeq, transferPay, rpaSchemeSettle, asstBillId, asstEntity, the maps
     * and lists, unSettleByWriteOff, unSettleByReturn, redVerifyRecord, settleRelation,
     * isMatchDiffCurrency, matchServiceClass and isAdjust are left out, so logs built from this
     * string cannot show them.
     */
    @Override
    public String toString() {
        return "SettleSchemeVO{" +
                "settle=" + settle +
                ", settleSelf=" + settleSelf +
                ", manual=" + manual +
                ", onlyByBotp=" + onlyByBotp +
                ", isclaim=" + isClaim +
                ", onlyByCoreBill=" + onlyByCoreBill +
                ", onlyByConBill=" + onlyByConBill +
                ", byMaterial=" + byMaterial +
                ", liquidateSettle=" + liquidateSettle +
                ", schemeSettle=" + schemeSettle +
                ", diffCurrencySettle=" + diffCurrencySettle +
                ", premAutoSettle=" + premAutoSettle +
                ", mainOp=" + mainOp +
                ", unSettleByListOP=" + unSettleByListOP +
                ", settleEntryParam=" + settleEntryParam +
                ", asstSettleEntryParam=" + asstSettleEntryParam +
                ", allVerify=" + allVerify +
                ", settleDate=" + settleDate +
                ", confirmLogo=" + confirmLogo +
                '}';
    }
}
