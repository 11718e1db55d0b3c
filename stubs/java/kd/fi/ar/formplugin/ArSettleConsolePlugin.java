// Stand-in for the AR module: the receivable settle console form (ar_settleconsole). It hosts the shared right
// panel (SettleConsoleRightHandler over AR finance bills and ar_init) and hands it the form's events: on open it
// keeps the settle organisation in the page cache ("org"), caches the relation's bill entities, sets the grid
// filters and fills the grids; a change of the organisation or the relation loads the panel again (the relation's
// tab page made active); other changes go to the panel; the toolbar items "settle", "query", "clearing" and
// "billcheck" run the panel's action (a successful settlement refills the grids); closed dialogs call back to it.
package kd.fi.ar.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.service.settleconsole.SettleConsoleRightHandler;

public class ArSettleConsolePlugin extends AbstractFormPlugin {
    private SettleConsoleRightHandler handler;

    private SettleConsoleRightHandler handler() {
        if (handler == null) {
            handler = new SettleConsoleRightHandler(getView(), this, "ar_finarbill", "ar_init");
        }
        return handler;
    }

    @Override
    public void registerListener(EventObject e) {
        handler().addListeners();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        load();
    }

    private void load() {
        DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
        if (org != null) {
            getView().getPageCache().put("org", String.valueOf(org.getPkValue()));
        }
        Tab tab = getControl("tabap");
        tab.activeTab((String) getModel().getValue("settlerelation"));
        handler().cacheEntityNum();
        handler().resetFilter();
        handler().fillGridValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if ("settleorg".equals(key) || "settlerelation".equals(key)) {
            load();
        } else {
            handler().propertyChanged(e);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        switch (evt.getItemKey()) {
            case "settle":
                if (handler().settle()) {
                    handler().fillGridValue();
                }
                break;
            case "query":
                handler().query();
                break;
            case "clearing":
                handler().clearing();
                break;
            case "billcheck":
                handler().billCheck();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        handler().closedCallBack(e);
    }
}
