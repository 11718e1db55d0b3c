/*
 * Models the header of one settlement record as a serializable bean. It holds the settling
 * organization and document, counterparty, currency, settlement date and type, totals in original
 * and local currency, exchange data, and links to the main and core bills. Its SettleRecordEntryVO
 * lines sit in entrys. Each method only reads or writes its field, so nothing here computes totals
 * or keeps the header and its lines in step, and callers must fill both sides. isMainVo defaults
 * to true, srcSettleRecordId holds a source record id, and only extFields is skipped by Java
 * serialization.
 */
package kd.fi.arapcommon.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/***
 * 核销记录数据模型
 */
public class SettleRecordVO implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1657759173426622785L;

	/**
	 * ID
	 */
	private long settleRecordId;//核销主ID

	/**
	 * Protected fields are open to subclasses and same-package code without the setters, while
	 * private ones such as settleRecordId and corebillId are reached only through accessors.
	 */
	protected long orgId; // 核销组织

	protected String billNo; // 核销原始单据编号

	protected Date billDate; // 单据日期

	protected String billType;// 单据类型

	/**
	 * Boxed Integer, so the settlement sequence is null until set, while the primitive fields
	 * around it default to 0 or false.
	 */
	protected  Integer settleSeq; // 核销顺序

	protected String asstActType;// 往来单位类型

	protected long asstActId;// 往来单位

	protected String asstActName;

	protected long currencyId; // 币种

	/**
	 * mainPayableAmt, totalSettleAmt and localTotalSettleamt are stored apart from the entrys
	 * list. No code here sums the lines' settleAmt or localSettleAmt into them, so a caller who
	 * changes a line must update the header as well.
	 */
	protected BigDecimal mainPayableAmt;
    //核销日期
    protected Date settleDate;
    //（冲销）应收/应付金额/原币
	protected BigDecimal totalSettleAmt; 
	//制单人
	protected long creatorId;
	//核销关系
	protected String settleRela;
	//核销类型
	protected String settleType;
	//是否现销单（收款核销）
	protected boolean cashSale;

	//主单单Id
	protected long mainBillId;
	//主单分录Id
	protected long mainBillEntryId;
	//差异金额
	protected BigDecimal diffAmount;
	//物料(非必填)
	protected long materialId;
	//费用项目(非必填)
	protected long expenseItemId;

	//核销日志分录Id
	protected long settleLogEntryId;

    //汇兑损益（本币的市价跟账面价之间差额）
    protected BigDecimal swapPL;

    //标价方式
	protected String quotation;

    //汇率（本次核销使用的汇率）
	protected BigDecimal exchangeRate;

    //核销冲销金额(本位币)
	protected BigDecimal localTotalSettleamt;
    
	//核销记录主表对应的核心单据（如应收单据）的ID
	private long corebillId;
	//核销记录主表对应的核心单据（如应收单据）的分录ID
	private long corebillEntryId;

	/**
	 * These fields and the ones down to autoSettleType mirror same-named fields of
	 * SettleRecordEntryVO. Each object keeps its own value, and setting one never changes the
	 * other.
	 */
	private Date planDueDate;
	private int settleEntry;

	private String billEntity;

	/**
	 * precision and basePrecision are boxed and null until set, so unboxing them to an int
	 * beforehand throws NullPointerException.
	 */
	private Integer precision;

	private Integer basePrecision;

	/**
	 * 支出性质 ，来自单据行的 单据行上的支出用途类型（固定资产、物料等）
	 */
	private String payPropertyType;
	/**
	 * 固定资产/物料/默认费用 等
	 */
	private long payPropertyField;
	/**
	 * 核销信息，不参与序列化
	 */
	private transient Map<String, Object> extFields;

	/**
	 * The setter of this field carries SdkDeprecated here but not in SettleRecordEntryVO, yet both
	 * bodies simply store the value.
	 */
	private String autoSettleType;

	public String getAutoSettleType() {
		return autoSettleType;
	}

	@SdkDeprecated
	public void setAutoSettleType(String autoSettleType) {
		this.autoSettleType = autoSettleType;
	}

	/**
	 * Returns the stored map itself, so writes through it are shared. Being transient, the field
	 * is null after Java deserialization even if it was set before.
	 */
	public Map<String, Object> getExtFields() {
		return extFields;
	}

	public void setExtFields(Map<String, Object> extFields) {
		this.extFields = extFields;
	}

	public String getPayPropertyType() {
		return payPropertyType;
	}

	public void setPayPropertyType(String payPropertyType) {
		this.payPropertyType = payPropertyType;
	}

	public long getPayPropertyField() {
		return payPropertyField;
	}

	public void setPayPropertyField(long payPropertyField) {
		this.payPropertyField = payPropertyField;
	}

	public long getExpenseItemId() {
		return expenseItemId;
	}

	public void setExpenseItemId(long expenseItemId) {
		this.expenseItemId = expenseItemId;
	}

	/**
	 * Starts as an empty ArrayList, so getEntrys is non-null on a fresh object. setEntrys replaces
	 * it with the given list, which may be null. getEntrys returns the live list, so adding to it
	 * changes this record. The list is serialized with the header, since ArrayList and
	 * SettleRecordEntryVO are both Serializable.
	 */
	private List<SettleRecordEntryVO> entrys = new ArrayList<SettleRecordEntryVO>();//核销记录明细

	public long getOrgId() {
		return orgId;
	}

	@SdkDeprecated
	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	@SdkDeprecated
	public String getBillNo() {
		return billNo;
	}

	@SdkDeprecated
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Date getBillDate() {
		return billDate;
	}

	@SdkDeprecated
	public void setBillDate(Date billDate) {
		this.billDate = billDate;
	}

	public String getBillType() {
		return billType;
	}

	@SdkDeprecated
	public void setBillType(String billType) {
		this.billType = billType;
	}

	public Integer getSettleSeq() {
		return settleSeq;
	}

	@SdkDeprecated
	public void setSettleSeq(Integer settleSeq) {
		this.settleSeq = settleSeq;
	}

	public String getAsstActType() {
		return asstActType;
	}

	@SdkDeprecated
	public void setAsstActType(String asstActType) {
		this.asstActType = asstActType;
	}

	public String getAsstActName() {
		return asstActName;
	}

	@SdkDeprecated
	public void setAsstActName(String asstActName) {
		this.asstActName = asstActName;
	}

	public long getCurrencyId() {
		return currencyId;
	}

	@SdkDeprecated
	public void setCurrencyId(long currencyId) {
		this.currencyId = currencyId;
	}

	public Date getSettleDate() {
		return settleDate;
	}

	@SdkDeprecated
	public void setSettleDate(Date settleDate) {
		this.settleDate = settleDate;
	}

	@SdkDeprecated
	public BigDecimal getTotalSettleAmt() {
		return totalSettleAmt;
	}

	@SdkDeprecated
	public void setTotalSettleAmt(BigDecimal totalSettleAmt) {
		this.totalSettleAmt = totalSettleAmt;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * Follows the is-prefix getter form for booleans, and the field reads false until set.
	 */
	public boolean isCashSale() {
		return cashSale;
	}

	public void setCashSale(boolean cashSale) {
		this.cashSale = cashSale;
	}

	public BigDecimal getMainPayableAmt() {
		return mainPayableAmt;
	}

	@SdkDeprecated
	public void setMainPayableAmt(BigDecimal mainPayableAmt) {
		this.mainPayableAmt = mainPayableAmt;
	}

	@SdkDeprecated
	public String getSettleRela() {
		return settleRela;
	}

	@SdkDeprecated
	public void setSettleRela(String settleRela) {
		this.settleRela = settleRela;
	}

	public String getSettleType() {
		return settleType;
	}

	@SdkDeprecated
	public void setSettleType(String settleType) {
		this.settleType = settleType;
	}

	@SdkDeprecated
	public long getMainBillId() {
		return mainBillId;
	}

	@SdkDeprecated
	public void setMainBillId(long mainBillId) {
		this.mainBillId = mainBillId;
	}

	public BigDecimal getDiffAmount() {
		return diffAmount;
	}

	public void setDiffAmount(BigDecimal diffAmount) {
		this.diffAmount = diffAmount;
	}

	public long getMaterialId() {
		return materialId;
	}

	public void setMaterialId(long materialId) {
		this.materialId = materialId;
	}

	@SdkDeprecated
	public List<SettleRecordEntryVO> getEntrys() {
		return entrys;
	}

	@SdkDeprecated
	public void setEntrys(List<SettleRecordEntryVO> entrys) {
		this.entrys = entrys;
	}

	@SdkDeprecated
	public long getMainBillEntryId() {
		return mainBillEntryId;
	}

	@SdkDeprecated
	public void setMainBillEntryId(long mainBillEntryId) {
		this.mainBillEntryId = mainBillEntryId;
	}

	public long getSettleLogEntryId() {
		return settleLogEntryId;
	}

	public void setSettleLogEntryId(long settleLogEntryId) {
		this.settleLogEntryId = settleLogEntryId;
	}

	public BigDecimal getSwapPL() {
		return swapPL;
	}

	public void setSwapPL(BigDecimal swapPL) {
		this.swapPL = swapPL;
	}

	public String getQuotation() {
		return quotation;
	}

	public void setQuotation(String quotation) {
		this.quotation = quotation;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public BigDecimal getLocalTotalSettleamt() {
		return localTotalSettleamt;
	}

	@SdkDeprecated
	public void setLocalTotalSettleamt(BigDecimal localTotalSettleamt) {
		this.localTotalSettleamt = localTotalSettleamt;
	}

	public long getAsstActId() {
		return asstActId;
	}

	@SdkDeprecated
	public void setAsstActId(long asstActId) {
		this.asstActId = asstActId;
	}

	public long getCorebillId() {
		return corebillId;
	}

	public void setCorebillId(long corebillId) {
		this.corebillId = corebillId;
	}

	public long getCorebillEntryId() {
		return corebillEntryId;
	}

	public void setCorebillEntryId(long corebillEntryId) {
		this.corebillEntryId = corebillEntryId;
	}

	public int getSettleEntry() {
		return settleEntry;
	}

	@SdkDeprecated
	public void setSettleEntry(int settleEntry) {
		this.settleEntry = settleEntry;
	}

	
	public Date getPlanDueDate() {
		return planDueDate;
	}

	public void setPlanDueDate(Date planDueDate) {
		this.planDueDate = planDueDate;
	}

	@SdkDeprecated
	public String getBillEntity() {
		return billEntity;
	}

	@SdkDeprecated
	public void setBillEntity(String billEntity) {
		this.billEntity = billEntity;
	}

	/**
	 * Lists orgId, billNo, settleSeq, settleDate, totalSettleAmt, settleRela, settleType, main
	 * bill and entry ids, swapPL, exchangeRate and localTotalSettleamt. It leaves out entries,
	 * counterparty and settleRecordId, so a fresh instance begins "SettleRecordVO [orgId=0,
	 * billNo=null, settleSeq=null, settleDate=null".
	 */
	@Override
	public String toString() {
		return "SettleRecordVO [orgId=" + orgId + ", billNo=" + billNo + ", settleSeq=" + settleSeq
				+ ", settleDate=" + settleDate + ", totalSettleAmt=" + totalSettleAmt + ", settleRela=" + settleRela
				+ ", settleType=" + settleType + ", mainBillId=" + mainBillId + ", mainBillEntryId=" + mainBillEntryId
				+ ", swapPL=" + swapPL + ", exchangeRate=" + exchangeRate + ", localTotalSettleamt="
				+ localTotalSettleamt + "]";
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getBasePrecision() {
		return basePrecision;
	}

	public void setBasePrecision(Integer basePrecision) {
		this.basePrecision = basePrecision;
	}

	/**
	 * 是否核销主记录：true 主记录；false 非主记录
	 */
	private boolean isMainVo  = true;
	/**
	 * 来源核销记录Id
	 */
	private long srcSettleRecordId;

	/**
	 * Returns 0 when no source record id was set, since the field is a primitive long.
	 */
	public long getSrcSettleRecordId() {
		return srcSettleRecordId;
	}

	public void setSrcSettleRecordId(long srcSettleRecordId) {
		this.srcSettleRecordId = srcSettleRecordId;
	}

	/**
	 * Returns true unless setMainVo(false) was called, because the field initializer sets it to
	 * true. Note that the field is named isMainVo while the setter is setMainVo.
	 */
	public boolean isMainVo() {
		return isMainVo;
	}

	public void setMainVo(boolean mainVo) {
		isMainVo = mainVo;
	}

	/**
	 * Reads 0 until setSettleRecordId is called. It is separate from settleLogEntryId, corebillId
	 * and mainBillId, which each keep their own ids.
	 */
	public long getSettleRecordId() {
		return settleRecordId;
	}

	public void setSettleRecordId(long settleRecordId) {
		this.settleRecordId = settleRecordId;
	}
}
