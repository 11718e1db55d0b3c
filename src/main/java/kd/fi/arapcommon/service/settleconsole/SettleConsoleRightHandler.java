/*
 * Drives the right-hand side of a settlement console form, which has two entry grids, "mainbill"
 * and "asstbill". The grids are filled from bill data providers chosen by the main and assistant
 * entity numbers that cacheEntityNum stores in the page cache for the current settle relation.
 * Filters are kept as serialized FilterCondition JSON in the model fields "mainfilter" and
 * "asstfilter". resetFilter, the query dialog's close callback and the hyperlink entry path write
 * these fields, and fillGridValue turns them into QFilters through the providers. Row edits to
 * settle amounts or exchange rates are validated and the linked value is recomputed. settle runs
 * licence, org, permission and verify checks, then calls the manual settle service inside a
 * transaction under a mutex.
 */
package kd.fi.arapcommon.service.settleconsole;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.excel.FormulaException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.exception.ManaulSettleQueryException;
import kd.fi.arapcommon.filterscheme.FilterSchemeHelper;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.ArApLicenseServiceHelper;
import kd.fi.arapcommon.helper.BOTPNewHelper;
import kd.fi.arapcommon.helper.BaseDataHelper;
import kd.fi.arapcommon.helper.BizExtendHelper;
import kd.fi.arapcommon.helper.OperationConfirmHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.service.IManualSettleService;
import kd.fi.arapcommon.service.ext.ManualSettleExtColumnHelper;
import kd.fi.arapcommon.service.ext.SettleExtDataListKeyVO;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.SettleHelper;
import kd.fi.arapcommon.service.helper.TxSettleServiceHelper;
import kd.fi.arapcommon.service.manualsettle.ManualProviderParam;
import kd.fi.arapcommon.service.manualsettle.ManualSettleServletBillProviderFactory;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.vo.ManualSettleParam;

/**
 * Page-cache keys are the state shared between the calls here: mainEntity, asstEntity, node,
 * oldnode, org, schemeid, schemename, settlerelation, datascope and operationConfirm. Anything
 * that reads mainEntity or asstEntity needs cacheEntityNum to have run for the current relation
 * first.
 */
public class SettleConsoleRightHandler extends SettleConsoleBaseHandler {

	/**
	 * Entity queried by setTotalAmount and setTotalPlanAmount. Only the four-argument constructor
	 * sets it; with the no-argument constructor it stays null.
	 */
	private String entityName;
	/**
	 * Lazily filled by getMainGridFields with the main grid's field keys in grid order, then
	 * reused for the life of this handler. getBillDataProviderParam passes this same list for both
	 * the main and the assistant side.
	 */
	private List<String> mainListFields;
	private List<String> asstListFields;
	/**
	 * Holds the provider most recently built by getMainProvider. Each call replaces it with a new
	 * instance rather than reusing it.
	 */
	private IBillDataProvider mainProvider;
	private IBillDataProvider asstProvider;
	/**
	 * Permission item id that settle passes to BaseDataHelper.checkCurrentUserPermission, together
	 * with the ar or ap app and the form's entity name.
	 */
	private static final String PERMISSION_SETTLE = "/SJ=C433GRR6";

	public SettleConsoleRightHandler() {
		super();
	}

	/**
	 * Passes initEntityName to the base handler and keeps entityName for the summary-amount
	 * queries.
	 */
	public SettleConsoleRightHandler(IFormView view, AbstractFormPlugin plugin, String entityName,
			String initEntityName) {
		super(view, plugin, initEntityName);
		this.entityName = (entityName);
	}

	/**
	 * Clicking any row in either grid recalculates that grid's summary label from its currently
	 * selected rows. The label therefore follows the selection, not just the clicked row.
	 */
	public void addListeners() {
		EntryGrid apGrid = getControl("mainbill");
		apGrid.addRowClickListener(new RowClickEventListener() {

			@Override
			public void entryRowClick(RowClickEvent evt) {
				EntryGrid entryGrid = (EntryGrid) evt.getSource();
				// The main grid uses currency and cursettleamt, while the assistant grid uses the
				// asst_-prefixed keys of the same fields. A label key is passed so calCurSettleAmt
				// can show or hide the right summary.
				calCurSettleAmt(entryGrid, "summary_main", "currency", "cursettleamt");
			}
		});

		EntryGrid payGrid = getControl("asstbill");
		payGrid.addRowClickListener(new RowClickEventListener() {

			@Override
			public void entryRowClick(RowClickEvent evt) {
				EntryGrid entryGrid = (EntryGrid) evt.getSource();
				calCurSettleAmt(entryGrid, "summary_asst", "asst_currency", "asst_cursettleamt");
			}
		});
	}

	/**
	 * Dispatches on the changed property's name, and only six entry fields are handled; any other
	 * property is ignored. Edits to a settle amount are validated and then drive the local amount.
	 * Rate edits drive the local amount, and local-amount edits drive the rate.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		ChangeData[] changeData = e.getChangeSet();
		// Only the first ChangeData entry is read, so its row index is the one every branch below
		// works on.
		Object newValue = changeData[0].getNewValue();
		int rowIndex = changeData[0].getRowIndex();
		Object oldValue = changeData[0].getOldValue();
		String name = e.getProperty().getName();
		// Three rejections are tried in order, each showing a tip and writing the old value back
		// through setEntryField. They are: absolute value above the allowed amount, zero, and a
		// sign opposite to the allowed amount (negative product). Example: enableamt -500 and
		// input 300 pass the first two checks (300 ≤ 500, not zero), but 300 × -500 < 0, so the
		// input is rejected.
		if ("cursettleamt".equals(name)) {
			BigDecimal curSettleAmt = (BigDecimal) newValue;
			EntryGrid entryGrid = getControl("mainbill");
			DynamicObject focusRow = getModel().getEntryRowEntity("mainbill", rowIndex);
			// On the main side the limit is the row's enableamt field, while the assistant branch
			// below checks against asst_unsettleamt.
			BigDecimal unSettleAmt = focusRow.getBigDecimal("enableamt");
			if (curSettleAmt.abs().compareTo(unSettleAmt.abs()) > 0) {
				getView().showTipNotification(ResManager.loadKDString("输入的本次结算金额不能超过允许结算金额。", "SettleConsoleRightHandler_0",
						"fi-arapcommon", new Object[0]));
				setEntryField("mainbill", "cursettleamt", oldValue, rowIndex);
				return;
			} else if (curSettleAmt.compareTo(BigDecimal.ZERO) == 0) {
				getView().showTipNotification(ResManager.loadKDString("输入的本次结算金额不能为0。", "SettleConsoleRightHandler_1",
						"fi-arapcommon", new Object[0]));
				setEntryField("mainbill", "cursettleamt", oldValue, rowIndex);
				return;
			} else if (curSettleAmt.multiply(unSettleAmt).compareTo(BigDecimal.ZERO) < 0) {
				getView().showTipNotification(ResManager.loadKDString("输入的本次结算金额方向不能改变。", "SettleConsoleRightHandler_2",
						"fi-arapcommon", new Object[0]));
				setEntryField("mainbill", "cursettleamt", oldValue, rowIndex);
				return;
			}
			// Only after the value is accepted is the summary label refreshed and the local amount
			// recomputed. CommonSettleServiceHelper.getLocamtByQuotation applies the row's
			// quotation mode and exchange rate, rounded to the base currency's amount precision.
			calCurSettleAmt(entryGrid, "summary_main", "currency", "cursettleamt");
			BigDecimal exchangeRate = (BigDecimal) getModel().getValue("exchangerate", rowIndex);
			DynamicObject basecurrency = focusRow.getDynamicObject("basecurrency");
			int baseAmtPrecision = basecurrency.getInt("amtprecision");
			String quotation = focusRow.getString("quotation");
			BigDecimal locamt = CommonSettleServiceHelper.getLocamtByQuotation(quotation, curSettleAmt, exchangeRate,
					baseAmtPrecision);
			setEntryField("mainbill", "cursettlelocamt", locamt, rowIndex);
		} else if ("asst_cursettleamt".equals(name)) {
			// Mirrors the main branch for the assistant grid, using the asst_ field keys and the
			// same three rejection rules.
			BigDecimal curSettleAmt = (BigDecimal) newValue;
			EntryGrid entryGrid = getControl("asstbill");
			DynamicObject focusRow = getModel().getEntryRowEntity("asstbill", rowIndex);
			BigDecimal unSettleAmt = focusRow.getBigDecimal("asst_unsettleamt");
			if (curSettleAmt.abs().compareTo(unSettleAmt.abs()) > 0) {
				getView().showTipNotification(ResManager.loadKDString("输入的本次结算金额不能超过允许结算金额。", "SettleConsoleRightHandler_0",
						"fi-arapcommon", new Object[0]));
				setEntryField("asstbill", "asst_cursettleamt", oldValue, rowIndex);
				return;
			} else if (curSettleAmt.compareTo(BigDecimal.ZERO) == 0) {
				getView().showTipNotification(ResManager.loadKDString("输入的本次结算金额不能为0。", "SettleConsoleRightHandler_1",
						"fi-arapcommon", new Object[0]));
				setEntryField("asstbill", "asst_cursettleamt", oldValue, rowIndex);
				return;
			} else if (curSettleAmt.multiply(unSettleAmt).compareTo(BigDecimal.ZERO) < 0) {
				getView().showTipNotification(ResManager.loadKDString("输入的本次结算金额方向不能改变。", "SettleConsoleRightHandler_2",
						"fi-arapcommon", new Object[0]));
				setEntryField("asstbill", "asst_cursettleamt", oldValue, rowIndex);
				return;
			}
			calCurSettleAmt(entryGrid, "summary_asst", "asst_currency", "asst_cursettleamt");
			BigDecimal exchangeRate = (BigDecimal) getModel().getValue("asst_exchangerate", rowIndex);
			DynamicObject asst_basecurrency = focusRow.getDynamicObject("asst_basecurrency");
			int asstBaseAmtPrecision = asst_basecurrency.getInt("amtprecision");
			String asstQuotation = focusRow.getString("asst_quotation");
			BigDecimal asstLocamt = CommonSettleServiceHelper.getLocamtByQuotation(asstQuotation, curSettleAmt,
					exchangeRate, asstBaseAmtPrecision);
			setEntryField("asstbill", "asst_cursettlelocamt", asstLocamt, rowIndex);
		} else if ("exchangerate".equals(name)) {
			BigDecimal exchangeRate = (BigDecimal) newValue;
			BigDecimal curSettleAmt = (BigDecimal) getModel().getValue("cursettleamt", rowIndex);
			DynamicObject focusRow = getModel().getEntryRowEntity("mainbill", rowIndex);
			DynamicObject basecurrency = focusRow.getDynamicObject("basecurrency");
			int baseAmtPrecision = basecurrency.getInt("amtprecision");
			String quotation = focusRow.getString("quotation");
			BigDecimal locamt = CommonSettleServiceHelper.getLocamtByQuotation(quotation, curSettleAmt, exchangeRate,
					baseAmtPrecision);
			setEntryField("mainbill", "cursettlelocamt", locamt, rowIndex);
		} else if ("asst_exchangerate".equals(name)) {
			BigDecimal exchangeRate = (BigDecimal) newValue;
			BigDecimal curSettleAmt = (BigDecimal) getModel().getValue("asst_cursettleamt", rowIndex);
			DynamicObject focusRow = getModel().getEntryRowEntity("asstbill", rowIndex);
			DynamicObject asst_basecurrency = focusRow.getDynamicObject("asst_basecurrency");
			int asstBaseAmtPrecision = asst_basecurrency.getInt("amtprecision");
			String asstQuotation = focusRow.getString("asst_quotation");
			BigDecimal asstLocamt = CommonSettleServiceHelper.getLocamtByQuotation(asstQuotation, curSettleAmt,
					exchangeRate, asstBaseAmtPrecision);
			setEntryField("asstbill", "asst_cursettlelocamt", asstLocamt, rowIndex);
		} else if ("cursettlelocamt".equals(name)) {
			BigDecimal cursettleLocAmt = (BigDecimal) newValue;
			BigDecimal curSettleAmt = (BigDecimal) getModel().getValue("cursettleamt", rowIndex);
			// 避免除数金额为0报错
			if (curSettleAmt.compareTo(BigDecimal.ZERO) != 0) {
				setEntryField("mainbill", "exchangerate",
						cursettleLocAmt.divide(curSettleAmt, 10, RoundingMode.HALF_UP), rowIndex);
			}
		} else if ("asst_cursettlelocamt".equals(name)) {
			BigDecimal cursettleLocAmt = (BigDecimal) newValue;
			BigDecimal curSettleAmt = (BigDecimal) getModel().getValue("asst_cursettleamt", rowIndex);
			if (curSettleAmt.compareTo(BigDecimal.ZERO) != 0) {
				setEntryField("asstbill", "asst_exchangerate",
						cursettleLocAmt.divide(curSettleAmt, 10, RoundingMode.HALF_UP), rowIndex);
			}
		}
	}

	@Override
	public void query() {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId(isAr() ? "ar_settlequery" : "ap_settlequery");
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
		Map<String, Object> customeParams = new HashMap<String, Object>();
		customeParams.put("settleorg", org.getPkValue());
		customeParams.put("settlerelation", getSettleRelation());
		customeParams.put("mainEntity", getPageCache().get("mainEntity"));
		customeParams.put("mainFilterKeys", getMainProvider().getFilterFieldKeys());
		customeParams.put("mainFilterDefault", (getMainProvider().getDefaultFilter()));
		// A stored filter JSON takes precedence over the provider default; an empty or null field
		// falls back to the default.
		String mainFilterJson = (String) getModel().getValue("mainfilter");
		FilterCondition mainFilter = getMainProvider().getDefaultFilter();
		if (!StringUtils.isEmpty(mainFilterJson)) {
			mainFilter = SerializationUtils.fromJsonString(mainFilterJson, FilterCondition.class);
		}
		// Assistant filter data is sent only when the assistant side loads bills (not a
		// liquidation bill). Otherwise the dialog receives no asst* parameters at all.
		if(isLoadAsstInfo()){
			customeParams.put("asstEntity", getPageCache().get("asstEntity"));
			customeParams.put("asstFilterKeys", getAsstProvider().getFilterFieldKeys());
			customeParams.put("asstFilterDefault", (getAsstProvider().getDefaultFilter()));
			String asstFilterJson = (String) getModel().getValue("asstfilter");
			FilterCondition asstFilter = getAsstProvider().getDefaultFilter();
			if (!StringUtils.isEmpty(asstFilterJson) ) {
				asstFilter = SerializationUtils.fromJsonString(asstFilterJson, FilterCondition.class);
			}
			customeParams.put("asstFilter", asstFilter);
		}
		customeParams.put("mainFilter", mainFilter);
		IPageCache pageCache = getPageCache();
		customeParams.put("schemeid", pageCache.get("schemeid"));
		customeParams.put("schemename", pageCache.get("schemename"));
		fsp.setCustomParams(customeParams);
		fsp.setCloseCallBack(new CloseCallBack(plugin, "query"));
		getView().showForm(fsp);
	}

	/**
	 * Handles two close actions: "query" from the query dialog and "operationConfirm" from the
	 * confirmation opened by verify.
	 */
	public void closedCallBack(ClosedCallBackEvent callback) {
		String actionId = callback.getActionId();
		// Stores the chosen scheme, writes both returned filters back as JSON, collapses the
		// panels, reloads both grids and refreshes the filter text. The order matters because
		// fillGridValue reads the filter fields just written.
		if (callback.getReturnData() != null && "query".equals(actionId)) {
			Map<String, Object> returnData = (Map<String, Object>) callback.getReturnData();
			IPageCache pageCache = getPageCache();
			pageCache.put("schemeid", (String) returnData.get("schemeid"));
			pageCache.put("schemename", (String) returnData.get("schemename"));
			FilterCondition mainFilter = (FilterCondition) returnData.get("mainFilter");
			getModel().setValue("mainfilter", SerializationUtils.toJsonString(mainFilter));
			FilterCondition asstFilter = (FilterCondition) returnData.get("asstFilter");
			getModel().setValue("asstfilter", SerializationUtils.toJsonString(asstFilter));
			setButtonVisible();
			fillGridValue();
			setFilterConditionTextValue();
		}
		// The page-cache flag "ok" lets the rerun of verify skip the unequal-amount prompt. The
		// user's "don't show next time" choice is saved per user as "1" or "0". Settling only
		// proceeds when saving that setting returns true, and grids are reloaded only after a
		// successful settle.
		if ("operationConfirm".equals(actionId) && callback.getReturnData() != null) {
			getView().getPageCache().put("operationConfirm", "ok");
			long userId = RequestContext.get().getCurrUserId();
			Map<String, Object> returnData = (Map<String, Object>) callback.getReturnData();
			boolean nexthide = (boolean) returnData.get("nexthide");
			String cacheKey = isAr() ? "ar_manualSettleNextHide" : "ap_manualSettleNextHide";
			boolean manualSettleNextHideRes = UserConfigServiceHelper.setSetting(userId, cacheKey,
					nexthide ? "1" : "0");
			if (manualSettleNextHideRes) {
				boolean settle = settle();
				if (settle) {
					fillGridValue();
				}
			}
		}
	}

	/**
	 * Chooses between the default-scheme path and the hyperlink path by whether the form was
	 * opened with finapbills or finarbills. It then records the current relation in the page
	 * cache, so the next call can tell whether the relation has changed.
	 */
	public void resetFilter() {
		String settleRelation = getSettleRelation();
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Object apCustomParam = formShowParameter.getCustomParam("finapbills");
		Object arCustomParam = formShowParameter.getCustomParam("finarbills");
		String cacheSettleRelation = getPageCache().get("settlerelation");
		if (ObjectUtils.isEmpty(apCustomParam) && ObjectUtils.isEmpty(arCustomParam)) {
			noByHyperLinkSetFilter(cacheSettleRelation);
		} else {
			//超链接点过来
			byHyperLinkSetFilter(formShowParameter, cacheSettleRelation);
			// A "prebill" data scope is kept in the page cache; getBillDataProviderParam reads it
			// to ask the providers for pre-bills only. Nothing here clears it once set.
			Object dataScope = formShowParameter.getCustomParam("datascope");
			if( "prebill".equals(dataScope)){
				getPageCache().put("datascope", (String)dataScope);
			}
		}
		getPageCache().put("settlerelation", settleRelation);
	}
	
	/**
	 * Empties both filter fields and the scheme id; the cached scheme name is left as is.
	 */
	private void clearFilter(){
		getModel().setValue("mainfilter", "");
		getModel().setValue("asstfilter", "");
		getPageCache().put("schemeid", "");
	}

	//超链接点过来
	private void byHyperLinkSetFilter(FormShowParameter formShowParameter, String cacheSettleRelation) {
		
		// When the relation is new or has changed, this loads the bills whose ids arrived in the
		// custom parameter. It then sets org, filters and tree focus from them. If the relation is
		// unchanged, it only clears leftover filters and keeps the current node.
		String settleRelation = getSettleRelation();
		Object apCustomParam = formShowParameter.getCustomParam("finapbills");
		Object arCustomParam = formShowParameter.getCustomParam("finarbills");
		String node = getPageCache().get("node");
		String oldNode = getPageCache().get("oldnode");
		List<Long> billIds = new ArrayList<>(8);
		if (StringUtils.isEmpty(cacheSettleRelation) || !settleRelation.equals(cacheSettleRelation)) {
			// The parameter is a JSON array of id strings; blank entries are skipped before
			// conversion to Long. isAr picks the AR or AP parameter to parse.
			List<String> strArray = JSON.parseArray(isAr() ? arCustomParam.toString() : apCustomParam.toString(),
					String.class);
			for (String str : strArray) {
				if (StringUtils.isNotBlank(str)) {
					billIds.add(Long.valueOf(str));
				}
			}
			DynamicObject[] bills = BusinessDataServiceHelper.load(isAr() ? "ar_finarbill" : "ap_finapbill",
					"id,billno,org,asstacttype,asstact,currency,billstatus,settlestatus",
					new QFilter[] { new QFilter("id", "in", billIds) });
			// The first loaded bill decides the settle org, the cached org id and the tree focus.
			// setServletFilterValue builds the grid filters from every loaded bill.
			if (!ObjectUtils.isEmpty(bills) && bills.length > 0) {
				Long orgId = bills[0].getLong("org.id");
				getModel().setValue("settleorg", orgId);
				getPageCache().put("org", orgId.toString());
				setServletFilterValue(bills);
				boolean submitSettle = (Boolean) formShowParameter.getCustomParam("submitsettle");
				String billStatus = (String) formShowParameter.getCustomParam("billstatus");
				// A bill status of "B" locks the relation selector so the user stays on the
				// relation the link opened.
				if ("B".equals(billStatus)) {
					getView().setEnable(Boolean.FALSE, new String[] { "settlerelation" });
				}
				getPageCache().put("submitsettle", String.valueOf(submitSettle));
				Long asstactId = bills[0].getLong("asstact.masterid");
				// The tree is refocused on the first bill's account master id only when no earlier
				// node was recorded, or when the earlier one is that same account. A different
				// earlier node is left alone.
				if (StringUtils.isEmpty(oldNode) || oldNode.equals(asstactId.toString())) {
					TreeView treeView = getControl("treeview");
					TreeNode root = new TreeNode(null, asstactId.toString(), "", false);
					treeView.focusNode(root);
					getPageCache().put("node", String.valueOf(asstactId));
					getPageCache().put("oldnode", String.valueOf(asstactId));
				}
			}
			// Filters built from linked bills are not a saved scheme, so the scheme id is cleared.
			getPageCache().put("schemeid", "");
		} else {
			//缓存关系与当前关系相等并且存在未清除的过滤条件
			if (!filterIsEmpty()) {
				clearFilter();
			}
			getPageCache().put("node", node);
		}
	}

	/**
	 * When the relation is new or has changed, the default scheme of the query form is used if its
	 * stored text mentions the relation. Otherwise filters are cleared and seeded from the
	 * providers' defaults. When the relation is unchanged, filters are cleared under the same
	 * condition as in the hyperlink path.
	 */
	private void noByHyperLinkSetFilter(String cacheSettleRelation) {
		String settleRelation = getSettleRelation();
		if (StringUtils.isEmpty(cacheSettleRelation) || !settleRelation.equals(cacheSettleRelation)) {
			FilterSchemeHelper filterSchemeHelper = new FilterSchemeHelper(isAr() ? "ar_settlequery" : "ap_settlequery");
			DynamicObject scheme = filterSchemeHelper.getDefaultSchemeStr();
			// The relation test is a plain substring check on the scheme's stored JSON text, not a
			// parsed comparison.
			if (!ObjectUtils.isEmpty(scheme) && !StringUtils.isEmpty(scheme.getString("schemestr_tag"))
					&& scheme.getString("schemestr_tag").contains(getSettleRelation())) {
				String schemeStr = scheme.getString("schemestr_tag");
				Map<String, Object> schemeMap = (Map<String, Object>) SerializationUtils.fromJsonString(schemeStr,
						Map.class);
				String schemeMainfilter = (String) schemeMap.get("mainfilter");
				String schemeAsstfilter = (String) schemeMap.get("asstfilter");
				getModel().setValue("asstfilter", schemeAsstfilter);
				getModel().setValue("mainfilter", schemeMainfilter);
				// Caching the scheme id and name lets query reopen the dialog with this scheme
				// preselected.
				getPageCache().put("schemeid", String.valueOf(scheme.getLong("id")));
				getPageCache().put("schemename", scheme.getString("name"));
			} else {
				clearFilter();
				// When the standard config isSetFilterConditon is "true", filters are left empty
				// instead of taking the provider defaults.
				String isSetFilterConditon = StdConfig.get("isSetFilterConditon");
				if (!"true".equals(isSetFilterConditon)) {
					IBillDataProvider mainProvider = getMainProvider();
					if (mainProvider != null) {
						FilterCondition mainFilterCondition = mainProvider.getDefaultFilter();
						getModel().setValue("mainfilter", SerializationUtils.toJsonString(mainFilterCondition));
					}
					IBillDataProvider asstProvider = getAsstProvider();
					if (asstProvider != null) {
						FilterCondition asstFilterCondition = asstProvider.getDefaultFilter();
						getModel().setValue("asstfilter", SerializationUtils.toJsonString(asstFilterCondition));
					}
				}

			}
		} else if (!filterIsEmpty()) {
			clearFilter();
		}
		// Refreshes the filter description labels on every path; that method itself returns early
		// under the same config flag.
		setFilterConditionTextValue();
	}

	/**
	 * Loads the main grid, then the assistant grid unless the assistant side is a liquidation
	 * bill. A ManaulSettleQueryException with code MANUALSETTLE_QUERY becomes a 5-second tip, and
	 * other codes of that exception become an error notification. Any other exception propagates.
	 */
	public void fillGridValue() {
		try {
			fillMainGrid();
			if(isLoadAsstInfo()){
				fillAsstGrid();
			}
		} catch (ManaulSettleQueryException e) {
			ErrorCode errorCode = e.getErrorCode();
			if ("MANUALSETTLE_QUERY".equals(errorCode.getCode())) {
				getView().showTipNotification(e.getMessage(), 5000);
			} else {
				getView().showErrorNotification(e.getMessage());
			}
		}
		// Both summary labels are hidden after each reload because the rebuilt rows start with no
		// selection.
		getView().setVisible(Boolean.FALSE, new String[] { "summary_main", "summary_asst" });
	}

	/**
	 * Opens the check-verify bill form in add-new mode for the chosen org and relation. Without a
	 * settle org it only shows a tip. The form id is the same for AR and AP.
	 */
	public void billCheck() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setStatus(OperationStatus.ADDNEW);
		IDataModel m = getModel();
		parameter.setCustomParam("bustype", "settle");
		DynamicObject org = (DynamicObject) m.getValue("settleorg");
		if (org == null) {
			getView().showTipNotification(ResManager.loadKDString("结算组织条件不能为空。", "SettleConsoleRightHandler_4", "fi-arapcommon", new Object[0]));
			return;
		}
		parameter.setCustomParam("org", org.getLong("id"));
		parameter.setCustomParam("settlerelation", getSettleRelation());
		parameter.setFormId("ap_checkverifybill");
		getView().showForm(parameter);
	}

	/**
	 * Pushes the selected main rows into a liquidation bill through BOTP and shows the result. It
	 * returns false when nothing is selected, no org is set, or the rows mix bill types.
	 */
	public boolean clearing() {
		EntryGrid mainGrid = getControl("mainbill");
		int[] mainSelectRows = mainGrid.getSelectRows();
		if (mainSelectRows.length == 0) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择要清理的单据。", "SettleConsoleRightHandler_22", "fi-arapcommon", new Object[0]));
			return false;
		}
		DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
		if (org == null) {
			getView().showTipNotification(ResManager.loadKDString("结算组织条件不能为空。", "SettleConsoleRightHandler_4", "fi-arapcommon", new Object[0]));
			return false;
		}
		Set<String> billtypeSet = new HashSet<>(2);
		// Maps each bill id to the set of its selected entry ids. Example: rows (bill 10, entry
		// 1), (10, 2) and (11, 5) become {10:{1,2}, 11:{5}}.
		Map<Long, Set<Long>> selectBillIdToEntryIdMap = new HashMap<>(1);
		DynamicObject mainRow;
		for (int i = 0; i < mainSelectRows.length; i++) {
			mainRow = getModel().getEntryRowEntity("mainbill", mainSelectRows[i]);
			Long pk = mainRow.getLong("id");
			Long entryId = mainRow.getLong("entryid");
			// getOrDefault returns a fresh set for a new bill, and the put stores it, so later
			// rows of the same bill add to that set.
			Set<Long> entryids = selectBillIdToEntryIdMap.getOrDefault(pk, new HashSet<>(8));
			entryids.add(entryId);
			selectBillIdToEntryIdMap.put(pk, entryids);
			String mainBillKey = mainRow.getString("billtype");
			billtypeSet.add(mainBillKey);
		}
		if (billtypeSet.size() != 1) {
			getView().showTipNotification(ResManager.loadKDString("请选择相同单据类型的单据进行清理。",
					"SettleConsoleRightHandler_24", "fi-arapcommon", new Object[0]));
			return false;
		}
		String mainBillKey = billtypeSet.iterator().next();
		// AP source types (ap_finapbill, cas_paybill, ap_paidbill) go to ap_liquidation; any other
		// type goes to ar_liquidation.
		String liquidateBillKey;
		if ("ap_finapbill".equals(mainBillKey) || "cas_paybill".equals(mainBillKey)
				|| "ap_paidbill".equals(mainBillKey)) {
			liquidateBillKey = "ap_liquidation";
		} else {
			liquidateBillKey = "ar_liquidation";
		}
		Set<Long> selectIds = selectBillIdToEntryIdMap.keySet();
		String mainEntity = getPageCache().get("mainEntity");
		// 付款单/收款单存在未完结的在途资金，不支持在结算工作台上参与结算。
		if ("cas_paybill".equals(mainEntity)) {
			TxSettleServiceHelper.validatePayBillIsExistUnfinishedTx(
					selectIds.stream().map(String::valueOf).collect(Collectors.toList()));
		} else if ("cas_recbill".equals(mainEntity)) {
			TxSettleServiceHelper.validateRecBillIsExistUnfinishedTx(
					selectIds.stream().map(String::valueOf).collect(Collectors.toList()));
		}
		Map<String, String> customParam = new HashMap<>(1);
		customParam.put("orgId", org.getString("id"));
		// In total display the push uses whole bill ids, which gives {10, 11} in the example
		// above. Otherwise one ListSelectedRow is built per (bill, entry) pair on entry key
		// "entry", which gives three rows.
		if (isTotalDisplay()) {
			return BOTPNewHelper.pushAndShow(mainBillKey, liquidateBillKey, selectIds, customParam, getView());
		} else {
			List<ListSelectedRow> selectedRows = new ArrayList<>(selectIds.size());
			for (Map.Entry<Long, Set<Long>> selectBills : selectBillIdToEntryIdMap.entrySet()) {
				Long pk = selectBills.getKey();
				Set<Long> selectEntryIds = selectBills.getValue();
				for (Long selectEntryId : selectEntryIds) {
					ListSelectedRow row = new ListSelectedRow();
					row.setPrimaryKeyValue(pk);
					row.setEntryPrimaryKeyValue(selectEntryId);
					row.setEntryEntityKey("entry");
					selectedRows.add(row);
				}
			}
			return BOTPNewHelper.pushAndShow(mainBillKey, liquidateBillKey, null, selectedRows, customParam, getView());
		}
	}

	/**
	 * @deprecated use BOTPNewHelper#pushAndShow instead
	 */
	@Deprecated
	protected boolean pushAndShow(String sourceEntity, String targetEntity, String ruleId, List<ListSelectedRow> selectedRows, Long orgId){
		// Builds push arguments with fixed custom parameters and app id "ar" whatever the side. On
		// success it opens the target bill when the cached-page count plus target-bill count is
		// exactly 1, or the multi-bill list when it is larger, and returns true. A failed push or
		// zero targets shows the push report and returns false.
		PushArgs args = new PushArgs();
		args.setSourceEntityNumber(sourceEntity);
		args.setTargetEntityNumber(targetEntity);
		args.setRuleId(ruleId);
		args.setHasRight(true);
		args.setSelectedRows(selectedRows);
		args.setAppId("ar");
		args.addCustomParam("bos_max_push_rows", ArApHelper.getMaxPushRows());
		args.addCustomParam("bos_support_bigdata_aysn", "true");
		args.addCustomParam("botp_requiredatamutex", "true");
		args.addCustomParam("ishasright", "true");
		args.addCustomParam("specialdataperm_currentappid", "ar");
		args.addCustomParam("skipbillnovalidatorabstractcoderule", "false");
		args.addCustomParam("botp_outformula", "false");
		args.addCustomParam("botp_isstrict", "false");
		args.addCustomParam("skipbillnovalidator", "false");
		args.addCustomParam("isstrict", "false");
		args.addCustomParam("ignoreassignperson", "false");
		args.addCustomParam("orgId", orgId.toString());
		IFormView parentView = getView();
		ConvertOperationResult result = ConvertServiceHelper.push(args);
		if (result.isSuccess()&&result.getCachePageIds().size()+result.getTargetBillIds().size() != 0) {
			if (result.getCachePageIds().size()+result.getTargetBillIds().size() == 1) {
				Push.showTargetBill(parentView, args, result, false);
				getView().sendFormAction(parentView);
				return true;
			} else {
				Push.showMultiTargetBills(parentView, args, result, false);
				getView().sendFormAction(parentView);
				return true;
			}
		} else {
			Push.showReport(getView(), args, result);
			return false;
		}
	}

	public boolean settle() {
		// The licence check applies only when the form was opened under app id "dhc". It checks
		// either an AR or an AP app id, depending on isAr, against the form's entity.
		String appId = getView().getFormShowParameter().getAppId();
		if("dhc".equalsIgnoreCase(appId)){
			String formId = getView().getFormShowParameter().getFormId();
			String entityName = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
			String mainAppId = isAr() ? "/BBRH+122=39" : "+HKZHSKFXOX";
			LicenseCheckResult checkResult = ArApLicenseServiceHelper.check(mainAppId, entityName);
			if(!checkResult.getHasLicense()){
				getView().showErrorNotification(checkResult.getMsg());
				return false;
			}
		}
		DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
		if (org == null) {
			getView().showTipNotification(
					ResManager.loadKDString("结算组织条件不能为空。", "SettleConsoleRightHandler_4", "fi-arapcommon", new Object[0]));
			return false;
		}
		// Settling requires an ar_init or ap_init record for the org with isfinishinit set; see
		// orgIsfinishinit.
		if (!orgIsfinishinit(org.getLong("id"))) {
			getView().showTipNotification(
					ResManager.loadKDString("结算组织未进行“结束初始化”。", "SettleConsoleRightHandler_5", "fi-arapcommon"));
			return false;
		}
		// The permission app is "ar" when the model's entity name contains "ar", and "ap"
		// otherwise.
		if (!BaseDataHelper.checkCurrentUserPermission(org.getLong("id"),
				getModel().getDataEntityType().getName().contains("ar") ? "ar" : "ap",
				getModel().getDataEntityType().getName(), PERMISSION_SETTLE)) {
			getView().showTipNotification(ResManager.loadKDString("没有“结算工作台”的“结算”权限，请联系管理员。",
					"SettleConsoleRightHandler_25", "fi-arapcommon", new Object[0]));
			return false;
		}
		// verify can open the unequal-amount confirmation and return false. In that case settle is
		// run again from closedCallBack once the user confirms.
		if (!verify()) {
			return false;
		}
		EntryGrid mainGrid = getControl("mainbill");
		int[] mainSelectRows = mainGrid.getSelectRows();
		EntryGrid asstGrid = getControl("asstbill");
		int[] asstSelectRows = asstGrid.getSelectRows();
		// The id sets deduplicate bills that have several selected entry rows, while the row
		// arrays keep every selected row in selection order for the settle service.
		Set<Long> mainBillIds = new HashSet<>(mainSelectRows.length);
		DynamicObject[] mainRows = new DynamicObject[mainSelectRows.length];
		for (int i = 0; i < mainSelectRows.length; i++) {
			DynamicObject mainRow = getModel().getEntryRowEntity("mainbill", mainSelectRows[i]);
			mainRows[i] = mainRow;
			mainBillIds.add((Long) mainRow.getLong("id"));
		}
		Set<Long> asstBillIds = new HashSet<>(asstSelectRows.length);
		DynamicObject[] asstRows = new DynamicObject[asstSelectRows.length];
		for (int i = 0; i < asstSelectRows.length; i++) {
			DynamicObject asstRow = getModel().getEntryRowEntity("asstbill", asstSelectRows[i]);
			asstRows[i] = asstRow;
			asstBillIds.add((Long) asstRow.getLong("asst_id"));
		}
		// Stamped one second before now, so records written during this run satisfy the createtime
		// >= filters used after the transaction.
		Date createTime = new Date(System.currentTimeMillis() - 1000L);
		// Any Throwable marks the transaction for rollback and is rethrown. The finally block
		// releases the settle mutex whether the settle succeeded or failed. The in-transit checks
		// and the mutex both come before manualSettle.
		try (TXHandle tx = TX.required("settleconsole")) {
			try {
				Object newValue = getModel().getValue("settledate");
				ManualSettleParam param = new ManualSettleParam();
				// An empty settle date leaves the parameter's date unset for the service to
				// decide.
				if (!ObjectUtils.isEmpty(newValue)) {
					param.setSettleDate((Date) newValue);
				}
				param.setOrgPk(org.getPkValue());
				param.setTotal(isTotalDisplay());
				param.setSettleEntryParam(getSettleEntry());
				Boolean isdiffcurreny = (Boolean) getModel().getValue("isdiffcurrency");
				param.setDiffCurrencySettle(isdiffcurreny);

				// 付款单/收款单存在未完结的在途资金，不支持在结算工作台上参与结算。
				String mainEntity = getPageCache().get("mainEntity");
				if ("cas_paybill".equals(mainEntity)) {
					TxSettleServiceHelper.validatePayBillIsExistUnfinishedTx(
							mainBillIds.stream().map(String::valueOf).collect(Collectors.toList()));
				} else if ("cas_recbill".equals(mainEntity)) {
					TxSettleServiceHelper.validateRecBillIsExistUnfinishedTx(
							mainBillIds.stream().map(String::valueOf).collect(Collectors.toList()));
				}
				String asstEntity = getPageCache().get("asstEntity");
				if ("cas_paybill".equals(asstEntity)) {
					TxSettleServiceHelper.validatePayBillIsExistUnfinishedTx(
							asstBillIds.stream().map(String::valueOf).collect(Collectors.toList()));
				} else if ("cas_recbill".equals(asstEntity)) {
					TxSettleServiceHelper.validateRecBillIsExistUnfinishedTx(
							asstBillIds.stream().map(String::valueOf).collect(Collectors.toList()));
				}
				// Locks both id sets with their entity numbers before settling; the lock is
				// released in the finally block below.
				CommonSettleServiceHelper.settleAddMutexCtrl(mainBillIds, mainEntity, asstBillIds, asstEntity, false);
				// The manual settle service implementation is chosen by the current relation
				// value.
				IManualSettleService manualService = SettleConsoleSettleFactory.getManualService(getSettleRelation());
				manualService.manualSettle(mainRows, asstRows, param);
			} catch (Throwable e1) {
				tx.markRollback();
				throw e1;
			} finally {
				CommonSettleServiceHelper.settleReleaseMutexCtrl();
			}
		}


		// After commit, the settle sequences created since createTime for every involved bill are
		// cached as JSON under "settleseq" when there are any, and the view-current button is
		// shown.
		Set<Long> billIds = new HashSet<>(mainSelectRows.length);
		billIds.addAll(mainBillIds);
		billIds.addAll(asstBillIds);
		Set<Long> settleSeqs = CommonSettleServiceHelper.getSettleSeqs(billIds, createTime);
		if (EmptyUtils.isNotEmpty(settleSeqs)) {
			getPageCache().put("settleseq", SerializationUtils.toJsonString(settleSeqs));
		}

		getView().setVisible(Boolean.TRUE, new String[] { "viewcurrent" });
		// The record count in the success message comes from settle records of the cached org with
		// those sequences created since createTime. The org is read from the page cache, not from
		// the model.
		DynamicObjectCollection settlerecord = QueryServiceHelper.query("ap_settlerecord", "id",
				new QFilter[] { new QFilter("org", "=", Long.valueOf(Long.parseLong(getPageCache().get("org")))),
						new QFilter("settleseq", "in", settleSeqs), new QFilter("createtime", ">=", createTime) });
		getView().showSuccessNotification(ResManager.loadKDString("本次结算完成，共生成%s条结算记录。",
				"SettleConsoleRightHandler_6", "fi-arapcommon", new Object[] { settlerecord.size() }));
		return true;
	}

	/**
	 * Checks a pair of selections before settling and returns false with a tip on the first rule
	 * broken. Both sides need rows, and each row's dates must fit the settle date. Within a side,
	 * accounts, currencies and amount direction must agree. Across sides, the amount-sign,
	 * currency and match-condition rules apply, and an unequal-total prompt may open.
	 */
	protected boolean verify() {
		EntryGrid mainGrid = getControl("mainbill");
		int[] mainSelectRows = mainGrid.getSelectRows();
		EntryGrid asstGrid = getControl("asstbill");
		int[] asstSelectRows = asstGrid.getSelectRows();
		Object matchCondition = getModel().getValue("matchcondition");
		if (mainSelectRows.length == 0 || asstSelectRows.length == 0) {
			getView().showTipNotification(
					ResManager.loadKDString("请先选择主方和辅方需要执行结算的数据。", "SettleConsoleRightHandler_7", "fi-arapcommon"));
			return false;
		}
		DynamicObject mainRow;
		DynamicObject asstRow;
		String asstActName, tempMainAsst = null;
		DynamicObject currency;
		DynamicObject asstCurrency;
		long currencyId, tempCurrencyId = 0L;
		BigDecimal settleAmt, tempSettleAmt = BigDecimal.ZERO;
		// Account matching within the main side is computed once for all selected rows. It is only
		// consulted from the second row on, so a single selected row never fails on it.
		Map<String, List<DynamicObject>> mainSelectRowAsstList = SettleHelper.getAsstTypeToAssListMap(getModel(), true,
				mainSelectRows);
		boolean mainMatch = SettleHelper.isAsstMatch(getModel(), true, mainSelectRows, mainSelectRowAsstList);
		Date MaxDate = (Date) getModel().getValue("settledate");
		// Whether book dates are checked is decided from the main grid's columns and applied to
		// both sides.
		boolean hasBoookDateField = getMainGridFields().contains("bookdate");
		for (int i = 0; i < mainSelectRows.length; i++) {
			mainRow = getModel().getEntryRowEntity("mainbill", mainSelectRows[i]);
			// compareSettleDate accepts a row when its business date, or its book date if that
			// column exists, gives a non-negative day difference to the settle date. With no
			// settle date it returns false, but the MaxDate != null guard then skips the error.
			boolean isMaxDate = compareSettleDate(MaxDate, mainRow, hasBoookDateField, "bizdate", "bookdate");
			if (!isMaxDate && MaxDate != null) {
				getView().showTipNotification(
						ResManager.loadKDString("结算日期应晚于或等于结算双方单据的记账日期或业务日期。", "SettleConsoleRightHandler_17",
								"fi-arapcommon", new Object[0]));
				return false;
			}
			asstActName = mainRow.get("asstact") != null ? mainRow.getString("asstact.name") : "";
			currency = mainRow.getDynamicObject("currency");
			settleAmt = mainRow.getBigDecimal("cursettleamt");
			currencyId = ((Long) currency.getLong("id")).longValue();
			// The first row only seeds the reference currency and amount; each later row is
			// compared with that first row, not with its predecessor.
			if (i == 0) {
				tempMainAsst = asstActName;
				tempCurrencyId = currencyId;
				tempSettleAmt = settleAmt;
				continue;
			}
			if (!mainMatch) {
				getView().showTipNotification(
						ResManager.loadKDString("主方的往来户应相同。", "SettleConsoleRightHandler_8",
								"fi-arapcommon", new Object[0]));
				return false;
			}
			if (tempCurrencyId != currencyId) {
				getView().showTipNotification(
						ResManager.loadKDString("主方的币种应相同。", "SettleConsoleRightHandler_9", "fi-arapcommon", new Object[0]));
				return false;
			}
			// Only strict opposite signs fail, so a zero amount passes. Example: first 100 and
			// later -20 are rejected, while first 100 and later 0 pass.
			if ((tempSettleAmt.compareTo(BigDecimal.ZERO) > 0
					&& settleAmt.compareTo(BigDecimal.ZERO) < 0)
					|| (tempSettleAmt.compareTo(BigDecimal.ZERO) < 0
					&& settleAmt.compareTo(BigDecimal.ZERO) > 0)) {
				getView().showTipNotification(
						ResManager.loadKDString("主方的“本次结算金额”方向应相同。", "SettleConsoleRightHandler_10",
								"fi-arapcommon", new Object[0]));
				return false;
			}
		}
		// The assistant loop reuses tempSettleAmt, reseeding it from the first assistant row,
		// since the main loop no longer needs it.
		String tempAsst = null;
		long tempAsstCurrencyId = 0L;
		Map<String, List<DynamicObject>> asstSelectRowAsstList = SettleHelper.getAsstTypeToAssListMap(getModel(), false,
				asstSelectRows);
		boolean asstMatch = SettleHelper.isAsstMatch(getModel(), false, asstSelectRows, asstSelectRowAsstList);
		for (int i = 0; i < asstSelectRows.length; i++) {
			asstRow = getModel().getEntryRowEntity("asstbill", asstSelectRows[i]);
			boolean isMaxDate = compareSettleDate(MaxDate, asstRow, hasBoookDateField, "asst_bizdate", "asst_bookdate");
			if (!isMaxDate && MaxDate != null) {
				getView().showTipNotification(
						ResManager.loadKDString("结算日期应晚于或等于结算双方单据的记账日期或业务日期。", "SettleConsoleRightHandler_17",
								"fi-arapcommon", new Object[0]));
				return false;
			}
			asstActName = asstRow.get("asst_asstact") != null ? asstRow.getString("asst_asstact.name") : "";
			asstCurrency = asstRow.getDynamicObject("asst_currency");
			settleAmt = asstRow.getBigDecimal("asst_cursettleamt");
			currencyId = ((Long) asstCurrency.getLong("id")).longValue();
			if (i == 0) {
				tempAsst = asstActName;
				tempAsstCurrencyId = currencyId;
				tempSettleAmt = settleAmt;
				continue;
			}
			if (!asstMatch) {
				getView().showTipNotification(
						ResManager.loadKDString("辅方的往来户应相同。", "SettleConsoleRightHandler_11", "fi-arapcommon", new Object[0]));
				return false;
			}
			if (tempAsstCurrencyId != currencyId) {
				getView().showTipNotification(
						ResManager.loadKDString("辅方的币种应相同。", "SettleConsoleRightHandler_12", "fi-arapcommon", new Object[0]));
				return false;
			}
			if ((tempSettleAmt.compareTo(BigDecimal.ZERO) > 0
					&& settleAmt.compareTo(BigDecimal.ZERO) < 0)
					|| (tempSettleAmt.compareTo(BigDecimal.ZERO) < 0
					&& settleAmt.compareTo(BigDecimal.ZERO) > 0)) {
				getView().showTipNotification(
						ResManager.loadKDString("辅方的“本次结算金额”方向应相同。", "SettleConsoleRightHandler_13",
								"fi-arapcommon", new Object[0]));
				return false;
			}
		}
		// After both loops, tempCurrencyId and tempAsstCurrencyId hold each side's first-row
		// currency, which the loops above made common to the whole side.
		Boolean isdiffcurreny = (Boolean) getModel().getValue("isdiffcurrency");
		BigDecimal mainSettleAmt = BigDecimal.ZERO;
		BigDecimal asstSettleAmt = BigDecimal.ZERO;
		for (int i = 0; i < mainSelectRows.length; i++) {
			BigDecimal curSettleAmt = (BigDecimal) getModel().getValue("cursettleamt", mainSelectRows[i]);
			mainSettleAmt = mainSettleAmt.add(curSettleAmt);
		}
		for (int i = 0; i < asstSelectRows.length; i++) {
			BigDecimal curSettleAmt = (BigDecimal) getModel().getValue("asst_cursettleamt", asstSelectRows[i]);
			asstSettleAmt = asstSettleAmt.add(curSettleAmt);
		}
		String settleRelation = getSettleRelation();
		// For the seven relations in getSettleRelationsOfValidate, the two totals must have the
		// same signum. Example: main 300 and assistant -300 give 1 versus -1 and are rejected.
		if (getSettleRelationsOfValidate().contains(settleRelation)
				&& mainSettleAmt.signum() != asstSettleAmt.signum()) {
			getView().showTipNotification(
					ResManager.loadKDString("所选主方和辅方数据金额方向必须相同。", "SettleConsoleRightHandler_19",
							"fi-arapcommon", new Object[0]));
			return false;
		}
		// Different-currency settling requires the sides' currencies to differ, and it skips the
		// match-condition and equal-total checks.
		if (isdiffcurreny.booleanValue()) {
			if (tempCurrencyId == tempAsstCurrencyId) {
				getView().showTipNotification(ResManager.loadKDString("所选主方和辅方单据币种相同，不支持异币种结算。",
						"SettleConsoleRightHandler_14", "fi-arapcommon", new Object[0]));
				return false;
			}
		} else {
			boolean match = SettleHelper.isAsstMatch(getModel(), mainSelectRows, mainSelectRowAsstList, asstSelectRows,
					asstSelectRowAsstList);
			// Match condition "asstandcur" needs the cross-side account match and equal
			// currencies, while "bycurrency" needs only equal currencies. Any other value applies
			// neither rule.
			if ("asstandcur".equals(matchCondition) && (!match || tempCurrencyId != tempAsstCurrencyId)) {
				getView().showTipNotification(
						ResManager.loadKDString("所选主方和辅方单据的“往来户”与“币种”不相同。", "SettleConsoleRightHandler_15",
								"fi-arapcommon", new Object[0]));
				return false;
			}
			if (tempCurrencyId != tempAsstCurrencyId && "bycurrency".equals(matchCondition)) {
				getView().showTipNotification(
						ResManager.loadKDString("所选主方和辅方单据的“币种”不相同。", "SettleConsoleRightHandler_16",
								"fi-arapcommon", new Object[0]));
				return false;
			}
			// Unequal absolute totals (for example 1000 against 600) open a confirmation, unless
			// the user chose to hide it or the confirmation has just returned. After confirming,
			// closedCallBack reruns settle, which reaches this point again and removes the flag so
			// the next settle asks again.
			if (mainSettleAmt.abs().compareTo(asstSettleAmt.abs()) != 0) {
				boolean manualSettleNextHideRes = getManualSettleNextHide();
				String operationConfirm = getView().getPageCache().get("operationConfirm");
				if (!manualSettleNextHideRes && EmptyUtils.isEmpty(operationConfirm)) {

					String title = ResManager.loadKDString(
							"结算双方的本次结算金额不相等，将按所勾选单据“本次结算金额”合计较小一方值进行结算，多选单据时按日期从小到大依次结算。是否继续？", "SettleConsoleRightHandler_20", "fi-arapcommon");
					OperationConfirmHelper operationConfirmHelper = new OperationConfirmHelper(getView(), plugin);
					operationConfirmHelper.openOperationConfirm(title, new ArrayList<>(1), true);
					return false;
				}
				getPageCache().remove("operationConfirm");
			}
		}
		// Passing every rule hands the final decision to the registered before-settle extension
		// callbacks.
		return BizExtendHelper.invokeBeforeSettleCallback(getView());
	}

	/**
	 * True only when the user's stored setting under the AR or AP key is exactly "1";
	 * closedCallBack writes that setting.
	 */
	private boolean getManualSettleNextHide() {
		long userId = RequestContext.get().getCurrUserId();
		String cacheKey = isAr() ? "ar_manualSettleNextHide" : "ap_manualSettleNextHide";
		String manualSettleNextHide = UserConfigServiceHelper.getSetting(userId, cacheKey);
		if ("1".equals(manualSettleNextHide)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lists the relations whose main and assistant totals must share a sign in verify. Self,
	 * liquidation and the two red-provider relations are not included.
	 */
	private List<String> getSettleRelationsOfValidate() {
		List<String> settleRelations = new ArrayList<>(7);
		settleRelations.add(SettleRelationEnum.APPAYSETTLE.getValue());
		settleRelations.add(SettleRelationEnum.APARSETTLE.getValue());
		settleRelations.add(SettleRelationEnum.ARAPSETTLE.getValue());
		settleRelations.add(SettleRelationEnum.RECPAYSETTLE.getValue());
		settleRelations.add(SettleRelationEnum.PAYRECSETTLE.getValue());
		settleRelations.add(SettleRelationEnum.RECSETTLE.getValue());
		settleRelations.add(SettleRelationEnum.BADDEBTRECOVERY.getValue());
		return settleRelations;
	}

	/**
	 * Sums the selected rows' amount field and rounds the running total after each row with
	 * BigDecimal's HALF_UP mode (constant 4) at that row's currency precision. Example at
	 * precision 2: 100.005 gives 100.01, and adding 50 gives 150.01. The label uses the last
	 * selected row's currency sign and precision.
	 */
	private void calCurSettleAmt(EntryGrid entryGrid, String summaryKey, String currencyKey, String curSettleAmtKey) {
		int[] selectRowIndexs = entryGrid.getSelectRows();
		if (selectRowIndexs.length > 0) {
			getView().setVisible(Boolean.TRUE, new String[] { summaryKey });
			BigDecimal totalAmt = BigDecimal.ZERO;
			DynamicObject currency = getModel().getEntryRowEntity(entryGrid.getEntryKey(), selectRowIndexs[0])
					.getDynamicObject(currencyKey);
			DynamicObject row;
			for (int i = 0; i < selectRowIndexs.length; i++) {
				row = getModel().getEntryRowEntity(entryGrid.getEntryKey(), selectRowIndexs[i]);
				currency = row.getDynamicObject(currencyKey);
				totalAmt = totalAmt.add(row.getBigDecimal(curSettleAmtKey));
				totalAmt = totalAmt.setScale(currency.getInt("amtprecision"), 4);
			}
			int amtprecision = currency.getInt("amtprecision");
			StringBuilder formatSB = new StringBuilder();
			// The pattern gets one '0' per decimal place. With precision 2 it becomes
			// "###,###,###,###.00", so 1234567.5 is shown as "1,234,567.50".
			formatSB.append("###,###,###,###.");
			for (int i = 0; i < amtprecision; i++) {
				formatSB.append('0');
			}
			DecimalFormat format = new DecimalFormat(formatSB.toString());
			Label summary = getControl(summaryKey);
			String text = String.format(
					ResManager.loadKDString("本次结算金额合计：%1$s%2$s。", "SettleConsoleRightHandler_18", "fi-arapcommon"),
					new Object[] { currency.getString("sign"), format.format(totalAmt) });
			summary.setText(text);
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { summaryKey });
		}
	}

	/**
	 * Captures the grid's selection, writes the value inside beginInit/endInit and refreshes that
	 * row. It then restores the captured selection with the focused row, so the summaries and
	 * settle still see the user's selection.
	 */
	private void setEntryField(String entryKey, String entryFieldKey, Object value, int focusRowIndex) {
		EntryGrid entryGrid = getControl(entryKey);
		int[] selectRowIndexs = entryGrid.getSelectRows();
		getModel().beginInit();
		getModel().setValue(entryFieldKey, value, focusRowIndex);
		getModel().endInit();
		getView().updateView(entryKey, focusRowIndex);
		entryGrid.selectRows(selectRowIndexs, focusRowIndex);
	}

	/**
	 * Sets the amount column header and the extension columns from the provider. It switches
	 * columns between total and entry display, then rebuilds all rows in one batch inside init and
	 * refreshes the grid and the tab.
	 */
	private void fillMainGrid() {
		EntryGrid grid = getView().getControl("mainbill");
		LocaleString amtColumnName = getMainProvider().getAmtColumnName();
		grid.setColumnProperty("pricetaxtotal", "header", amtColumnName);
		grid.setColumnProperty("e_pricetaxtotal", "header", amtColumnName);

		ManualSettleExtColumnHelper.visibleAllExtColumns(getView(), true);

		// Each getMainProvider call builds a fresh provider from the current model and page-cache
		// values; fillMainVSData builds another one when it reads rows.
		IBillDataProvider provider = getMainProvider();
		Map<String, SettleExtDataListKeyVO> extMap = provider.getExtListInfo(true);
		extMap.forEach((k, v) -> {
			grid.setColumnProperty(k, "header", new LocaleString(
					ResManager.loadKDString(v.getSettleBillKeyName(), "SettleConsoleRightHandler_21", "fi-arapcommon")));
			getView().setVisible(Boolean.TRUE, new String[] { k });
		});

		String billKey = getPageCache().get("mainEntity");
		if (isTotalDisplay()) {
			getView().setVisible(Boolean.FALSE,
					new String[] { "material", "expenseitem", "planduedate", "e_pricetaxtotal" });
			getView().setVisible(Boolean.TRUE, new String[] { "pricetaxtotal" });
		} else {
			getView().setVisible(Boolean.TRUE,
					new String[] { "material", "expenseitem", "planduedate", "e_pricetaxtotal" });
			getView().setVisible(Boolean.FALSE, new String[] { "pricetaxtotal" });
			// For payable or receivable bills in entry display, a settle-entry parameter of 1
			// hides the plan due date; any other value hides material and expense item.
			if (("ap_finapbill".equals(billKey)) || ("ar_finarbill".equals(billKey))) {
				if (getSettleEntry() == 1)
					getView().setVisible(Boolean.FALSE, new String[] { "planduedate" });
				else {
					getView().setVisible(Boolean.FALSE, new String[] { "material", "expenseitem" });
				}
			}
		}
		getView().setVisible(Boolean.FALSE, new String[] { "paymenttype", "receivetype" });
		if ("cas_paybill".equals(billKey)) {
			getView().setVisible(Boolean.TRUE, new String[] { "paymenttype" });
		}
		if ("cas_recbill".equals(billKey)) {
			getView().setVisible(Boolean.TRUE, new String[] { "receivetype" });
		}
		getView().setVisible(Boolean.FALSE,
				new String[] { "asstacttype", "asstact", "asstacttypeenum", "asstactname" });
		// Payment and receipt bills show the enum-type and name account columns, while other bills
		// show the base-data type and account columns.
		if (("cas_paybill".equals(billKey)) || ("cas_recbill".equals(billKey))) {
			getView().setVisible(Boolean.TRUE, new String[] { "asstacttypeenum", "asstactname" });
		} else {
			getView().setVisible(Boolean.TRUE, new String[] { "asstacttype", "asstact" });
		}

		// Old rows are deleted before the batch insert, so each fill replaces the grid contents
		// rather than appending to them.
		getModel().deleteEntryData("mainbill");
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		model.beginInit();
		TableValueSetter vs = getMainSetter();
		fillMainVSData(vs);
		model.batchCreateNewEntryRow("mainbill", vs);
		model.endInit();
		getView().updateView("mainbill");
		getView().updateView("tabap");
	}

	/**
	 * Builds the assistant grid the same way as the main grid, using asst_-prefixed columns. It
	 * does not touch the tab captions.
	 */
	private void fillAsstGrid() {
		EntryGrid grid = getView().getControl("asstbill");
		LocaleString amtColumnName = getAsstProvider().getAmtColumnName();
		grid.setColumnProperty("asst_amount", "header", amtColumnName);
		grid.setColumnProperty("asst_e_amount", "header", amtColumnName);

		ManualSettleExtColumnHelper.visibleAllExtColumns(getView(), false);

		IBillDataProvider provider = getAsstProvider();
		Map<String, SettleExtDataListKeyVO> extMap = provider.getExtListInfo(false);
		extMap.forEach((k, v) -> {
			grid.setColumnProperty(k, "header", new LocaleString(
					ResManager.loadKDString(v.getSettleBillKeyName(), "SettleConsoleRightHandler_21", "fi-arapcommon")));
			getView().setVisible(Boolean.TRUE, new String[] { k });
		});

		String billKey = getPageCache().get("asstEntity");
		if (isTotalDisplay()) {
			getView().setVisible(Boolean.FALSE,
					new String[] { "asst_material", "asst_expenseitem", "asst_planduedate", "asst_e_amount" });
			getView().setVisible(Boolean.TRUE, new String[] { "asst_amount" });
		} else {
			getView().setVisible(Boolean.TRUE,
					new String[] { "asst_material", "asst_expenseitem", "asst_planduedate", "asst_e_amount" });
			getView().setVisible(Boolean.FALSE, new String[] { "asst_amount" });
			if (("ap_finapbill".equals(billKey)) || ("ar_finarbill".equals(billKey))) {
				int settleEntryParam = getSettleEntry();
				DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
				// Under these two relations the assistant bill belongs to the opposite ledger, so
				// that ledger's settle parameter for the org decides the columns. ARAPSETTLE reads
				// the AP parameter, and APARSETTLE reads the AR parameter.
				if (SettleRelationEnum.ARAPSETTLE.getValue().equals(getSettleRelation())) {
					if (org != null) {
						settleEntryParam = ArApHelper.getApSettleParam(org.getLong("id"));
					}
				} else if (SettleRelationEnum.APARSETTLE.getValue().equals(getSettleRelation())) {
					if (org != null) {
						settleEntryParam = ArApHelper.getArSettleParam(org.getLong("id"));
					}
				}
				if (settleEntryParam == 1) {
					getView().setVisible(Boolean.FALSE, new String[] { "asst_planduedate" });
				} else {
					getView().setVisible(Boolean.FALSE, new String[] { "asst_material", "asst_expenseitem" });
				}
			}
		}
		getView().setVisible(Boolean.FALSE, new String[] { "pay_paymenttype", "asst_receivetype" });
		if ("cas_paybill".equals(billKey)) {
			getView().setVisible(Boolean.TRUE, new String[] { "pay_paymenttype" });
		}
		if ("cas_recbill".equals(billKey)) {
			getView().setVisible(Boolean.TRUE, new String[] { "asst_receivetype" });
		}
		getView().setVisible(Boolean.FALSE,
				new String[] { "asst_asstacttype", "asst_asstact", "asst_asstacttypeenum", "asst_asstactname" });
		if (("cas_paybill".equals(billKey)) || ("cas_recbill".equals(billKey))) {
			getView().setVisible(Boolean.TRUE, new String[] { "asst_asstacttypeenum", "asst_asstactname" });
		} else {
			getView().setVisible(Boolean.TRUE, new String[] { "asst_asstacttype", "asst_asstact" });
		}

		getModel().deleteEntryData("asstbill");
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		model.beginInit();
		TableValueSetter vs = getAsstSetter();
		fillAsstVSData(vs);
		model.batchCreateNewEntryRow("asstbill", vs);
		model.endInit();
		getView().updateView("asstbill");
	}

	/**
	 * Declares one column per main grid field key in grid order. Provider rows are added
	 * positionally, so each row array's element order has to match this field order.
	 */
	private TableValueSetter getMainSetter() {
		TableValueSetter vs = new TableValueSetter(new String[0]);
		List<String> mainGridFields = getMainGridFields();
		for (String fieldkey : mainGridFields) {
			vs.addField(fieldkey, new Object[0]);
		}
		return vs;
	}

	private TableValueSetter getAsstSetter() {
		TableValueSetter vs = new TableValueSetter(new String[0]);
		List<String> asstGridFields = getAsstGridFields();
		for (String fieldkey : asstGridFields) {
			vs.addField(fieldkey, new Object[0]);
		}
		return vs;
	}

	/**
	 * Adds every provider row, then sets the caption of the tab whose key equals the current
	 * relation to its name plus row count, for example "name(12)". Other tabs get their plain
	 * relation name back.
	 */
	private void fillMainVSData(TableValueSetter vs) {
		IBillDataProvider mainBillProvider = getMainProvider();
		List<Object[]> mainRows = mainBillProvider.getBillDataRows();
		if ((mainRows != null) && (mainRows.size() > 0)) {
			for (Object[] row : mainRows) {
				vs.addRow(row);
			}
		}
		Tab tab = getControl("tabap");
		String settleRelation = tab.getCurrentTab();
		List<Control> tabPages = tab.getItems();
		for (Control tabPage : tabPages) {
			TabPage tabP = (TabPage) tabPage;
			if (tabP.getKey().equals(settleRelation)) {
				tabP.setText(new LocaleString(String.format("%s(%s)",
						new Object[] { SettleRelationEnum.getNameByValue(settleRelation),
								Integer.valueOf(mainRows != null ? mainRows.size() : 0) })));
			} else {
				tabP.setText(new LocaleString(SettleRelationEnum.getNameByValue(tabP.getKey())));
			}
		}
	}

	private void fillAsstVSData(TableValueSetter vs) {
		IBillDataProvider asstBillProvider = getAsstProvider();
		List<Object[]> mainRows = asstBillProvider.getBillDataRows();
		if ((mainRows != null) && (mainRows.size() > 0)) {
			for (Object[] row : mainRows) {
				vs.addRow(row);
			}
		}
	}

	/**
	 * Reads the grid's field edits only on the first call; later calls return the cached list.
	 */
	private List<String> getMainGridFields() {
		if (this.mainListFields == null) {
			this.mainListFields = new ArrayList<>(64);
			EntryGrid mainGrid = getControl("mainbill");
			List<FieldEdit> fieldEdits = mainGrid.getFieldEdits();
			for (FieldEdit field : fieldEdits) {
				this.mainListFields.add(field.getKey());
			}
		}
		return this.mainListFields;
	}

	private List<String> getAsstGridFields() {
		if (this.asstListFields == null) {
			this.asstListFields = new ArrayList<>(64);
			EntryGrid asstGrid = getControl("asstbill");
			List<FieldEdit> fieldEdits = asstGrid.getFieldEdits();
			for (FieldEdit field : fieldEdits) {
				this.asstListFields.add(field.getKey());
			}
		}
		return this.asstListFields;
	}

	/**
	 * Returns null when the stored filter is blank, which means no grid filter. Otherwise it
	 * rebuilds the condition against the main or assistant entity's metadata, giving the builder
	 * the view's time and user services.
	 */
	private QFilter getFilterGridValue(boolean isMain) {
		String entityNumber = isMain ? getPageCache().get("mainEntity") : getPageCache().get("asstEntity");
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		String filterJson ="";
		if(isMain) {
			filterJson = (String) getModel().getValue("mainfilter");
		}else {
			filterJson = (String) getModel().getValue("asstfilter");
		}
		if (StringUtils.isBlank(filterJson)) {
			return null;
		}
		FilterCondition filterCondition = SerializationUtils.fromJsonString(filterJson,
				FilterCondition.class);
		FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition, true);
		filterBuilder.setTimeService(getView().getService(ITimeService.class));
		filterBuilder.setUserService(getView().getService(IUserService.class));
		filterBuilder.buildFilter(false);
		QFilter filter = filterBuilder.getQFilter();
		return filter;
	}

	/**
	 * Builds a provider for the cached main entity, flagged red for the two relations in
	 * isRedBillDataProvider, with parameters read from the current model and cache.
	 */
	private IBillDataProvider getMainProvider() {
		String mainEntity = getPageCache().get("mainEntity");
		this.mainProvider = BillDataProviderFactory.getBillProvider(mainEntity, isRedBillDataProvider(),
				getBillDataProviderParam(true));
		return this.mainProvider;
	}

	private IBillDataProvider getAsstProvider() {
		String asstEntity = getPageCache().get("asstEntity");
		this.asstProvider = BillDataProviderFactory.getBillProvider(asstEntity, isRedBillDataProvider(),
				getBillDataProviderParam(false));
		return this.asstProvider;
	}

	/**
	 * Collects the inputs a provider needs. These are the org, the submit-settle system parameter
	 * (ar_016 or ap_016, false without an org), grid fields, the grid filter, the account scope
	 * from the tree node, relation, display and match settings and the pre-bill flag.
	 */
	private BillDataProviderParam getBillDataProviderParam(boolean isMain) {
		DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
		String assactType = (String) getModel().getValue("asstactype");
		boolean submitSettle = false;
		if (org != null) {
			if (isAr()) {
				submitSettle = SystemParameterHelper.getARBooleanParam(org.getLong("id"), "ar_016");
			} else {
				submitSettle = SystemParameterHelper.getAPBooleanParam(org.getLong("id"), "ap_016");
			}
		}
		BillDataProviderParam param = new BillDataProviderParam();
		param.setOrgPk(org == null ? org : org.getPkValue());
		param.setFields(getMainGridFields());
		param.setGridFilter(getFilterGridValue(isMain));
		// The tree node "all" means the account ids cached under "mainAsstactIdSet"; an empty or
		// missing set is flagged as zero accounts. Any other node id is passed as a single account
		// id.
		String nodeId = getPageCache().get("node");
		if ("all".equals(nodeId)) {
			Set<Long> mainAsstactIdSet = (Set<Long>) SerializationUtils.fromJsonString(getPageCache().get("mainAsstactIdSet"),
					Set.class);
			param.setMainAsstactIdSet(mainAsstactIdSet);
			if (ObjectUtils.isEmpty(mainAsstactIdSet)) {
				param.setAsstactIdSetZero(true);
			}
		} else {
			param.setAsstactId(nodeId);
		}
		param.setAsstactype(assactType);
		param.setSettleEntry(getSettleEntry());
		param.setSettleRelation(getSettleRelation());
		param.setTotalDisplay(isTotalDisplay());
		param.setMain(isMain);
		param.setSubmitSettle(submitSettle);
		DynamicObject standardCurrency = (DynamicObject) getModel().getValue("standardcurrency");
		param.setStandardCurrency(standardCurrency);
		String matchCondition = (String) getModel().getValue("matchcondition");
		param.setMatchCondition(matchCondition);
		String datascope = getPageCache().get("datascope");
		if( "prebill".equals(datascope)){
			 param.setOnlyShowPre(true);
		}
		// Assistant settle-entry parameters are read from the opposite ledger under these two
		// relations, matching the column choice in fillAsstGrid.
		if(SettleRelationEnum.ARAPSETTLE.getValue().equals(getSettleRelation()) && org!=null){
			int asstSettleParam = ArApHelper.getApSettleParam(org.getLong("id"));
			param.setAsstSettleEntryParam(asstSettleParam);
		}
		if(SettleRelationEnum.APARSETTLE.getValue().equals(getSettleRelation()) && org!=null){
			int asstSettleParam = ArApHelper.getArSettleParam(org.getLong("id"));
			param.setAsstSettleEntryParam(asstSettleParam);
		}
		return param;
	}

	/**
	 * True only for APRECSETTLE and ARPAYSETTLE, which per cacheEntityNum pair a payable bill with
	 * receipts and a receivable bill with payments.
	 */
	private boolean isRedBillDataProvider() {
		if (SettleRelationEnum.APRECSETTLE.getValue().equals(getSettleRelation())
				|| SettleRelationEnum.ARPAYSETTLE.getValue().equals(getSettleRelation())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds one filter for audited bills ("C") of the org and account type with a non-zero
	 * unsettled amount. When a specific node is chosen, it is narrowed to that node's base-data
	 * ids.
	 */
	public void setCountValue() {
		DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
		String asstactType = (String) getModel().getValue("asstactype");
		QFilter filter = new QFilter("org", "=", org.getPkValue());
		filter.and(new QFilter("asstacttype", "=", asstactType));
		filter.and(new QFilter("billstatus", "=", "C"));
		filter.and(new QFilter("unsettleamount", "!=", Integer.valueOf(0)));
		String nodeId = getPageCache().get("node");
		if ((!StringUtils.isEmpty(nodeId)) && (!"all".equals(nodeId))) {
			filter.and("asstact", "in", BaseDataHelper.getBaseDataIds(asstactType, Long.parseLong(nodeId)));
		}
		// setTotalPlanAmount appends current-month due-date conditions to this same QFilter, so
		// setTotalAmount must run first to cover all open bills.
		setTotalAmount(filter);
		setTotalPlanAmount(filter);
		setTotalPayOrRecAmount(nodeId);
	}

	/**
	 * Resets the field to zero, then copies the single grouped sum into it; no matching rows leave
	 * it at zero. AP sums unsettleamountbase under the alias unsettlelocalamt, so the read below
	 * uses one name for both sides.
	 */
	private void setTotalAmount(QFilter filter) {
		DataSet dataSet = null;
		DataSet result = null;
		if (isAr()) {
			dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), this.entityName, "id,unsettlelocalamt",
					filter.toArray(), null);
			if (dataSet != null) {
				result = dataSet.groupBy().sum("unsettlelocalamt", "unsettlelocalamt").finish();
			}
		} else {
			dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), this.entityName, "id,unsettleamountbase",
					filter.toArray(), null);
			if (dataSet != null) {
				result = dataSet.groupBy().sum("unsettleamountbase", "unsettlelocalamt").finish();
			}
		}
		BigDecimal totalamount = BigDecimal.ZERO;
		getModel().setValue("totalamount", totalamount);
		if ((dataSet != null) && (result != null)) {
			try {
				Iterator<Row> rows = result.iterator();
				while (rows.hasNext()) {
					Row row = rows.next();
					totalamount = row.getBigDecimal("unsettlelocalamt");
					getModel().setValue("totalamount", totalamount);
				}
			} finally {
				dataSet.close();
				result.close();
			}
		}
	}

	/**
	 * Bounds are start-of-day instants in the system zone for the month's first and last day.
	 * Example: on 15 March the range is 1 March 00:00 to 31 March 00:00.
	 */
	private void setTotalPlanAmount(QFilter filter) {
		LocalDate today = LocalDate.now();
		LocalDate firstday = LocalDate.of(today.getYear(), today.getMonth(), 1);
		LocalDate lastDay = today.with(TemporalAdjusters.lastDayOfMonth());
		filter.and("planentity.planduedate", ">=",
				Date.from(
						firstday.atStartOfDay(ZoneId.systemDefault())
								.toInstant()));
		filter.and("planentity.planduedate", "<=",
				Date.from(
						lastDay.atStartOfDay(ZoneId.systemDefault())
								.toInstant()));
		DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), this.entityName,
				"id,planentity.unplansettlelocamt", filter.toArray(), null);
		// With no group keys the sum yields one row; the field stays zero when nothing matches.
		DataSet result = dataSet.groupBy().sum("planentity.unplansettlelocamt", "unsettlelocalamt").finish();
		BigDecimal totalplanamount = BigDecimal.ZERO;
		getModel().setValue("totalplanamount", totalplanamount);
		try {
			Iterator<Row> rows = result.iterator();
			while (rows.hasNext()) {
				Row row = rows.next();
				totalplanamount = row.getBigDecimal("unsettlelocalamt");
				getModel().setValue("totalplanamount", totalplanamount);
			}
		} finally {
			dataSet.close();
			result.close();
		}
	}

	/**
	 * Sums unsettled entry amounts times the bill's exchange rate for status "D" receipts or
	 * payments of the settle org. Only entries whose receiving or payment type is flagged as
	 * partial receivable or payable count. When a specific tree node is chosen, the payer or payee
	 * must be among that node's base-data ids.
	 */
	private void setTotalPayOrRecAmount(String nodeId) {
		DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
		String asstactType = (String) getModel().getValue("asstactype");
		DataSet dataSet;
		DataSet result;
		if (isAr()) {
			QFilter filter = new QFilter("entry.e_settleorg", "=", org.getPkValue());
			filter.and("billstatus", "=", "D").and("entry.e_receivingtype.ispartreceivable", "=", Boolean.TRUE)
					.and("entry.e_unsettledamt", "!=", Integer.valueOf(0));
			if ((!StringUtils.isEmpty(nodeId)) && (!"all".equals(nodeId))) {
				filter.and("itempayer", "in", BaseDataHelper.getBaseDataIds(asstactType, Long.parseLong(nodeId)));
			}
			dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "cas_recbill",
					"id,(entry.e_unsettledamt * exchangerate) as unsettledamt", filter.toArray(), null);
			result = dataSet.groupBy().sum("unsettledamt", "unsettledamt").finish();
		} else {
			QFilter filter = new QFilter("entry.settleorg", "=", org.getPkValue());
			filter.and("billstatus", "=", "D").and("entry.e_paymenttype.ispartpayment", "=", Boolean.TRUE)
					.and("entry.e_unsettledamt", "!=", Integer.valueOf(0));
			if ((!StringUtils.isEmpty(nodeId)) && (!"all".equals(nodeId))) {
				filter.and("itempayee", "in", BaseDataHelper.getBaseDataIds(asstactType, Long.parseLong(nodeId)));
			}
			dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "cas_paybill",
					"id,(entry.e_unsettledamt * exchangerate) as unsettledamt", filter.toArray(), null);

			result = dataSet.groupBy().sum("unsettledamt", "unsettledamt").finish();
		}
		BigDecimal totalunamount = BigDecimal.ZERO;
		getModel().setValue("totalunamount", totalunamount);
		try {
			Iterator<Row> rows = result.iterator();
			while (rows.hasNext()) {
				Row row = rows.next();
				totalunamount = row.getBigDecimal("unsettledamt");
				getModel().setValue("totalunamount", totalunamount);
			}
		} finally {
			dataSet.close();
			result.close();
		}
	}

	/**
	 * Maps each relation to its main and assistant bill entities; for example APARSETTLE gives
	 * ap_finapbill against ar_finarbill. A relation not listed leaves the previous cached values
	 * in place.
	 */
	public void cacheEntityNum() {
		String settleRelation = getSettleRelation();
		if (SettleRelationEnum.APPAYSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ap_finapbill");
			getPageCache().put("asstEntity", "cas_paybill");
		} else if (SettleRelationEnum.RECSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ar_finarbill");
			getPageCache().put("asstEntity", "cas_recbill");
		} else if (SettleRelationEnum.APARSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ap_finapbill");
			getPageCache().put("asstEntity", "ar_finarbill");
		} else if (SettleRelationEnum.ARAPSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ar_finarbill");
			getPageCache().put("asstEntity", "ap_finapbill");
		} else if (SettleRelationEnum.BADDEBTRECOVERY.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ar_baddebtlossbill");
			getPageCache().put("asstEntity", "cas_recbill");
		} else if (SettleRelationEnum.RECPAYSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "cas_recbill");
			getPageCache().put("asstEntity", "cas_paybill");
		} else if (SettleRelationEnum.PAYRECSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "cas_paybill");
			getPageCache().put("asstEntity", "cas_recbill");
		} else if (SettleRelationEnum.APRECSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ap_finapbill");
			getPageCache().put("asstEntity", "cas_recbill");
		} else if (SettleRelationEnum.ARPAYSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ar_finarbill");
			getPageCache().put("asstEntity", "cas_paybill");
		} else if (SettleRelationEnum.APSELF.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ap_finapbill");
			getPageCache().put("asstEntity", "ap_finapbill");
		} else if (SettleRelationEnum.PAYSELF.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "cas_paybill");
			getPageCache().put("asstEntity", "cas_paybill");
		} else if (SettleRelationEnum.ARSELF.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "ar_finarbill");
			getPageCache().put("asstEntity", "ar_finarbill");
		} else if (SettleRelationEnum.RECSELF.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "cas_recbill");
			getPageCache().put("asstEntity", "cas_recbill");
		} else if (SettleRelationEnum.RECCLEARINGSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "cas_recbill");
			getPageCache().put("asstEntity", "ar_liquidation");
		} else if (SettleRelationEnum.PAYCLEARINGSETTLE.getValue().equals(settleRelation)) {
			getPageCache().put("mainEntity", "cas_paybill");
			getPageCache().put("asstEntity", "ap_liquidation");
		}
	}

	/**
	 * True only when an ar_init or ap_init record exists for the org with isfinishinit set.
	 */
	private boolean orgIsfinishinit(long orgId) {
		String entityName = isAr() ? "ar_init" : "ap_init";
		DynamicObject initOrg = BusinessDataServiceHelper.loadSingle(entityName, "id,org",
				new QFilter[] { new QFilter("isfinishinit", "=", Boolean.TRUE), new QFilter("org", "=", Long.valueOf(orgId)) });
		if (initOrg == null) {
			return false;
		}
		return true;
	}

	/**
	 * 是否直接加载辅方单据. 常规结算加载, 辅方为清理单时不加载.
	 */
	protected boolean isLoadAsstInfo() {
		// Calls equals on the cached assistant entity, so cacheEntityNum must have stored one
		// before this runs.
		if(!getPageCache().get("asstEntity").equals("ar_liquidation")&&!getPageCache().get("asstEntity").equals("ap_liquidation")){
			return true;
		}
		return false;
	}
	
	/**
	 * For the five relation values listed, the hyperlink entry sets no assistant filter; every
	 * other relation follows isLoadAsstInfo.
	 */
	protected boolean isLoadServletAsstInfo() {
		String settleRelation = getSettleRelation();
		if( "payrecsettle".equals(settleRelation)||"payself".equals(settleRelation)||"baddebtrecovery".equals(settleRelation)
				|| "recpaysettle".equals(settleRelation)||"recself".equals(settleRelation)){
			return false;
		}else {
			return isLoadAsstInfo();
		}
	}
	
	/**
	 * Returns true as soon as the business date gives a non-negative day difference to the settle
	 * date. Failing that, it checks the book date when the column exists and the value is not
	 * null. A null settle date returns false.
	 */
	private boolean compareSettleDate(Date MaxDate, DynamicObject mainRow, boolean hasBoookDateField,
			String bizDateFiled, String bookDateFiled) {
		if (EmptyUtils.isNotEmpty(MaxDate)) {
			Date bizDate = mainRow.getDate(bizDateFiled);
			if (DateUtils.getDiffDaysIgnoreTime(bizDate, MaxDate) >= 0) {
				return true;
			}
			if (hasBoookDateField) {
				Date bookDate = mainRow.getDate(bookDateFiled);
				if (bookDate != null && DateUtils.getDiffDaysIgnoreTime(bookDate, MaxDate) >= 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns false when both filter strings are empty, and true when exactly one is set. When
	 * both are set, it returns true if either condition has filter rows. Example: main with one
	 * row and an assistant with none gives true.
	 */
	private boolean filterIsEmpty() {
		String mainFilter = (String)getModel().getValue("mainfilter");
		String asstFilter = (String)getModel().getValue("asstfilter");
		if (StringUtils.isEmpty(mainFilter) && StringUtils.isEmpty(asstFilter)) {
			return false;
		}
		if(!StringUtils.isEmpty(mainFilter) && !StringUtils.isEmpty(asstFilter)) {
			FilterCondition mainFilterCondition = SerializationUtils.fromJsonString(mainFilter, FilterCondition.class);
			List<SimpleFilterRow> mainFilterRow = mainFilterCondition.getFilterRow();
			FilterCondition asstFilterCondition = SerializationUtils.fromJsonString(asstFilter, FilterCondition.class);
			List<SimpleFilterRow> asstFilterRow = asstFilterCondition.getFilterRow();
			return !(ObjectUtils.isEmpty(mainFilterRow) && ObjectUtils.isEmpty(asstFilterRow));
		}
		return true;
	}
	
	/**
	 * Builds a main filter with a single billno row whose value list holds every loaded bill
	 * number, so bills B1 and B2 give one row with values [B1, B2]. The assistant filter comes
	 * from the servlet provider for the relation, based on the first bill, or is emptied when the
	 * assistant side is not loaded.
	 */
	protected void setServletFilterValue(DynamicObject[] bills) {
		FilterCondition mainFilter = new FilterCondition();
		List<SimpleFilterRow> mainRows = new ArrayList<>(64);
		List<FilterValue> dateValues = new ArrayList<>(bills.length);
		for (DynamicObject finBill : bills) {
			FilterValue dateValue = new FilterValue();
			dateValue.setValue(finBill.getString("billno"));
			dateValues.add(dateValue);
		}
		SimpleFilterRow bizDateRow = new SimpleFilterRow("","17","billno","","0",dateValues);
		bizDateRow.setValue(dateValues);
		mainRows.add(bizDateRow);
		mainFilter.setFilterRow(mainRows);
		String mainFilterString = SerializationUtils.toJsonString(mainFilter);
		if (isLoadServletAsstInfo()) {
			ManualProviderParam param = new ManualProviderParam();
			param.setSettleRelation(getSettleRelation());
			FilterCondition asstFilter = ManualSettleServletBillProviderFactory.getAsstBillProvider(param)
					.getServletFilter(bills[0]);
			String asstFilterString = SerializationUtils.toJsonString(asstFilter);
			getModel().setValue("asstfilter", asstFilterString);
		} else {
			getModel().setValue("asstfilter", "");
		}
		getModel().setValue("mainfilter", mainFilterString);
	}

	/**
	 * Collapses the amount panel and the filter fieldset after a query; nothing is hidden.
	 */
	private void setButtonVisible() {
		Container amountPanel = getControl("flexpanelap4");
		amountPanel.setCollapse(true);
		Container filterPanel = getControl("fieldsetpanelap");
		filterPanel.setCollapse(true);
	}

	/**
	 * Writes a readable description of each non-empty filter into its label, using the relation's
	 * first entity for the main side and the second for the assistant side. Text longer than 100
	 * characters is cut to 100 plus "...". Any failure becomes a KDBizException; for
	 * FormulaException the message of its cause is used when there is one.
	 */
	private void setFilterConditionTextValue() {
		String isSetFilterConditon = StdConfig.get("isSetFilterConditon");
		if ("true".equals(isSetFilterConditon)) {
			return;
		}
		String settleRelation = getSettleRelation();
		List<String> relationList = SettleRelationEnum.getEntityByRelation(settleRelation);
		Object mainFilter = getModel().getValue("mainfilter");
		Object asstFilter = getModel().getValue("asstfilter");
		try {
			if (mainFilter != null && !"".equals(mainFilter)) {
				CRCondition conditionObj = new CRCondition();
				FilterCondition mainFilterCondition = SerializationUtils
						.fromJsonString((String) mainFilter, FilterCondition.class);
				conditionObj.setFilterCondition(mainFilterCondition);
				String tranExpr = tranFormula(conditionObj, relationList.get(0));
				String tips = String.format(
						ResManager.loadKDString("过滤条件：%s", "SettleConsoleRightHandler_26", "fi-arapcommon"), tranExpr);
				// The replacements are plain text substitutions of "and" and "or" in the whole
				// string.
				tips = tips.replace("and", ResManager.loadKDString("并且", "SettleConsoleRightHandler_28", "fi-arapcommon"))
						.replace("or", ResManager.loadKDString("或者", "SettleConsoleRightHandler_29", "fi-arapcommon"));
				Label summary = (Label)getControl("filter_main");
				if(tips.length() > 100) {
					tips = tips.substring(0,100) + "...";
				}
				summary.setText(tips);
			}
			if (asstFilter != null && !"".equals(asstFilter)) {
				CRCondition conditionObj = new CRCondition();
				FilterCondition asstFilterCondition = SerializationUtils
						.fromJsonString((String) asstFilter, FilterCondition.class);
				conditionObj.setFilterCondition(asstFilterCondition);
				String tranExpr = tranFormula(conditionObj, relationList.get(1));
				Label summary = (Label) getControl("filter_asst");
				String tips = String.format(
						ResManager.loadKDString("过滤条件：%s", "SettleConsoleRightHandler_26", "fi-arapcommon"), tranExpr);
				tips = tips.replace("and", ResManager.loadKDString("并且", "SettleConsoleRightHandler_28", "fi-arapcommon"))
						.replace("or", ResManager.loadKDString("或者", "SettleConsoleRightHandler_29", "fi-arapcommon"));
				if(tips.length() > 100) {
					tips = tips.substring(0,100) + "...";
				}
				summary.setText(tips);
			}
		} catch (FormulaException exp) {
			throw new KDBizException(String.format(
					ResManager.loadKDString("表达式有语法错误：%s", "SettleConsoleRightHandler_27", "fi-arapcommon"),
					new Object[] { exp.getCause() != null ? exp.getCause().getMessage() : exp.getMessage() }));
		} catch (Exception exp) {
			throw new KDBizException(String.format(
					ResManager.loadKDString("表达式有语法错误：%s", "SettleConsoleRightHandler_27", "fi-arapcommon"),
					new Object[] { exp.getMessage() }));
		}
	}

	/**
	 * Returns an empty string for a blank entity or a condition without rows. Otherwise it takes
	 * the description element of the built filter scripts when not blank, joined with a localized
	 * conjunction.
	 */
	public String tranFormula(CRCondition formulaObj, String entityNumber) {
		String tranExpr = "";
		if (StringUtils.isBlank(entityNumber)) {
			return tranExpr;
		}
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
		FilterCondition filterCondition = formulaObj.getFilterCondition();
		if ((filterCondition != null) && (filterCondition.getFilterRow().size() > 0)) {
			FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
			String[] scripts = filterBuilder.buildFilterScript();
			List<String> descs = new ArrayList<>(2);
			if (StringUtils.isNotBlank(scripts[1])) {
				descs.add(scripts[1]);
			}
			if (StringUtils.isNotBlank(tranExpr)) {
				descs.add(tranExpr);
			}
			tranExpr = StringUtils.join(descs.toArray(),
					ResManager.loadKDString("且", "BadDebtAccrualPlanEdit_3", "fi-ar-formplugin"));
		}
		return tranExpr;
	}

}
