/*
 * Runs the init reconciliation through the remote ReconciliationService and opens its result form,
 * and also supplies the init batch size used when pushing journals. The request is built either by
 * querying the init record by pk, when called from a list, or from the open form's model. The JSON
 * result, or the payload carried by an exception with code "2", is passed to the result form as
 * its "model" parameter. Any other failure only shows a notification.
 */
package kd.fi.arapcommon.init;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.SettingMapperHelper;
import kd.fi.arapcommon.vo.ReconciliationParam;

public class InitServiceHelper {

    private static final Log logger = LogFactory.getLog(InitServiceHelper.class);

    /**
     * 年初对账
     * @param isAr 是否是应收域
     * @param view 年初单据列表或表单视图
     * @param pk 年初单据ID
     */
    public static void reconciliation(boolean isAr, IFormView view, Object pk) {
        ReconciliationParam param = getReconciliationParam(isAr, view, pk);
        boolean exception = false;
        String openParam = null;
        String code = null;
        String message = null;
        try {
            // Sends the parameters as a JSON string to the fi/frm ReconciliationService "execute"
            // method and expects a JSON string back.
            openParam = (String) DispatchServiceHelper.invokeBizService("fi", "frm", "ReconciliationService",
                    "execute", new Object[] { JSONObject.toJSONString(param) });
            logger.info("ai-execute param : " + JSONObject.toJSONString(param));
            logger.info("ai-execute result : " + openParam);
            // A null result shows an error, but exception stays false, so the result form below is
            // still opened, with a null model.
            if (openParam == null) {
                view.showErrorNotification(ResManager.loadKDString("调用对账接口返回空。", "InitServiceHelper_0",
                        "fi-arapcommon", new Object[0]));
            }
        } catch (KDBizException e) {
            // When the service signals a business error, its first argument carries the
            // reconciliation result that the form will show.
            if (e.getArgs().length > 0) {
                openParam = e.getArgs()[0].toString();
            }
            ErrorCode ec = e.getErrorCode();
            code = ec.getCode();
            message = ec.getMessage();
            exception = true;
        } catch (Exception e) {
            logger.error("ai-execute error : " + e);
            message = e.getMessage();
            exception = true;
        }
        boolean isShow = false;
        if (exception) {
            // Code "2" means unbalanced records were found, and their result form is still shown.
            // A plain Exception leaves code null and only shows its message.
            if ("2".equals(code)) {// 有不平记录
                isShow = true;
            } else {
                view.showErrorNotification(message);
            }
        } else {
            isShow = true;
        }
        if (isShow) {
            // The result form opens in a new main tab with the result string as its "model"
            // parameter.
            FormShowParameter parame = new FormShowParameter();
            parame.setFormId("frm_reconciliation_rst_fst");
            parame.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parame.setCustomParam("model", openParam);
            view.showForm(parame);
        }
    }

    /**
     * A list view has no model of the selected record, so the init is queried by pk from ar_init
     * or ap_init. A form view reads the same fields from its model. Only the receivable side sets
     * the biz book id, taken from policyid.
     */
    private static ReconciliationParam getReconciliationParam(boolean isAr, IFormView view, Object pk) {
        ReconciliationParam param = new ReconciliationParam();
        if (view instanceof IListView) {
            QFilter qFilter = new QFilter("id", "=", pk);
            DynamicObject init = null;
            if (isAr) {
                init = QueryServiceHelper.queryOne("ar_init", "org, startperiod, policyid",
                        new QFilter[] { qFilter });
                param.setAppNumber("ar");
                param.setBizBookId(init.getLong("policyid"));
            } else {
                init = QueryServiceHelper.queryOne("ap_init", "org, startperiod", new QFilter[] { qFilter });
                param.setAppNumber("ap");
            }
            param.setOrgId(init.getLong("org"));
            param.setPeriodId(init.getLong("startperiod"));
        } else {
            IDataModel model = view.getModel();
            long orgPk = (Long) ((DynamicObject) model.getValue("org")).getPkValue();
            param.setOrgId(orgPk);
            param.setPeriodId(Long.valueOf(((DynamicObject) model.getValue("startperiod"))
                    .getPkValue().toString()));
            if (isAr) {
                param.setAppNumber("ar");
                param.setBizBookId(Long.valueOf(model.getValue("policyid").toString()));
            } else {
                param.setAppNumber("ap");
            }
        }
        // Both flags are always set, whichever view type built the request.
        param.setOriResult(true);// 返回对账结果
        param.setInit(true);// 初始化对账
        return param;
    }

    /**
     * 获取处理年初每批的数量
     * @return 批量，默认 100000 ，异常时返回100000
     */
    public static int getInitBatchHandleCount() {
        // Reads setting init/batchcount through the cache, falling back to "100000" when it is
        // absent. A value that fails to parse also gives 100000, for example "5000" gives 5000 and
        // "abc" gives 100000.
        int batchCount = 0;
        String batchCountStr = SettingMapperHelper.getOrCreateValueFromCache("init", "batchcount", "100000");
        try {
            batchCount = Integer.parseInt(batchCountStr);
        } catch (Exception e) {
            batchCount = 100000;
        }
        return batchCount;
    }
}
