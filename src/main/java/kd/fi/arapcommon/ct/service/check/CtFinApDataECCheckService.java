/*
 * Checks an AP finance bill against its copy in another tenant. It tells the base class which list
 * API to query and which extra fields to select. Each compareBill overload compares pricetaxtotal,
 * then unsettleamount, then the contact number. The first field that differs yields a localized
 * message with the bill type name, bill number and tenant id; null is returned when all agree.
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

public class CtFinApDataECCheckService extends AbstractCtDataECCheckService {
    @Override
    protected String getQueryApiUrl() {
        return ApiUrlEnum.APFINAPBILLGETLIST.getValue();
    }

    /**
     * Loaded-object form. The amounts in the map are cast to BigDecimal, and compareTo treats
     * 12.50 and 12.5 as equal, so only value differences count. The contact number is read through
     * asstact.number here but looked up in the map as asstact_number.
     */
    @Override
    protected String compareBill(DynamicObject bill, Map<String, Object> billJsonObject, String tenantId) {
        String name = bill.getDynamicObjectType().getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if (0 != bill.getBigDecimal("pricetaxtotal").compareTo((BigDecimal) billJsonObject.get("pricetaxtotal"))) {
            // 应付金额
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“应付金额”与租户“%3$s”单据的“应付金额”不一致，请检查。", "CtFinApDataECCheckService_0", "fi-arapcommon", name, billno, tenantId);
        } else if (0 != bill.getBigDecimal("unsettleamount").compareTo((BigDecimal) billJsonObject.get("unsettleamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“未结算金额”与租户“%3$s”单据的“未结算金额”不一致，请检查。", "CtFinApDataECCheckService_1", "fi-arapcommon", name, billno, tenantId);
        }else if (!bill.getString("asstact.number").equals(billJsonObject.get("asstact_number"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“往来户”与租户“%3$s”单据的“往来户”不一致，请检查。", "CtFinApDataECCheckService_2", "fi-arapcommon", name, billno, tenantId);
        }
        return checkMessage;
    }

    /**
     * Row form: the row has no type of its own, so the name comes from dt, and the contact column
     * is the asstact_number alias created in getSelector. An unsettleamount mismatch is reported
     * only when pricetaxtotal already matches.
     */
    @Override
    protected String compareBill(Row bill, Map<String, Object> billJsonObject, DataECCheckParam param, MainEntityType dt) {
        String name = dt.getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if (0 != bill.getBigDecimal("pricetaxtotal").compareTo((BigDecimal) billJsonObject.get("pricetaxtotal"))) {
            // 应付金额
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“应付金额”与租户“%3$s”单据的“应付金额”不一致，请检查。", "CtFinApDataECCheckService_0", "fi-arapcommon", name, billno, param.getTenantId());
        } else if (0 != bill.getBigDecimal("unsettleamount").compareTo((BigDecimal) billJsonObject.get("unsettleamount"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“未结算金额”与租户“%3$s”单据的“未结算金额”不一致，请检查。", "CtFinApDataECCheckService_1", "fi-arapcommon", name, billno, param.getTenantId());
        }else if (!bill.getString("asstact_number").equals(billJsonObject.get("asstact_number"))) {
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“往来户”与租户“%3$s”单据的“往来户”不一致，请检查。", "CtFinApDataECCheckService_2", "fi-arapcommon", name, billno, param.getTenantId());
        }
        return checkMessage;
    }

    /**
     * Appends the fields both overloads read; the alias turns the joined contact number into a
     * plain column name.
     */
    @Override
    protected List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("pricetaxtotal");
        selector.add("unsettleamount");
        selector.add("asstact.number asstact_number");
        return selector;
    }
}
