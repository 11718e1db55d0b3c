/*
 * Keeps a bill's expense-allocation rows consistent with its header. It derives each row's
 * original and local amounts from its percentage, or each row's percentage from its amount, and
 * then pushes the rounding remainder into the last row so the row sums match the header exactly.
 * getPropertyDifference is the shared helper that every balancing step calls after the rows are
 * written. Precision falls back from bill currency to base currency to the scale of the header
 * amount. The two calculateAndSetAllocDifference variants do the same balancing, one writing to
 * DynamicObject arrays directly and one writing through an IDataModel.
 */
package kd.fi.arapcommon.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 费用分摊单据处理分摊明细工具类
 *
 */
public class AllocationUtils {
	
	/**
	 * Maps a bill entity name to the key of its detail entry; filled once in the static block.
	 */
	private static Map<String, String> billDetailEntryProperties = new HashMap<>(16);
	
	/**
	 * Whole-bill allocation field keys, stored under the logical names entry, percent, amount and
	 * localAmt.
	 */
	private static Map<String, String> expenseAllocProperties = new HashMap<>(8);
	
	/**
	 * Per-detail allocation field keys under the same logical names, so a caller can swap maps
	 * without changing its lookups.
	 */
	private static Map<String, String> expenseAllocDetailProperties = new HashMap<>(8);
	//允许最大的分摊比例精度
	public static final int PERCENT_SCALE = 10;
	
	
	static {
		expenseAllocProperties.put("entry", "allocationentry");
		expenseAllocProperties.put("percent", "a_allocationper");
		expenseAllocProperties.put("amount", "a_allocationamt");
		expenseAllocProperties.put("localAmt", "a_localamt");
		
		expenseAllocDetailProperties.put("entry", "detailallocentry");
		expenseAllocDetailProperties.put("percent", "a_detailallocationper");
		expenseAllocDetailProperties.put("amount", "a_detailallocationamt");
		expenseAllocDetailProperties.put("localAmt", "a_detaillocalamt");
		
		
		billDetailEntryProperties.put("ap_finapbill", "detailentry");
		billDetailEntryProperties.put("ap_busbill", "entry");
	}
	
	
	/**
	 * 
	 * @param wholeAlloc 整体分摊
	 */
	public static Map<String, String> getAllocProperties(boolean wholeAlloc) {	
		// The static map itself is returned, so any write by a caller is seen by every later
		// caller.
		if(wholeAlloc) {
			return expenseAllocProperties;
		}
		return expenseAllocDetailProperties;
	}
	
	/**
	 * 获取单据明细分录标识，未配置时返回 entry
	 * @param billName
	 */
	public static String getBillDetailPropertyName(String billName) {
		String propertyName = billDetailEntryProperties.get(billName);
		if(EmptyUtils.isEmpty(propertyName)) {
			return "entry";
		}
		return propertyName;
	}
	
	
	/**
	 * 
	 * 判断金额是否需要重新分摊计算
	 *
	 * @param billAmt 单据金额
	 * @param billEntity
	 * @return
	 */
	public static boolean isNeedRecalculate(BigDecimal billAmt,DynamicObject billEntity) {	
		// Bills without expense allocation never report a need to recalculate.
		boolean expenseAlloc = billEntity.getBoolean("isexpensealloc");
		if(!expenseAlloc) {
			return false;
		}
		DynamicObjectCollection allocEntries = billEntity.getDynamicObjectCollection("allocationentry");
		// The row sum is rounded to the bill amount's scale before comparing, so rows totalling
		// 100.004 against a bill of 100.00 count as equal; compareTo ignores scale, so 100.0
		// equals 100.00.
		BigDecimal totalAllocAmt = allocEntries.stream().map(entry->entry.getBigDecimal("a_allocationamt")).reduce(BigDecimal.ZERO,BigDecimal::add)
				.setScale(billAmt.scale(),RoundingMode.HALF_UP);
		if(totalAllocAmt.compareTo(billAmt)!=0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 分摊金额本位币金额是否需要重新分摊计算
	 * @param billAmt
	 * @param billEntity
	 * @return
	 */
	public static boolean isNeedRecalculateLocAmt(BigDecimal billAmt,DynamicObject billEntity) {
		boolean expenseAlloc = billEntity.getBoolean("isexpensealloc");
		if(!expenseAlloc) {
			return false;
		}
		DynamicObjectCollection allocEntries = billEntity.getDynamicObjectCollection("allocationentry");
		// Same check as isNeedRecalculate, but against the local-currency amounts of the rows.
		BigDecimal totalAllocAmt = allocEntries.stream().map(entry->entry.getBigDecimal("a_localamt")).reduce(BigDecimal.ZERO,BigDecimal::add)
				.setScale(billAmt.scale(),RoundingMode.HALF_UP);
		if(totalAllocAmt.compareTo(billAmt)!=0) {
			return true;
		}
		return false;
	}

	/**
	 * 执行分摊金额计算功能
	 *
	 * @param billAmt    原币金额
	 * @param targetBill 计算目标单据，保存了费用分摊分录信息
	 */
	public static void executeCalculation(BigDecimal billAmt, DynamicObject targetBill) {
		// A missing or empty collection leaves the bill untouched; this also keeps the last-row
		// lookup below from indexing an empty list.
		DynamicObjectCollection allocEntries = targetBill.getDynamicObjectCollection("allocationentry");
		if(allocEntries==null||allocEntries.isEmpty()) {
			return ;
		}
		// The rate is always multiplied here, with no quotation direction check, unlike the
		// three-argument overload.
		BigDecimal exchangeRate = targetBill.getBigDecimal("exchangerate");
		int headCurrencyPrecision = getHeadCurrencyPercision(targetBill);
		int baseCurrencyPrecision = getBaseCurrencyPrecision(targetBill);
		//按比例计算每一行
		for (int i = 0; i < allocEntries.size() ; i++) {
			DynamicObject allocRow = allocEntries.get(i);
			BigDecimal allocRowPer = allocRow.getBigDecimal("a_allocationper");
			// Example: billAmt 100.00 and percent 33.3333333333 give 0.3333333333, then
			// 33.33333333330, rounded to 33.33 at two-decimal precision.
			BigDecimal allocRowAmt = billAmt.multiply(allocRowPer.divide(BigDecimal.valueOf(100), PERCENT_SCALE, BigDecimal.ROUND_HALF_UP)).
					setScale(headCurrencyPrecision, BigDecimal.ROUND_HALF_UP);
			// Local amount is computed from the already rounded row amount, not from the bill
			// amount.
			BigDecimal allocRowLocalAmt = allocRowAmt.multiply(exchangeRate).setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP);
			allocRow.set("a_allocationamt",allocRowAmt);
			allocRow.set("a_localamt",allocRowLocalAmt);
		}
		BigDecimal headLocalAmt = billAmt.multiply(exchangeRate);
		//最后一行补上单据金额与各行之和的差额
		DynamicObject lastRow = allocEntries.get(allocEntries.size()-1);
		BigDecimal allocAmt = lastRow.getBigDecimal("a_allocationamt");
		BigDecimal localAmt = lastRow.getBigDecimal("a_localamt");
		// The difference is taken over all rows, including the last one, so adding it to the last
		// row makes the total exact: three rows of 33.33 against 100.00 give 0.01, and the last
		// row becomes 33.34.
		BigDecimal allocAmtDifference = getPropertyDifference(targetBill, billAmt, "allocationentry", "a_allocationamt");
		BigDecimal localAmtDifference = getPropertyDifference(targetBill, headLocalAmt, "allocationentry", "a_localamt");
		lastRow.set("a_allocationamt",allocAmt.add(allocAmtDifference).setScale(headCurrencyPrecision, BigDecimal.ROUND_HALF_UP));
		lastRow.set("a_localamt",localAmt.add(localAmtDifference).setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP));
	}
	/**
	 * 执行分摊金额计算功能，本位币金额单独给定
 	 * @param billAmt 原币金额
	 * @param billAmtLoc 本位币金额
	 * @param targetBill 计算目标单据，保存了费用分摊分录信息
	 */
	public static void executeCalculation(BigDecimal billAmt,BigDecimal billAmtLoc, DynamicObject targetBill) {
		DynamicObjectCollection allocEntries = targetBill.getDynamicObjectCollection("allocationentry");
		if(allocEntries==null||allocEntries.isEmpty()) {
			return ;
		}
		BigDecimal exchangeRate = targetBill.getBigDecimal("exchangerate");
		// When quotation is "1" the row amount is divided by the rate; any other value multiplies
		// by it.
		String quotation=targetBill.getString("quotation");
		int headCurrencyPrecision = getHeadCurrencyPercision(targetBill);
		int baseCurrencyPrecision = getBaseCurrencyPrecision(targetBill);
		//按比例计算每一行
		for (DynamicObject allocRow : allocEntries) {
			BigDecimal allocRowPer = allocRow.getBigDecimal("a_allocationper");
			BigDecimal allocRowAmt = billAmt.multiply(allocRowPer.divide(BigDecimal.valueOf(100), PERCENT_SCALE, BigDecimal.ROUND_HALF_UP)).
					setScale(headCurrencyPrecision, BigDecimal.ROUND_HALF_UP);
			BigDecimal allocRowLocalAmt = BigDecimal.ZERO;
			if("1".equals(quotation)){
				// A null or zero rate becomes one, which avoids a division by zero; the replaced
				// value is kept for the remaining rows.
				if (exchangeRate==null||exchangeRate.compareTo(BigDecimal.ZERO)==0)
					exchangeRate=BigDecimal.ONE;
				allocRowLocalAmt = allocRowAmt.divide(exchangeRate, baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP);
			}else{
				allocRowLocalAmt = allocRowAmt.multiply(exchangeRate).setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP);
			}
			allocRow.set("a_allocationamt",allocRowAmt);
			allocRow.set("a_localamt",allocRowLocalAmt);
		}
		//从最后一行往前补上单据金额与各行之和的差额
		for(int i= allocEntries.size()-1;i>=0;i--) {
			DynamicObject lastRow = allocEntries.get(i);
			BigDecimal allocAmt = lastRow.getBigDecimal("a_allocationamt");
			BigDecimal allocAmtDifference = getPropertyDifference(targetBill, billAmt, "allocationentry", "a_allocationamt");
			BigDecimal afterAllocAmt = allocAmt.add(allocAmtDifference);
			if(afterAllocAmt.multiply(billAmt).signum() > 0) {
				lastRow.set("a_allocationamt",afterAllocAmt.setScale(headCurrencyPrecision, BigDecimal.ROUND_HALF_UP));
				break;
			}
			lastRow.set("a_allocationamt",BigDecimal.ZERO);
		}
		//最后分摊行有不为0的行，再计算一次本位币的差额
		for(int i= allocEntries.size()-1;i>=0;i--) {
			DynamicObject tempLastRow = allocEntries.get(i);
			BigDecimal localAmt = tempLastRow.getBigDecimal("a_localamt");
			BigDecimal localAmtDifference = getPropertyDifference(targetBill, billAmtLoc, "allocationentry", "a_localamt");
			BigDecimal afterAllocLocAmt = localAmt.add(localAmtDifference);
			if(afterAllocLocAmt.multiply(billAmtLoc).signum() > 0){
				tempLastRow.set("a_localamt",afterAllocLocAmt.setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP));
				break;
			}
			tempLastRow.set("a_localamt",BigDecimal.ZERO);
		}
		//删除比例、金额、本位币金额均为0的行
		for (int i = allocEntries.size() - 1; i >= 0; i--) {
			DynamicObject tempLastRow = allocEntries.get(i);
			BigDecimal allocRowPer = tempLastRow.getBigDecimal("a_allocationper");
			BigDecimal allocAmt = tempLastRow.getBigDecimal("a_allocationamt");
			BigDecimal allocLocalAmt = tempLastRow.getBigDecimal("a_localamt");
			if (allocLocalAmt.compareTo(BigDecimal.ZERO) == 0 && allocRowPer.compareTo(BigDecimal.ZERO) == 0 && allocAmt.compareTo(BigDecimal.ZERO) == 0)
				allocEntries.remove(i);
		}
	}
	/**
	 * 执行分摊占比计算功能
	 * @param billAmt  原币金额
	 * @param targetBill 计算目标单据，保存了费用分摊分录信息
	 */
	public static void  executeAllocateByPerCalculation(BigDecimal billAmt, DynamicObject targetBill) {
		DynamicObjectCollection allocEntries = targetBill.getDynamicObjectCollection("allocationentry");
		if(allocEntries==null||allocEntries.isEmpty()) {
			return ;
		}
		for (DynamicObject allocRow : allocEntries) {
			// Row amounts are the input here, and percentages are derived from them.
			BigDecimal allocRowAmount = allocRow.getBigDecimal("a_allocationamt");
			// A zero billAmt makes this division throw ArithmeticException. The percent is rounded
			// to PERCENT_SCALE.
			BigDecimal allocRowPer = allocRowAmount.divide(billAmt, PERCENT_SCALE, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).
					setScale(PERCENT_SCALE, BigDecimal.ROUND_HALF_UP);
			// Percentages are stored at PERCENT_SCALE, e.g. 10.00 of 30.00 gives 33.3333333333.
			allocRow.set("a_allocationper",allocRowPer);
		}
		//最后一行补上100与各行之和的差额
		DynamicObject lastRow = allocEntries.get(allocEntries.size()-1);
		BigDecimal allocPer = lastRow.getBigDecimal("a_allocationper");
		// Continuing that example, three rows sum to 99.9999999999, so the last row gets
		// 33.3333333334 and the total is exactly 100.
		BigDecimal allocPerDifference = getPropertyDifference(targetBill, BigDecimal.valueOf(100), "allocationentry", "a_allocationper");
		BigDecimal afterAllocPer =allocPer.add(allocPerDifference);
		lastRow.set("a_allocationper",afterAllocPer);
		//删除比例、金额、本位币金额均为0的行
		for (int i = allocEntries.size() - 1; i >= 0; i--) {
			// Rows are dropped only when percent, amount and local amount are all zero; scanning
			// from the end keeps the remaining indices valid.
			DynamicObject tempLastRow = allocEntries.get(i);
			BigDecimal allocRowPer = tempLastRow.getBigDecimal("a_allocationper");
			BigDecimal allocAmt = tempLastRow.getBigDecimal("a_allocationamt");
			BigDecimal allocLocalAmt = tempLastRow.getBigDecimal("a_localamt");
			if (allocLocalAmt.compareTo(BigDecimal.ZERO) == 0 && allocRowPer.compareTo(BigDecimal.ZERO) == 0 && allocAmt.compareTo(BigDecimal.ZERO) == 0)
				allocEntries.remove(i);
		}
	}
	/**
	 * 获取明细实体金额汇总与单据对应字段的差额
	 * @param billEntity
	 * @param target 目标值
	 * @param entryName 实体标识
	 * @param propertyName 字段标识
	 * @return
	 */
	public static BigDecimal getPropertyDifference(DynamicObject billEntity,BigDecimal target,String entryName,String propertyName) {
		// Returns target minus the unrounded sum of every row, including the row the caller is
		// about to adjust; callers add the result to that row's current value.
		DynamicObjectCollection allocEntries = billEntity.getDynamicObjectCollection(entryName);
		BigDecimal totalAmt = allocEntries.stream().map(entry->entry.getBigDecimal(propertyName)).reduce(BigDecimal.ZERO,BigDecimal::add);
		// Equal values give an exact ZERO regardless of scale, so 100 against 100.00 adds nothing
		// to the row.
		if(totalAmt.compareTo(target)==0) {
			return BigDecimal.ZERO;
		}
		return target.subtract(totalAmt);
	}
	
	/**
	 * 
	 * 获取单据上的分摊比例合计
	 * @param billEntity
	 * @return
	 */
	public static BigDecimal getEntryTotalAllocPer(DynamicObject billEntity) {
		// Plain sum with no rounding, so a caller comparing it with 100 sees any remainder left at
		// PERCENT_SCALE.
		return billEntity.getDynamicObjectCollection("allocationentry").stream().map(
				entry->entry.getBigDecimal("a_allocationper")).reduce(BigDecimal.ZERO, BigDecimal::add);
	}
	
	/**
	 * 
	 * 判断标准费用单据分摊方式是否为按比例
	 *
	 * @param billName
	 * @param billEntity
	 * @return
	 */
	public static boolean isAllocationByPercent(String billName,DynamicObject billEntity) {
		//非 ap_finapbill 单据均按比例分摊
		if(!"ap_finapbill".equals(billName)) {
			return true;
		}
		// Only ap_finapbill reads the allocatebyper flag; other bill names return true before this
		// line.
		boolean allocaByPer = billEntity.getBoolean("allocatebyper");
		return allocaByPer;
	}
	
	/**
	 * 
	 * 根据本位币获取本位币精度，无本位币时取单据金额精度
	 *
	 * @param billEntity
	 * @return
	 */
	public static int getBaseCurrencyPrecision(DynamicObject billEntity) {
		DynamicObject baseCurrency = billEntity.getDynamicObject("basecurrency");
		if(baseCurrency==null) {
			// With no base currency, the scale of the header amount is used, e.g. an amount of
			// 12.50 gives 2.
			BigDecimal headAmt = billEntity.getBigDecimal("amount");
			return headAmt.scale();
		}
		return baseCurrency.getInt("amtprecision");
	}
	
	/**
	 * 根据币别获取币别精度
	 *
	 * @param billEntity
	 * @return
	 */
	public static int getHeadCurrencyPercision(DynamicObject billEntity) {
		DynamicObject headCurrency = billEntity.getDynamicObject("currency");
		// With no bill currency, the base-currency rule applies, including its fallback to the
		// header amount's scale.
		if(headCurrency==null) {
			return getBaseCurrencyPrecision(billEntity);
		}
		return headCurrency.getInt("amtprecision");
	}
	
	/**
	 * 
	 * 批量计算合计与单据对应字段的差额，设置最后一行分摊金额，使其合计等于表头合计
	 *
	 * @param entities
	 */
	public static void calculateAndSetAllocDifference(DynamicObject[] entities) {
		// The bill type is read from the first entity and applied to all of them, so the array
		// must be non-empty and hold one bill type.
		String billName = entities[0].getDataEntityType().getName();
		String headLocalAmtName = null;
		for(DynamicObject bill:entities) {
			boolean expenseAlloc = bill.getBoolean("isexpensealloc");
			if(expenseAlloc) {
				boolean allocByPer = bill.getBoolean("allocatebyper");
				boolean isInTax = false;
				// ap_finapbill picks the tax-inclusive or tax-exclusive local total; for other
				// bills isInTax stays false, so the header amount below is always amount.
				if("ap_finapbill".equals(billName)) {
					isInTax = bill.getBoolean("isintax");
					headLocalAmtName = isInTax? "pricetaxtotalbase":"amountbase";
				}else {
					headLocalAmtName = "localamt";
				}
				DynamicObjectCollection allocEntries = bill.getDynamicObjectCollection("allocationentry");
				// Bills with no allocation rows are skipped, and the loop moves on to the next
				// bill.
				if(allocEntries==null||allocEntries.isEmpty()) {
					continue;
				}
				DynamicObject lastRow = allocEntries.get(allocEntries.size()-1);			
				BigDecimal headAmt = isInTax? bill.getBigDecimal("pricetaxtotal"):bill.getBigDecimal("amount");	
				int headCurrencyPrecision = getHeadCurrencyPercision(bill);
				int baseCurrencyPrecision = getBaseCurrencyPrecision(bill);
				// When allocating by percent, the percentages are input and the last row's amount
				// is balanced; otherwise the amounts are input and the last row's percentage is
				// brought to 100.
				if(allocByPer) {
					//最后一行金额 = 单据金额 - 其他行之和
					BigDecimal allocAmt = lastRow.getBigDecimal("a_allocationamt");
					BigDecimal allocAmtDifference = getPropertyDifference(bill, headAmt, "allocationentry", "a_allocationamt");
					lastRow.set("a_allocationamt",allocAmt.add(allocAmtDifference).setScale(headCurrencyPrecision, BigDecimal.ROUND_HALF_UP));
				}else {
					//最后一行比例字段= 100% - 其他行之和
					BigDecimal allocPer = lastRow.getBigDecimal("a_allocationper");
					BigDecimal allocPerDifference = getPropertyDifference(bill, BigDecimal.valueOf(100), "allocationentry", "a_allocationper");
					lastRow.set("a_allocationper",allocPer.add(allocPerDifference).setScale(PERCENT_SCALE, BigDecimal.ROUND_HALF_UP));
				}
					// Local amounts use the same backward sign rule as executeCalculation: a row
					// whose adjusted value would have the wrong sign, or be zero, is set to zero.
					for(int i= allocEntries.size()-1;i>=0;i--) {
					DynamicObject tempLastRow = allocEntries.get(i);
					BigDecimal localAmt = tempLastRow.getBigDecimal("a_localamt");
					BigDecimal headLocalAmt = bill.getBigDecimal(headLocalAmtName);
					BigDecimal localAmtDifference = getPropertyDifference(bill, headLocalAmt, "allocationentry", "a_localamt");
					BigDecimal afterAllocLocAmt = localAmt.add(localAmtDifference);
					if(afterAllocLocAmt.multiply(headLocalAmt).signum() > 0){
						tempLastRow.set("a_localamt",afterAllocLocAmt.setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP));
						break;
					}
					tempLastRow.set("a_localamt",BigDecimal.ZERO);
				}
				// 删除比例、金额、本位币金额均为0的行
				for (int i = allocEntries.size() - 1; i >= 0; i--) {
					// Removal runs after all balancing, so only rows that ended with every value
					// at zero are dropped.
					DynamicObject tempLastRow = allocEntries.get(i);
					BigDecimal allocRowPer = tempLastRow.getBigDecimal("a_allocationper");
					BigDecimal allocAmt = tempLastRow.getBigDecimal("a_allocationamt");
					BigDecimal allocLocalAmt = tempLastRow.getBigDecimal("a_localamt");
					if (allocLocalAmt.compareTo(BigDecimal.ZERO) == 0 && allocRowPer.compareTo(BigDecimal.ZERO) == 0
							&& allocAmt.compareTo(BigDecimal.ZERO) == 0) {
						allocEntries.remove(i);
					}
				}
			}
		}	
	}
	

	/**
	 * 计算分摊金额差额
	 *
	 * @param model
	 */
	public static void calculateAndSetAllocDifference(IDataModel model) {
			DynamicObject bill = model.getDataEntity();
			String billName = bill.getDataEntityType().getName();
		    String headLocalAmtName = null;	
			// The flags are unboxed directly, so each must hold a Boolean value in the model.
			boolean expenseAlloc = (boolean)model.getValue("isexpensealloc");
			if(!expenseAlloc) {
				return ;
			}
			boolean allocByPer = (boolean)model.getValue("allocatebyper");
			// isintax is read for every bill type here, whereas the array variant reads it only
			// for ap_finapbill.
			boolean isInTax = (boolean)model.getValue("isintax");
			if("ap_finapbill".equals(billName)) {
				headLocalAmtName = isInTax? "pricetaxtotalbase":"amountbase";
			}else {
				headLocalAmtName = "localamt";
			}
			// The model value is used only for the emptiness check; the rows that get adjusted
			// come from getEntryEntity below.
			DynamicObjectCollection allocEntryColl = (DynamicObjectCollection)model.getValue("allocationentry");
			if(allocEntryColl==null||allocEntryColl.size()==0) {
			    return ;
			}
			DynamicObjectCollection allocEntries = model.getEntryEntity("allocationentry");	
			DynamicObject lastRow = allocEntries.get(allocEntries.size()-1);			
			BigDecimal headAmt = isInTax? (BigDecimal) model.getValue("pricetaxtotal"):(BigDecimal) model.getValue("amount");
			// Guard: balancing runs only when the user's input already totals exactly, with
			// percentages at 100 or amounts at the header amount; otherwise the method returns and
			// changes nothing.
			if(allocByPer){
				BigDecimal allocationper=BigDecimal.ZERO;
				for (DynamicObject allocEntry : allocEntries) {
					allocationper=allocationper.add(allocEntry.getBigDecimal("a_allocationper"));
				}
				if(allocationper.compareTo(BigDecimal.valueOf(100))!=0){
					return;
				}
				
			}else{
				BigDecimal allocationamt=BigDecimal.ZERO;
				for (DynamicObject allocEntry : allocEntries) {
					allocationamt=allocationamt.add(allocEntry.getBigDecimal("a_allocationamt"));
				}
				if(allocationamt.compareTo(headAmt)!=0){
					return;
				}
			}
			int headCurrencyPrecision = getHeadCurrencyPercision(bill);
			int baseCurrencyPrecision = getBaseCurrencyPrecision(bill);
			if(allocByPer) {		
				BigDecimal allocAmt = lastRow.getBigDecimal("a_allocationamt");
				BigDecimal allocAmtDifference = getPropertyDifference(bill, headAmt, "allocationentry", "a_allocationamt");
				// Writes go through model.setValue with the row index instead of setting the row
				// object, unlike the array variant.
				model.setValue("a_allocationamt",allocAmt.add(allocAmtDifference).setScale(headCurrencyPrecision, BigDecimal.ROUND_HALF_UP), allocEntries.size()-1);
			}else {
				BigDecimal allocPer = lastRow.getBigDecimal("a_allocationper");
				BigDecimal allocPerDifference = getPropertyDifference(bill, BigDecimal.valueOf(100), "allocationentry", "a_allocationper");
				model.setValue("a_allocationper",allocPer.add(allocPerDifference).setScale(PERCENT_SCALE, BigDecimal.ROUND_HALF_UP), allocEntries.size()-1);
			}	
			for(int i= allocEntries.size()-1;i>=0;i--) {
				DynamicObject tempLastRow = allocEntries.get(i);
				BigDecimal localAmt = tempLastRow.getBigDecimal("a_localamt");
				// The header local amount is read from the data entity rather than through
				// model.getValue.
				BigDecimal headLocalAmt = bill.getBigDecimal(headLocalAmtName);
				BigDecimal localAmtDifference = getPropertyDifference(bill, headLocalAmt, "allocationentry", "a_localamt");
				BigDecimal afterAllocLocAmt = localAmt.add(localAmtDifference);
				if(afterAllocLocAmt.multiply(headLocalAmt).signum() > 0){
					// As in the other balancers, the first row from the end whose adjusted value
					// keeps the header's sign takes the remainder, and the rows after it are set
					// to zero.
					model.setValue("a_localamt",afterAllocLocAmt.setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP), i);
					break;
				}
				model.setValue("a_localamt",BigDecimal.ZERO,i);
			}
			
	}
}
