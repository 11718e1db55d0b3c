/*
 * Checks a pay-apply bill against the same bill fetched from another tenant. It gives the base
 * class the list-query URL and the extra fields to select. Each compareBill overload tests
 * applyamount, then approvalamount, and returns a localized message for the first one that
 * differs, or null when both agree.
 */
package kd.fi.arapcommon.ct.service.check;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.DataECCheckParam;

public class CtApplyPayDataECCheckService extends AbstractCtDataECCheckService {
    @Override
    protected String getQueryApiUrl() {
        return ApiUrlEnum.APPAYAPPLYGETLIST.getValue();
    }

    /**
     * Works on a fully loaded bill. BigDecimal.compareTo ignores scale, so 100.0 and 100.00 count
     * as equal. Because of the else-if chain, an approvalamount mismatch is reported only when
     * applyamount already matches.
     */
    @Override
    protected String compareBill(DynamicObject bill, Map<String, Object> billJsonObject, String tenantId) {
        String name = bill.getDynamicObjectType().getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if (0 != bill.getBigDecimal("applyamount").compareTo((BigDecimal) billJsonObject.get("applyamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“申请金额”与租户“%3$s”单据的“申请金额”不一致，请检查。", "CtApplyPayDataECCheckService_0", "fi-arapcommon", name, billno, tenantId);
        } else if (0 != bill.getBigDecimal("approvalamount").compareTo((BigDecimal) billJsonObject.get("approvalamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“核准金额”与租户“%3$s”单据的“核准金额”不一致，请检查。", "CtApplyPayDataECCheckService_1", "fi-arapcommon", name, billno, tenantId);
        }
        return checkMessage;
    }

    /**
     * Same checks for a query row. The display name comes from dt because a Row carries no type of
     * its own, and the tenant in the message comes from param.
     */
    @Override
    protected String compareBill(Row bill, Map<String, Object> billJsonObject, DataECCheckParam param, MainEntityType dt) {
        String name = dt.getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if (0 != bill.getBigDecimal("applyamount").compareTo((BigDecimal) billJsonObject.get("applyamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“申请金额”与租户“%3$s”单据的“申请金额”不一致，请检查。", "CtApplyPayDataECCheckService_0", "fi-arapcommon", name, billno, param.getTenantId());
        } else if (0 != bill.getBigDecimal("approvalamount").compareTo((BigDecimal) billJsonObject.get("approvalamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“核准金额”与租户“%3$s”单据的“核准金额”不一致，请检查。", "CtApplyPayDataECCheckService_1", "fi-arapcommon", name, billno, param.getTenantId());
        }
        return checkMessage;
    }

    /**
     * Adds the two compared amounts to the base selector so the Row overload can read them under
     * these names.
     */
    @Override
    protected List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("applyamount");
        selector.add("approvalamount");
        return selector;
    }
}
