/*
 * Checks an AR business bill against the same bill in another tenant. It gives the base class the
 * list-query URL and the fields to select. Both compareBill overloads test recamount, then
 * unwoffamt, then the contact number, and return a localized message for the first mismatch or
 * null when all match. Unlike the contact message, the two amount messages end without the request
 * to check.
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

public class CtBusArDataECCheckService extends AbstractCtDataECCheckService {
    @Override
    protected String getQueryApiUrl() {
        return ApiUrlEnum.ARBUSBILLGETLIST.getValue();
    }

    /**
     * Loaded-object form. The contact is read via the reference path asstact.number and compared
     * with the map's asstact_number entry. String.equals is false for a null map value, so a
     * missing remote contact counts as a mismatch.
     */
    @Override
    protected String compareBill(DynamicObject bill, Map<String, Object> billJsonObject, String tenantId) {
        String name = bill.getDynamicObjectType().getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if (0 != bill.getBigDecimal("recamount").compareTo((BigDecimal) billJsonObject.get("recamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“应收金额”与租户“%3$s”内的“应收金额”不一致。", "CtBusArDataECCheckService_0", "fi-arapcommon", name, billno, tenantId);
        } else if (0 != bill.getBigDecimal("unwoffamt").compareTo((BigDecimal) billJsonObject.get("unwoffamt"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“未冲回应收金额”与租户“%3$s”内的“未冲回应收金额”不一致。", "CtBusArDataECCheckService_1", "fi-arapcommon", name, billno, tenantId);
        }else if (!bill.getString("asstact.number").equals(billJsonObject.get("asstact_number"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“往来户”与租户“%3$s”单据的“往来户”不一致，请检查。", "CtBusArDataECCheckService_2", "fi-arapcommon", name, billno, tenantId);
        }
        return checkMessage;
    }

    /**
     * Row form: the display name comes from dt and the tenant from param, and the contact is read
     * under the alias set up in getSelector. Because of the else-if chain, a bill that differs in
     * both recamount and unwoffamt reports only recamount.
     */
    @Override
    protected String compareBill(Row bill, Map<String, Object> billJsonObject, DataECCheckParam param, MainEntityType dt) {
        String name = dt.getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if (0 != bill.getBigDecimal("recamount").compareTo((BigDecimal) billJsonObject.get("recamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“应收金额”与租户“%3$s”内的“应收金额”不一致。", "CtBusArDataECCheckService_0", "fi-arapcommon", name, billno, param.getTenantId());
        } else if (0 != bill.getBigDecimal("unwoffamt").compareTo((BigDecimal) billJsonObject.get("unwoffamt"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“未冲回应收金额”与租户“%3$s”内的“未冲回应收金额”不一致。", "CtBusArDataECCheckService_1", "fi-arapcommon", name, billno, param.getTenantId());
        } else if (!bill.getString("asstact_number").equals(billJsonObject.get("asstact_number"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“往来户”与租户“%3$s”单据的“往来户”不一致，请检查。", "CtBusArDataECCheckService_2", "fi-arapcommon", name, billno, param.getTenantId());
        }
        return checkMessage;
    }

    /**
     * Extends the base selector with the compared fields, aliasing asstact.number to
     * asstact_number for the Row overload.
     */
    @Override
    protected List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("recamount");
        selector.add("unwoffamt");
        selector.add("asstact.number asstact_number");
        return selector;
    }
}
