/*
 * Holds one bill entry's data for settlement matching: the bill header (id, number, organization,
 * currency, date, payable amount, exchange rate and quotation mode), the entry's amounts and its
 * upstream and contract references, purchasing details, precisions and a free map of extra fields.
 * Most members are plain accessors. get(String) reads a field of the runtime class or its direct
 * superclass by name through reflection. clone() makes a copy that shares the source bill and
 * contract number sets with the original but copies the extra-field map. Failures in both are
 * logged and rethrown as KDBizException.
 */
package kd.fi.arapcommon.vo;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implementing Cloneable lets super.clone() in clone() make a field-by-field copy instead of
 * throwing CloneNotSupportedException.
 */
public class BillSettleVO implements Cloneable {

	private static final Log logger = LogFactory.getLog(BillSettleVO.class);

	// 单据的Id
	protected long id;
	// 单据编号
	protected String billNo;
	// 财务组织
	protected long orgId;
	// 币别
	protected long currencyId;
	// 日期
	protected Date bizdate;
	// 单据类型
	protected String billType;
	// 单据的应付金额
	protected BigDecimal payableAmt;
	// 报价方式 0：直接汇率 1：间接汇率
	protected String quotation = "0";
	// 汇率
	protected BigDecimal exchangeRate = new BigDecimal(1);
	// 辅助核算项目的类型
	protected String asstActType;
	// 辅助核算项对应的具体值
	protected long asstActId;
	// 辅助核算项目的名称
	protected String asstActName;

	/* 单据的行相关的信息 */
	protected long entryId;
	// 单据行序号
	protected String entrySeq;
	// 分录物料
	protected long entryMaterialId;
	// 分录费用项目
	protected long entryExpenseItemId;
	// 已结算金额
	protected BigDecimal entrySettledAmt = new BigDecimal(0);
	// 未结算金额
	protected BigDecimal entryUnSettleAmt = new BigDecimal(0);
	// 应付金额
	protected BigDecimal entryPayableAmt;
	// 上游单据类型
	protected String entryCoreBillType;
	// 上游单据编码
	protected String entryCoreBillNum;
	// 上游单据行号
	protected String entryCoreBillseq;
	// 合同编号
	protected String entryConBillNum;
	// 合同行号
	protected String entryConBillseq;

	// 采购组织
	protected long purOrgId;
	// 采购员
	protected long purchaserId;
	// 采购部门
	protected long purDeptId;
	// 是否赠品
	protected boolean present;

	// 上游单据Id
	protected long corebillId;
	// 上游单据分录id
	protected long corebillEntryId;

	// 分录的源单据id
	private long entrySouBillId;

	// 主单的源单据id
	private long souBillId;

	// 付款日期
	private Date planDueDate;

	// 单据对应的实体
	private String billEntity;
	// 单据行对应的实体
	private String entryEntity;
	// 核销精度
	private Integer precision = 2;
	// 本位币精度
	private Integer basePrecision = 2;
	// 来源业务单据
	private Set<String> coreBillNum;
	// 来源合同
	private Set<String> conBillNum;
	// 预付或费用类型
	private String payPropertyType;
	// 预付或费用成本字段
	private long payPropertyField;

	/**
	 * Starts as an empty map rather than null, so callers can put values at once. setExtFields may
	 * replace it with null, and clone() then leaves the copy's map null as well.
	 */
	private Map<String, Object> extFields = new HashMap<>(1);

	// 排序日期取值来源
	private String sortDateSrc;

	// 排序日期
	private Date sortDate;

	// 结算版本
	private String settleVersion = "0";

	// 引入单关联id，非引入单是0
	private Long importSettleId = 0L;

	/**
	 * Starts at 1 rather than the int default 0, so a new object reports 1 until setSettleEntry is
	 * called.
	 */
	private int settleEntry = 1;

	public String getSettleVersion() {
		return settleVersion;
	}

	public void setSettleVersion(String settleVersion) {
		this.settleVersion = settleVersion;
	}

	public String getSortDateSrc() {
		return sortDateSrc;
	}

	public void setSortDateSrc(String sortDateSrc) {
		this.sortDateSrc = sortDateSrc;
	}

	public Date getSortDate() {
		return sortDate;
	}

	public void setSortDate(Date sortDate) {
		this.sortDate = sortDate;
	}

	@SdkDeprecated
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

	/**
	 * Settlement precision defaults to 2, as does basePrecision. Both are boxed Integers, so a
	 * setter can store null, and unboxing that result would throw NullPointerException.
	 */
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

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(long currencyId) {
		this.currencyId = currencyId;
	}

	public Date getBizdate() {
		return bizdate;
	}

	public void setBizdate(Date bizdate) {
		this.bizdate = bizdate;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public BigDecimal getPayableAmt() {
		return payableAmt;
	}

	public String getAsstActName() {
		return asstActName;
	}

	public void setAsstActName(String asstActName) {
		this.asstActName = asstActName;
	}

	public void setPayableAmt(BigDecimal payableAmt) {
		this.payableAmt = payableAmt;
	}

	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	public long getEntryMaterialId() {
		return entryMaterialId;
	}

	public void setEntryMaterialId(long entryMaterialId) {
		this.entryMaterialId = entryMaterialId;
	}

	/**
	 * entrySettledAmt and entryUnSettleAmt start at zero, while payableAmt and entryPayableAmt
	 * start as null and must be set before they are used in arithmetic.
	 */
	public BigDecimal getEntrySettledAmt() {
		return entrySettledAmt;
	}

	public void setEntrySettledAmt(BigDecimal entrySettledAmt) {
		this.entrySettledAmt = entrySettledAmt;
	}

	@SdkDeprecated
	public BigDecimal getEntryUnSettleAmt() {
		return entryUnSettleAmt;
	}

	public void setEntryUnSettleAmt(BigDecimal entryUnSettleAmt) {
		this.entryUnSettleAmt = entryUnSettleAmt;
	}

	public BigDecimal getEntryPayableAmt() {
		return entryPayableAmt;
	}

	public void setEntryPayableAmt(BigDecimal entryPayableAmt) {
		this.entryPayableAmt = entryPayableAmt;
	}

	public String getEntryCoreBillType() {
		return entryCoreBillType;
	}

	public void setEntryCoreBillType(String entryCoreBillType) {
		this.entryCoreBillType = entryCoreBillType;
	}

	public String getEntryCoreBillNum() {
		return entryCoreBillNum;
	}

	public void setEntryCoreBillNum(String entryCoreBillNum) {
		this.entryCoreBillNum = entryCoreBillNum;
	}

	public String getEntryCoreBillseq() {
		return entryCoreBillseq;
	}

	public void setEntryCoreBillseq(String entryCoreBillseq) {
		this.entryCoreBillseq = entryCoreBillseq;
	}

	public String getEntryConBillNum() {
		return entryConBillNum;
	}

	public void setEntryConBillNum(String entryConBillNum) {
		this.entryConBillNum = entryConBillNum;
	}

	public String getEntryConBillseq() {
		return entryConBillseq;
	}

	public void setEntryConBillseq(String entryConBillseq) {
		this.entryConBillseq = entryConBillseq;
	}

	public String getAsstActType() {
		return asstActType;
	}

	public void setAsstActType(String asstActType) {
		this.asstActType = asstActType;
	}

	public long getEntryExpenseItemId() {
		return entryExpenseItemId;
	}

	public void setEntryExpenseItemId(long entryExpenseItemId) {
		this.entryExpenseItemId = entryExpenseItemId;
	}

	public long getPurOrgId() {
		return purOrgId;
	}

	public void setPurOrgId(long purOrgId) {
		this.purOrgId = purOrgId;
	}

	public long getPurchaserId() {
		return purchaserId;
	}

	public void setPurchaserId(long purchaserId) {
		this.purchaserId = purchaserId;
	}

	public long getPurDeptId() {
		return purDeptId;
	}

	public void setPurDeptId(long purDeptId) {
		this.purDeptId = purDeptId;
	}

	public String getQuotation() {
		return quotation;
	}

	public void setQuotation(String quotation) {
		this.quotation = quotation;
	}

	/**
	 * Starts at BigDecimal 1 rather than null, so a rate that is never set is still usable in
	 * arithmetic.
	 */
	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public long getAsstActId() {
		return asstActId;
	}

	public void setAsstActId(long asstActId) {
		this.asstActId = asstActId;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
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

	public long getEntrySouBillId() {
		return entrySouBillId;
	}

	public void setEntrySouBillId(long entrySouBillId) {
		this.entrySouBillId = entrySouBillId;
	}

	public long getSouBillId() {
		return souBillId;
	}

	public void setSouBillId(long souBillId) {
		this.souBillId = souBillId;
	}

	public int getSettleEntry() {
		return settleEntry;
	}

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

	public void setBillEntity(String billEntity) {
		this.billEntity = billEntity;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	/**
	 * Created lazily: the first call on a null set stores a new empty HashSet, so callers may add
	 * to the result directly. Later calls return that same set.
	 */
	public Set<String> getCoreBillNum() {
		if (coreBillNum == null) {
			coreBillNum = new HashSet<>();
		}
		return coreBillNum;
	}

	/**
	 * Stores the given set by reference, null included. A null is replaced by an empty set on the
	 * next getCoreBillNum call.
	 */
	public void setCoreBillNum(Set<String> coreBillNum) {
		this.coreBillNum = coreBillNum;
	}

	public Set<String> getConBillNum() {
		if (conBillNum == null) {
			conBillNum = new HashSet<>();
		}
		return conBillNum;
	}

	public void setConBillNum(Set<String> conBillNum) {
		this.conBillNum = conBillNum;
	}

	public String getEntrySeq() {
		return entrySeq;
	}

	public void setEntrySeq(String entrySeq) {
		this.entrySeq = entrySeq;
	}

	public Long getImportSettleId() {
		return importSettleId;
	}

	public void setImportSettleId(Long importSettleId) {
		this.importSettleId = importSettleId;
	}

	/**
	 * Prints only id, billNo, entryId and entryUnSettleAmt, which is enough to identify an entry
	 * in logs; all other fields are left out.
	 */
	@Override
	public String toString() {
		return "BillSettleVO [id=" + id + ", billNo=" + billNo + ", entryId=" + entryId + ", entryUnSettleAmt="
				+ entryUnSettleAmt + "]";
	}

	/**
	 * 反射获取值
	 */
	public Object get(String name) {
		// Stays null when no field has the given name, so an unknown name returns null rather than
		// failing.
		Object value = null;
		try {
			// getDeclaredFields lists the fields of exactly the runtime class, private ones
			// included but inherited ones not, so the superclass's fields are appended next. For a
			// plain BillSettleVO the superclass is Object, which adds none.
			Field[] declaredFields = this.getClass().getDeclaredFields();
			Field[] superFields = this.getClass().getSuperclass().getDeclaredFields();
			declaredFields = ArrayUtils.addAll(declaredFields, superFields);
			// The first match wins and the runtime class's fields come first, so a subclass field
			// with the same name as one here hides it. For example, get("orgId") on a plain
			// BillSettleVO returns orgId boxed as a Long.
			for (Field field : declaredFields) {
				if (name.equals(field.getName())) {
					value = field.get(this);
					break;
				}
			}
		} catch (Exception e) {
			// Any reflection error, or a null name failing at equals, is logged with its stack
			// trace and rethrown as a KDBizException that carries only the message.
			logger.error("context", e);
			throw new KDBizException(e.getMessage());
		}
		return value;
	}

	@Override
	public Object clone() {
		BillSettleVO vo = null;
		try {
			// super.clone() copies every field by value, so Dates, BigDecimals and strings become
			// shared references and primitives are copied.
			vo = (BillSettleVO) super.clone();
			// Passes the same set objects, so adding a number to the clone's set also adds it to
			// the original's. If a set is still null, each object later creates its own on the
			// first get.
			vo.setCoreBillNum(this.coreBillNum);
			vo.setConBillNum(this.conBillNum);

			// Only the map is copied: the clone gets its own HashMap with the same entries, so
			// putting a key in one map leaves the other unchanged, though the values themselves
			// are shared.
			if (this.extFields != null) {
				vo.setExtFields(new HashMap<>(this.extFields));
			}
		} catch (CloneNotSupportedException e) {
			// Cannot occur while the class implements Cloneable, but the checked exception must
			// still be handled, so it is logged and rethrown as KDBizException.
			logger.error("context", e);
			throw new KDBizException(e.getMessage());
		}
		return vo;
	}
}
