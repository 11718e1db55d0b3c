/*
 * Supplies payable bills (entity ap_finapbill) to the manual settlement form. getDefaultFilter
 * prefills the filter panel with rows for business date, a supplier counterparty type and
 * counterparty name, plus the standard currency when an org is set. getSelector and getQueryFilter
 * both branch on settleEntryParam: 1 reads detailentry rows and 2 reads planentity rows, so the
 * selected entry columns match the entry amounts being filtered. The output column aliases are the
 * same as those of the receivable provider.
 */
package kd.fi.arapcommon.service.manualsettle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.BaseDataHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class ManualSettleFinApBillProvider extends AbstractSettleBillProvider {

	public ManualSettleFinApBillProvider(ManualProviderParam param) {
		super(param);
	}

	@Override
	public FilterCondition getDefaultFilter() {

		FilterCondition fc = new FilterCondition();

		List<SimpleFilterRow> filterRows = new ArrayList<>();

		SimpleFilterRow filterRow = new SimpleFilterRow();
		filterRow.setCompareType("63");
		filterRow.setFieldName("bizdate");
		filterRow.setLogic("0");
		List<FilterValue> filterValueList = new ArrayList<>();
		FilterValue filterValue = new FilterValue();
		filterValue.setValue("");
		filterValueList.add(filterValue);
		filterRow.setValue(filterValueList);
		filterRows.add(filterRow);

		// The list is handed to the condition here, and the rows below are appended to that same
		// list object afterwards.
		fc.setFilterRow(filterRows);

		filterRow = new SimpleFilterRow();
		filterRow.setCompareType("105");
		filterRow.setFieldName("asstacttype");
		filterRow.setLogic("0");
		filterValueList = new ArrayList<>();
		filterValue = new FilterValue();
		filterValue.setValue("bd_supplier");
		filterValueList.add(filterValue);
		filterRow.setValue(filterValueList);
		filterRows.add(filterRow);

		filterRow = new SimpleFilterRow();
		filterRow.setCompareType("800");
		filterRow.setFieldName("asstact.name");
		filterRow.setLogic("0");
		filterRows.add(filterRow);

		// The currency row needs both an org and a standard currency returned by
		// getStandardCurrency for ap_init; otherwise the default filter holds three rows.
		if (orgPk != null) {
			DynamicObject currency = this.getStandardCurrency("ap_init");
			if (currency != null) {
				filterRow = new SimpleFilterRow();
				filterRow.setCompareType("67");
				filterRow.setFieldName("currency.name");
				filterRow.setLogic("0");
				filterValueList = new ArrayList<>();
				filterValue = new FilterValue();
				filterValue.setValue(currency.getString("name"));
				filterValueList.add(filterValue);
				filterRow.setValue(filterValueList);
				filterRows.add(filterRow);
			}
		}

		return fc;
	}

	@SdkDeprecated
	@Override
	public List<String> getSelector(boolean totalDisplay) {
		// Columns added here follow those returned by the base implementation.
		List<String> selector = super.getSelector(totalDisplay);
		selector.add("id");
		selector.add("billno");
		selector.add("bizdate");
		selector.add("bookdate");
		selector.add("billtypeid.number billtype");
		selector.add("asstacttype");
		selector.add("asstact");
		selector.add("currency");
		selector.add("quotation");
		selector.add("exchangerate");
		// Header view: pricetaxtotal is the bill total and e_pricetaxtotal is the constant 0. Any
		// settleEntryParam other than 1 falls through to the plan entries.
		if(totalDisplay){
			selector.add("pricetaxtotal");
			selector.add("0 e_pricetaxtotal");
			if (1 == this.settleEntryParam) {
				selector.add("detailentry.id as entryid");
				selector.add("detailentry.unsettleamt unsettleamt");
				selector.add("detailentry.unlockamt enableamt");
				// enableamt and cursettleamt both come from the unlocked amount, so the amount to
				// settle starts at everything still unlocked.
				selector.add("detailentry.unlockamt cursettleamt");
			} else{
				selector.add("planentity.id as entryid");
				selector.add("planentity.unplansettleamt as unsettleamt");
				selector.add("planentity.unplanlockamt as enableamt");
				selector.add("planentity.unplanlockamt as cursettleamt");
			}
		} else {
			// 分录金额处理
			if (1 == this.settleEntryParam) {
				// Entry view: the header total is the constant 0, and each line's amount is
				// carried in e_pricetaxtotal.
				selector.add("0 pricetaxtotal");
				selector.add("detailentry.id as entryid");
				selector.add("detailentry.material as material");
				selector.add("detailentry.expenseitem as expenseitem");
				selector.add("detailentry.e_pricetaxtotal as e_pricetaxtotal");
				selector.add("detailentry.unsettleamt as unsettleamt");
				selector.add("detailentry.unlockamt as enableamt");
				selector.add("detailentry.unlockamt as cursettleamt");
				selector.add("detailentry.corebillno as corebillno");
			} else if (2 == this.settleEntryParam) {
				selector.add("0 pricetaxtotal");
				selector.add("planentity.id as entryid");
				selector.add("planentity.planduedate as planduedate");
				selector.add("planentity.planpricetax as e_pricetaxtotal");
				selector.add("planentity.unplansettleamt as unsettleamt");
				selector.add("planentity.unplanlockamt as enableamt");
				selector.add("planentity.unplanlockamt as cursettleamt");
				selector.add("planentity.plancorebillno as corebillno");
			}
		}
		return selector;
	}

	@Override
	public QFilter getQueryFilter(QFilter quiteCurrent) {

		// Every query is limited to the param's org, and the caller's filter is ANDed in when one
		// is given.
		QFilter filter = new QFilter("org", "=", orgPk);
		if (quiteCurrent != null) {
			filter.and(quiteCurrent);
		}

		if (SettleRelationEnum.APPAYSETTLE.getValue().equals(this.param.getSettleRelation()) && param.isSubmitSettle()) {
			// 提交结算时包含已提交的单据
			filter.and("billstatus", "in", new String[] { "B", "C" });
		} else {
			filter.and("billstatus", "=", "C");
		}

		// 未核销金额
		String cmpSign = null;
		// Example: the factory sets -1 for the assist side of apself, which gives unsettleamount <
		// 0 and detailentry.unlockamt < 0.
		if (this.filterType == 0) {
			cmpSign = "<>";
		} else if (this.filterType == 1) {
			cmpSign = ">";
		} else {
			cmpSign = "<";
		}
		// For apself in entry view the header condition is skipped, so a bill qualifies on its
		// line amounts alone.
		if(this.param.isTotalDisplay() || !"apself".equals(param.getSettleRelation())){
			filter.and("unsettleamount", cmpSign, 0);
		}

		if (asstact != null) {
			if (("aparsettle".equals(this.param.getSettleRelation()) || "arapsettle".equals(this.param.getSettleRelation()))) {
				// 应付-应收按往来户名称过滤
				filter.and("asstact.name", "=", asstact.getString("name"));
			} else {
				// Otherwise the filter matches every base-data id that shares the counterparty's
				// masterid, looked up by BaseDataHelper for the counterparty's entity type.
				filter.and("asstact", "in", BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(), asstact.getLong("masterid")));
			}
		}
		// Uses the same cmpSign as the header check, so entry and header amounts are held to one
		// sign.
		if (1 == this.settleEntryParam) {
			filter.and("detailentry.unlockamt", cmpSign, 0);
		} else if (2 == this.settleEntryParam) {
			filter.and("planentity.unplanlockamt", cmpSign, 0);
		}
		// Bills flagged by either written-off field are excluded.
		filter.and("hadwrittenoff", "=", Boolean.FALSE);
		filter.and("iswrittenoff", "=", Boolean.FALSE);

		return filter;
	}

	@Override
	public LocaleString getAmtColumnName() {

		return new LocaleString(ResManager.loadKDString("应付金额", "ManualSettleFinApBillProvider_0", "fi-arapcommon"));
	}

	@Override
	public String getEntityNumber() {
		return "ap_finapbill";
	}

	@Override
	public FilterCondition getServletFilter(DynamicObject finarbill) {
		// This provider supplies no servlet filter, so callers receive null.
		return null;
	}

}
