// Stand-in for the cashier module: an operation plug-in of the cashier bills (cas_paybill, cas_recbill) that runs
// the AR/AP exec-control checks which arap_execcontrol rows turn on for the bill's entity and operation; it loads
// the fields the checks name and adds one validator per row.
package kd.fi.cas.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.fi.arapcommon.excecontrol.AbstractExecControlValidator;
import kd.fi.arapcommon.excecontrol.ExecCtrlHelper;

public class CasBillExecCtrlOp extends AbstractOperationServicePlugIn {
    private List<AbstractExecControlValidator> validators = new ArrayList<>();

    @Override
    public void initialize(InitOperationArgs e) {
        validators = ExecCtrlHelper.getExecControlValidator(
                ExecCtrlHelper.getNormalExecControl(billEntityType.getName(), getOpKey()));
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        for (AbstractExecControlValidator validator : validators) {
            e.getFieldKeys().addAll(validator.preparePropertys());
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        for (AbstractExecControlValidator validator : validators) {
            e.addValidator(validator);
        }
    }
}
