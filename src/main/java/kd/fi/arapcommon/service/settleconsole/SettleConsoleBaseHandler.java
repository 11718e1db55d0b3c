package kd.fi.arapcommon.service.settleconsole;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.helper.ArApHelper;

/**
 * What the panels of the settle console share: the console's view, model and page cache, the plug-in that hosts
 * them (callbacks of the forms they open return to it), and the console's choices: the settle relation
 * (settlerelation), whether bills are shown whole (totaldisplay) and whether the organisation (settleorg) settles
 * by detail or plan rows. The AR console is the one of the ar_init start-up entity, the AP console that of ap_init.
 */
public class SettleConsoleBaseHandler {

    protected IFormView view;
    protected AbstractFormPlugin plugin;
    protected String initEntityName;

    public SettleConsoleBaseHandler() {
    }

    public SettleConsoleBaseHandler(IFormView view, AbstractFormPlugin plugin, String initEntityName) {
        this.view = view;
        this.plugin = plugin;
        this.initEntityName = initEntityName;
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** The settle relation chosen on the console (a SettleRelationEnum value). */
    public String getSettleRelation() {
        return (String) getModel().getValue("settlerelation");
    }

    /** Whether this is the AR console. */
    public boolean isAr() {
        // Any other init entity, null included, means the AP console.
        return "ar_init".equals(initEntityName);
    }

    /** Whether the grids show one row per bill (else one per detail or plan row). */
    public boolean isTotalDisplay() {
        Object totalDisplay = getModel().getValue("totaldisplay");
        // An unset value counts as not whole.
        return totalDisplay != null && (Boolean) totalDisplay;
    }

    /** 1 when the settle organisation settles by detail rows, 2 by plan rows (its AR or AP parameter). */
    public int getSettleEntry() {
        DynamicObject org = (DynamicObject) getModel().getValue("settleorg");
        if (org == null) {
            // With no organisation chosen, the console settles by detail rows.
            return 1;
        }
        Integer settleEntry = isAr() ? ArApHelper.getArSettleParam(org.getLong("id"))
                : ArApHelper.getApSettleParam(org.getLong("id"));
        // An organisation without the parameter also settles by detail rows.
        return settleEntry == null ? 1 : settleEntry;
    }

    /** Opens the panel's query dialog; a panel with one overrides it. */
    public void query() {
    }
}
