// Stand-in for the host platform: shows the result of a conversion push: the one target bill (its form, by pk), the
// list of the target bills, or the push report (its message as an error notification).
package kd.bos.form.operate.botp;

import java.util.ArrayList;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class Push {
    public static void showTargetBill(IFormView view, PushArgs args, ConvertOperationResult result, boolean inCurrentForm) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(args.getTargetEntityNumber());
        p.setPkId(result.getTargetBillIds().iterator().next());
        view.showForm(p);
    }

    public static void showMultiTargetBills(IFormView view, PushArgs args, ConvertOperationResult result,
            boolean inCurrentForm) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(args.getTargetEntityNumber());
        p.setCustomParam("targetBillIds", new ArrayList<>(result.getTargetBillIds()));
        view.showForm(p);
    }

    public static void showReport(IFormView view, PushArgs args, ConvertOperationResult result) {
        view.showErrorNotification(result.getMessage());
    }
}
