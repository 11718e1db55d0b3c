// Stand-in for the FRM (financial reconciliation) module: its reconciliation service, bound under "services" as
// fi.frm.ReconciliationService. execute takes the request as JSON (appNumber "ar"/"ap", orgId, periodId,
// bizBookId) and reconciles the app's opening balance of the organisation (Σ localfinbalance of the ar_balance /
// ap_newbalance rows of its close record on the day before the period begins) with the ledger's opening balance
// (Σ beginlocal of the org's gl_balance rows of the period, for the accounts the app's frm_reconscheme rows name).
// It answers the result model as JSON text; an unbalanced result is raised as the business error of code "2"
// with that model as its argument; a missing period or scheme is an error of code "1".
package kd.fi.frm.mservice;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;

public class ReconciliationServiceImpl {
    public String execute(String json) {
        JSONObject param = JSON.parseObject(json);
        String app = param.getString("appNumber");
        long orgId = param.getLongValue("orgId");
        long periodId = param.getLongValue("periodId");
        DynamicObject period = Store.get("bd_period", periodId);
        if (period == null) {
            throw new KDBizException(new ErrorCode("1", "period " + periodId + " does not exist"));
        }
        Set<Long> accounts = new HashSet<>();
        for (DynamicObject scheme : Store.all("frm_reconscheme")) {
            if (app.equals(scheme.getString("app"))) {
                accounts.add(scheme.getLong("account.id"));
            }
        }
        if (accounts.isEmpty()) {
            throw new KDBizException(new ErrorCode("1", "no reconciliation scheme of app " + app));
        }
        Calendar day = Calendar.getInstance();
        day.setTime(period.getDate("begindate"));
        day.add(Calendar.DAY_OF_MONTH, -1);
        Date closeDate = day.getTime();
        Set<Long> closeIds = new HashSet<>();
        for (DynamicObject close : Store.all(app + "_closerecord")) {
            if (close.getLong("org.id") == orgId && closeDate.equals(close.getDate("closedate"))) {
                closeIds.add(close.getLong("id"));
            }
        }
        BigDecimal bizAmount = BigDecimal.ZERO;
        for (DynamicObject balance : Store.all("ar".equals(app) ? "ar_balance" : "ap_newbalance")) {
            if (closeIds.contains(balance.getLong("closeid")) && balance.getBigDecimal("localfinbalance") != null) {
                bizAmount = bizAmount.add(balance.getBigDecimal("localfinbalance"));
            }
        }
        BigDecimal glAmount = BigDecimal.ZERO;
        for (DynamicObject gl : Store.all("gl_balance")) {
            if (gl.getLong("org.id") == orgId && gl.getLong("period.id") == periodId
                    && accounts.contains(gl.getLong("account.id")) && gl.getBigDecimal("beginlocal") != null) {
                glAmount = glAmount.add(gl.getBigDecimal("beginlocal"));
            }
        }
        JSONObject model = new JSONObject(true);
        model.put("appNumber", app);
        model.put("orgId", orgId);
        model.put("periodId", periodId);
        model.put("bizBookId", param.getLongValue("bizBookId"));
        model.put("bizAmount", bizAmount);
        model.put("glAmount", glAmount);
        model.put("balanced", bizAmount.compareTo(glAmount) == 0);
        if (bizAmount.compareTo(glAmount) != 0) {
            throw new KDBizException(new ErrorCode("2", "unbalanced records"), model.toJSONString());
        }
        return model.toJSONString();
    }
}
