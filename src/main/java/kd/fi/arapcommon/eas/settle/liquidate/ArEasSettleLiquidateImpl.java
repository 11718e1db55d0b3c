/*
 * Treats a record row as the main side only when its e_billentity is ar_finarbill; all other
 * liquidation steps are inherited.
 */
package kd.fi.arapcommon.eas.settle.liquidate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 根据EAS结算信息尝试生成成立单，财务应收单为主方
 */
public class ArEasSettleLiquidateImpl extends AbstractEasSettleLiquidate {

	@Override
	protected boolean isMain(DynamicObject easRecordRow) {
		return "ar_finarbill".equals(easRecordRow.getString("e_billentity"));
	}
}
