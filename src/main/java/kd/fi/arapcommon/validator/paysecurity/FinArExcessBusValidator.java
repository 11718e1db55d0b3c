/*
 * Checks financial receivable bills ("ar_finarbill") against their upstream "ar_busbill" entries
 * and attaches error messages to each result when a check fails. The inherited base drives the
 * flow, and this subclass supplies the entity pair, row filter, field selector, message texts and
 * tolerance lookups. initValidataLevel turns on the quantity, price and amount checks from enabled
 * "arap_execcontrol" records. The amount check uses either the inherited tolerance-scheme logic or
 * per-organization receivable parameters, depending on a StdConfig flag.
 */
package kd.fi.arapcommon.validator.paysecurity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.service.ToleranceMatchService;
import kd.fi.arapcommon.util.StdConfig;

import org.apache.commons.lang.StringUtils;

/**
 * The three validation flags and the logger are inherited fields; this class only sets or uses
 * them.
 */
public class FinArExcessBusValidator extends AbstractBusBillPaySecurityValidator {

	/**
	 * 判断是否应用容差方案
	 * 
	 * @return true/false
	 */
	protected boolean useToleranceScheme() {
		// Only the exact string "true" enables the scheme. A missing key or any other value sends
		// validateAmt down the system-parameter path.
		return "true".equals(StdConfig.get("busPaysecurityUseTolerance"));
	}

	/**
	 * 是否检验关联款项性质的基准信息
	 */
	@Override
	protected boolean needSetPayproperty() {
		return true;
	}

	@Override
	protected void validataPayproperty(List<BusValidatorResult> results,
			Map<Long, Long> currentEntryIdToBusEntryIds, Map<Long, BusValidatorParam> busValidatorParams) {
		
		// 款项性质基准一致性校验
		DynamicObject execcontrol = QueryServiceHelper.queryOne("arap_execcontrol", "number,enable", 
				new QFilter[] {new QFilter("number", "in", new String[] { "SZJK-PRE-0131" }), new QFilter("enable", "=", Boolean.TRUE)});
		// The inherited consistency check runs only when an enabled control record with this
		// number exists; otherwise nothing is added to results.
		if(execcontrol != null) {
			super.validataPayproperty(results, currentEntryIdToBusEntryIds, busValidatorParams);
		}
	}

	@Override
	protected void validateAmt(List<BusValidatorResult> results, Map<Long, Long> currentEntryIdToBusEntryIds,
			Map<Long, BusValidatorParam> busValidatorParams, String operateKey) {
		// Either delegate to the inherited tolerance-scheme amount check, or compare accumulated
		// amounts against per-organization parameter tolerances.
		if(useToleranceScheme()) {
			logger.info("use tolerancescheme");
			super.validateAmt(results, currentEntryIdToBusEntryIds, busValidatorParams, operateKey);
		} else {
			logger.info("use system param");
			// One entry per result, so an organization can appear several times in the list handed
			// to the batch parameter lookup.
			List<Long> orgIds = new ArrayList<>(16);
			for(BusValidatorResult result : results) {
				orgIds.add(result.getOrgId());
			}

			// 获取应收参数中的容差
			Map<Long, Map<String, Object>> toleranceMap = SystemParameterHelper.batchGetAppParameters(true, orgIds, "ar_035", "ar_036");
			Map<Long, BigDecimal> orgTolerances = new HashMap<>(16);
			// Only organizations whose "ar_035" flag is true get a tolerance. A null "ar_036"
			// counts as zero, and going through String.valueOf lets any numeric type parse into a
			// BigDecimal.
			for (Map.Entry<Long, Map<String, Object>> entrySet : toleranceMap.entrySet()) {
				Long orgId = entrySet.getKey();
				Map<String, Object> parameters = entrySet.getValue();
				boolean ar_035 = (boolean) parameters.get("ar_035");
				if (ar_035) {
					BigDecimal tolerance = parameters.get("ar_036") == null ? BigDecimal.ZERO
							: new BigDecimal(String.valueOf(parameters.get("ar_036")));
					orgTolerances.put(orgId, tolerance);
				}
			}
			
			// No organization has the control switched on, so no result is checked.
			if (orgTolerances.size() == 0) {
				return;
			}
			
			for(BusValidatorResult result : results) {
				// 获取上游单据下的所有的下游单据影响的汇总数
				Long orgId = result.getOrgId();
				BigDecimal tolerance = orgTolerances.get(orgId);
				// Results from organizations without an enabled tolerance are skipped.
				if(tolerance == null) {
					continue;
				}
				
				Long entryId = result.getEntryId();
				Long srcBusEntryId = currentEntryIdToBusEntryIds.get(entryId);
				// Entries that have no mapped upstream entry, or whose upstream parameters are
				// missing, are skipped without a message.
				if(srcBusEntryId == null) {
					continue;
				}
				
				BusValidatorParam param = busValidatorParams.get(srcBusEntryId);
				if(param == null) {
					continue;
				}
				
				// The source bill number is filled in before the comparison, so writeAmtMessage
				// can include it.
				result.setSrcBusNo(param.getBillNo());
				BigDecimal busAmt = param.getAmount();
				BigDecimal sumAmt = param.getSumAmount();

				// 判断实际使用金额绝对值是否超过上限
				if (sumAmt.abs().compareTo(busAmt.abs().add(tolerance)) > 0) {
					writeAmtMessage(result);
				}
			}
		}
	}
	
	@Override
	protected String getMessage(BusValidatorResult result, String validateType) {
		// Any validateType other than "price" or "amount" gets the quantity text.
		if("price".equals(validateType)) {
			return String.format(ResManager.loadKDString(
					"单据编号%1$s：监测到超额确认财务应收单。明细第%2$s行，按暂估应收单“%3$s”查询的财务应收单“单价”与暂估应收单“单价”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
					  "FinArExcessBusValidator_0", "fi-arapcommon", new Object[0]), result.getBillNo(),
					result.getSeq(), result.getSrcBusNo());
		} else if("amount".equals(validateType)) {
			return String.format(ResManager.loadKDString(
					"单据编号%1$s：监测到超额确认财务应收单。明细第%2$s行，按暂估应收单“%3$s”查询的财务应收单及手工冲回的暂估应收冲回单“金额”累计值与暂估应收单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
					  "FinArExcessBusValidator_1", "fi-arapcommon", new Object[0]), result.getBillNo(),
					result.getSeq(), result.getSrcBusNo());
		} else {
			return String.format(ResManager.loadKDString(
					"单据编号“%1$s”：监测到超额确认财务应收单。明细第%2$s行，按暂估应收单“%3$s”查询的财务应收单及手工冲回的暂估应收冲回单“数量”累计值与暂估应收单“数量”的差异超过容差范围，请检查单据或前往“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。",
					"FinArExcessBusValidator_2", "fi-arapcommon", new Object[0]), result.getBillNo(),
					result.getSeq(), result.getSrcBusNo());
		}
	}

	@Override
	protected void setPayPropertyMessage(BusValidatorResult result) {
		// Only the bill number is formatted in; the row sequence is not used here.
		result.setMessage(String.format(ResManager.loadKDString("单据编号“%1$s”：款项性质的“是否金额基准”需与上游暂估应收单一致，请修改。",
				"FinArExcessBusValidator_4", "fi-arapcommon", new Object[0]), result.getBillNo()));
	}
	
	@Override
	protected void setDirectionMessage(BusValidatorResult result, List<Integer> seqs) {
		// The amount or quantity wording follows the result's isBasedonAmt flag. Sequences are
		// joined with "、", so [2, 5] becomes "2、5".
		if(result.isBasedonAmt()) {
			result.setMessage(String.format(ResManager.loadKDString("单据编号“%1$s”：存在与上游暂估应收单“金额”方向不一致的明细行（第%2$s行），请修改。",
					"FinArExcessBusValidator_5", "fi-arapcommon", new Object[0]), result.getBillNo(), StringUtils.join(seqs, "、")));
		} else {
			result.setMessage(String.format(ResManager.loadKDString("单据编号“%1$s”：存在与上游暂估应收单“数量”方向不一致的明细行（第%2$s行），请修改。",
					"FinArExcessBusValidator_6", "fi-arapcommon", new Object[0]), result.getBillNo(), StringUtils.join(seqs, "、")));
		}
	}
	
	@Override
	protected Map<String, Object> getToleranceResult(List<Map<String, Object>> toleranceParams, String validateType) {
		ToleranceMatchService service = new ToleranceMatchService();
		// Each validateType maps to the same field name on both the target and source entity.
		// Unknown types fall back to quantity, matching getMessage.
		if("price".equals(validateType)) {
			return service.getAllResult("ar_finarbill", "ar_busbill", "e_unitprice", "e_unitprice", toleranceParams);
		} else if("amount".equals(validateType)) {
			return service.getAllResult("ar_finarbill", "ar_busbill", "e_amount", "e_amount", toleranceParams);
		} else {
			return service.getAllResult("ar_finarbill", "ar_busbill", "e_quantity", "e_quantity", toleranceParams);
		}
	}

	protected void writeAmtMessage(BusValidatorResult result) {
		String message = String.format(ResManager.loadKDString(
				"单据编号%1$s：明细第%2$s行，按暂估应收单“%3$s”查询的财务应收单及手工冲回的暂估应收冲回单“金额”累计值与暂估应收单“金额”的差异超过容差范围，请检查单据或前往“基础服务云>公共设置>参数配置>系统参数>应收>启用暂估开票超额控制”修改或配置容差范围。",
				  "FinArExcessBusValidator_3", "fi-arapcommon", new Object[0]), result.getBillNo(),
					result.getSeq(), result.getSrcBusNo());
		// A newline-separated append keeps any message already set on the result by earlier
		// checks.
		if(result.getMessage() == null) {
			result.setMessage(message);
		} else {
			result.setMessage(result.getMessage() + '\n' + message);
		}
	}

	@Override
	protected void initValidataLevel() {
		QFilter execControlFilter = new QFilter("number", "in",
				new String[] { "SZJK-PRE-0093", "SZJK-PRE-0110", "SZJK-PRE-0111" });
		DynamicObjectCollection execcontrols = QueryServiceHelper.query("arap_execcontrol", "number,enable",
				new QFilter[] { execControlFilter });
		// Flags are only ever set to true here. A disabled or absent record leaves the
		// corresponding flag at whatever value it already had.
		for (DynamicObject ctrl : execcontrols) {
			String number = ctrl.getString("number");
			if ("SZJK-PRE-0093".equals(number)) {
				if (ctrl.getBoolean("enable")) {
					isValidataQty = true;
				}
			} else if ("SZJK-PRE-0111".equals(number)) {
				if (ctrl.getBoolean("enable")) {
					isValidataPrice = true;
				}
			} else if ("SZJK-PRE-0110".equals(number)) {
				if (ctrl.getBoolean("enable")) {
					isValidataAmt = true;
				}
			}
		}
	}

	@Override
	protected String getTargetEntity() {
		return "ar_finarbill";
	}

	@Override
	protected String getSrcEntity() {
		return "ar_busbill";
	}

	@Override
	protected QFilter getFilter() {
		// Rows where "istransfer" or "ispremium" is true, or whose bill type number equals the
		// listed one, are left out of the query.
		return new QFilter("istransfer", "=", Boolean.FALSE).and(new QFilter("ispremium", "=", Boolean.FALSE)).and(new QFilter(
				"billtype.number", "!=", "arfin_borrowar_BT_S"));
	}

	@Override
	protected String getSelector() {
		// Entry fields are aliased (qty, price, taxamt, amount, srcbillid, srcentryid,
		// isbasedonamt), so each returned row carries these short column names instead of the full
		// entry paths.
		return "id,billno,org,sourcebilltype,payproperty.isbasedonamt isbasedonamt,entry.e_quantity qty,"
				+ "entry.e_unitprice price,entry.id entryid,entry.seq seq,"
				+ "entry.e_recamount taxamt,entry.e_amount amount,entry.e_srcid srcbillid,entry.e_srcentryid srcentryid";
	}

}
