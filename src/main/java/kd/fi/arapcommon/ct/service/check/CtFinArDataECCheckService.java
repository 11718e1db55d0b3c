/*
 * Checks an accounts-receivable finance bill against the same bill fetched as a map from another
 * tenant and returns a localized mismatch message, or null when they agree. getQueryApiUrl names
 * the remote list API, and getSelector adds the local columns the comparison needs. Both
 * compareBill overloads test receivable amount, then unsettled amount, then customer number, and
 * report only the first difference found.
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

/**
 * 应收关联数据校验入口
 */
public class CtFinArDataECCheckService extends AbstractCtDataECCheckService {

    @Override
    protected String getQueryApiUrl() {
        return ApiUrlEnum.ARFINARBILLGETLIST.getValue();
    }

    /**
     * Compares a loaded DynamicObject. The customer is read through the property path
     * asstact.number, while the remote map holds it under the key asstact_number.
     */
    @Override
    protected String compareBill(DynamicObject bill, Map<String,Object> billJson, String tenantId) {
        String name = bill.getDynamicObjectType().getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        // compareTo ignores scale, so 100.00 here and 100 remotely count as equal. A missing
        // remote key yields null, and compareTo then throws NullPointerException.
        if(bill.getBigDecimal("recamount").compareTo((BigDecimal) billJson.get("recamount")) != 0){
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“应收金额”与租户“%3$s”单据的“应收金额”不一致，请检查。", "CtFinArDataECCheckService_0", "fi-arapcommon", name,billno, tenantId);
        }else if(bill.getBigDecimal("unsettleamount").compareTo((BigDecimal) billJson.get("unsettleamount")) != 0){
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“未结算金额”与租户“%3$s”单据的“未结算金额”不一致，请检查。", "CtFinArDataECCheckService_1", "fi-arapcommon", name,billno, tenantId);
        }else if(!bill.getString("asstact.number").equals(billJson.get("asstact_number"))){
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“往来户”与租户“%3$s”单据的“往来户”不一致，请检查。", "CtFinArDataECCheckService_2", "fi-arapcommon", name, billno, tenantId);
        }

        return checkMessage;
    }

    /**
     * Row variant. The title comes from the passed entity type, and the customer number is read by
     * the alias asstact_number that getSelector defines.
     */
    @Override
    protected String compareBill(Row bill, Map<String, Object> bill2Json, DataECCheckParam param, MainEntityType dt) {
        String name = dt.getDisplayName().getLocaleValue();
        String billno = bill.getString("billno");
        String checkMessage = null;
        if(bill.getBigDecimal("recamount").compareTo((BigDecimal) bill2Json.get("recamount")) != 0){
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“应收金额”与租户“%3$s”单据的“应收金额”不一致，请检查。", "CtFinArDataECCheckService_0", "fi-arapcommon", name,billno, param.getTenantId());
        }else if(bill.getBigDecimal("unsettleamount").compareTo((BigDecimal) bill2Json.get("unsettleamount")) != 0){
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“未结算金额”与租户“%3$s”单据的“未结算金额”不一致，请检查。", "CtFinArDataECCheckService_1", "fi-arapcommon", name,billno, param.getTenantId());
        }else if(!bill.getString("asstact_number").equals(bill2Json.get("asstact_number"))){
            checkMessage = ResManager.loadKDString("%1$s（编号：%2$s）的“往来户”与租户“%3$s”单据的“往来户”不一致，请检查。", "CtFinArDataECCheckService_2", "fi-arapcommon", name,billno, param.getTenantId());
        }

        return checkMessage;
    }

    /**
     * Extends the inherited column list. The alias on asstact.number makes the Row column name
     * match the remote map key used in the Row compareBill.
     */
    @Override
    protected List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("recamount");
        selector.add("unsettleamount");
        selector.add("asstact.number asstact_number");
        return selector;
    }
}
