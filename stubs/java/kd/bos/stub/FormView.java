// Stand-in for the host platform: an open form and the runner's form step. A form is opened by its id with a
// bill (new, or a stored one by "pk") and custom parameters; the plug-ins bound to the form id in bindings.json
// ("forms": {"<form id>": {"entity": ..., "plugins": [...], "controls": {"<key>": "<control class>"}}}) get the
// host's events in its order: preOpenForm, initialize, registerListener, afterCreateNewData (new bill) or
// afterLoadData (stored bill), while the model raises no change events, then afterBindData; then the step's events: set a field (propertyChanged), click a
// control or a toolbar/menu item (to the plug-ins that listen to it), run an operation (beforeDoOperation, the
// operation through Operations unless cancelled, afterDoOperation), open a base-data field's F7 (its listeners,
// then the list shown), close a shown child form with a value
// (closedCallBack). The view records what the plug-ins do to it: messages, visibility, enabled state, texts of
// controls, forms shown with their parameters and filters, operations invoked, data returned to the parent, the
// close, addresses opened, and the bill's values.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.form.cardentry.", "kd.bos.list."};

    /** The main toolbars of bill forms and lists, whose item clicks reach every plug-in without a listener. */
    private static final List<String> MAIN_TOOLBARS = java.util.Arrays.asList("tbmain", "toolbarap");

    protected final FormShowParameter parameter;
    protected final String entity;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final JSONObject binding;
    protected FormModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, List<AbstractFormPlugin>>> listeners = new HashMap<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final List<FormShowParameter> shown = new ArrayList<>();
    protected final JSONObject record = new JSONObject(true);
    private IFormView parentView;

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        JSONObject forms = Schema.read("bindings.json").getJSONObject("forms");
        JSONObject b = forms == null ? null : forms.getJSONObject(parameter.getFormId());
        this.binding = b == null ? new JSONObject() : b;
        this.entity = binding.getString("entity") != null ? binding.getString("entity") : parameter.getFormId();
        parameter.getFormConfig().setEntityTypeId(entity);
        for (Object name : binding.getJSONArray("plugins") == null ? new JSONArray() : binding.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = Bindings.create(name.toString());
            plugin.setView(this);
            plugins.add(plugin);
        }
        record.put("form", parameter.getFormId());
    }

    /** The runner's form step: opens the form, runs the step's events and answers the view's record. */
    public static JSONObject run(JSONObject step) {
        FormShowParameter parameter = new BillShowParameter();
        parameter.setFormId(step.getString("form"));
        if (step.getJSONObject("params") != null) {
            parameter.setCustomParams(params(step.getJSONObject("params")));
        }
        if (step.getString("appId") != null) {
            parameter.setAppId(step.getString("appId"));
            parameter.setServiceAppId(step.getString("appId"));
        }
        if (step.getString("parent") != null) {
            parameter.setParentFormId(step.getString("parent"));
        }
        FormView view = new FormView(parameter);
        if (view.open(step)) {
            JSONArray events = step.getJSONArray("events");
            for (int i = 0; events != null && i < events.size() && !view.record.containsKey("closed"); i++) {
                view.event(events.getJSONObject(i));
            }
        }
        return view.result();
    }

    /** Custom parameters from JSON as the host passes them: whole numbers as Long, objects as maps. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(JSONObject json) {
        return json == null ? null : (Map<String, Object>) longs(json);
    }

    private static Object longs(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), longs(x)));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<?>) v).forEach(x -> l.add(longs(x)));
            return l;
        }
        return v instanceof Integer ? Long.valueOf((Integer) v) : v;
    }

    /** Opens the form: preOpenForm (which may cancel), the model, initialize, registerListener and the data events. */
    protected boolean open(JSONObject step) {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(plugin -> plugin.preOpenForm(pre));
        if (pre.isCancel()) {
            record.put("cancelled", true);
            record.put("cancelMessage", pre.getCancelMessage());
            return false;
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        boolean stored = step.containsKey("pk");
        DynamicObject data = stored ? Store.get(entity, step.get("pk"))
                : Store.fromJson(type, step.getJSONObject("bill") == null ? new JSONObject() : step.getJSONObject("bill"));
        if (stored) {
            parameter.setStatus(OperationStatus.EDIT);
            ((BillShowParameter) parameter).setPkId(data.getPkValue());
        }
        model = new FormModel(data, this);
        fire(AbstractFormPlugin::initialize);
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        model.beginInit();
        if (stored) {
            fire(plugin -> plugin.afterLoadData(new EventObject(this)));
        } else {
            fire(plugin -> plugin.afterCreateNewData(new EventObject(this)));
        }
        model.endInit();
        model.setDataChanged(false);
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
        return true;
    }

    /** One event of the step; an error a plug-in raises is shown to the user, as the host does. */
    protected void event(JSONObject ev) {
        try {
            handle(ev);
        } catch (kd.bos.exception.KDException e) {
            message("error", e.getMessage());
        }
    }

    private void handle(JSONObject ev) {
        if (ev.containsKey("set")) {
            model.setValue(ev.getString("set"), ev.get("value"), ev.containsKey("row") ? ev.getIntValue("row") : -1);
        } else if (ev.containsKey("click")) {
            Control control = getControl(ev.getString("click"));
            for (AbstractFormPlugin plugin : listening("click", control.getKey())) {
                plugin.click(new EventObject(control));
            }
        } else if (ev.containsKey("item")) {
            String on = ev.getString("on");
            List<AbstractFormPlugin> targets = new ArrayList<>();
            for (Map.Entry<String, List<AbstractFormPlugin>> e : listeners.getOrDefault("item", new HashMap<>()).entrySet()) {
                if (on == null || on.equals(e.getKey())) {
                    e.getValue().stream().filter(p -> !targets.contains(p)).forEach(targets::add);
                }
            }
            if (MAIN_TOOLBARS.contains(on)) {
                plugins.stream().filter(p -> !targets.contains(p)).forEach(targets::add);
            }
            Control source = getControl(on != null ? on : ev.getString("item"));
            for (AbstractFormPlugin plugin : targets) {
                plugin.itemClick(new ItemClickEvent(source, ev.getString("item")));
            }
        } else if (ev.containsKey("operation")) {
            doOperation(ev.getString("operation"), ev.getJSONObject("option"));
        } else if (ev.containsKey("f7")) {
            kd.bos.form.field.BasedataEdit edit = getControl(ev.getString("f7"));
            edit.openF7(ev.containsKey("row") ? ev.getIntValue("row") : -1, params(ev.getJSONObject("params")));
        } else if (ev.containsKey("close")) {
            closeChild(ev.getString("close"), ev.get("value"));
        } else if (ev.containsKey("grid")) {
            kd.bos.form.control.EntryGrid grid = getControl(ev.getString("grid"));
            grid.userSelect(ev.getJSONArray("select").stream().mapToInt(o -> ((Number) o).intValue()).toArray());
        } else {
            eventOfList(ev);
        }
    }

    /** Events only a list knows. */
    protected void eventOfList(JSONObject ev) {
        throw new IllegalArgumentException("unknown form event " + ev);
    }

    private void doOperation(String opKey, JSONObject vars) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(opKey));
        fire(plugin -> plugin.beforeDoOperation(before));
        JSONObject op = new JSONObject(true);
        op.put("operation", opKey);
        add("operations", op);
        if (before.isCancel()) {
            op.put("cancelled", true);
            return;
        }
        OperateOption option = OperateOption.create();
        if (vars != null) {
            vars.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
        }
        OperationResult result = runOperation(opKey, option);
        op.put("result", HostRunner.toJson(result));
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(this, opKey, result)));
    }

    /** The operation's service part: on the form's bill. */
    protected OperationResult runOperation(String opKey, OperateOption option) {
        OperationResult result = Operations.execute(opKey, entity, new DynamicObject[] {model.getDataEntity()}, option);
        if (result.isSuccess()) {
            model.setDataChanged(false);
        }
        return result;
    }

    private void closeChild(String actionId, Object value) {
        Object data = value instanceof JSONObject ? ((JSONObject) value).getInnerMap() : value;
        String target = null;
        for (FormShowParameter p : shown) {
            CloseCallBack cb = p.getCloseCallBack();
            if (cb != null && actionId.equals(cb.getActionId())) {
                target = cb.getClassName();
            }
        }
        for (AbstractFormPlugin plugin : plugins) {
            if (target == null || target.equals(plugin.getClass().getName())) {
                plugin.closedCallBack(new ClosedCallBackEvent(this, actionId, data));
            }
        }
    }

    /** Calls an event on each bound plug-in, in binding order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : plugins) {
            event.accept(plugin);
        }
    }

    /** Registers a plug-in as listener ("click", "item") of controls. */
    public void listen(String kind, AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            listeners.computeIfAbsent(kind, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    private List<AbstractFormPlugin> listening(String kind, String key) {
        return listeners.getOrDefault(kind, new HashMap<>()).getOrDefault(key, new ArrayList<>());
    }

    /** Records what a control shows. */
    public void record(String key, Object value) {
        JSONObject texts = record.getJSONObject("texts");
        if (texts == null) {
            texts = new JSONObject(true);
            record.put("texts", texts);
        }
        texts.put(key, HostRunner.plain(value));
    }

    protected void add(String list, Object item) {
        JSONArray a = record.getJSONArray(list);
        if (a == null) {
            a = new JSONArray();
            record.put(list, a);
        }
        a.add(item);
    }

    private void message(String type, String text) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("text", text);
        add("messages", m);
    }

    private void state(String kind, Boolean value, String suffix, String... keys) {
        JSONObject o = record.getJSONObject(kind);
        if (o == null) {
            o = new JSONObject(true);
            record.put(kind, o);
        }
        for (String key : keys) {
            o.put(key + suffix, value);
        }
    }

    /** The record of the view: what the plug-ins did, then the bill's values. */
    public JSONObject result() {
        if (model != null) {
            record.put("values", Store.toJson(model.getDataEntity()));
        }
        return record;
    }

    @Override
    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public String getEntityId() {
        return entity;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void put(Map<String, String> values) {
                pageCache.putAll(values);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    /** The control of that key, of the class the form's binding names for it ("controls"), else a plain Control. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            String kind = binding.getJSONObject("controls") == null ? null : binding.getJSONObject("controls").getString(k);
            Control c = kind == null ? new Control() : null;
            for (String pkg : CONTROL_PACKAGES) {
                if (c == null) {
                    try {
                        c = (Control) Class.forName(pkg + kind).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        c = null;
                    }
                }
            }
            if (c == null) {
                throw new IllegalStateException("unknown control class " + kind + " of " + k);
            }
            c.setKey(k);
            c.setView(this);
            return c;
        });
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /**
     * This stub always gives null. The host gives the view of the main page that holds this form.
     */
    @Override
    public IFormView getMainView() {
        return null;
    }

    /**
     * This stub always gives null, whatever the page id. The host gives the open view with that
     * page id.
     */
    @Override
    public IFormView getView(String pageId) {
        return null;
    }

    @Override
    public String getPageId() {
        return parameter.getFormId() + "@" + System.identityHashCode(this);
    }

    /** Records the shown form: its id, custom parameters, status, bill id, show type and callback action. */
    @Override
    public void showForm(FormShowParameter p) {
        shown.add(p);
        JSONObject o = new JSONObject(true);
        o.put("formId", p.getFormId());
        o.put("params", HostRunner.plain(p.getCustomParams()));
        o.put("status", p.getStatus() == null ? null : p.getStatus().name());
        if (p instanceof BillShowParameter) {
            o.put("pkId", ((BillShowParameter) p).getPkId());
        }
        o.put("showType", p.getOpenStyle().getShowType() == null ? null : p.getOpenStyle().getShowType().name());
        o.put("callback", p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId());
        describeShown(p, o);
        add("shown", o);
    }

    /** More of a shown form's description: a list's filter, bill form and merge option; any form's scripts. */
    protected void describeShown(FormShowParameter p, JSONObject o) {
        if (p instanceof kd.bos.list.ListShowParameter) {
            kd.bos.list.ListShowParameter lsp = (kd.bos.list.ListShowParameter) p;
            o.put("filters", lsp.getListFilterParameter().describe());
            if (lsp.getBillFormId() != null) {
                o.put("billFormId", lsp.getBillFormId());
            }
            if (lsp.getListUserOption() != null) {
                o.put("mergeRow", lsp.getListUserOption().isMergeRow());
            }
        }
        // Script plug-ins registered on the shown form (the stand-in records them; it runs no script).
        JSONArray scripts = new JSONArray();
        for (kd.bos.entity.plugin.Plugin plugin : p.getFormConfig().getPlugins()) {
            if (plugin.getType() == 1) {
                scripts.add(plugin.getClassName());
            }
        }
        if (!scripts.isEmpty()) {
            o.put("scripts", scripts);
        }
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    /**
     * The delay is ignored, and the tip is recorded the same way as the one without it. The host
     * keeps the notification up for that delay.
     */
    @Override
    public void showTipNotification(String message, Integer delay) {
        message("tip", message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        state("visible", visible, "", keys);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        state("enabled", enable, "", keys);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        state("enabled", enable, "#" + row, keys);
    }

    /**
     * A user's click of an item of a toolbar: the item click (as the runner's item event), then, when the item
     * runs an operation, that operation as a user starts it (beforeDoOperation, the operation, afterDoOperation).
     */
    public void clickItem(String toolbarKey, String itemKey, String operationKey) {
        JSONObject item = new JSONObject(true);
        item.put("item", itemKey);
        item.put("on", toolbarKey);
        event(item);
        if (operationKey != null && !operationKey.isEmpty()) {
            JSONObject op = new JSONObject(true);
            op.put("operation", operationKey);
            event(op);
        }
    }

    /**
     * The view of the form the plug-ins showed last, opened as the host opens a child form: the plug-ins bound
     * to its form id get the opening events, on the bill of its pkId (a stored bill) or on a new one; null when
     * no form was shown.
     */
    public FormView lastShownView() {
        if (shown.isEmpty()) {
            return null;
        }
        FormShowParameter p = shown.get(shown.size() - 1);
        FormView child = new FormView(p);
        child.setParentView(this);
        JSONObject step = new JSONObject();
        if (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null) {
            step.put("pk", ((BillShowParameter) p).getPkId());
        }
        return child.open(step) ? child : null;
    }

    /** Records an operation a plug-in invokes on the view (such as "refresh") and runs it on the view's bill. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        add("invoked", operateKey);
        DynamicObject bill = model == null ? null : model.getDataEntity();
        return Operations.execute(operateKey, entity, bill == null ? new DynamicObject[0] : new DynamicObject[] {bill}, null);
    }

    /** Records the address a plug-in opens in the browser (nothing is called). */
    @Override
    public void openUrl(String url) {
        add("urls", url);
    }

    @Override
    public void returnDataToParent(Object data) {
        record.put("returned", HostRunner.plain(data));
    }

    @Override
    public void close() {
        record.put("closed", true);
    }

    /**
     * The updateView overloads below do nothing here. The host sends the model's current values to
     * the client, for the whole form, one field, or one field of a row.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    /** The view's services: the time service (the clock) and the user service (the request's user). */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == kd.bos.service.ITimeService.class) {
            return (T) (kd.bos.service.ITimeService) java.util.Date::new;
        }
        if (serviceClass == kd.bos.service.IUserService.class) {
            return (T) (kd.bos.service.IUserService) () -> kd.bos.context.RequestContext.get().getCurrUserId();
        }
        // Any other service class gives null here. The host serves others too, such as the client
        // view proxy.
        return null;
    }

    /** Sends the view's pending actions to the client (nothing to send here). */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The form's binding in bindings.json (its entity, plug-ins, controls, tab pages). */
    public JSONObject getBinding() {
        return binding;
    }
}
