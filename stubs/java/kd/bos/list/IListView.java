// Stand-in for the host platform: the view of a bill list: the entity it lists, the picked rows and the main
// organisations chosen in its filter.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    List<Long> getSelectedMainOrgIds();
}
