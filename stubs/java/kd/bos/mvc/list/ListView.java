// Stand-in for the host platform: an open bill list and the runner's list step. The list form's binding in
// bindings.json ("forms": {"<list id>": {"entity": <listed entity>, "plugins": [...], "columns": [field paths]}})
// gives its plug-ins and columns. On opening, after preOpenForm, initialize and registerListener, the plug-ins get
// setFilter, beforeCreateListColumns and beforeCreateListDataProvider; the provider reads the stored bills that
// match the filters; each dynamic text cell is packed by packageData; then afterBindData. Events: those of a form
// plus {"select": [pks]} (pick rows); an operation runs on the picked bills. The record adds the list's filters,
// columns and grid rows. The binding's "filters" (field names) are the common filter columns of the filter panel,
// given to filterContainerInit before setFilter and recorded with their choices and default values
// ("filterColumns"); {"link": pk, "field": f} clicks the bill's hyperlink cell (billListHyperLinkClick; unless a
// plug-in cancels it, the bill is shown).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.DynamicTextListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.FormModel;
import kd.bos.stub.FormView;
import kd.bos.stub.HostRunner;
import kd.bos.stub.Operations;
import kd.bos.stub.Store;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final List<Long> mainOrgIds = new ArrayList<>();

    public ListView(ListShowParameter parameter) {
        super(parameter);
        parameter.setBillFormId(entity);
    }

    /** The runner's list step: opens the list, runs the step's events and answers the view's record. */
    public static JSONObject run(JSONObject step) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(step.getString("list"));
        if (step.getJSONObject("params") != null) {
            parameter.setCustomParams(step.getJSONObject("params"));
        }
        if (step.getString("appId") != null) {
            parameter.setAppId(step.getString("appId"));
            parameter.setServiceAppId(step.getString("appId"));
        }
        ListView view = new ListView(parameter);
        JSONArray orgs = step.getJSONArray("orgs");
        for (int i = 0; orgs != null && i < orgs.size(); i++) {
            view.mainOrgIds.add(orgs.getLong(i));
        }
        if (view.open(step)) {
            JSONArray events = step.getJSONArray("events");
            for (int i = 0; events != null && i < events.size() && !view.record.containsKey("closed"); i++) {
                view.event(events.getJSONObject(i));
            }
        }
        return view.record;
    }

    /** Opens the list as the host opens it for a user (or a test scene), without events. */
    public static ListView openList(String listId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listId);
        ListView view = new ListView(parameter);
        view.open(new JSONObject());
        return view;
    }

    @Override
    protected boolean open(JSONObject step) {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(plugin -> plugin.preOpenForm(pre));
        if (pre.isCancel()) {
            record.put("cancelled", true);
            record.put("cancelMessage", pre.getCancelMessage());
            return false;
        }
        model = new FormModel(new DynamicObject(EntityMetadataCache.getDataEntityType(entity)), this);
        fire(AbstractFormPlugin::initialize);
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        initFilterContainer();
        List<QFilter> filters = new ArrayList<>();
        listPlugins(plugin -> plugin.setFilter(new SetFilterEvent(this, filters)));
        List<IListColumn> columns = new ArrayList<>();
        JSONArray keys = binding.getJSONArray("columns");
        for (int i = 0; keys != null && i < keys.size(); i++) {
            columns.add(new ListColumn(keys.getString(i)));
        }
        listPlugins(plugin -> plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(this, columns)));
        BillList billList = getControl("billlistap");
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(billList);
        listPlugins(plugin -> plugin.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider() : new ListDataProvider();
        provider.setEntityId(entity);
        provider.setQFilters(filters);
        JSONArray rows = new JSONArray();
        for (DynamicObject bill : provider.getData(0, 1000)) {
            JSONObject row = new JSONObject(true);
            row.put("id", bill.getPkValue());
            for (IListColumn column : columns) {
                if (column instanceof DynamicTextListColumn) {
                    PackageDataEvent e = new PackageDataEvent(new DynamicTextColumnDesc(column.getKey()), bill);
                    listPlugins(plugin -> plugin.packageData(e));
                    row.put(column.getKey(), HostRunner.plain(e.getFormatValue()));
                } else {
                    row.put(column.getKey(), Store.toJson(bill.get(((ListColumn) column).getFieldKey())));
                }
            }
            rows.add(row);
        }
        JSONArray filterTexts = new JSONArray();
        filters.forEach(f -> filterTexts.add(f.toString()));
        record.put("filters", filterTexts);
        JSONArray columnKeys = new JSONArray();
        columns.forEach(c -> columnKeys.add(c.getKey()));
        record.put("columns", columnKeys);
        record.put("rows", rows);
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
        return true;
    }

    private void listPlugins(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        });
    }

    /** The filter panel's common filter columns, set up by the plug-ins. */
    private void initFilterContainer() {
        JSONArray fields = binding.getJSONArray("filters");
        if (fields == null) {
            return;
        }
        List<FilterColumn> columns = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            columns.add(new CommonFilterColumn(fields.getString(i)));
        }
        listPlugins(plugin -> plugin.filterContainerInit(new FilterContainerInitArgs(columns)));
        JSONArray texts = new JSONArray();
        for (FilterColumn column : columns) {
            JSONObject text = new JSONObject(true);
            text.put("field", column.getFieldName());
            JSONArray items = new JSONArray();
            ((CommonFilterColumn) column).getComboItems().forEach(item -> items.add(item.getValue()));
            text.put("items", items);
            text.put("default", ((CommonFilterColumn) column).getDefaultValues());
            texts.add(text);
        }
        record.put("filterColumns", texts);
    }

    /** {"link": pk, "field": f}: a click on the bill's hyperlink cell. */
    private void clickLink(JSONObject ev) {
        selected.clear();
        selected.add(new ListSelectedRow(Store.key(ev.get("link"))));
        BillList billList = getControl("billlistap");
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(billList, ev.getString("field")));
        listPlugins(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter show = new BillShowParameter();
            show.setFormId(entity);
            show.setPkId(billList.getFocusRowPkId());
            show.setStatus(OperationStatus.VIEW);
            showForm(show);
        }
    }

    /** {"select": [pks]} picks the rows of those bills. */
    @Override
    protected void eventOfList(JSONObject ev) {
        if (ev.containsKey("link")) {
            clickLink(ev);
            return;
        }
        if (!ev.containsKey("select")) {
            super.eventOfList(ev);
            return;
        }
        selected.clear();
        for (Object pk : ev.getJSONArray("select")) {
            selected.add(new ListSelectedRow(Store.key(pk)));
        }
    }

    /** An operation of a list runs on the picked bills. */
    @Override
    protected OperationResult runOperation(String opKey, OperateOption option) {
        return Operations.execute(opKey, entity, selected.getPrimaryKeyValues(), option);
    }

    @Override
    public String getBillFormId() {
        return entity;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public List<Long> getSelectedMainOrgIds() {
        return mainOrgIds;
    }
}
