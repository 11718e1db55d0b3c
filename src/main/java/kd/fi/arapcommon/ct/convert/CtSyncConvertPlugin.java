/*
 * Before a CT save, sets billsrctype "21" and billstatus "A" on every bill in the batch,
 * overwriting the converted values. The receivable bill plugins later test billsrctype "21".
 */
package kd.fi.arapcommon.ct.convert;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

/**
 * 集团CT保存前事件插件，设置单据来源和单据状态
 */
public class CtSyncConvertPlugin implements ICtSavePlugIn {
	@Override
	public void beforeSave(BeforeSaveEventArgs e) {
		List<DynamicObject> entities = e.getDynamicObjects();
		for (DynamicObject entity : entities) {
			entity.set("billsrctype", "21"); //默认为财务中心推送
			entity.set("billstatus", "A");
		}
	}
}
