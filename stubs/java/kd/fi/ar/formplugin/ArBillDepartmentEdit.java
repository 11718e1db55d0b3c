// Stand-in for the AR module: the department part of the receivable bill form. A new bill gets its department
// set up by the shared ArApDepartmentF7FilterUtil, and the department F7 is filtered by it.
package kd.fi.ar.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.fi.arapcommon.formplugin.util.ArApDepartmentF7FilterUtil;

public class ArBillDepartmentEdit extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        ArApDepartmentF7FilterUtil.filterDepartment(getModel(), getControl("department"));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        ArApDepartmentF7FilterUtil.initDepartment(getModel(), "department");
    }
}
