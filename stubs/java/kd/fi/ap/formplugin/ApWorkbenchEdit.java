// Stand-in for the AP module: the payable workbench form. On opening it puts its app first among the user's
// recent apps (the shared PortalMenuService) and shows in the label "schemes" the workbench schemes shared with
// the user (the shared CardUtils).
package kd.fi.ap.formplugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.form.imconsole.CardUtils;
import kd.fi.arapcommon.form.imconsole.PortalMenuService;

public class ApWorkbenchEdit extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        new PortalMenuService(getPageCache()).addCurrentUseApp(CardUtils.getAppIdFromView(getView()));
        Label schemes = getControl("schemes");
        schemes.setText(String.valueOf(CardUtils.getShareSchemeIds(RequestContext.get().getCurrUserId(), getView())));
    }
}
