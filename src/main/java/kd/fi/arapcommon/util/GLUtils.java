package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 总账相关工具类。
 */
public class GLUtils {

    /**
     * The enabled main accounting book (gl_accountbook of book type accounttype "1") of the organisation, with
     * isendinit, periodtype, startperiod and curperiod; null when it has none.
     */
    public static DynamicObject getAccountBook4Master(long orgId) {
        QFilter filter = new QFilter("org", "=", orgId);
        // The org, the main book type and the enabled flag must all match. loadSingle answers that
        // one book, or null when none matches.
        filter.and(new QFilter("bookstype.accounttype", "=", "1"));
        filter.and(new QFilter("enable", "=", Boolean.TRUE));
        return BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,org,isendinit,periodtype,startperiod,curperiod",
                new QFilter[] {filter});
    }
}
