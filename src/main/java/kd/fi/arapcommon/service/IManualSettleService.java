package kd.fi.arapcommon.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.vo.ManualSettleParam;

/**
 * Manual settlement of the rows chosen on the settle forms, one implementation per settle relation
 * (registered in SettleServiceFactory).
 */
public interface IManualSettleService {

    /**
     * Settles the chosen main rows against the chosen assist rows.
     *
     * @param mainRows main bill rows with their amounts to settle
     * @param asstRows assist bill rows with their amounts to settle
     * @param param settle date and options of the manual settlement
     */
    void manualSettle(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualSettleParam param);
}
