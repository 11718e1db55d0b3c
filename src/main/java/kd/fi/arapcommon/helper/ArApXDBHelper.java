/*
 * Builds extra query filters and a split query path for tables that may be sharded. The
 * verify-record filter limits by the orgs and the earliest create time of the selected bills, and
 * the sale-out and purchase-in filters limit by ids found downstream of core bills through
 * BOTPHelper.findTargetBills; each returns null when the table is not sharded, and callers must
 * handle that. queryDataSet looks for an enabled ap_datesegmentquerycfg for the entity and scene;
 * without one it runs a plain query. With one, getDateSegmentedQueryInfo takes date bounds from
 * the filters, getSplitDateFilters cuts the range into segments, createOrmInputList makes one
 * input per segment, and queryDataSetByAlgoX runs them all as one AlgoX job.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.input.OrmInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.DateSegmentQueryInfo;
import kd.sdk.annotation.SdkDeprecated;

/**
 * xdb 功能开启后，涉及核销记录、销售单、采购入库单的查询需要添加特定条件查询 本类用于辅助构造这部分代码
 */
@SdkDeprecated
public class ArApXDBHelper {

	private static final Log logger = LogFactory.getLog(ArApXDBHelper.class);

	/**
	 * 判断是否已开启xdb
	 *
	 * @param tableName
	 * @return
	 */
	public static boolean isSharding(String tableName) {
		// Takes a physical table name, not an entity name.
		return ShardingHinter.isSharding(tableName);
	}

	/**
	 * 根据字段及前端选中的单据id获取xdb过滤条件
	 * 表：核销记录 t_ar_verifyrecord  t_ap_verifyrecord
	 * @param entityName
	 * @param billIds
	 * @param isAr 是否应收核销记录
	 * @return
	 */
	public static QFilter getVerifyRecordXDBFilter(String entityName,Object[] billIds,boolean isAr){
		// The table is chosen by isAr, while entityName is the bill entity that is read.
		String tableName = isAr ? "t_ar_verifyrecord" : "t_ap_verifyrecord";
		Boolean isSharding = isSharding(tableName);
		QFilter commonFilter;
		if (isSharding) {
			// 物流模块无组织字段
			boolean isHead = !"im_purinbill".equals(entityName) && !"im_saloutbill".equals(entityName);
			List<String> selector = getSelector(isHead);
			// Sorting by createtime ascending makes the first row the earliest bill.
			DataSet bills = QueryServiceHelper.queryDataSet("queryVR4Main", entityName,
					String.join(",", selector),
					new QFilter[] {new QFilter("id", QCP.in, billIds)},
					"createtime asc");
			Date createTime = null;
			Set<Long> orgIds = new HashSet<>(8);
			boolean isFirst = true;
			for (Row bill : bills) {
				// Only the first row's create time is kept. For example, bills created on 3 and 5
				// March with orgs 100 and 200 give org in (100, 200) and createtime >= 3 March.
				if (isFirst) {
					createTime = bill.getDate("createtime");
					isFirst = false;
				}
				// Entry-level selection can return several rows per bill; the set drops repeated
				// orgs.
				orgIds.add(bill.getLong("org"));
			}

			// If no bills are found, null is returned, the same as when the table is not sharded.
			if (orgIds.size() > 0) {
				commonFilter = new QFilter("org", QCP.in, orgIds);
				commonFilter.and(new QFilter("createtime", QCP.large_equals, createTime));
				return commonFilter;
			}
		}
		return null;
	}

	/**
	 * 物流模块无主组织字段按分录结算组织字段来查询
	 * @param isHead
	 * @return
	 */
	private static List<String> getSelector(boolean isHead){
		// Both field lists end in columns named org and createtime, so the caller reads them the
		// same way.
		List<String> queryFields = new ArrayList<>();
		if (isHead) {
			queryFields.add("org");
			queryFields.add("createtime");
		}else {
			queryFields.add("billentry.entrysettleorg org");
			queryFields.add("createtime");
		}
		return queryFields;
	}

	/**
	 *  获取销售出库单单据xdb过滤条件
	 * 	im_saloutbill 表：t_im_saloutbill
	 * @param coreBillTypeMap 需要转换的核心类单据字段
	 * @return
	 */
	public static QFilter getSalOutBillXDBFilter(Map<String, Set<String>> coreBillTypeMap){
		boolean isSharding = isSharding("t_im_saloutbill");
		// Map keys are core bill entities and values are their bill numbers; without sharding, or
		// with an empty map, the result is null.
		if (isSharding && coreBillTypeMap.size() > 0) {
			Set<Long > saleOutBillIds = new HashSet<>(8);
			Set<Map.Entry<String, Set<String>>> entries = coreBillTypeMap.entrySet();
			for (Map.Entry<String, Set<String>> entry : entries) {
				String entityName = entry.getKey();

				Set<Long> coreBillIds = new HashSet<>(8);
				Set<String> billNoSet = coreBillTypeMap.get(entityName);
				// Reads the core bill ids for the given bill numbers.
				DataSet saleOutBills = getBillsDataSet(entityName, billNoSet);
				for (Row saleOutBill : saleOutBills) {
					coreBillIds.add(saleOutBill.getLong("id"));
				}

				// Among the downstream bills, only those of im_saloutbill are kept.
				Map<String, HashSet<Long>> targetBills = BOTPHelper.findTargetBills(entityName, coreBillIds.toArray(new Long[0]));
				Set<Long> im_saloutbill = targetBills.get("im_saloutbill");
				if (im_saloutbill != null) {
					saleOutBillIds.addAll(im_saloutbill);
				}
			}
			// The ids found for all entries are merged; if none were found, the filter is id in an
			// empty set.
			QFilter filter = new QFilter("id", QCP.in, saleOutBillIds);
			return filter;
		}
		return null;
	}

	/**
	 *  获取采购入库单据xdb过滤条件
	 *   表：t_im_purinbill
	 * @return
	 */
	public static QFilter getPurInBillXDBFilter(String entity,Map<String, Set<String>> coreBillTypeMap){
		boolean isSharding = isSharding("t_im_purinbill");
		// Applies only when entity is im_purinbill; its downstream bills are then looked up under
		// that entity key.
		if (isSharding && "im_purinbill".equals(entity) && coreBillTypeMap.size() > 0) {
			Set<Long> saleOutBillIds = new HashSet<>(8);
			Set<Map.Entry<String, Set<String>>> entries = coreBillTypeMap.entrySet();
			for (Map.Entry<String, Set<String>> entry : entries) {
				String entityName = entry.getKey();

				Set<Long> coreBillIds = new HashSet<>(8);
				Set<String> billNoSet = coreBillTypeMap.get(entityName);
				DataSet saleOutBills = getBillsDataSet(entityName, billNoSet);
				for (Row saleOutBill : saleOutBills) {
					coreBillIds.add(saleOutBill.getLong("id"));
				}

				Map<String, HashSet<Long>> targetBills = BOTPHelper.findTargetBills(entityName, coreBillIds.toArray(new Long[0]));
				Set<Long> im_saloutbill = targetBills.get(entity);
				if (im_saloutbill != null) {
					saleOutBillIds.addAll(im_saloutbill);
				}
			}
			QFilter filter = new QFilter("id", QCP.in, saleOutBillIds);
			return filter;
		}
		return null;
	}

	/**
	 * 获取单据集合
	 *
	 * @param entityName 实体名称
	 * @param billNoSet 单据编号集合
	 * @return 单据集合
	 */
	private static DataSet getBillsDataSet(String entityName,Set<String> billNoSet) {
		// Selects only id, by bill number; callers iterate the rows to collect ids.
		DataSet saleOutBills = QueryServiceHelper.queryDataSet("getSalOutBillXDBFilter", entityName,
				"id",
				new QFilter[] {new QFilter("billno", QCP.in, billNoSet)},
				null);
		return saleOutBills;
	}

	/**
	 * 查询方法，存在日期分段查询配置时按日期分段查询
	* @param entity
	 * @param selector
	 * @param filter
	 * @param orderBy
	 * @param scene
	 * @return
	 */
	public static DataSet queryDataSet(String entity, String selector, QFilter filter,String orderBy, String scene){
		List<QFilter> filters = new ArrayList<>(1);
		// Wraps the single filter in a list so both overloads share one path.
		filters.add(filter);
		return queryDataSet(entity, selector, filters, orderBy, scene);
	}

	/**
	 * 查询方法，存在日期分段查询配置时按日期分段查询
	* @param entity
	 * @param selector
	 * @param filters
	 * @param orderBy
	 * @param scene
	 * @return
	 */
	public static DataSet queryDataSet(String entity, String selector, List<QFilter> filters, String orderBy, String scene) {
		// The config must match the entity as bizobj, the scene, and be enabled; it is loaded
		// through the cache.
		QFilter filter = new QFilter("bizobj", QCP.equals, entity);
		filter.and(new QFilter("scene", QCP.equals, scene));
		filter.and(new QFilter("enable", QCP.equals, Boolean.TRUE));
		DynamicObject dateSegmentedQueryCfg = BusinessDataServiceHelper.loadSingleFromCache("ap_datesegmentquerycfg", "bizobj,datefield,splitdays,startdate,scene,islessmindate", new QFilter[] {filter});
		if(dateSegmentedQueryCfg == null){
			// With no config, a plain single query is run.
			return queryDataSet(entity, selector, filters, orderBy);
		}
		DateSegmentQueryInfo queryInfo = getDateSegmentedQueryInfo(dateSegmentedQueryCfg, filters);
		return dateSegmentQueryDataSet(entity, selector, filters, orderBy, queryInfo);
	}


	/**
	 * 分段查询
	* @param entity
	 * @param selector
	 * @param filters
	 * @param orderBy
	 * @param queryInfo
	 * @return
	 */
	public static DataSet dateSegmentQueryDataSet(String entity, String selector, List<QFilter> filters, String orderBy, DateSegmentQueryInfo queryInfo) {
		// Falls back to a plain query when there is no info, an OR on the date field, no lower
		// date, zero split days, or a known upper date that is not after the lower one or lies
		// within splitDays of it. For example, 1 to 8 January with 10 split days is 7 days, so
		// there is one query. A null upper date is allowed; getSplitDateFilters uses the current
		// time.
		if(queryInfo == null || !queryInfo.isCanDateSegmentQuery() || queryInfo.getMinDate() == null || queryInfo.getSplitDays() == 0 ||
				(queryInfo.getMaxDate() != null && (!queryInfo.getMaxDate().after(queryInfo.getMinDate()) || DateUtils.getDiffDays(queryInfo.getMinDate(), queryInfo.getMaxDate()) <= queryInfo.getSplitDays())) ){
			logger.info("ArApXDB.queryDataSet-DateSegmentedQueryInfo is：" + queryInfo);
			return queryDataSet(entity, selector, filters, orderBy);
		}
		List<QFilter> splitDateFilters = getSplitDateFilters(queryInfo);

		List<OrmInput> ormInputList = createOrmInputList(entity, selector, filters, splitDateFilters);
		// The whole job has a 30 minute timeout.
		DataSet dataSet = queryDataSetByAlgoX(ormInputList.toArray(new OrmInput[0]), 30);
		// Ordering is applied to the merged result, split on commas, because the segment inputs
		// carry none.
		if(StringUtils.isNotEmpty(orderBy)){
			dataSet = dataSet.orderBy(orderBy.split(","));
		}
		return dataSet;
	}

	/**
	 * 补充按日期分段查询条件
	* @param info
	 * @return
	 */
	public static List<QFilter> getSplitDateFilters(DateSegmentQueryInfo info){
		// This mutates info: a missing upper date is set to now with "<".
		List<QFilter> splitDateFilters = new ArrayList<>(64);
		// With no upper bound, one extra segment, date >= now, still reads rows dated in the
		// future.
		if(info.getMaxDate() == null){
			Date currentDate = new Date();
			info.setMaxDate(currentDate);
			info.setMaxDateCp("<");
			QFilter dateFilter = new QFilter(info.getDateField(), QCP.large_equals, currentDate);
			splitDateFilters.add(dateFilter);
		}
		Date maxDate = info.getMaxDate();
		Date minDate = info.getMinDate();
		String maxDateCp = info.getMaxDateCp();
		// Segments are cut from maxDate backwards in steps of splitDays; e.g. min 1 Jan, max "<=" 31
		// Jan, 10 days gives [21,31], [11,21), [1,11). Only the first segment keeps the caller's
		// upper operator; later ones use "<", since the boundary belongs to the segment above. The
		// last segment is clamped to minDate with its own operator.
		while(maxDate.after(minDate)){
			Date tempDate = DateUtils.getLastDay(maxDate, info.getSplitDays());
			QFilter dateFilter = new QFilter(info.getDateField(), maxDateCp, maxDate);
			if(tempDate.before(minDate)){
				tempDate = minDate;
				dateFilter.and(info.getDateField(), info.getMinDateCp(), minDate);
			}else {
				dateFilter.and(info.getDateField(), QCP.large_equals, tempDate);
			}
			maxDate = tempDate;
			// Every segment after the first uses "<" as its upper operator.
			maxDateCp = QCP.less_than;
			splitDateFilters.add(dateFilter);
		}
		// Optionally adds one more segment for rows dated before the lower date.
		if(info.isQueryLessMinDate()){
			splitDateFilters.add(new QFilter(info.getDateField(), QCP.less_than, info.getMinDate()));
		}
		return splitDateFilters;
	}

	/**
	 * 创建OrmInputList
	* @param entity
	 * @param selector
	 * @param filters
	 * @param splitDateFilters
	 * @return
	 */
	private static List<OrmInput> createOrmInputList(String entity, String selector, List<QFilter> filters, List<QFilter> splitDateFilters) {
		List<OrmInput> inputList = new ArrayList<>(10);
		// The caller's filters are copied for each segment, so one segment's date filter never
		// reaches another.
		List<QFilter> batchFilterList = new ArrayList<>(filters);
		// With no segments there is one input that holds only the caller's filters.
		if(splitDateFilters.isEmpty()){
			OrmInput ormInput = new OrmInput("createOrmInputList", entity, selector, batchFilterList.toArray(new QFilter[0]));
			logger.info("----OrmInput.filter:"+batchFilterList);
			inputList.add(ormInput);
		}else {
			for(QFilter splitDateFilter : splitDateFilters){
				batchFilterList = new ArrayList<>(filters);
				batchFilterList.add(splitDateFilter);
				OrmInput ormInput = new OrmInput("createOrmInputList", entity, selector, batchFilterList.toArray(new QFilter[0]));
				logger.info("----OrmInput.filter:"+batchFilterList);
				inputList.add(ormInput);
			}
		}
		return inputList;
	}

	/**
	 * 获取日期分段查询需要的数据
	* @param dateSegmentedQueryCfg
	 * @param filters
	 * @return
	 */
	public static DateSegmentQueryInfo getDateSegmentedQueryInfo(DynamicObject dateSegmentedQueryCfg, List<QFilter> filters) {
		DateSegmentQueryInfo info = new DateSegmentQueryInfo();
		// splitdays, datefield, islessmindate and startdate come from the config; the date bounds
		// come from the filters.
		int splitDays = dateSegmentedQueryCfg.getInt("splitdays");
		info.setSplitDays(splitDays);
		String dateField = dateSegmentedQueryCfg.getString("datefield");
		info.setDateField(dateField);
		boolean isQueryLessMinDate = dateSegmentedQueryCfg.getBoolean("islessmindate");
		info.setQueryLessMinDate(isQueryLessMinDate);
		Date startDate = dateSegmentedQueryCfg.getDate("startdate");

		// These locals are read once from the new, empty info before the loop.
		Date maxDate = info.getMaxDate();
		Date minDate = info.getMinDate();
		for(QFilter filter : filters){
			boolean hasDateField = false;
			boolean hasOrOp = false;
			String property = filter.getProperty();
			String cp = filter.getCP();
			Object value = filter.getValue();
			// A top-level filter on the date field sets the upper bound for < or <= and the lower
			// bound for > or >=; its value must be a Date.
			if(dateField.equals(property)){
				Date tempValue = (Date) value;
				if((QCP.less_than.equals(cp) || QCP.less_equals.equals(cp)) && (maxDate == null || tempValue.before(maxDate))){
					info.setMaxDate(tempValue);
					info.setMaxDateCp(cp);
				}
				if((QCP.large_than.equals(cp) || QCP.large_equals.equals(cp)) && (minDate == null || tempValue.after(minDate))){
					info.setMinDate(tempValue);
					info.setMinDateCp(cp);
				}
			}
			List<QFilterNest> nestQfilters = filter.getNests(true);
			if(!CollectionUtils.isEmpty(nestQfilters)){
				for(QFilterNest qFilterNest : nestQfilters){
					String op = qFilterNest.getOp();
					// An OR nest anywhere in the filter, together with a nested date-field filter,
					// means the range cannot be cut, for example date >= X or date < Y.
					if("or".equalsIgnoreCase(op)){
						hasOrOp = true;
					}
					QFilter nestfilter = qFilterNest.getFilter();
					String nProperty = nestfilter.getProperty();
					String nCp = nestfilter.getCP();
					Object nValue = nestfilter.getValue();
					if(dateField.equals(nProperty)){
						hasDateField = true;
						Date tempValue = (Date) nValue;
						if((QCP.less_than.equals(nCp) || QCP.less_equals.equals(nCp)) && (maxDate == null || tempValue.before(maxDate))){
							info.setMaxDate(tempValue);
							info.setMaxDateCp(nCp);
						}
						if((QCP.large_than.equals(nCp) || QCP.large_equals.equals(nCp)) && (minDate == null || tempValue.after(minDate))){
							info.setMinDate(tempValue);
							info.setMinDateCp(nCp);
						}
					}
				}
			}
			// Segmenting is turned off and the scan stops, so dateSegmentQueryDataSet falls back
			// to a plain query.
			if(hasDateField && hasOrOp){
				info.setCanDateSegmentQuery(false);
				break;
			}
			// If the filters give no lower bound, the config start date is used with >=; with an
			// empty filter list this never runs and the lower date stays null.
			if(info.getMinDate() == null){
				info.setMinDate(startDate);
				info.setMinDateCp(QCP.large_equals);
			}
		}
		return info;
	}

	/**
	 * 通过QueryServiceHelper 查询
	* @param entity
	 * @param selector
	 * @param filters
	 * @param orderBy
	 * @return
	 */
	private static DataSet queryDataSet(String entity, String selector, List<QFilter> filters, String orderBy) {
		// The algo key is the entity name followed by "query".
		DataSet dataSet = QueryServiceHelper.queryDataSet(entity + "query", entity,
				selector,
				filters.toArray(new QFilter[] {}),
				orderBy);
		return dataSet;
	}



	/**
	 * 通过 readDataSet 方式查询
	* @param inputs
	 * @param timeout
	 * @return
	 */
	private static DataSet queryDataSetByAlgoX(Input[] inputs, int timeout) {
		long begin = System.currentTimeMillis();
		// All inputs are read into one AlgoX dataset, written to an output buffer and committed as
		// one job.
		JobSession session = AlgoX.createSession("queryDataSetByAlgoX");
		DataSetX dataSetX = session.fromInput(inputs);
		DataSetOutput out = new DataSetOutput(dataSetX.getRowMeta());
		// 分配写入缓存（buffer）
		String id = out.getId();
		// The buffer id is taken before the job is committed, so the result can be read back after
		// commit.
		dataSetX.output(out);
		// 提交作业
		session.commit(timeout, TimeUnit.MINUTES);
		// 通过 buffer 返回结果集
		DataSet dataSet = session.readDataSet(id);
		long end = System.currentTimeMillis();
		// Logs the elapsed time in milliseconds.
		logger.info("----queryDataSetByAlgoX:"+(end - begin));
		return dataSet;
	}
}
