/*
 * Operation plugin that starts a rebuild of journals and balances for each selected record.
 * onPreparePropertys makes sure org, start period and current period are loaded;
 * beginOperationTransaction then reads them and hands one RebuildAllJournalAndBanlance task per
 * record to ThreadService.
 */
package kd.fi.arapcommon.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.fi.arapcommon.balance.RebuildAllJournalAndBanlance;

/**
 * 日记账重建Op
 */
public class RebuildAllJournalAndBanlanceOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// 加载组织和期间字段
		e.getFieldKeys().add("org");
		e.getFieldKeys().add("startperiod");
		e.getFieldKeys().add("curperiod");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// The entity name decides the side: names starting with "ap" rebuild payables, and all
		// others rebuild receivables.
		boolean isAp = this.billEntityType.getName().startsWith("ap");
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject data : dataEntities) {
			// Read into locals so that each task captures this record's own org and periods.
			long orgId = data.getLong("org.id");
			DynamicObject startPeriod = data.getDynamicObject("startperiod");
			DynamicObject curPeriod = data.getDynamicObject("curperiod");
			// Each task is submitted under TaskType.FI_ARAP_REBUILD_JOURNAL, and the rebuild runs
			// inside the task's run method, not in this loop.
			ThreadService.execute(new Runnable() {

				@Override
				public void run() {
					RebuildAllJournalAndBanlance rebuild = new RebuildAllJournalAndBanlance(orgId, isAp, startPeriod,
							curPeriod);
					rebuild.rebuild();

				}

			}, TaskType.FI_ARAP_REBUILD_JOURNAL);

		}

	}
}
