/*
 * Treats a record row as the main side only when its e_billentity is ap_finapbill; all other
 * liquidation steps are inherited.
 */
package kd.fi.arapcommon.eas.settle.liquidate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 根据EAS结算信息尝试生成成立单，财务应付单为主方
 */
public class ApEasSettleLiquidateImpl extends AbstractEasSettleLiquidate {

	@Override
	protected boolean isMain(DynamicObject easRecordRow) {
		return "ap_finapbill".equals(easRecordRow.getString("e_billentity"));
	}
}
