/*
 * Loads bills for the manual settlement list and turns them into display rows, and gives
 * counterparty names and counts for the tree. getBillDataRows first queries only ids to check the
 * row count against a limit. It then queries the selected fields for those ids and, in total
 * display, folds the entry rows of each bill into one. Next it derives the local-currency settle
 * amount and formats each column through per-field functions built from param.getFields(). The
 * entity number, query filter, counterparty key and tree selector come from methods that this
 * class does not define or that return null here. The shared param object, which the constructor
 * may change, steers which extension fields are selected and shown.
 */
package kd.fi.arapcommon.service.settleconsole;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.exception.ManaulSettleQueryException;
import kd.fi.arapcommon.helper.AsstactHelper;
import kd.fi.arapcommon.helper.BaseDataHelper;
import kd.fi.arapcommon.service.ext.SettleExtDataListKeyVO;
import kd.fi.arapcommon.service.ext.SettleExtDataLoader;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 单据列表数据提供 抽象类
 */
public abstract class AbstractBillDataProvider implements IBillDataProvider {

	protected static final Log logger = LogFactory.getLog(AbstractBillDataProvider.class);

	/**
	 * Shared settings; the constructor may overwrite its settle entry, and addExtField and
	 * getExtListInfo read that updated value.
	 */
	protected BillDataProviderParam param;

	/**
	 * Metadata of the queried bill, resolved once; getConvertFunction looks up extension field
	 * properties in it.
	 */
	protected MainEntityType mainEntityType;

	/**
	 * Runs getEntityNumber during construction, so a subclass must return the entity number
	 * without relying on its own instance fields.
	 */
	public AbstractBillDataProvider(BillDataProviderParam param) {
		super();
		this.param = param;
		// On the secondary side of an AR-to-AP or AP-to-AR settlement, a nonzero secondary settle
		// entry replaces settleEntry, so extension fields follow that side's entry choice.
		if (!param.isMain() && 0 != param.getAsstSettleEntryParam()
				&& (SettleRelationEnum.ARAPSETTLE.getValue().equals(param.getSettleRelation())
						|| SettleRelationEnum.APARSETTLE.getValue().equals(param.getSettleRelation()))) {
			param.setSettleEntry(param.getAsstSettleEntryParam());
		}
		this.mainEntityType = EntityMetadataCache.getDataEntityType(this.getEntityNumber());
	}


	@Override
	public List<String> getFilterFieldKeys() {
		return SettleExtDataLoader.loadManualSettleFilterKeys(getEntityNumber());
	}

	/**
	 * The currency sign and precision fields let getFieldValue format amount columns, and the
	 * constant cursettlelocamt column gives each result row a property that getBillDataRows later
	 * overwrites with the computed value.
	 */
	public List<String> getSelector() {
		List<String> selector = new ArrayList<>(64);
		selector.add("basecurrency");
		selector.add("basecurrency.sign");
		selector.add("basecurrency.amtprecision");
		selector.add("currency.sign");
		selector.add("currency.amtprecision");
		selector.add("'0.00000000' cursettlelocamt");
		addExtField(selector);
		return selector;
	}

	@Override
	public List<Object[]> getBillDataRows() {
		logger.info("----getBillDataRows start----");
		long start = System.currentTimeMillis();

		List<Object[]> dataRows = new ArrayList<>(64);

		// 获取列表选择字段
		List<String> selector = getSelector();

		// 过滤条件
		QFilter queryFilter = getQueryFilter();
		String entityNumber = getEntityNumber();

		Set<Long> billIdSet = new HashSet<>(16);

		// 先只查询单据id，用于校验数量
		DataSet totalDataSet = QueryServiceHelper.queryDataSet("manualsettlequery-id", entityNumber, "id",
				queryFilter.toArray(), "id");

		// No matching bills gives an empty list; the DataSet is closed on both paths.
		if (totalDataSet.isEmpty()) {
			totalDataSet.close();
			return dataRows;
		}

		int count = 0;
		for (Row row : totalDataSet) {
			Long id = row.getLong("id");
			billIdSet.add(id);
			count++;
		}
		totalDataSet.close();

		int queryEntryCount = getQueryEntryCount();
		logger.info("getBillDataRows,count:{},getQueryEntryCount:{}", count, queryEntryCount);
		// More rows than the configured limit stops the query with a message naming the entity and
		// the limit, and no rows are returned.
		if (count > queryEntryCount) {
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			ErrorCode ec = new ErrorCode("MANUALSETTLE_QUERY",
					String.format(ResManager.loadKDString("“%1$s”查询的单据分录数量超过了最大值“%2$s”，请在高级查询中设置过滤条件后再进行查询。",
							"AbstractBillDataProvider_0", "fi-arapcommon", new Object[0]),
							dataEntityType.getDisplayName(), queryEntryCount));
			throw new ManaulSettleQueryException(ec);
		}

		// Limits the wide query to the ids that were counted, so its size stays within the checked
		// limit.
		queryFilter = queryFilter.and(new QFilter("id", "in", billIdSet));

		// 用页面选择的字段查询，用于界面数据填充
		DynamicObjectCollection coll = QueryServiceHelper.query("manualsettlequery", entityNumber,
				String.join(",", selector), queryFilter.toArray(), "id", queryEntryCount);
		logger.info("manualsettlequery,count:{}", coll.size());

		// In total display, one row per bill is kept. The first backward pass drops repeated
		// entryid rows; removing from the end keeps the remaining indices valid.
		if (!ObjectUtils.isEmpty(coll) && param.isTotalDisplay()) {

			Set<Long> entryIdSet = new HashSet<>(10);
			for (int i = coll.size() - 1; i >= 0; i--) {
				DynamicObject obj = coll.get(i);
				Long entryId = obj.getLong("entryid");
				if (!entryIdSet.add(entryId)) {
					coll.remove(i);
				}
			}

			DynamicObject tempObj = null;
			// Rows are ordered by id, so the rows of one bill are adjacent. Scanning backward, the
			// last row of each bill collects the sums and the earlier rows are removed. Example:
			// rows A(unsettleamt 10) then A(unsettleamt 5) leave a single row A with 15.
			for (int i = coll.size() - 1; i >= 0; i--) {
				DynamicObject obj = coll.get(i);
				if (tempObj != null && tempObj.getLong("id") == obj.getLong("id")) {
					// Only these four receipt and payment entities also sum pricetaxtotal.
					if ("cas_paybill".equals(entityNumber) || "cas_recbill".equals(entityNumber)
							|| "ap_paidbill".equals(entityNumber) || "ar_receivedbill".equals(entityNumber)) {
						tempObj.set("pricetaxtotal",
								tempObj.getBigDecimal("pricetaxtotal").add(obj.getBigDecimal("pricetaxtotal")));
					}
					tempObj.set("unsettleamt",
							tempObj.getBigDecimal("unsettleamt").add(obj.getBigDecimal("unsettleamt")));
					tempObj.set("enableamt", tempObj.getBigDecimal("enableamt").add(obj.getBigDecimal("enableamt")));
					tempObj.set("cursettleamt",
							tempObj.getBigDecimal("cursettleamt").add(obj.getBigDecimal("cursettleamt")));
					coll.remove(i);
				} else {
					tempObj = obj;
				}
			}
		}

		if (coll.size() > 0) {
			Map<Long, String> asstMap = null;
			// 收付款类单据初始化往来户名称
			if ("cas_paybill".equals(entityNumber) || "cas_recbill".equals(entityNumber)
					|| "ap_paidbill".equals(entityNumber) || "ar_receivedbill".equals(entityNumber)) {
				asstMap = getAsstMap(coll);
			}
			// 直接转换函数，提高效率
			Map<String, Function<DynamicObject, Object>> convertFunction = getConvertFunction(
					coll.get(0).getDataEntityType(), mainEntityType);
			logger.info("mergedcount:{}", coll.size());
			for (DynamicObject obj : coll) {
				if (asstMap != null) {
					String asstActName = asstMap.get(obj.get("asstact"));
					if (EmptyUtils.isNotEmpty(asstActName)) {
						obj.set("asstactname", asstActName);
					}
				}

				BigDecimal enableamt = obj.getBigDecimal("enableamt");
				BigDecimal cursettleamt = obj.getBigDecimal("cursettleamt");
				// Matches filter(), so names are only loaded for rows that can reach the output.
				if (enableamt.compareTo(BigDecimal.ZERO) == 0 || cursettleamt.compareTo(BigDecimal.ZERO) == 0) {
					continue;
				}

				BigDecimal exchangeRate = obj.getBigDecimal("exchangerate");
				int baseAmtPrecision = obj.getInt("basecurrency.amtprecision");

				String quotation = obj.getString("quotation");
				// 换算方式为0时：本位币金额=本次核销金额*汇率，否则：本位币金额=本次核销金额/汇率
				BigDecimal locamt;
				// Example at precision 2: quotation "0", 100 at rate 6.5 gives 650.00; any other
				// quotation gives 100 / 6.5 = 15.38. A zero rate in the division branch throws
				// ArithmeticException.
				if ("0".equals(quotation)) {
					locamt = cursettleamt.multiply(exchangeRate).setScale(baseAmtPrecision, RoundingMode.HALF_UP);
				} else {
					locamt = cursettleamt.divide(exchangeRate, baseAmtPrecision, RoundingMode.HALF_UP);
				}

				obj.set("cursettlelocamt", locamt);

				List<Object> rowObj = buildOneRow(obj, convertFunction);
				// An empty row, which occurs when param.getFields() is empty, is not added.
				if (!ObjectUtils.isEmpty(rowObj)) {
					dataRows.add(rowObj.toArray());
				}
			}
		}

		// 主列表且往来户id被置零时不返回数据
		if (param.getAsstactIdSetZero() && param.isMain()) {
			dataRows.clear();
		}

		long end = System.currentTimeMillis();
		logger.info("----getBillDataRows end----cost(ms):" + (end - start));

		return dataRows;
	}

	/**
	 * 获取往来户名称
	 *
	 * @param coll
	 * @return
	 */
	protected Map<Long, String> getAsstMap(DynamicObjectCollection coll) {
		Map<String, Set<Object>> asstMap = coll.stream().filter(this::filter).collect(
				Collectors.groupingBy(obj -> obj.getString("asstacttype"), Collectors.mapping(obj -> obj.get("asstact"), Collectors.toSet())));
		return AsstactHelper.getAsstactNames(asstMap);
	}

	/**
	 * 对行数据过滤
	 *
	 * @param obj
	 * @return 
	 */
	protected boolean filter(DynamicObject obj) {
		BigDecimal enableamt = obj.getBigDecimal("enableamt");
		BigDecimal cursettleamt = obj.getBigDecimal("cursettleamt");
		return enableamt.compareTo(BigDecimal.ZERO) != 0 && cursettleamt.compareTo(BigDecimal.ZERO) != 0
				&& EmptyUtils.isNotEmpty(obj.getString("asstacttype")) && EmptyUtils.isNotEmpty(obj.get("asstact"));
	}

	/**
	 * Collects every name recorded under the masterids of the counterparties on the matching
	 * bills, so all records that share a masterid add their names. getTreeSelector must be
	 * overridden, because String.join on its null result throws NullPointerException.
	 */
	public Set<String> getAsstactName() {

		List<String> selector = getTreeSelector();
		QFilter queryFilter = getQueryFilter();
		DynamicObjectCollection coll = QueryServiceHelper.query(this.getClass().getName(), getEntityNumber(),
				String.join(",", selector), queryFilter.toArray(), "bizdate,billno", -1);

		// Counterparty ids are first mapped to masterids, and all records with those masterids are
		// then loaded to gather their names.
		List<Long> asstactIds = new ArrayList<Long>(100);
		for (DynamicObject obj : coll) {
			Long asstactId = obj.getLong(getAsstactKey());
			asstactIds.add(asstactId);
		}
		Map<Object, DynamicObject> masterIdDOMap = BusinessDataServiceHelper.loadFromCache(param.getAsstactype(),
				"id,masterid", new QFilter[] { new QFilter("id", "in", asstactIds) });
		Map<Long, Long> idMasterIdMap = new HashMap<>(32);
		for (DynamicObject obj : masterIdDOMap.values()) {
			Long id = obj.getLong("id");
			idMasterIdMap.put(id, obj.getLong("masterid"));
		}

		Set<Long> masterIds = new HashSet<Long>(32);
		for (DynamicObject masterIdDO : masterIdDOMap.values()) {
			masterIds.add(masterIdDO.getLong("masterid"));
		}
		Map<Object, DynamicObject> tempAsstactMap = BusinessDataServiceHelper.loadFromCache(param.getAsstactype(),
				"id,name,masterid", new QFilter[] { new QFilter("masterid", "in", masterIds) });
		Set<String> asstactNameSet = new HashSet<String>(8);
		Map<Long, List<String>> asstactMap = new HashMap<Long, List<String>>(32);
		for (DynamicObject obj : tempAsstactMap.values()) {
			Long masterid = obj.getLong("masterid");
			if (ObjectUtils.isEmpty(asstactMap.get(masterid))) {
				List<String> list = new ArrayList<String>();
				list.add(obj.getLocaleString("name").toString());
				asstactMap.put(masterid, list);
			} else {
				asstactMap.get(masterid).add(obj.getLocaleString("name").toString());
			}
		}

		// Collapses adjacent rows of the same bill, keeping the last of each run. This has no
		// effect on the names gathered into the set.
		if (!ObjectUtils.isEmpty(coll) && param.isTotalDisplay()) {
			DynamicObject tempObj = null;
			for (int i = coll.size() - 1; i >= 0; i--) {
				DynamicObject obj = coll.get(i);
				if (tempObj != null && tempObj.getLong("id") == obj.getLong("id")) {
					coll.remove(i);
				} else {
					tempObj = obj;
				}
			}
		}

		if (coll.size() > 0) {
			for (DynamicObject obj : coll) {
				Long id = obj.getLong(getAsstactKey());
				Long asstactMasterId = idMasterIdMap.get(id);
				List<String> asstactName = asstactMap.get(asstactMasterId);
				if (!ObjectUtils.isEmpty(asstactName)) {
					asstactNameSet.addAll(asstactName);
				}
			}
		}
		return asstactNameSet;
	}

	@Override
	public Map<Long, AsstactCount> getAsstactCount() {

		Map<Long, AsstactCount> map = new HashMap<Long, AsstactCount>(32);

		// 获取列表选择字段
		List<String> selector = getTreeSelector();
		// 过滤参数
		QFilter queryFilter = getQueryFilter();
		DynamicObjectCollection coll = QueryServiceHelper.query(getEntityNumber(), String.join(",", selector),
				queryFilter.toArray());

		List<Long> asstactIds = coll.stream().map(dynamicObject -> dynamicObject.getLong(getAsstactKey()))
				.collect(Collectors.toList());

		// No rows means no ids to resolve, so the empty map returns before any cache loads.
		if (asstactIds.size() == 0) {
			return map;
		}

		// 对往来户id进行处理，最终获得k往来户masterid,v该masterid的数量
		Map<Object, DynamicObject> masterIdDOMap = BusinessDataServiceHelper.loadFromCache(param.getAsstactype(),
				"id,masterid", new QFilter[] { new QFilter("id", "in", asstactIds) });
		Map<Long, Long> idMasterIdMap = new HashMap<>(32);
		for (DynamicObject obj : masterIdDOMap.values()) {
			Long id = obj.getLong("id");
			idMasterIdMap.put(id, obj.getLong("masterid"));
		}

		Set<Long> masterIds = new HashSet<Long>(32);
		for (DynamicObject masterIdDO : masterIdDOMap.values()) {
			masterIds.add(masterIdDO.getLong("masterid"));
		}
		// 按masterid查询往来户名称，用于后续界面显示
		Map<Object, DynamicObject> tempAsstactMap = BusinessDataServiceHelper.loadFromCache(param.getAsstactype(),
				"id,name,masterid", new QFilter[] { new QFilter("masterid", "in", masterIds) });
		Map<Long, String> asstactMap = new HashMap<Long, String>(32);
		for (DynamicObject obj : tempAsstactMap.values()) {
			Long masterid = obj.getLong("masterid");
			asstactMap.put(masterid, obj.getLocaleString("name").toString());
		}

		// In total display, only adjacent rows with the same id are merged. The query sets no
		// order, so one bill counts once only when its rows come back together.
		if (!ObjectUtils.isEmpty(coll) && param.isTotalDisplay()) {
			DynamicObject tempObj = null;
			for (int i = coll.size() - 1; i >= 0; i--) {
				DynamicObject obj = coll.get(i);
				if (tempObj != null && tempObj.getLong("id") == obj.getLong("id")) {
					coll.remove(i);
				} else {
					tempObj = obj;
				}
			}
		}

		if (coll.size() > 0) {
			for (DynamicObject obj : coll) {
				Long id = obj.getLong(getAsstactKey());
				Long asstactMasterId = idMasterIdMap.get(id);
				// An id with no loaded record has a null masterid and is counted under a null key,
				// which HashMap accepts.
				if (map.get(asstactMasterId) == null) {
					map.put(asstactMasterId, new AsstactCount(asstactMap.get(asstactMasterId), 0));
				}
				AsstactCount asstactCount = map.get(asstactMasterId);
				asstactCount.setCount(asstactCount.getCount() + 1);
			}
		}

		return map;
	}

	/**
	 * Name of the result column holding the counterparty id, used by the tree queries.
	 */
	protected abstract String getAsstactKey();

	/**
	 * Maps each requested field to a converter. Fields absent from the result type yield null.
	 * Extension aliases are formatted through the first non-entry property found among the
	 * dot-separated parts of their bill key, for example "entry.material" resolves through
	 * "material". If no property is found, the raw value is returned.
	 */
	private Map<String, Function<DynamicObject, Object>> getConvertFunction(IDataEntityType rowDataEntityType,
			MainEntityType mainEntityType) {
		Map<String, SettleExtDataListKeyVO> extColumnkeyMap = getExtListInfo(true);
		List<String> fields = param.getFields();
		Map<String, Function<DynamicObject, Object>> functionMap = new HashMap<>();
		if (ObjectUtils.isEmpty(fields)) {
			return functionMap;
		}
		for (String field : fields) {
			// 查询结果中不存在的字段返回空值
			if (rowDataEntityType.getProperties().containsKey(field)) {
				SettleExtDataListKeyVO extInfo = extColumnkeyMap.get(field);
				// 如果是扩展列表字段，需要处理一下字段显示
				if (extInfo != null) {
					String[] split = extInfo.getBillKey().split("\\.");
					IDataEntityProperty extProperty = Arrays.stream(split)
							.map(extFieldName -> mainEntityType.findProperty(extFieldName))
							.filter(property -> property != null && !(property instanceof EntryProp)).findFirst()
							.orElse(null);
					functionMap.put(field,
							row -> AbstractBillDataProvider.getFieldValue(extProperty, row, field));

				} else {
					functionMap.put(field, row -> row.get(field));
				}
			} else {
				functionMap.put(field, row -> null);
			}
		}
		return functionMap;
	}

	/**
	 * Every field has a converter, because both this method and getConvertFunction iterate the
	 * same param.getFields().
	 */
	private List<Object> buildOneRow(DynamicObject obj, Map<String, Function<DynamicObject, Object>> convertFunction) {
		List<Object> rowObj = new ArrayList<>();
		List<String> fields = param.getFields();
		if (!ObjectUtils.isEmpty(fields)) {
			for (String field : fields) {
				rowObj.add(convertFunction.get(field).apply(obj));
			}
		}
		return rowObj;
	}

	/**
	 * Combo values become the name of the matching item, last match winning, or "" if none
	 * matches. Nonzero amounts get the currency sign plus grouped digits at that currency's
	 * precision, and a zero amount gives "". Date values use the property's format and stay null
	 * when empty. Any other property, including null, returns the raw value.
	 */
	protected static Object getFieldValue(IDataEntityProperty property, DynamicObject rowData, String field) {
		if (property instanceof ComboProp) {
			String displayValue = "";
			ComboProp prop = (ComboProp) property;
			List<ValueMapItem> mapItems = prop.getComboItems();
			for (ValueMapItem mapItem : mapItems) {
				if (mapItem.getValue().equals(rowData.get(field))) {
					displayValue = mapItem.getName().getLocaleValue();
				}
			}
			return displayValue;
		} else if (property instanceof AmountProp) {
			if (rowData.getBigDecimal(field).compareTo(BigDecimal.ZERO) != 0) {
				AmountProp prop = (AmountProp) property;
				String currencyName = prop.getControlPropName();
				// Reads the sign and precision through the amount's currency field, for example
				// currency.amtprecision, which getSelector adds to the query.
				int presicion = rowData.getInt(currencyName + ".amtprecision");
				String sign = rowData.getString(currencyName + ".sign");
				String result = sign + formatAmount(rowData.getBigDecimal(field), presicion);
				return result;
			} else {
				return "";
			}

		} else if (property instanceof DateProp) {
			DateProp prop = (DateProp) property;
			if (rowData.get(field) != null) {
				String formatValue = prop.getDateFormat().format(rowData.get(field));
				return formatValue;
			}
			return null;

		} else if (property instanceof DateTimeProp) {
			DateTimeProp prop = (DateTimeProp) property;
			if (rowData.get(field) != null) {
				String formatValue = prop.getDateFormat().format(rowData.get(field));
				return formatValue;
			}
			return null;

		} else {
			return rowData.get(field);
		}
	}

	@Override
	public Map<String, SettleExtDataListKeyVO> getExtListInfo(boolean isMainPreix) {
		String prefix = isMainPreix ? "ext_field" : "asst_ext_field";
		Map<String, SettleExtDataListKeyVO> map = new HashMap<String, SettleExtDataListKeyVO>(5);
		List<SettleExtDataListKeyVO> listKeys = getSettleExtDataListKeys();

		for (int i = 0; i < listKeys.size(); i++) {
			SettleExtDataListKeyVO vo = listKeys.get(i);
			String billKeyPlace = vo.getBillKeyPlace();
			// 表头字段直接取
			if ("head".equals(billKeyPlace) || StringUtils.isEmpty(billKeyPlace)) {
				map.put(prefix + i, vo);
			} else {
				// 汇总显示时不取分录字段
				if (!param.isTotalDisplay()) {
					// 核销分录为1时，过滤掉planentry字段
					if (param.getSettleEntry() == 1 && !"planentry".equals(billKeyPlace)) {
						map.put(prefix + i, vo);
					}
					// 核销分录为2时，过滤掉detailentry字段
					if (param.getSettleEntry() == 2 && !"detailentry".equals(billKeyPlace)) {
						map.put(prefix + i, vo);
					}
				}
			}
		}
		return map;

	}

	@Override
	public LocaleString getAmtColumnName() {
		return null;
	}

	/**
	 * Default of null; getAsstactName and getAsstactCount need an override.
	 */
	public List<String> getTreeSelector() {
		return null;
	}

	// 子类有特殊过滤条件时，用这个辅助方法替换过滤条件中的属性名
	protected void replaceFilterProp(String oldName, String newName, QFilter filter) {
		String property = filter.getProperty();
		if (oldName.equals(property)) {
			filter.__setProperty(newName);
		} else {
			List<QFilter.QFilterNest> filterNest = filter.getNests(true);
			Iterator<QFilter.QFilterNest> iter = filterNest.iterator();
			while (iter.hasNext()) {
				QFilter.QFilterNest nest = iter.next();
				QFilter filterInner = nest.getFilter();
				String innerProperty = filterInner.getProperty();
				if (oldName.equals(innerProperty)) {
					filterInner.__setProperty(newName);
					// 过滤条件的value是属性名时一并替换
					if (oldName.equals(filterInner.getValue())) {
						filterInner.__setValue(newName);
					}
				}
			}
		}
	}

	// 替换多选基础资料按名称过滤的属性，只处理第一个匹配的嵌套条件
	protected void replaceFilterPropForMulti(String oldName, String newName, QFilter filter) {
		String oldFilterName = oldName + ".name";
		String property = filter.getProperty();
		if (!oldFilterName.equals(property)) {
			List<QFilter.QFilterNest> filterNest = filter.getNests(true);
			Iterator<QFilter.QFilterNest> iter = filterNest.iterator();
			while (iter.hasNext()) {
				QFilter.QFilterNest nest = iter.next();
				QFilter filterInner = nest.getFilter();
				String innerProperty = filterInner.getProperty();
				if (oldFilterName.equals(innerProperty)) {
					filterInner.__setProperty(newName + ".name");
					Object value = filterInner.getValue();
					if (value instanceof MultiBaseDataFilterValue) {
						MultiBaseDataFilterValue multiValue = (MultiBaseDataFilterValue) value;
						multiValue.setJoinProperty(newName);
					} else if (value instanceof MultiBaseDataFilterValue[]) {
						MultiBaseDataFilterValue[] multiValueArray = (MultiBaseDataFilterValue[]) value;
						for (MultiBaseDataFilterValue multiValue : multiValueArray) {
							multiValue.setJoinProperty(newName);
						}
					}
					break;
				}
			}
		} else {
			filter.__setProperty(newName + ".name");
			Object value = filter.getValue();
			if (value instanceof MultiBaseDataFilterValue) {
				MultiBaseDataFilterValue multiValue = (MultiBaseDataFilterValue) value;
				multiValue.setJoinProperty(newName);
			} else if (value instanceof MultiBaseDataFilterValue[]) {
				MultiBaseDataFilterValue[] multiValueArray = (MultiBaseDataFilterValue[]) value;
				for (MultiBaseDataFilterValue multiValue : multiValueArray) {
					multiValue.setJoinProperty(newName);
				}
			}
		}

	}

	// 根据往来户的masterid获取name
	protected List<String> getAsstact(String entityName, String masterid) {
		Map<Object, DynamicObject> asstactMap = BusinessDataServiceHelper.loadFromCache(entityName, "id,name,masterid",
				new QFilter[] { new QFilter("masterid", "=", Long.parseLong(masterid)) });
		if (asstactMap == null || asstactMap.size() == 0) {
			return new ArrayList<String>();
		}

		return asstactMap.values().stream().map(asstact -> asstact.getString("name")).collect(Collectors.toList());
	}

	// 根据往来户的masterid获取id
	protected List<Long> getAsstactIdList(String entityName, String masterid) {
		Map<Object, DynamicObject> asstactMap = BusinessDataServiceHelper.loadFromCache(entityName, "id,name,masterid",
				new QFilter[] { new QFilter("masterid", "=", Long.parseLong(masterid)) });
		if (asstactMap == null || asstactMap.size() == 0) {
			return new ArrayList<Long>();
		}

		return asstactMap.values().stream().map(asstact -> asstact.getLong("id")).collect(Collectors.toList());
	}

	// 根据往来户的masterid获取id，包含同一商务伙伴下的供应商/客户
	protected List<Long> getAsstactIds(String entityName, String masterid) {
		// 将masterid转化为往来户
		Map<Object, DynamicObject> asstactMap = BusinessDataServiceHelper.loadFromCache(entityName,
				"id,name,masterid,bizpartner", new QFilter[] { new QFilter("masterid", "=", Long.parseLong(masterid)) });

		Set<Long> bizpartnerIdSet = new HashSet<Long>(8);
		List<Long> asstactIdList = new ArrayList<Long>(8);
		for (Map.Entry<Object, DynamicObject> entry : asstactMap.entrySet()) {
			// A zero business partner id means none is set and is not searched.
			long bizPartnerId = entry.getValue().getLong("bizpartner.id");
			if (bizPartnerId != 0) {
				bizpartnerIdSet.add(bizPartnerId);
			}
		}
		if (!ObjectUtils.isEmpty(bizpartnerIdSet)) {
			// 按商务伙伴查询供应商/客户
			Map<Object, DynamicObject> supplierMap = BusinessDataServiceHelper.loadFromCache("bd_supplier", "id",
					new QFilter[] { new QFilter("bizpartner.id", "in", bizpartnerIdSet) });
			Map<Object, DynamicObject> customerMap = BusinessDataServiceHelper.loadFromCache("bd_customer", "id",
					new QFilter[] { new QFilter("bizpartner.id", "in", bizpartnerIdSet) });
			for (Map.Entry<Object, DynamicObject> entry : supplierMap.entrySet()) {
				asstactIdList.add(entry.getValue().getLong("id"));
			}
			for (Map.Entry<Object, DynamicObject> entry : customerMap.entrySet()) {
				asstactIdList.add(entry.getValue().getLong("id"));
			}
		}

		List<Long> asstactIds = BaseDataHelper.getBaseDataIds(param.getAsstactype(),
				Long.parseLong(param.getAsstactId()));
		asstactIdList.addAll(asstactIds);
		return asstactIdList;
	}

	/**
	 * Adds extension fields aliased ext_field plus list index, and must follow the same rules as
	 * getExtListInfo(true) so getConvertFunction can match the aliases.
	 */
	private void addExtField(List<String> selector) {
		// 查询扩展字段key列表
		List<SettleExtDataListKeyVO> listKeys = SettleExtDataLoader.loadManualSettleListKeys(getEntityNumber());
		for (int i = 0; i < listKeys.size(); i++) {
			String billKey = listKeys.get(i).getBillKey();
			String billKeyPlace = listKeys.get(i).getBillKeyPlace();
			// 表头字段直接取
			if ("head".equals(billKeyPlace) || StringUtils.isEmpty(billKeyPlace)) {
				selector.add(billKey + " as " + "ext_field" + i);
			} else {
				// 汇总显示时不取分录字段
				if (!param.isTotalDisplay()) {
					// 核销分录为1时，过滤掉planentry字段
					if (param.getSettleEntry() == 1 && !"planentry".equals(billKeyPlace)) {
						selector.add(billKey + " as " + "ext_field" + i);
					}
					// 核销分录为2时，过滤掉detailentry字段
					if (param.getSettleEntry() == 2 && !"detailentry".equals(billKeyPlace)) {
						selector.add(listKeys.get(i).getBillKey() + " as " + "ext_field" + i);
					}
				}

			}
		}
	}

	private List<SettleExtDataListKeyVO> getSettleExtDataListKeys() {
		return SettleExtDataLoader.loadManualSettleListKeys(getEntityNumber());
	}

	/**
	 * The limit defaults to 50000 unless the queryEntryCount setting is present; a non-numeric
	 * setting throws NumberFormatException.
	 */
	private int getQueryEntryCount() {
		int queryEntryCount = 50000;
		String queryEntryCountConfig = StdConfig.get("queryEntryCount");
		if (!ObjectUtils.isEmpty(queryEntryCountConfig)) {
			queryEntryCount = Integer.parseInt(queryEntryCountConfig);
		}
		return queryEntryCount;
	}

	/**
	 * The integer part uses only '#', so amounts under 1 print without a leading zero; 0.5 at
	 * precision 2 gives ".50". DecimalFormat rounds half-even by default.
	 */
	private static String formatAmount(BigDecimal amount, int presicion) {
		StringBuilder formatSB = new StringBuilder();
		formatSB.append("###,###,###,###.");
		for (int i = 0; i < presicion; i++) {
			formatSB.append('0');
		}
		// 返回的是千分位格式带精度的字符串如10,000.23
		DecimalFormat format = new DecimalFormat(formatSB.toString());
		return format.format(amount);
	}
}
