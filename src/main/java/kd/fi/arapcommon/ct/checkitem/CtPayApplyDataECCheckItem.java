/*
 * Data check item for payment applications that uses CtApplyPayDataECCheckService and builds its
 * own filter instead of extending the base one.
 */
package kd.fi.arapcommon.ct.checkitem;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.check.param.DataCheckTaskParam;
import kd.fi.arapcommon.ct.service.check.CtApplyPayDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;

public class CtPayApplyDataECCheckItem extends CtDataBaseECCheckItem{

    @Override
    protected ICtDataECCheckService getCheckService() {
        return new CtApplyPayDataECCheckService();
    }

    /**
     * super is not called, so the base B/C status rule is absent; bills match by applyorg, the
     * applydate range and any status other than A.
     */
    @Override
    protected QFilter getFilter(DataCheckTaskParam param) {
        //组织
        long orgId = param.getOrgId();
        //开始时间
        Date beginDate = param.getBeginDate();
        //结束时间
        Date endDate = param.getEndDate();
        // 构造查询过滤条件
        QFilter filter = new QFilter("applyorg", "=", orgId);
        // Both date bounds are inclusive.
        filter.and("applydate", ">=", beginDate);
        filter.and("applydate", "<=", endDate);
        filter.and("billstatus", "<>", "A");
        return filter;
    }
}
