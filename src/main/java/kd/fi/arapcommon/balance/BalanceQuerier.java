/*
 * Works out AR or AP balances as a DataSet, one organization at a time, for the day before the
 * query date. For each org it finds the closing record, builds a BalanceCalculateParam from it,
 * and adds two formulas chosen by the balance type. It then runs BalanceCalculator and unions the
 * rows from all orgs. With more than one org, the union is grouped by the requested dimensions,
 * and periodamt and localperiodamt are summed. The BalJouMapper is built once per call and shared
 * by every org.
 */
package kd.fi.arapcommon.balance;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.service.CloseRecordService;
import kd.fi.arapcommon.util.DateUtils;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class BalanceQuerier {

	/**
	 * Taken from the balance type. It selects the AP or AR mapper and close record service.
	 */
	private boolean isAp;
	private BalanceType balanceType;
	
	
	public BalanceQuerier(BalanceType balanceType) {
		super();
		this.isAp = balanceType.isAp();
		this.balanceType = balanceType;
	}

	@SdkDeprecated
	public DataSet queryBalance(List<Long> orgIds, Date queryDate,
			List<String> balanceDimensions, List<QFilter> customFilters) {
		// Stays null when orgIds is empty, so the method then returns null instead of an empty
		// DataSet.
		DataSet ds = null;
		CloseRecordService closeRecordService = new CloseRecordService(isAp);
		/**
		 * 查询余额时至少要获取到queryDate当天以前的余额
		 * 所以这里要往前获取一天
		 */
		Date balanceDate = DateUtils.getLastDay(queryDate,1);
		BalJouMapper mapper = BalJouMapper.getMapper(isAp);
		for(Long orgId : orgIds) {
			// Looks up the closing record for balanceDate. When no record is found, the last close
			// date and id are left unset on the parameter.
			DynamicObject closeRecord = 
					closeRecordService.queryCloseRecord(orgId, balanceDate);
			BalanceCalculateParam balanceCalculateParam = new BalanceCalculateParam();
			balanceCalculateParam.setOrgId(orgId);
			balanceCalculateParam.setBalanceDimensions(balanceDimensions);
			balanceCalculateParam.setBalanceDate(balanceDate);
			if(closeRecord != null) {
				balanceCalculateParam.setLastCloseDate(closeRecord.getDate("closedate"));
				balanceCalculateParam.setLastCloseId(closeRecord.getLong("id"));
			}
			balanceCalculateParam.setCustomFilters(customFilters);
			BalanceSettingParser balanceSettingParser = new BalanceSettingParser(mapper);
			List<BalanceFormula> balanceFormulas = new LinkedList<>();  
			balanceFormulas.addAll(balanceSettingParser.getBalanceFormulas());
			// Added after the parser's formulas. The periodamt and localperiodamt expressions are
			// written in terms of balance fields such as finbalance, which the earlier formulas
			// define.
			balanceFormulas.addAll(getBalanceFormulas(balanceType));
			balanceCalculateParam.setBalanceFormulas(balanceFormulas);
			BalanceCalculator balanceCalculator = new BalanceCalculator(mapper);
			
			/**
			 * 关键步骤，余额计算
			 */
			DataSet calculateBalanceDataSet = balanceCalculator.calculateBalance(balanceCalculateParam);
			// Each org's result is joined by union, so one row set holds all orgs before any
			// grouping.
			if(ds==null) {
				ds = calculateBalanceDataSet;
			}
			else {
				ds = ds.union(calculateBalanceDataSet);
			}
		}
		// Rows from different orgs that share the same dimension values are merged. For example,
		// org A with periodamt 100 and org B with 50 for the same currency give one row of 150.
		// Columns outside the dimensions and the two sums are dropped. A single org skips this
		// step and keeps every calculated column.
		if(orgIds.size()>1 && ds!=null) {
			DataSet result = ds.groupBy(balanceDimensions.toArray(new String[0]))
				.sum("periodamt")
				.sum("localperiodamt")
				.finish();
			// The grouped result is a new DataSet, so the union is closed here. The caller owns
			// whichever DataSet is returned.
			ds.close();
			return result;
		}
		return ds;
	}
	
	/**
	 * Maps each balance type to a periodamt formula and a localperiodamt formula. The "_PREPAID"
	 * and "_RECEIVED" types subtract that balance. For example, with AR_FIN_RECEIVED, finbalance
	 * 500 and receivedbalance 200 give a periodamt of 300.
	 */
	private List<BalanceFormula> getBalanceFormulas(BalanceType balanceType) {
		BalanceFormula balanceFormula = null;
		BalanceFormula localBalanceFormula = null;
		String periodAmtFieldName = "periodamt";
		String localperiodamtFieldName = "localperiodamt";
		switch(balanceType) {
		case AP_FIN:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance"); 
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance");
			break;
		case AP_BUS:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "busbalance");
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localbusbalance");
			break;
		case AP_FIN_BUS:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance+busbalance");
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance+localbusbalance");
			break;
		case AP_FIN_PREPAID:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance-prepaidbalance");
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance-localprepaidbalance");
			break;
		case AP_BUS_PREPAID:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "busbalance-prepaidbalance");
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localbusbalance-localprepaidbalance");
			break;
		case AP_FIN_BUS_PREPAID:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance+busbalance-prepaidbalance");
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance+localbusbalance-localprepaidbalance");
			break;
		case AR_FIN:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance"); 
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance");
			break;
		case AR_BUS:  
			balanceFormula = new BalanceFormula(periodAmtFieldName, "busbalance"); 
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localbusbalance");
			break;
		case AR_FIN_BUS:  
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance+busbalance"); 
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance+localbusbalance");
			break;
		case AR_FIN_RECEIVED:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance-receivedbalance"); 
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance-localreceivedbalance");
			break;
		case AR_BUS_RECEIVED:
			balanceFormula = new BalanceFormula(periodAmtFieldName, "busbalance-receivedbalance");
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localbusbalance-localreceivedbalance");
			break;
		case AR_FIN_BUS_RECEIVED: 
			balanceFormula = new BalanceFormula(periodAmtFieldName, "finbalance+busbalance-receivedbalance"); 
			localBalanceFormula = new BalanceFormula(localperiodamtFieldName, "localfinbalance+localbusbalance-localreceivedbalance");
			break;
		default:
			// Any balance type not listed above fails here instead of returning an empty formula
			// list.
			throw new RuntimeException("Balance Type NOT Supported Yet:"+balanceType);
		
		}
		// Returns a fixed-size list of exactly two formulas: the original-currency one first, then
		// the local-currency one.
		return Arrays.asList(new BalanceFormula[] {balanceFormula,localBalanceFormula});
	}
}
