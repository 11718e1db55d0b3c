/*
 * Supplies receivable bills (entity ar_finarbill) to the manual settlement form, mirroring the
 * payable provider on the customer side. The default filter panel presets the counterparty type to
 * bd_customer and, when an org is set, adds the standard currency found for ar_init. Detail lines
 * come from entry (fields with an e_ prefix) when settleEntryParam is 1, and from planentity when
 * it is 2. Their columns are renamed to the aliases the payable provider uses.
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
public class ManualSettleFinArBillProvider extends AbstractSettleBillProvider {

	public ManualSettleFinArBillProvider(ManualProviderParam param) {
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

		// Rows created after this call are still appended to the same list instance passed here.
		fc.setFilterRow(filterRows);

		filterRow = new SimpleFilterRow();
		filterRow.setCompareType("105");
		filterRow.setFieldName("asstacttype");
		filterRow.setLogic("0");
		filterValueList = new ArrayList<FilterValue>();
		filterValue = new FilterValue();
		filterValue.setValue("bd_customer");
		filterValueList.add(filterValue);
		filterRow.setValue(filterValueList);
		filterRows.add(filterRow);

		filterRow = new SimpleFilterRow();
		filterRow.setCompareType("800");
		filterRow.setFieldName("asstact.name");
		filterRow.setLogic("0");
		filterRows.add(filterRow);
		// Without an org, or when getStandardCurrency finds nothing for ar_init, no currency row
		// is added.
		if (orgPk != null) {
			DynamicObject currency = this.getStandardCurrency("ar_init");
			if (currency != null) {
				filterRow = new SimpleFilterRow();
				filterRow.setCompareType("67");
				filterRow.setFieldName("currency.name");
				filterRow.setLogic("0");
				filterValueList = new ArrayList<FilterValue>();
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
		// Columns are appended after those returned by the base implementation.
		List<String> selector = super.getSelector(totalDisplay);
		selector.add("id");
		selector.add("billno");
		selector.add("bizdate");
		selector.add("bookdate");
		// The bill type number is read through billtype here, whereas the payable provider reads
		// it through billtypeid; both use the alias billtype.
		selector.add("billtype.number billtype");
		selector.add("asstacttype");
		selector.add("asstact");
		selector.add("currency");
		selector.add("quotation");
		selector.add("exchangerate");
		if(totalDisplay){
			// In header view, recamount is exposed under the alias pricetaxtotal and the line
			// amount column is the constant 0.
			selector.add("recamount pricetaxtotal");
			selector.add("0 e_pricetaxtotal");
			if (1 == this.settleEntryParam) {
				selector.add("entry.id entryid");
				selector.add("entry.e_unsettleamt unsettleamt");
				selector.add("entry.e_unlockamt enableamt");
				// The unlocked amount fills both enableamt and cursettleamt, so the default settle
				// amount equals what is still unlocked.
				selector.add("entry.e_unlockamt cursettleamt");
			} else{
				selector.add("planentity.id as entryid");
				selector.add("planentity.unplansettleamt as unsettleamt");
				selector.add("planentity.unplanlockamt as enableamt");
				selector.add("planentity.unplanlockamt as cursettleamt");
			}
		} else {
		// 分录金额处理
		if (1 == this.settleEntryParam) {
			// Entry view puts 0 in the header total and takes each line's amount from e_recamount.
			selector.add("0 pricetaxtotal");
			selector.add("entry.id entryid");
			selector.add("entry.e_material material");
			selector.add("entry.e_expenseitem expenseitem");
			selector.add("entry.e_recamount e_pricetaxtotal");
			selector.add("entry.e_unsettleamt unsettleamt");
			selector.add("entry.e_unlockamt enableamt");
			selector.add("entry.e_unlockamt cursettleamt");
			selector.add("entry.e_corebillno corebillno");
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

		// Queries are always limited to the param's org, with the caller's filter ANDed in when it
		// is non-null.
		QFilter filter = new QFilter("org", "=", orgPk);
		if (quiteCurrent != null) {
			filter.and(quiteCurrent);
		}

		// Status B is allowed only for recsettle with submitSettle set; every other case requires
		// status C.
		if (SettleRelationEnum.RECSETTLE.getValue().equals(this.param.getSettleRelation()) && param.isSubmitSettle()) {
			// 提交结算时包含已提交的单据
			filter.and("billstatus", "in", new String[] { "B", "C" });
		} else {
			filter.and("billstatus", "=", "C");
		}

		// 未核销金额
		String cmpSign = null;
		// Example: arself's main side gets filterType 1, giving unsettleamount > 0 and
		// entry.e_unlockamt > 0; its assist side gets -1 and compares with <.
		if (this.filterType == 0) {
			cmpSign = "<>";
		} else if (this.filterType == 1) {
			cmpSign = ">";
		} else {
			cmpSign = "<";
		}
		// For arself in entry view only the line amounts are tested; the header unsettled amount
		// is not checked.
		if(this.param.isTotalDisplay() || !"arself".equals(param.getSettleRelation())){
			filter.and("unsettleamount", cmpSign, 0);
		}

		if (asstact != null) {
			if (("aparsettle".equals(this.param.getSettleRelation()) || "arapsettle".equals(this.param.getSettleRelation()))) {
				// 应付-应收按往来户名称过滤
				filter.and("asstact.name", "=", asstact.getString("name"));
			} else {
				// Other relations match all base-data ids that share the counterparty's masterid,
				// as returned by BaseDataHelper for its entity type.
				filter.and("asstact", "in", BaseDataHelper.getBaseDataIds(asstact.getDataEntityType().getName(), asstact.getLong("masterid")));
			}
		}
		// The entry amount uses the same comparison as the header amount, so both must carry the
		// same sign.
		if (1 == this.settleEntryParam) {
			filter.and("entry.e_unlockamt", cmpSign, 0);
		} else if (2 == this.settleEntryParam) {
			filter.and("planentity.unplanlockamt", cmpSign, 0);
		}
		// Bills flagged by either written-off field are left out.
		filter.and("hadwrittenoff", "=", Boolean.FALSE);
		filter.and("iswrittenoff", "=", Boolean.FALSE);

		return filter;
	}

	@Override
	public LocaleString getAmtColumnName() {

		return new LocaleString(ResManager.loadKDString("应收金额", "ManualSettleFinArBillProvider_0", "fi-arapcommon"));
	}

	@Override
	public String getEntityNumber() {
		return "ar_finarbill";
	}

	@Override
	public FilterCondition getServletFilter(DynamicObject finarbill) {
		// No servlet filter is built; callers get null.
		return null;
	}

}
