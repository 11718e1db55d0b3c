// Stand-in for the AR module: the whole-bill discount of the AR finance bill form. The toolbar item "tbldiscount"
// opens the shared discount form (DiscountAmtHelper.discountShowForm); when it closes with the discount amount
// ({"discountamount": amount}), the amount is apportioned to the rows (setEntryDiscountAmt) and every row and the
// header totals are recalculated (calculateAllAmtByDetailEntry), on the form's data model.
package kd.fi.ar.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.fi.arapcommon.helper.DiscountAmtHelper;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;

public class ArFinBillDiscountEdit extends AbstractBillPlugIn {
    private static final String ENTITY = "ar_finarbill";

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("tbldiscount".equals(evt.getItemKey())) {
            new DiscountAmtHelper().discountShowForm(getView(), this, BillModelFactory.getModel(ENTITY));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("ap_totaldiscount".equals(e.getActionId()) && e.getReturnData() instanceof Map) {
            BillModel billModel = BillModelFactory.getModel(ENTITY);
            DiscountAmtHelper helper = new DiscountAmtHelper();
            helper.setEntryDiscountAmt(billModel, getModel(), (Map<String, Object>) e.getReturnData());
            helper.calculateAllAmtByDetailEntry(ENTITY, getModel().getEntryEntity(billModel.ENTRY), getModel());
        }
    }
}
