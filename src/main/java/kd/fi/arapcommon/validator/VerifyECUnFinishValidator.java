/*
 * Blocks un-verify or un-audit on bills that still have an unfinished verification distributed
 * transaction. The check runs only when ECServiceHelper reports verification as enabled. The bill
 * ids are collected and a business type of "ar_verify" or "ap_verify" is chosen from the entity
 * key prefix. TxCheckUtil then returns the ids still pending. Verify-record entities get the
 * un-verify message; all other entities get the un-audit message.
 */
package kd.fi.arapcommon.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.kdtx.sdk.check.TxCheckUtil;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;

/**
 * 
 * @Desc 核销分布式事务未完成提示校验器
 *
 */
@Deprecated
public class VerifyECUnFinishValidator extends AbstractValidator {

	@Override
	public void validate() {
		// With the feature off, no bill is flagged and no transaction lookup is made.
		if(!ECServiceHelper.isVerifyImOpened()) {
			return;
		}
		ExtendedDataEntity[] datas = getDataEntities();
		List<String> idList = new ArrayList<>(datas.length);
		for (ExtendedDataEntity data : datas) {
			DynamicObject bill = data.getDataEntity();
			idList.add(bill.getString("id"));
			
		}
		String businessType = "";
		// For example, "ar_verifyrecord" gives "ar_verify". A key with neither prefix returns
		// before querying, so its bills always pass.
		if(entityKey.startsWith("ar_")) {
			businessType = "ar_verify";
		} else if(entityKey.startsWith("ap_")) {
			businessType = "ap_verify";
		} else {
			return;
		}
		List<String> unFinishedIds = TxCheckUtil.loadUnfinishedTx(businessType, idList);
		// An empty or absent result means every bill passes.
		if(!ObjectUtils.isEmpty(unFinishedIds)) {
			for (ExtendedDataEntity data : datas) {
				DynamicObject bill = data.getDataEntity();
				String id = bill.getString("id");
				if(unFinishedIds.contains(id)) {
					// Only the two verify-record entities use the un-verify wording.
					if("ap_verifyrecord".equals(this.entityKey) || "ar_verifyrecord".equals(this.entityKey)) {
						addErrorMessage(data,
								ResManager.loadKDString("存在未完成的核销分布式事务，不能反核销，请通过“联查>联查事务日志”功能查看对应的信息或在“配置工具>分布式事务>事务查询”菜单查看相关信息。",
										"VerifyECUnFinishValidator_0", "fi-arapcommon", new Object[0]));
					} else {
						addErrorMessage(data,
								ResManager.loadKDString("存在未完成的核销分布式事务，不能反审核，请通过‘联查>联查事务日志’功能查看对应的信息或在‘配置工具>分布式事务>事务查询’菜单查看相关信息。",
										"VerifyECUnFinishValidator_1", "fi-arapcommon", new Object[0]));
					}
				}
			}
		}
	}
}
