/*
 * Adjusts a report source block for ageing analysis so that reversal documents referenced by bills
 * can be restored. The constructor takes the AcctageParam stored in the report context.
 * modifyBlock asks the subclass for the reversal DataSetX and runs it to collect the referenced
 * pks. It then builds the subclass filter from those pks, merges that filter into the block, and
 * attaches an AddReverseJoin transform over the same DataSetX. The helper filters for adjustment
 * bills and AR/AP bills read org, asstact, currency, bill type and status settings from the same
 * param. entityKey is never assigned here, so a subclass must set it before modifyBlock runs.
 */
package kd.fi.arapcommon.report.acctagev2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.acctagev2.transform.AddReverseJoin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 账龄分析基础类
 */
@SdkDeprecated
public abstract class AbstractAcctage implements IAcctage {
	/**
	 * 报表取数上下文
	 */
	protected ReportDataCtx ctx;

	/**
	 * 账龄分析查询参数
	 */
	protected AcctageParam reportParam;

	/**
	 * 提供子类使用的账龄分析场景
	 */
	protected String entityKey;

	public AbstractAcctage(ReportDataCtx ctx) {
		this.ctx = ctx;
		// The parameter is looked up under AcctageParam's full class name; if none is stored,
		// reportParam is null.
		this.reportParam = (AcctageParam) ctx.getParam(AcctageParam.class.getName());
	}

	@Override
	public void modifyBlock(SrcBlockConf blockConf) {
		// The flag is set before the subclass hooks run, so the check further down adds the join
		// unless one of those hooks clears it.
		reportParam.setRecoverHistoryData(true);
		DataSetX reverseDataSetX = getReserveDataSetX();

		// Runs the reversal query now, and the same DataSetX is later passed to AddReverseJoin.
		Set<Long> reversePks = getReversePks(reverseDataSetX);

		QFilter filter = getSrcBlockFilter(reversePks);

		QFilter dataFs = blockConf.getDataFs();
		// ANDs any existing block filter onto the subclass filter so the block's own conditions
		// still hold; without one, the subclass filter is used alone.
		if (dataFs != null) {
			filter.and(dataFs);
		}

		blockConf.setDataFs(filter);
		blockConf.getRepoColFullSrcColMap().put("billstatus", "billstatus");
		if ("ap_finapbill".equals(entityKey)) {
			// Only the ap_finapbill scenario also maps billtypeid into the report columns.
			blockConf.getRepoColFullSrcColMap().put("billtypeid", "billtypeid");
		}

		// 冲销单和原始单只要有一条过滤出来即可还原
		blockConf.setAllowNotMatch(true);

		if (reportParam.isRecoverHistoryData()) {
			blockConf.getDataTransform().add(new AddReverseJoin(ctx, entityKey, reverseDataSetX));
		}

	}

	/**
	 * 获取需要被冲销的pk
	 * @param reverseDataSetX
	 * @return Set<Long>
	 */
	private Set<Long> getReversePks(DataSetX reverseDataSetX) {
		Set<Long> reversePks = new HashSet<>(8);

		JobSession session = ctx.getCurrentJob();

		DataSetX outReverseDs = reverseDataSetX;
		// The output must be registered on the DataSetX before the session is committed, and the
		// result is later read back by this output's id.
		DataSetOutput out = new DataSetOutput(outReverseDs.getRowMeta());
		String id = out.getId();

		outReverseDs.output(out);

		// Commits the job and waits up to the report's configured timeout, interpreted in minutes,
		// before the result is read.
		session.commit(ctx.getReportConf().getTimeOut(), TimeUnit.MINUTES);

		DataSet result = session.readDataSet(id);

		for (Row row : result) {
			// Only the first column of each row is read, as a long; duplicate pks collapse in the
			// set.
			reversePks.add(row.getLong(outReverseDs.getRowMeta().getFieldName(0)));
		}

		result.close();

		return reversePks;
	}

	/**
	 * 过滤被引用冲销单（借贷方单据）的pk
	 *
	 * @param reversePks Set<Long>
	 * @return QFilter
	 */
	protected abstract QFilter getSrcBlockFilter(Set<Long> reversePks);

	/**
	  * 获取冲销单
	 * @return
	 */
	protected abstract DataSetX getReserveDataSetX();

	/**
	 * 构建币别汇率单过滤条件
	 *
	 * @return QFilter
	 */
	protected QFilter getAdjExchFilter() {
		QFilter qFilter = null;
		// Returns null when local amounts are hidden, so callers must accept a null filter.
		if (reportParam.isShowLocalAmt()) {
			qFilter = getAdjExchCommonFilter();
		}

		return qFilter;
	}

	private QFilter getAdjExchCommonFilter() {
		QFilter qFilter = new QFilter("sourcebilltype", "=", entityKey);
		qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));

		String asstactType = reportParam.getAsstactType();
		if (!ObjectUtils.isEmpty(asstactType)) {
			qFilter.and(new QFilter("asstacttype", "=", asstactType));
		}

		List<Object> asstactPks = reportParam.getAsstactPks();
		// Unlike getFinArApBillCommonFilter, the asstact pk condition here applies even when no
		// asstact type is set.
		if (asstactPks != null && asstactPks.size() > 0) {
			qFilter.and(new QFilter("asstact", "in", asstactPks));
		}

		List<Object> currencyIds = reportParam.getCurrencyIds();
		if (!ObjectUtils.isEmpty(currencyIds)) {
			qFilter.and(new QFilter("currency", "in", currencyIds));
		}

		return qFilter;
	}

	/**
	 * 通用单据查询过滤条件
	 *
	 * @param finPks       Set<Long>
	 * @param billTypeField
	 * @return QFilter
	 */
	public QFilter getFinArApBillCommonFilter(Set<Long> finPks, String billTypeField) {
		QFilter filter = new QFilter("id", "in", finPks);

		List<Object> orgIds = reportParam.getOrgIds();
		if (orgIds != null && !orgIds.isEmpty()) {
			filter.and(new QFilter("org", "in", orgIds));
		}

		// With unaudited bills included, status B or C passes; otherwise only C passes.
		if (reportParam.isContainsUnaudit()) {
			filter.and("billstatus", "in", new String[] { "B", "C" });
		} else {
			filter.and("billstatus", "=", "C");
		}

		List<DynamicObject> billTypes = reportParam.getBillTypes();
		if (!ObjectUtils.isEmpty(billTypes)) {
			filter.and(billTypeField, "in", DynamicObjectHelper.getIdList(billTypes));
		}

		String asstactType = reportParam.getAsstactType();
		if (!ObjectUtils.isEmpty(asstactType)) {
			// 只有核算维度类型存在时，才会存在核算维度主键过滤条件
			filter.and("asstacttype", "=", asstactType);
			List<Object> asstactPks = reportParam.getAsstactPks();
			if (!ObjectUtils.isEmpty(asstactPks)) {
				filter.and("asstact", "in", asstactPks);
			}
		} else {
			// With no asstact type, rows are limited to the three listed types. For example, with
			// containsUnaudit false and no other settings, the filter is id in finPks, billstatus
			// = C and asstacttype in (bd_supplier, bd_customer, bos_user).
			filter.and("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user"));
		}

		// 币别过滤
		List<Object> currencyIds = reportParam.getCurrencyIds();
		if (!ObjectUtils.isEmpty(currencyIds)) {
			filter.and("currency", "in", currencyIds);
		}

		return filter;
	}
}
