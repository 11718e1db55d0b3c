/*
 * Backfills foreign-exchange adjustment records for every AP and AR organization whose
 * initialization is finished and whose ap_031 or ar_031 parameter is true. Inside the operation
 * transaction it loads the finished ap_init and ar_init rows, collects their org ids, reads that
 * parameter for all orgs in one batch, then handles each qualifying row. For each row it first
 * writes an opening-balance record, then walks the periods from the start period to the current
 * period. The opening step returns a flag that seeds the period walk. Every record is saved only
 * when no record exists yet for the same org, period and business system.
 */
package kd.fi.arapcommon.service.adjustexch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 为已结束初始化的组织补齐期初及各期间调汇记录的操作
 */
@SdkDeprecated
public class RequireAdjExchRecordOpForAllPeriod extends AbstractOperationServicePlugIn {
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		String selector = "id,org,standardcurrency,exratetable,curperiod,startperiod";
		QFilter finishFilter = new QFilter("isfinishinit", "=", Boolean.TRUE);
		DynamicObject[] apInitDatas = BusinessDataServiceHelper.load("ap_init", selector, new QFilter[] {finishFilter});
		DynamicObject[] arInitDatas = BusinessDataServiceHelper.load("ar_init", selector, new QFilter[] {finishFilter});
		
		List<Long> apOrgIds = getorgId(apInitDatas);
		List<Long> arOrgIds = getorgId(arInitDatas);
		// The false flag selects AP parameter ap_031 and true selects AR parameter ar_031; orgs
		// the returned map lacks, or maps to false, are skipped in the loops below.
		Map<Long, Boolean> apOrgAndParamMap = getIsParticipateInAdjExchMap(apOrgIds, false);
		Map<Long, Boolean> arOrgAndParamMap = getIsParticipateInAdjExchMap(arOrgIds, true);
		
		for (DynamicObject apInitData : apInitDatas) {
			DynamicObject org = apInitData.getDynamicObject("org");
			if (org == null) {
				continue;
			}
			Long orgId = org.getLong("id");
			// A null lookup means no parameter value came back for this org, which is treated the
			// same as false.
			Boolean key = apOrgAndParamMap.get(orgId);
			if (key != null && key) {
				// Order matters: the opening step's result is passed as existLastAdj, so periods
				// after an opening record get records even when they have no bills.
				boolean isExist = insertPeriodAdjExchRecord(apInitData, false);
				insertAdjExchRecord(apInitData, false, isExist); // 最后补充当前月的启用月 - 当前期间的调汇记录
			}
		}
		
		for (DynamicObject arInitData : arInitDatas) {
			DynamicObject org = arInitData.getDynamicObject("org");
			if (org == null) {
				continue;
			}
			Long orgId = arInitData.getDynamicObject("org").getLong("id");
			Boolean key = arOrgAndParamMap.get(orgId);
			if (key != null && key) {
				boolean isExist = insertPeriodAdjExchRecord(arInitData, true);
				insertAdjExchRecord(arInitData, true, isExist); // 最后补充当前月的启用月 - 当前期间的调汇记录
			}
		}
	}
	
	/**
	 * Rows without an org are left out, so the list can be shorter than the array; duplicate ids
	 * are kept.
	 */
	private List<Long> getorgId(DynamicObject[] initDatas) {
		List<Long> orgIds = new ArrayList<>(32);
		for (DynamicObject init : initDatas) {
			DynamicObject org = init.getDynamicObject("org");
			if (org != null) {
				orgIds.add(org.getLong("id"));
			}
		}
		return orgIds;
	}
	
	/**
	 * Each value is cast straight to Boolean, so a null value stays null and callers treat it as
	 * false.
	 */
	public Map<Long, Boolean> getIsParticipateInAdjExchMap(List<Long> orgIds, boolean isAr) {
		Map<Long, Object> appParameter = SystemParameterHelper.batchGetAppParameter(isAr, orgIds, isAr ? "ar_031" : "ap_031");
		Map<Long, Boolean> isParticipateInAdjExchMap = new HashMap<>(appParameter.size());
		for (Map.Entry<Long, Object> entryMap : appParameter.entrySet()) {
			isParticipateInAdjExchMap.put(entryMap.getKey(), (Boolean) entryMap.getValue());
		}
		return isParticipateInAdjExchMap;
	}
	
	/**
	 * Once a period has adjustment bills, or existLastAdj is already true, that period and every
	 * later one up to curperiod get a record, with gainloss zero where there are no bills.
	 * Example: start P1, current P3, bills only in P2, existLastAdj false gives no record for P1,
	 * a record for P2 with the bills' summed gainloss, and a record for P3 with gainloss 0.
	 */
	public void insertAdjExchRecord(DynamicObject info, boolean isAr, boolean existLastAdj) {
		DynamicObject standardcurrency = info.getDynamicObject("standardcurrency");
		DynamicObject exratetable = info.getDynamicObject("exratetable");
		DynamicObject curperiod = info.getDynamicObject("curperiod");
		DynamicObject needPeriod = info.getDynamicObject("startperiod");
		DynamicObject org = info.getDynamicObject("org");
		
		// Returns without writing if any of these is missing; org is not checked here because both
		// callers skip rows with a null org.
		if (standardcurrency == null || exratetable == null || curperiod == null || needPeriod == null) {
			return;
		}
		
		// 从启用期间循环到当前期间（含当前期间）
		while (!PeriodHelper.after(needPeriod, curperiod)) {
			
			QFilter orgFilter = new QFilter("org", "=", org.getLong("id"));
			QFilter periodFilter = new QFilter("period", "=", needPeriod.getLong("id"));
			QFilter bizFilter = new QFilter("bizsystem", "=", isAr?"AR":"AP");
			DynamicObject[] adjExchBills = BusinessDataServiceHelper.load(isAr ? "ar_adjustexchbill" : "ap_adjexchbill", "id,gainloss", new QFilter[] {orgFilter, periodFilter, bizFilter});
			// 本期存在调汇单，或之前期间已生成调汇记录时，生成本期调汇记录
			if (adjExchBills.length > 0 || existLastAdj) {
				// The parameter serves as a sticky local flag, so every later period in this walk
				// also gets a record.
				existLastAdj = true;
				DynamicObject[] adjExchRecord = new DynamicObject[1];
				adjExchRecord[0] = BusinessDataServiceHelper.newDynamicObject(isAr ? "ar_adjustexch" : "ap_adjustexch");
				adjExchRecord[0].set("org", org);
				adjExchRecord[0].set("basecurrency", standardcurrency);
				adjExchRecord[0].set("exratetable", exratetable);
				adjExchRecord[0].set("isadjexch", Boolean.TRUE);
				adjExchRecord[0].set("isperiod", Boolean.FALSE);
				adjExchRecord[0].set("period", needPeriod);
				// listperiod holds the period's name as display text.
				adjExchRecord[0].set("listperiod", adjExchRecord[0].getDynamicObject("period").getString("name"));
				adjExchRecord[0].set("adjexchmode", "realtime");
				adjExchRecord[0].set("adjexchdate", needPeriod.getDate("enddate"));
				
				BigDecimal gainLoss = BigDecimal.ZERO;
				for (DynamicObject adjExchBill : adjExchBills) {
					gainLoss = gainLoss.add(adjExchBill.getBigDecimal("gainloss"));
				}
				adjExchRecord[0].set("gainloss", gainLoss);
				if (isAr) {
					adjExchRecord[0].set("bizsystem", "AR");
				} else {
					adjExchRecord[0].set("bizsystem", "AP");
				}
				// validateAdjExchRecord returns TRUE when a matching record is already stored, so
				// save runs only when none exists and a rerun does not add duplicates.
				if (!validateAdjExchRecord(adjExchRecord[0], false, isAr)) {
					SaveServiceHelper.save(adjExchRecord);
				}
			}
			// 循环一个月
			needPeriod = PeriodHelper.getNextPeriod(needPeriod.getLong("id"));
		}

	}
	
	/**
	 * Opening-balance bills and records are stored with period id 0. Returns true whenever such
	 * bills exist, even if the save is skipped because a record already exists, so the period walk
	 * still carries the flag forward.
	 */
	private boolean insertPeriodAdjExchRecord(DynamicObject info, boolean isAr) {
		boolean isExist = false;
		DynamicObject standardcurrency = info.getDynamicObject("standardcurrency");
		DynamicObject exratetable = info.getDynamicObject("exratetable");
		DynamicObject curperiod = info.getDynamicObject("curperiod");
		DynamicObject startperiod = info.getDynamicObject("startperiod");
		DynamicObject org = info.getDynamicObject("org");
		
		if (standardcurrency == null || exratetable == null || curperiod == null || startperiod == null) {
			return isExist;
		}
		
		QFilter orgFilter = new QFilter("org", "=", org.getLong("id"));
		QFilter periodFilter = new QFilter("period", "=", 0L);
		QFilter bizFilter = new QFilter("bizsystem", "=", isAr?"AR":"AP");
		DynamicObject[] adjExchBills = BusinessDataServiceHelper.load(isAr ? "ar_adjustexchbill" : "ap_adjexchbill", "id,gainloss", new QFilter[] {orgFilter, periodFilter, bizFilter});
		// 存在期初调汇单时，生成期初调汇记录
		if (adjExchBills.length > 0) {
			isExist = true;
			DynamicObject[] adjExchRecord = new DynamicObject[1];
			adjExchRecord[0] = BusinessDataServiceHelper.newDynamicObject(isAr ? "ar_adjustexch" : "ap_adjustexch");
			adjExchRecord[0].set("org", org);
			adjExchRecord[0].set("basecurrency", standardcurrency);
			adjExchRecord[0].set("exratetable", exratetable);
			adjExchRecord[0].set("isadjexch", Boolean.TRUE);
			adjExchRecord[0].set("isperiod", Boolean.TRUE);
			adjExchRecord[0].set("period", 0L);
			adjExchRecord[0].set("listperiod", ResManager.loadKDString("期初", "BadDebtAccrueEdit_0", "fi-ar-formplugin"));
			adjExchRecord[0].set("adjexchmode", "realtime");
			// The opening record has no period object to take an end date from, so its date is
			// derived from the start period's begin date through DateUtils.getLastDay with
			// argument 1.
			adjExchRecord[0].set("adjexchdate", DateUtils.getLastDay(startperiod.getDate("begindate"), 1));
			
			BigDecimal gainLoss = BigDecimal.ZERO;
			for (DynamicObject adjExchBill : adjExchBills) {
				gainLoss = gainLoss.add(adjExchBill.getBigDecimal("gainloss"));
			}
			adjExchRecord[0].set("gainloss", gainLoss);
			if (isAr) {
				adjExchRecord[0].set("bizsystem", "AR");
			} else {
				adjExchRecord[0].set("bizsystem", "AP");
			}
			if (!validateAdjExchRecord(adjExchRecord[0], true, isAr)) {
				SaveServiceHelper.save(adjExchRecord);
			}
		}
		return isExist;
	}
	
	/**
	 * Returns TRUE if an adjustment record with the same org, period and business system is
	 * already stored, FALSE otherwise. Opening records are looked up with period id 0 because
	 * their period was set from id 0 and has no object to read a key from.
	 */
	public Boolean validateAdjExchRecord(DynamicObject adjExchRecord, boolean isPeriod, boolean isAr) {
		DynamicObject org = adjExchRecord.getDynamicObject("org");
		Long periodId = 0L;
		if (!isPeriod) {
			periodId = (Long) adjExchRecord.getDynamicObject("period").getPkValue();
		}
		
		QFilter filter = new QFilter("org", "=", org.get("id"));
		QFilter periodfilter = new QFilter("period", "=", periodId);
		QFilter bizsystemfilter = new QFilter("bizsystem", "=", isAr?"AR": "AP");
		DynamicObject validateData = BusinessDataServiceHelper.loadSingle(isAr ? "ar_adjustexch" : "ap_adjustexch", "id", new QFilter[] {filter, periodfilter, bizsystemfilter});
		if (EmptyUtils.isEmpty(validateData)) {
			return Boolean.FALSE;
		} else {
			return Boolean.TRUE;
		}
	}
}
