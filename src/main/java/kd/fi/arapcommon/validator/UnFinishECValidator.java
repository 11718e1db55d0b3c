/*
 * Blocks an operation on bills that still have unfinished distributed transactions. The ids of all
 * bills are sent in one batch lookup that returns, per bill id, the keys of its unfinished
 * transactions. With no enum list, any unfinished transaction produces the error. With a list, a
 * bill is flagged only when one of its unfinished keys equals the key of a listed enum. The
 * message names the current operation via getOperationName.
 */
package kd.fi.arapcommon.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.arapcommon.enums.ECTxBizEnum;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;

/**
 * 存在未完成分布式事务时的校验器
 * 
 *
 */
public class UnFinishECValidator extends AbstractValidator {
	/**
	 * An empty list means every transaction type is checked; the no-argument constructor leaves it
	 * empty.
	 */
	private List<ECTxBizEnum> ecTxEnums = new ArrayList<>(8);
	
	/**
	 * 需要校验的事务的校验器，不指定则校验所有事务
	 * 
	 * @param ecTxEnums 需要校验的事务
	 */
	public UnFinishECValidator(List<ECTxBizEnum> ecTxEnums) {
		this.ecTxEnums = ecTxEnums;
	}

	/**
	 * 默认校验参与所有事务
	 */
	public UnFinishECValidator() {
		;
	}

	@Override
	public void validate() {
		List<String> idList = Arrays.stream(this.dataEntities).map(bill -> bill.getDataEntity().getString("id"))
				.collect(Collectors.toList());
		
		Map<String, Set<String>> unFinishedTxInfoMap = ECServiceHelper.loadAllUnfinishedTxInfoMap(idList);
		
		// An empty map means no bill has unfinished transactions, so the per-bill loop is skipped.
		if(ObjectUtils.isEmpty(unFinishedTxInfoMap)) {
			return;
		}
		
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			Set<String> unFinishedTxs = unFinishedTxInfoMap.get(bill.getString("id"));
			if(!ObjectUtils.isEmpty(unFinishedTxs)) {
				// No filter list: any unfinished transaction blocks the bill.
				if(ObjectUtils.isEmpty(ecTxEnums)) {
					addErrorMessage(dataEntity,
						String.format(
								ResManager.loadKDString(
										"存在未完成的分布式事务，不能“%1$s”，请通过“联查>联查事务日志”功能查看对应的信息或在“分布式管理>分布式事务>事务查询”菜单查看相关信息。",
										"UnFinishECValidator_0", "fi-ap-opplugin", new Object[0]),
								getOperationName()));
					continue;
				} else {
					// Unfinished keys are compared against the keys of the configured enums, not
					// against the enum names.
					Set<String> needValidateTxs = ecTxEnums.stream().map(ECTxBizEnum::getKey).collect(Collectors.toSet());
					for (String unFinishedTx : unFinishedTxs) {
						if(needValidateTxs.contains(unFinishedTx)) {
							addErrorMessage(dataEntity,
									String.format(
											ResManager.loadKDString(
													"存在未完成的分布式事务，不能“%1$s”，请通过“联查>联查事务日志”功能查看对应的信息或在“分布式管理>分布式事务>事务查询”菜单查看相关信息。",
													"UnFinishECValidator_0", "fi-ap-opplugin", new Object[0]),
											getOperationName()));
								// Stops after the first match, so each bill gets at most one
								// message even when several listed transactions are unfinished.
								break;
						}
					}
				}
			}
		}
	}
}
