// Stand-in for the AP module: the payee bank part of the AP finance bill form. A click on the payee account field
// (payeebanknum) opens the payee's bank account F7 through the shared AsstactHelper (by the bill's org as settle
// organisation and its currency); a new partner (asstact) empties the account and bank and fills the partner's
// default ones (AsstactHelper.setAccountBankField).
package kd.fi.ap.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.helper.AsstactHelper;

public class ApPayeeBankEdit extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("payeebanknum");
    }

    @Override
    public void click(EventObject evt) {
        DynamicObject bill = getModel().getDataEntity();
        AsstactHelper.showDifferentBankInfoF7(bill.getDynamicObject("asstact"), getView(), bill.getLong("org.id"),
                getClass().getName(), bill.get("currency_id"));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (!"asstact".equals(e.getProperty().getName())) {
            return;
        }
        DynamicObject bill = getModel().getDataEntity();
        bill.set("payeebanknum", null);
        bill.set("bebank", null);
        AsstactHelper.setAccountBankField(bill.getDynamicObject("asstact"), bill.getLong("org.id"), bill,
                bill.get("currency_id"), "payeebanknum", "bebank");
    }
}
