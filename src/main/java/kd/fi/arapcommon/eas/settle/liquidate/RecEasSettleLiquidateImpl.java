/*
 * Treats a record row as the main side only when its e_billentity is cas_recbill; all other
 * liquidation steps are inherited.
 */
package kd.fi.arapcommon.eas.settle.liquidate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 根据EAS结算信息尝试生成成立单，收款单为主方
 */
public class RecEasSettleLiquidateImpl extends AbstractEasSettleLiquidate {

	@Override
	protected boolean isMain(DynamicObject easRecordRow) {
		return "cas_recbill".equals(easRecordRow.getString("e_billentity"));
	}
}
