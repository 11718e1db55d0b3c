/*
 * At the start of the save transaction for ar_busbill bills, and only when CtBotpHelper.isCt is
 * true, three steps run on the entities in order. First CtBotpHelper.validataCtSynUnique checks
 * them over the entry collection. Next CtBotpHelper.processWoffBillNo runs with ar_busbill and
 * ar_finarbill. Last, setWriteWoffBillNo gives qualifying bills a billno with a "-W" suffix. These
 * steps run inside the transaction, so billno changes are part of what the operation goes on to
 * save.
 */
package kd.fi.arapcommon.ct.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtBusArSaveOp extends AbstractOperationServicePlugIn {
	
	private static Log logger = LogFactory.getLog(CtBusArSaveOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These header and entry fields are loaded so that the steps in beginOperationTransaction,
		// including setWriteWoffBillNo, can read them from the data entities.
		e.getFieldKeys().add("sourcebilltype");
		e.getFieldKeys().add("isadjust");
		e.getFieldKeys().add("sourcebillid");
		e.getFieldKeys().add("srcfinbillid");
		e.getFieldKeys().add("sourcebillno");
		e.getFieldKeys().add("billsrctype");
		e.getFieldKeys().add("e_srcbillid");
		e.getFieldKeys().add("e_srcentryid");
		e.getFieldKeys().add("e_srcsysbillid");
		e.getFieldKeys().add("e_srcsysbillentryid");
		e.getFieldKeys().add("writeoffbusiness");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// 判断是否启用中台
		if (!CtBotpHelper.isCt()) {
			return;
		}
		// 校验单据是否存在中台的关键字，防止插入重复的单据
		CtBotpHelper.validataCtSynUnique(e.getDataEntities(), "entry");
		// 处理核销单据的单据编号
		CtBotpHelper.processWoffBillNo(e.getDataEntities(), "ar_busbill", "ar_finarbill");
		// 处理写退单的单据编号，添加红字标识
		setWriteWoffBillNo(e.getDataEntities());
	}

	/**
	 * 处理写退单的单据编号，添加红字标识
	 * @param dataEntities 单据数组
	 */
	private void setWriteWoffBillNo(DynamicObject[] dataEntities) {
		// 是否红冲单据
		boolean isadjust;
		// 是否写退单据
		boolean writeoffbusiness;
		// 原单据编码
		String sourcebillno;
		for (DynamicObject dataEntity : dataEntities) {
			isadjust = dataEntity.getBoolean("isadjust");
			writeoffbusiness = dataEntity.getBoolean("writeoffbusiness");
			sourcebillno = dataEntity.getString("sourcebillno");
			// A bill is renamed only when isadjust and writeoffbusiness are both true and
			// sourcebillno is non-empty; every other bill keeps its billno.
			if (!isadjust || !writeoffbusiness || ObjectUtils.isEmpty(sourcebillno)) {
				continue;
			}
			// Example: sourcebillno "AR-0007" gives billno "AR-0007-W". Because this step runs
			// after processWoffBillNo, its value replaces any billno set there for qualifying
			// bills.
			dataEntity.set("billno", sourcebillno + "-W");
		}
	}

}
