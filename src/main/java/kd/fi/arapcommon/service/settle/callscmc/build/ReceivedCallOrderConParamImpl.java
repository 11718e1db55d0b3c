/*
 * Builds the received bill's main write-back parameters as an always-empty map, whatever the
 * amount, bill and entry given, so callers skip the entry.
 */
package kd.fi.arapcommon.service.settle.callscmc.build;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 资金收款单回写合同参数构造
 */
public class ReceivedCallOrderConParamImpl extends AbstractCallOrderConParamBuilder {

	@Override
	public Map<String, Object> buildParam(BigDecimal settleAmount, DynamicObject mainBill, DynamicObject mainEntry) {
		Map<String, Object> writeBackMainParam = new HashMap<>(8);
		return writeBackMainParam;
	}
}
