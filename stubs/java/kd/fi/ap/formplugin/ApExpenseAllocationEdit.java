// Stand-in for the AP module: the expense-allocation part of the payable bill form, a plain subclass of the
// shared base ArApBaseAllocationPlugin. Turning allocation on gives the default 100 % row; a new head amount
// allocates again; both then work out the local amounts of the allocation rows.
package kd.fi.ap.formplugin;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.arapcommon.form.ArApBaseAllocationPlugin;

public class ApExpenseAllocationEdit extends ArApBaseAllocationPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if ("isexpensealloc".equals(key)) {
            calculateDefaultRow();
            calculateAllocationLocDetail();
        } else if ("amount".equals(key) || "pricetaxtotal".equals(key)) {
            calculateAllocationDetail();
            calculateAllocationLocDetail();
        }
    }
}
