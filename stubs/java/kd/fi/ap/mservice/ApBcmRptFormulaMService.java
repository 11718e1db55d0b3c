// Stand-in for the AP module: its consolidation-report formula service, a plain subclass of the shared
// BcmRptFormulaMServiceTemplate. It knows one formula, "APBALANCE": for each formula id, the open amount
// (unsettleamount) of the audited payable bills of the row's organisation (and supplier, when given) dated up to
// the end date; a row that fails answers its error.
package kd.fi.ap.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.report.BcmFormula;
import kd.fi.arapcommon.report.BcmFormulaExecutor;
import kd.fi.arapcommon.report.BcmRptFormulaMServiceTemplate;

public class ApBcmRptFormulaMService extends BcmRptFormulaMServiceTemplate {
    @Override
    protected BcmFormulaExecutor getFormulaExecutor(String formulaName) {
        if (!"APBALANCE".equals(formulaName)) {
            throw new KDBizException("unknown formula " + formulaName);
        }
        return formula -> {
            for (String id : formula.formulaIdSet()) {
                try {
                    formula.putResult(id, balance(formula, id));
                } catch (RuntimeException e) {
                    formula.putResult(id, e);
                }
            }
        };
    }

    private static BigDecimal balance(BcmFormula formula, String id) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", formula.getOrgId(id)));
        filters.add(new QFilter("billstatus", "=", "C"));
        if (formula.getLastDayOfMonth() != null) {
            filters.add(new QFilter("bizdate", "<=", formula.getLastDayOfMonth()));
        }
        String supplier = formula.existsParam("supplier") ? formula.getString(id, "supplier") : null;
        if (supplier != null && !supplier.isEmpty()) {
            filters.add(new QFilter("asstact", "=", formula.getBasedataId(id, "supplier", "bd_supplier")));
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject bill : QueryServiceHelper.query("ap_finapbill", "unsettleamount", filters.toArray(new QFilter[0]))) {
            sum = sum.add(bill.getBigDecimal("unsettleamount"));
        }
        return sum;
    }

    @Override
    protected String getFormulaJsonFileName() {
        return "ap_formula_def.json";
    }

    @Override
    protected String getFormulaCatalogJsonFileName() {
        return "ap_formula_catalog.json";
    }
}
