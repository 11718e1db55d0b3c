// Stand-in for the host platform: what a list is opened with: the bill form it lists, its filter and its list options.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private kd.bos.entity.list.option.ListUserOption listUserOption;
    private boolean lookUp;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public kd.bos.entity.list.option.ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(kd.bos.entity.list.option.ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }
}
