// Stand-in for the AR module: the payment-plan part of the receivable bill form. A change of the payment
// condition, the split scheme or a line's receivable amount splits the plan rows anew through the shared
// PlanSplitAndFiller; a change of a plan row's amount or rate balances the plan rows of its split dimension.
package kd.fi.ar.formplugin;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.arapcommon.service.plan.split.PlanSplitAndFiller;

public class FinArBillPlanEdit extends AbstractBillPlugIn {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            case "paycond":
            case "splitscheme":
            case "e_recamount":
                PlanSplitAndFiller.splitAndFill(getView());
                break;
            case "planpricetax":
            case "p_recrate":
                PlanSplitAndFiller.calAmountPlanForView(getView(), e.getChangeSet()[0].getRowIndex());
                break;
            default:
                break;
        }
    }
}
