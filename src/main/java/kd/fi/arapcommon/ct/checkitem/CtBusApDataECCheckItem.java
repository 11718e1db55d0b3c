/*
 * Data check item that adds isadjust = false to the base status filter and checks the matching
 * bills with CtBusApDataECCheckService.
 */
package kd.fi.arapcommon.ct.checkitem;

import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.check.param.DataCheckTaskParam;
import kd.fi.arapcommon.ct.service.check.CtBusApDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;

public class CtBusApDataECCheckItem extends CtDataBaseECCheckItem {

    @Override
    protected QFilter getFilter(DataCheckTaskParam param) {
        QFilter filter = super.getFilter(param);
        // The condition is chained onto the filter built by the base class, so its status rule
        // still applies.
        filter.and("isadjust", "=", false);
        return filter;
    }

    @Override
    protected ICtDataECCheckService getCheckService() {
        return new CtBusApDataECCheckService();
    }
}
