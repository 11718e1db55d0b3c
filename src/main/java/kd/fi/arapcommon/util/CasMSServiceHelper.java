/*
 * Asks the cashier (cas) service to fill in missing book dates on bills before arrears/payable
 * work goes on. Both refreshBookDate overloads do nothing unless the date field key is exactly
 * "bookdate" and there is a selection: a non-null filter in one, a non-empty id list in the other.
 * Each logs the request, calls BookDateUpdateService through DispatchServiceHelper with the
 * selection and the bill entity, and logs the reply. A false reply is turned into a
 * KDBizException, so the caller's business operation stops.
 */
package kd.fi.arapcommon.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * CAS对微服务的调用帮助类
 */
public class CasMSServiceHelper {
    /**
     * Shared by both overloads; it writes one info line before and one after each remote call.
     */
    protected static final Log logger = LogFactory.getLog(CasMSServiceHelper.class);

    /**
     * 调用出纳服务刷新记账日期
     */
    public static void refreshBookDate(String dateFieldKey, String billEntity, QFilter qFilter) {
        // Any other date field, such as a business date, needs no refresh. The comparison is
        // case-sensitive, so "BookDate" also returns at once.
        if (!"bookdate".equals(dateFieldKey) || null == qFilter) {
            return;
        }

        StringBuilder buf = new StringBuilder(500);
        buf.append("request : BookDateUpdateService.upgradeBookDateQueryFilter: qFilter = [");
        buf.append(qFilter.toString()).append(",");
        buf.append("], billType = [").append(billEntity).append("]");
        logger.info(buf.toString());
        Object[] params = new Object[]{qFilter, billEntity};
        // The dispatched service's reply is cast to Boolean and unboxed, so this method relies on
        // the service returning a Boolean.
        boolean result =
                (Boolean) DispatchServiceHelper.invokeBizService("fi", "cas", "BookDateUpdateService",
                        "upgradeBookDateQueryFilter", params);
        logger.info("response : BookDateUpdateService.upgradeBookDateQueryFilter: result = [" + result + "]");

        if (!result) {
            // 调用出纳接口刷新记账日期失败时，不允许继续业务
            String errorTemplate =
                    ResManager.loadKDString("%1$s单,单据ID为[%2$s]的记账日期为空，且调用出纳接口刷新记账日期失败，不允许继续业务", "CASUpdateBookDate_0",
                            "fi-arapcommon");
            // The filter's text fills the template's bill-ID slot, because with a filter the
            // individual ids are not known here.
            throw new KDBizException(String.format(errorTemplate, billEntity, qFilter.toString()));
        }
    }

    /**
     * 调用出纳服务刷新记账日期
     */
    public static void refreshBookDate(String dateFieldKey, String billEntity, List<Long> billIds) {
        // A null or empty id list returns without a call, so the remote service is never asked to
        // refresh nothing.
        if (!"bookdate".equals(dateFieldKey) || null == billIds || billIds.size() == 0) {
            return;
        }

        StringBuilder buf = new StringBuilder(500);
        // Presized to the list size; duplicate ids collapse here, so the service receives each id
        // once. The log and error text still list every id as given.
        Set<Long> ids = new HashSet<>(billIds.size());
        buf.append("request : BookDateUpdateService.upgradeBookDateByIds: ids = [");
        StringBuilder idStr = new StringBuilder(300);
        // One pass builds both the comma-joined text for logging and error reporting and the id
        // set sent to the service; for ids 5, 7, 5 the text is "5,7,5," and the set holds 5 and 7.
        for (Long billId : billIds) {
            idStr.append(billId).append(",");
            ids.add(billId);
        }
        buf.append(idStr);
        buf.append("], billType = [").append(billEntity).append("]");
        logger.info(buf.toString());
        Object[] params = new Object[]{ids, billEntity};
        boolean result =
                (Boolean) DispatchServiceHelper.invokeBizService("fi", "cas", "BookDateUpdateService",
                        "upgradeBookDateByIds", params);
        logger.info("response : BookDateUpdateService.upgradeBookDateByIds: result = [" + result + "]");

        if (!result) {
            // 调用出纳接口刷新记账日期失败时，不允许继续业务
            String errorTemplate =
                    ResManager.loadKDString("%1$s单,单据ID为[%2$s]的记账日期为空，且调用出纳接口刷新记账日期失败，不允许继续业务", "CASUpdateBookDate_0",
                            "fi-arapcommon");
            // idStr keeps its trailing comma, so the message shows ids such as "[5,7,]".
            throw new KDBizException(String.format(errorTemplate, billEntity, idStr));
        }
    }
}
