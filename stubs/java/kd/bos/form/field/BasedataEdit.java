// Stand-in for the host platform: a base-data field's editor. Opening its F7 builds a list show parameter for
// the referenced entity (with the custom parameters the field's settings give), lets the listeners set its
// filter (or cancel) and shows the list on the view.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Opens the F7 of the field on the row. */
    public void openF7(int row, Map<String, Object> customParams) {
        IDataEntityProperty property = view.getModel().getProperty(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(true);
        if (property instanceof DynamicComplexProperty) {
            parameter.setBillFormId(((DynamicComplexProperty) property).getRefEntity(view.getModel().getDataEntity()));
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property, row, parameter);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(e);
        }
        if (!e.isCancel()) {
            view.showForm(parameter);
        }
    }
}
