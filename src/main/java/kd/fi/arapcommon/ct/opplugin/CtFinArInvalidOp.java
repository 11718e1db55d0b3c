/*
 * Registers no validators of its own and only sets ischeckctbotplk to "false" on the receivable
 * invalidate (void) operation's option.
 */
package kd.fi.arapcommon.ct.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 作废插件
 */
public class CtFinArInvalidOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        final OperateOption option = this.getOption();
        //关闭中台BOTP校验
        option.setVariableValue("ischeckctbotplk", "false");
    }
}
