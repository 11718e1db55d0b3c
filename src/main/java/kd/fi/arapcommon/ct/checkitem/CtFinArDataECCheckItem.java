/*
 * Data check item that keeps only bills with iswrittenoff false, on top of the base status filter,
 * and checks them with CtFinArDataECCheckService.
 */
package kd.fi.arapcommon.ct.checkitem;

import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.check.param.DataCheckTaskParam;
import kd.fi.arapcommon.ct.service.check.CtFinArDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;

public class CtFinArDataECCheckItem extends CtDataBaseECCheckItem {

    @Override
    protected QFilter getFilter(DataCheckTaskParam param) {
        QFilter filter = super.getFilter(param);
        // Chained onto the base filter, so status and write-off conditions both apply.
        return filter.and("iswrittenoff", "=", Boolean.FALSE);
    }

    @Override
    protected ICtDataECCheckService getCheckService() {
        return new CtFinArDataECCheckService();
    }
}
