/*
 * Shared form plugin for an RPA settlement scheme bill, with each subclass supplying the scheme
 * entity and the rule form id. Opening the form and creating a bill both depend on a license group
 * check. It also fills the header user card and a default authorized org, and limits the org F7 to
 * authorized orgs. Card clicks open a modal rule form, whose callback writes the returned values
 * into ruleentry rows, or a schedule-plan form, whose callback stores the plan id and description.
 * After a successful save the linked schedule and job are aligned with the bill, and
 * orgChangeUpdateDefalutFilter rewrites stored rule filters for an org's AP/AR settlement models.
 */
package kd.fi.arapcommon.form;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.lang.Lang;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.OrgHelper;
import kd.fi.arapcommon.helper.RPASettleSchemeDefaultValueHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.vo.RPAExecuteTaskParam;

/**
 * 
 * @Description 结算方案单据公共事件
 */
public abstract class AbstractRPASettleSchemeEdit extends AbstractBillPlugIn {
    /**许可*/
    private static final String groupNumber = "PRO_ISR";


    /**
     * Registers the org F7 filter and click listeners for the card buttons and labels; a key
     * missing from this array never reaches click.
     */
    @Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
        // 授权组织
        filterOrg();
		// 单击事件
		String[] elements = new String[] { "addcard", "addimg", "modifycard", "addlabel", "deleterule", "exceplan","deletecardentry" };
		this.addClickListeners(elements);
    }

    /**
     * 新建时初始化用户与组织信息，并校验许可
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initUserInfo();
        initOrgEntry();
		// A missing license here does not close the form: the two main panels are disabled and the
		// check's message is shown.
		LicenseCheckResult result = LicenseServiceHelper.checkPerformGroup(groupNumber);
        if (!result.getHasLicense()) {
			getView().setEnable(Boolean.FALSE, "conentpanel", "titleapanel");
            getView().showMessage(result.getMsg());
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
		// Opening is cancelled outright when the same license group check fails, with the check's
		// message as the cancel reason.
		LicenseCheckResult result = LicenseServiceHelper.checkPerformGroup(groupNumber);
		if (!result.getHasLicense()) {
            e.setCancel(true);
            e.setCancelMessage(result.getMsg());
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Reruns the user card fill for loaded bills, which then show the modifier instead of the
        // creator.
        initUserInfo();
    }

    /**
	 * 单击事件
	 */
	@Override
	public void click(EventObject evt) {
        Object enable = this.getModel().getValue("enable");
        // 单据ID
        Long id = (Long) this.getModel().getValue("id");
        // 单据操作状态
        OperationStatus status = getView().getFormShowParameter().getStatus();
		// 获得单击事件的标识
        String key = ((Control) evt.getSource()).getKey();
		// 已启用且已保存的单据在编辑状态下只能查看规则
        if ("1".equals(enable) && id > 0 && OperationStatus.EDIT.equals(status)) {
            if ("modifycard".equals(key)) {
                modifyRule("view");
            }
            return;
        }
		// Image, card and label keys all add a rule, and both delete keys remove the focused rule
		// row.
		if ("addimg".equals(key) || "addcard".equals(key) || "addlabel".equals(key)) {
			this.addRule();
		} else if ("deleterule".equals(key) || "deletecardentry".equals(key)) {
			this.deleteRule();
		} else if ("modifycard".equals(key)) {
			this.modifyRule("modify");
		} else if ("exceplan".equals(key)) {
			this.showExcePlanPage();
        }
    }

    /**
     * 获取结算关系分录中结算模型的取值
     * 
     * @return 结算模型的枚举取值
     */
    protected int getSettleModel() {
        // Defaults to 1 when orgentry has no rows or no row has a value.
        int settleModel = 1;
        int entryRowCount = this.getModel().getEntryRowCount("orgentry");
        if (entryRowCount > 0) {
            for (int i = 0; i < entryRowCount; i++) {
                // Empty settlemodel cells are skipped and values are parsed from strings. Row 0's
                // value becomes the expected model, and any later non-empty value that differs
                // throws a KDBizException with a localized message. Example: "2","2" gives 2,
                // while "2","1" throws.
                if (!ObjectUtils.isEmpty(this.getModel().getValue("settlemodel", i))) {
                    int dynamicSettleModel = Integer
                        .parseInt((String) this.getModel().getValue("settlemodel", i));
                    if (i == 0) {
                        settleModel = dynamicSettleModel;
                    } else if (settleModel != dynamicSettleModel) {
                        throw new KDBizException(ResManager.loadKDString("\u8bf7\u9009\u62e9\u7ed3\u7b97\u6a21\u578b\u4e00\u81f4\u7684\u7ec4\u7ec7\u3002",
                            "AbstractRPASettleSchemeEdit_0", "fi-arapcommon", new Object[0]));
                    }
                }
            }
        }
        return settleModel;
    }

    /**
     * 初始化创建人/修改人
     */
	private void initUserInfo() {
	    // 如果为新增态
        long id = (Long) this.getModel().getValue("id");
        DynamicObject user;
        // A non-zero id means a stored bill, so the modifier and its avatar are shown; a new bill
        // (id 0) shows the creator instead. Both paths fill the same three labels.
        if (id != 0) {
            user = (DynamicObject) this.getModel().getValue("modifier");
			// 显示修改人
            getView().setVisible(Boolean.FALSE, "creatoravatar");
            getView().setVisible(Boolean.TRUE, "modifieravatar");
        } else {
            user = (DynamicObject) this.getModel().getValue("creator");
			// 显示创建人
            getView().setVisible(Boolean.TRUE, "creatoravatar");
            getView().setVisible(Boolean.FALSE, "modifieravatar");
        }
        if (user != null) {
            // 设置用户名称
            ((Label) this.getControl("personname")).setText(user.getString("name"));
            // Only the first row of the user's entryentity supplies the department name; with no
            // rows the department label is not updated.
            DynamicObjectCollection entrys = user.getDynamicObjectCollection("entryentity");
            if (entrys != null && entrys.size() > 0) {
                // 设置部门名称
                ((Label) this.getControl("persondpt")).setText(entrys.get(0).getString("dpt.name"));
            }
            // 设置电话号码
            ((Label) this.getControl("personphone")).setText(user.getString("phone"));
        }
    }

    /**
     * 初始化授权组织
     * 
     */
	private void initOrgEntry() {
		// 获取默认的授权组织
		Long defaultOrgId = getDefaultOrgId();
        // 设置组织
        this.getModel().setValue("org", defaultOrgId, 0);
    }

    /**
     * 获取默认的授权组织
     */
	protected Long getDefaultOrgId() {
        // 默认取上下文的组织id，若不在授权控制范围内，以授权控制范围内第一个组织为默认组织
        Long defaultOrgId = RequestContext.get().getOrgId();
		// Authorized org ids for this app, the subclass's scheme entity and a fixed permission
		// item. filterOrg makes the same call, so the default org and the selectable list come
		// from one source.
		List<Long> idList = OrgHelper.getAuthorizedBankOrgIds(getView().getFormShowParameter().getAppId(),
                settleSchemeEntity(), "47156aff000000ac");
        // The context org stays the default when the list is empty or contains it; otherwise the
        // first authorized id replaces it. Example: context 100 with list [200, 300] gives 200.
        if (!idList.isEmpty()) {
            if (!idList.contains(defaultOrgId)) {
                defaultOrgId = idList.get(0);
            }
        }
        return defaultOrgId;
    }

	/**
	 * 新增规则
	 */
	private void addRule() {
        // getSettleModel runs first, so orgs with differing settlement models throw before the
        // rule form opens.
        int settleModel = getSettleModel();
        Map<String, Object> curRuleData = new HashMap<>(8);
        curRuleData.put("oper", "new");
        curRuleData.put("settleModel", settleModel);
        Object org = this.getModel().getValue("org");
        Long orgId;
        // Falls back to the default org when none is chosen; here the id is passed on as a string.
        if (org != null) {
            orgId = ((DynamicObject) org).getLong("id");
        } else {
            orgId = this.getDefaultOrgId();
        }
        curRuleData.put("orgId", orgId.toString());
		// The "newrule" action id makes closedCallBack append a new ruleentry row with the
		// returned data.
		showSettleRulePage("newrule", curRuleData);
    }

	/**
	 * 删除规则
	 */
	private void deleteRule() {
		CardEntry operEntry = (CardEntry) this.getControl("ruleentry");
		IDataModel model = this.getModel();
		// Deletes the row focused in the card entry, not the model's current row index.
		model.deleteEntryRow("ruleentry", operEntry.getEntryState().getFocusRow());
    }

	/**
	 * 修改规则
	 * 
	 */
    private void modifyRule(String openMode) {
        int settleModel = getSettleModel();
        IDataModel model = this.getModel();
        // The current ruleentry row is the source of this data and also the row that
        // modifyRuleCloseCallBack writes the returned values back to.
        int index = model.getEntryCurrentRowIndex("ruleentry");
        // 打开页面之前,将规则先放入map中
        Map<String, Object> curRuleData = new HashMap<>(12);
        curRuleData.put("settlerelation", model.getValue("settlerelation", index));
        curRuleData.put("timeorder", model.getValue("timeorder", index));
        curRuleData.put("description", model.getValue("description", index));
        curRuleData.put("matchfieldinfo", model.getValue("matchfieldinfo", index));
        curRuleData.put("mainbill", model.getValue("mainbill", index));
        curRuleData.put("asstbill", model.getValue("asstbill", index));
        curRuleData.put("mainfilter_tag", model.getValue("mainfilter_tag", index));
        curRuleData.put("asstfilter_tag", model.getValue("asstfilter_tag", index));
        curRuleData.put("maindatesrc", model.getValue("maindatesrc", index));
        curRuleData.put("asstdatesrc", model.getValue("asstdatesrc", index));
        curRuleData.put("currencymatch", model.getValue("currencymatch", index));
        curRuleData.put("asstactmatch", model.getValue("asstactmatch", index));
        curRuleData.put("oper", "modify");
        curRuleData.put("settleModel", settleModel);
        // openMode is added only for view; in modify mode the key is absent.
        if ("view".equals(openMode)) {
            curRuleData.put("openMode", "view");
        }
        Object org = this.getModel().getValue("org");
        Long orgId;
        if (org != null) {
            orgId = ((DynamicObject) org).getLong("id");
        } else {
            orgId = this.getDefaultOrgId();
        }
        // Unlike addRule, orgId is put here as a Long.
        curRuleData.put("orgId", orgId);
        showSettleRulePage("modifyrule", curRuleData);
    }

    /**
     * 结算规则界面
     * 
     * @param closeActionID
     *            关闭回调ID
     * @param customParam
     *            自定义
     */
    private void showSettleRulePage(String closeActionID, Map<String, Object> customParam) {
        FormShowParameter parameter = new FormShowParameter();
        // Opens the subclass's rule form modally. closeActionID is echoed back to closedCallBack,
        // which uses it to choose between appending a row and updating one.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
		String fullFormId = settleSchemeRuleEntity();
		parameter.setFormId(fullFormId);
        parameter.setCloseCallBack(new CloseCallBack(this, closeActionID));
        // 将规则信息放入自定义参数中
        parameter.setCustomParams(customParam);
        this.getView().showForm(parameter);
    }

    /**
     * 执行计划页签
     */
    private void showExcePlanPage() {
        IBillModel billmodel = (IBillModel) this.getModel();
        long id = (Long) billmodel.getValue("id");
        // 如果单据未保存,则生成一个id,传入后端
        if (StringUtils.isBlank(id) || id == 0) {
            // 获得实体类型标识
            String tableName = billmodel.getDataEntityType().getAlias();
            // 生成一个Id
            long[] ids = DBServiceHelper.genLongIds(tableName, 1);
            id = ids[0];
            // 设置id 避免空指针
            billmodel.getDataEntity().set("id", id);
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("sch_schedule");
        String scheduleId = (String) this.getView().getModel().getValue("sheduleplanid");
		// The app code is "ap" only for the ap_rpa_settlescheme entity; any other scheme entity is
		// treated as "ar".
		String appId = "ap_rpa_settlescheme".equals(settleSchemeEntity()) ? "ap" : "ar";
        // 如果存在执行计划id，若不存在执行计划id，则表示需要新增执行计划
        if (scheduleId == null || scheduleId.trim().length() == 0) {
            parameter.setStatus(OperationStatus.ADDNEW);
            RPAExecuteTaskParam param = new RPAExecuteTaskParam(Collections.singletonList(id), appId);
            parameter.setCustomParam("paramjsonstr", SerializationUtils.toJsonString(param));
			parameter.setCustomParam("taskclassname", "kd.fi.arapcommon.task.RPASettleSchemeExecuteTask");
            parameter.setCustomParam("taskname", ResManager.loadKDString("RPA\u7ed3\u7b97\u65b9\u6848\u6267\u884c\u8ba1\u5212",
                "AbstractRPASettleSchemeEdit_1", "fi-arapcommon", new Object[0]));
			// 生成的作业编码，不能与现有作业编码重复
			parameter.setCustomParam("tasknumber", "rpa_settleexec" + System.currentTimeMillis());
            DynamicObject executor = (DynamicObject) billmodel.getValue("executor");
            if (executor != null) {
                parameter.setCustomParam("executor", executor.get("id"));
            }
        } else {
            parameter.setPkId(scheduleId);
            parameter.setStatus(OperationStatus.EDIT);
        }
		// 任务执行应用标识
        parameter.setCustomParam("taskappnumber", appId);
        // 获得执行任务标识
        parameter.setCustomParam("taskdefineid", this.getExecClassName(appId));
        parameter.setHasRight(true);
        parameter.setCustomParam("frombiz", Boolean.TRUE.toString());
        // 关闭页面，设置回调监听
        parameter.setCloseCallBack(new CloseCallBack(this, "newshedule"));
        // 设置页面宽高
        StyleCss css = new StyleCss();
        css.setWidth("1000");
        css.setHeight("700");
        parameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(parameter);

    }

    /**
     * 获取执行任务定义id，不存在时新建任务定义
     */
    private String getExecClassName(String appId) {
        // Looks up task definitions by class name and app code and returns the first one's id when
        // any exist. Otherwise it saves a new definition numbered "RPASettleSchemeExceTask-" plus
        // the app code, such as RPASettleSchemeExceTask-ap, and returns its id. It is called on
        // each plan form open and each save, so the first call per app creates the record and
        // later calls reuse it.
        QFilter filter = new QFilter("classname", "=", "kd.fi.arapcommon.task.RPASettleSchemeExecuteTask");
        filter.and("appid", "=", appId);
        DynamicObject[] taskDefines = BusinessDataServiceHelper.load("sch_taskdefine", "id", filter.toArray(), null);
        String taskdefineid = null;
        if (null == taskDefines || taskDefines.length <= 0) {
            DynamicObject taskDyn = BusinessDataServiceHelper.newDynamicObject("sch_taskdefine");
            taskDyn.set("appid", appId);
            taskDyn.set("name", ResManager.loadKDString("RPA\u7ed3\u7b97\u65b9\u6848\u8c03\u5ea6\u4f5c\u4e1a",
                "AbstractRPASettleSchemeEdit_2", "fi-arapcommon", new Object[0]));
			taskDyn.set("number", "RPASettleSchemeExceTask-" + appId);
			taskDyn.set("classname", "kd.fi.arapcommon.task.RPASettleSchemeExecuteTask");
            DynamicObject[] result = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[] { taskDyn });
            taskdefineid = result[0].getString("id");
        } else {
            taskdefineid = taskDefines[0].getString("id");
        }
        return taskdefineid;
    }

    @Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Null return data, as from a dialog closed without returning, is ignored; otherwise the
		// action id picks the handler. Rule forms return a field map, and the schedule form
		// returns a DynamicObject.
		if (e.getReturnData() != null) {
			String actionId = e.getActionId();
			if ("newrule".equals(actionId)) {
                @SuppressWarnings("unchecked")
				Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
                this.newRuleCloseCallBack(returnData);
			} else if ("modifyrule".equals(actionId)) {
                @SuppressWarnings("unchecked")
				Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
                this.modifyRuleCloseCallBack(returnData);
			} else if ("newshedule".equals(actionId)) {
                DynamicObject scheduleInfo = (DynamicObject) e.getReturnData();
                this.newScheduleCloseCallBack(scheduleInfo);
            }
        }
    }

    /**
     * 授权组织过滤
     */
    private void filterOrg() {
		// 获取授权组织控件属性集合
        BasedataEdit orgCtrl = (BasedataEdit) this.getControl("org");
        // 设置F7选择前监听
        orgCtrl.addBeforeF7SelectListener((BeforeF7SelectEvent beforeF7SelectEvent) -> {
            // Runs on every F7 open, so the authorized ids are fetched again each time; the list
            // then shows only ids in that list.
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// 获取授权组织
			List<Long> idList = OrgHelper.getAuthorizedBankOrgIds(
                getView().getFormShowParameter().getAppId(),
				settleSchemeEntity(), "47156aff000000ac");
            // 添加组织过滤条件
            QFilter qFilter = new QFilter("id", "in", idList);
            showParameter.getListFilterParameter().setFilter(qFilter);
        });
    }

    /**
     * 新增规则回调
     */
    private void newRuleCloseCallBack(Map<String, Object> returnData) {
        // Appends a row and fills it, so each accepted new-rule dialog adds exactly one rule.
        int rowIndex = this.getModel().createNewEntryRow("ruleentry");
        this.putRuleRowData(rowIndex, returnData);
    }

    /**
     * 修改规则回调
     */
    private void modifyRuleCloseCallBack(Map<String, Object> returnData) {
        // Writes to whatever ruleentry row is current, which is expected to be the row modifyRule
        // opened.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("ruleentry");
        this.putRuleRowData(rowIndex, returnData);
    }

    /**
     * 添加规则行数据
     */
    private void putRuleRowData(int rowIndex, Map<String, Object> data) {
        IDataModel model = this.getModel();
        // Every key in the returned map is used as a ruleentry field name on the given row, so the
        // rule form's keys have to match entry fields.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            model.setValue(entry.getKey(), entry.getValue(), rowIndex);
        }
    }

    /**
     * 新建执行计划回调
     */
    private void newScheduleCloseCallBack(DynamicObject scheduleInfo) {
        if (scheduleInfo != null) {
            // Storing the plan id means later exceplan clicks open this plan in EDIT, and a later
            // save syncs it.
            String planid = (String) scheduleInfo.get("id");
            this.getModel().setValue("sheduleplanid", planid);
            String txtdesc = (String) scheduleInfo.get("txtdesc");
            // Descriptions longer than 153 characters are cut to the first 150 plus "...", giving
            // 153. Example: 200 characters become 153, while 152 characters stay unchanged.
            if (StringUtils.isNotEmpty(txtdesc) && txtdesc.length() > 153) {
                txtdesc = txtdesc.substring(0, 150) + "...";
            }
            this.getModel().setValue("exceplan", txtdesc);
        }
    }

    /**
     * 保存成功后同步执行计划及作业信息
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // 获取操作结果
        OperationResult operationResult = e.getOperationResult();
		// A missing or failed result stops here, so nothing is synchronized unless the operation
		// succeeded.
		if (operationResult == null || !operationResult.isSuccess()) {
			return;
		}
		String operateKey = e.getOperateKey();
		if ("save".equals(operateKey)) {
            String sheduleplanid = (String) this.getModel().getValue("sheduleplanid");
            // A bill with no plan id has nothing to synchronize.
            if (StringUtils.isBlank(sheduleplanid)) {
                return;
            }
			// 加载对应的执行计划
            DynamicObject sch = BusinessDataServiceHelper.loadSingle(sheduleplanid, "sch_schedule");
            // 以单据名称设置执行计划的名称
			sch.set("name", this.getModel().getValue("name"));
            // If there is no linked job, or loading it finds nothing, the method returns before
            // any save, so the plan name set above is not stored either.
            DynamicObject schJob = sch.getDynamicObject("job");
            if (schJob == null) {
                return;
            }
			// 加载执行计划对应的作业
            DynamicObject job = BusinessDataServiceHelper.loadSingle(schJob.get("id"), "sch_job");
			if (job == null) {
				return;
			}
			// 简单设置执行计划相关信息
			Lang lang = RequestContext.get().getLang();
			// The job runs in the current user's language, never concurrently, and as the bill's
			// executor when one is chosen.
			job.set("runbylang", lang.toString());
            job.set("runconcurrent", Boolean.FALSE);
            // Uses the same app code rule as the plan form. The job's classname field receives the
            // app code, and its taskclassname field receives the task definition id.
            String appId = "ap_rpa_settlescheme".equals(settleSchemeEntity()) ? "ap" : "ar";
            job.set("classname", appId);
            job.set("taskclassname", getExecClassName(appId));
            IDataModel dataModel = this.getModel();
            DynamicObject executor = (DynamicObject) dataModel.getValue("executor");
			job.set("name", this.getModel().getValue("name"));
            if (executor != null) {
                // The executor is wrapped as a bos_user object holding only its primary key for
                // runbyuser; with no executor, runbyuser is left as loaded.
                DynamicObjectType userType = EntityMetadataCache.getDataEntityType("bos_user");
                DynamicObject userInfo = new DynamicObject(userType);
                userInfo.set("id",executor.getPkValue());
                // 将执行人设置为人员
                job.set("runbyuser", userInfo);
            }
            // 保存执行计划及作业
            OperationServiceHelper.executeOperate("save", "sch_schedule", new DynamicObject[] { sch }, OperateOption.create());
            // The plan is saved before the job, each through the standard save operation with
            // default options.
            OperationServiceHelper.executeOperate("save", "sch_job", new DynamicObject[] { job }, OperateOption.create());
        }
    }

    /**
     * 操作执行前判断数据是否发生变化
     * 
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        // modelDataChanged 表示填写未保存的状态
        if ("enable".equals(key)) {
			// 如果模型数据改变,则需要先保存，否则取消操作
            if (this.getModel().getDataChanged()) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u4fdd\u5b58\u3002", "AbstractRPASettleSchemeEdit_3",
                    "fi-arapcommon", new Object[0]));
				args.setCancel(true);
			}
		}
    }

    /**
     * Scheme entity id from the subclass. It decides the app code ("ap" only for
     * ap_rpa_settlescheme), the org authorization scope and how settlement models are paired.
     */
    protected abstract String settleSchemeEntity();

    /**
     * Form id of the modal rule editor opened by showSettleRulePage.
     */
    protected abstract String settleSchemeRuleEntity();

    protected int getApSettleModel(Long orgId) {
        // Reads AP parameter ap_003 for the org. A missing value gives 1; otherwise its string
        // form is parsed as an int, so "2" gives 2.
        Object value = SystemParameterHelper.getAPAppParameter(orgId, "ap_003");
        if (value == null) {
            return 1;
        }
        return Integer.parseInt(value.toString());
    }

    protected int getArSettleModel(Long orgId) {
        // Same as the AP version, but reads AR parameter ar_003.
        Object value = SystemParameterHelper.getARAppParameter(orgId, "ar_003");
        if (value == null) {
            return 1;
        }
        return Integer.parseInt(value.toString());
    }

    protected void orgChangeUpdateDefalutFilter(DynamicObject org) {
        // Setting noupdatepresetvalue to "true" in the standard config turns this rewrite off
        // entirely.
        String noUpdatePreSetValue = StdConfig.get("noupdatepresetvalue");
        if ("true".equals(noUpdatePreSetValue)) {
            return;
        }
        // Both app parameters are read once for the new org and reused for every rule row.
        int apSettleModel = this.getApSettleModel(org.getLong("id"));
        int arSettleModel = this.getArSettleModel(org.getLong("id"));
        DynamicObjectCollection ruleEntryColl = this.getModel().getEntryEntity("ruleentry");
        if (ObjectUtils.isEmpty(ruleEntryColl)) {
            return;
        }
        // 更新条件
        for (int i = 0; i < ruleEntryColl.size(); i++) {
            DynamicObject ruleEntry = ruleEntryColl.get(i);
            String mainEntityKey = ruleEntry.getString("mainbill");
            String asstEntityKey = ruleEntry.getString("asstbill");
            String settleRelation = ruleEntry.getString("settlerelation");
            // Pairs the settlement models of the main bill and the counter bill for this row's
            // relation.
            Tuple<Integer, Integer> settleModelTuple = setMainAndAsstSettleModel(apSettleModel, arSettleModel,
                settleRelation);
            // 主单过滤条件
            String mainExpression = ruleEntry.getString("mainfilter_tag");
            CRCondition mainCondition = SerializationUtils.fromJsonString(mainExpression, CRCondition.class);
            // 更新锁定金额
            if ("ar_finarbill".equals(mainEntityKey) || "ap_finapbill".equals(mainEntityKey)) {
                boolean mainBillIsAp = "ap_finapbill".equals(mainEntityKey);
                FilterCondition mainFilterConditon = mainCondition.getFilterCondition();
                List<SimpleFilterRow> mainFilterRowList = mainFilterConditon.getFilterRow();
                for (SimpleFilterRow mainFilterRow : mainFilterRowList) {
                    String mainFiledName = mainFilterRow.getFieldName();
                    // The first filter row whose field ends in "lockamt" is renamed and the loop
                    // stops. Model 1 gives "unlockamt" on AP and "e_unlockamt" on AR; any other
                    // model gives "unplanlockamt". All three names also end in "lockamt", so a
                    // later org change finds the same row again.
                    if (mainFiledName.endsWith("lockamt")) {
                        if (settleModelTuple.item1 == 1) {
                            if (mainBillIsAp) {
                                mainFilterRow.setFieldName("unlockamt");
                            } else {
                                mainFilterRow.setFieldName("e_unlockamt");
                            }
                        } else {
                            mainFilterRow.setFieldName("unplanlockamt");
                        }
                        break;
                    }
                }
            }
            String newMainExpression = SerializationUtils.toJsonString(mainCondition);
            // 对方单过滤条件
            String asstExpression = ruleEntry.getString("asstfilter_tag");
            CRCondition asstCondition = SerializationUtils.fromJsonString(asstExpression, CRCondition.class);
            // 更新锁定金额
            if ("ar_finarbill".equals(asstEntityKey) || "ap_finapbill".equals(asstEntityKey)) {
                boolean asstBillIsAp = "ap_finapbill".equals(asstEntityKey);
                FilterCondition asstFilterConditon = asstCondition.getFilterCondition();
                List<SimpleFilterRow> asstFilterRowList = asstFilterConditon.getFilterRow();
                for (SimpleFilterRow asstFilterRow : asstFilterRowList) {
                    String asstFiledName = asstFilterRow.getFieldName();
                    // Same rewrite as on the main side, driven by the counter-side model in item2.
                    if (asstFiledName.endsWith("lockamt")) {
                        if (settleModelTuple.item2 == 1) {
                            if (asstBillIsAp) {
                                asstFilterRow.setFieldName("unlockamt");
                            } else {
                                asstFilterRow.setFieldName("e_unlockamt");
                            }
                        } else {
                            asstFilterRow.setFieldName("unplanlockamt");
                        }
                        break;
                    }
                }
            }
            String newAsstExpression = SerializationUtils.toJsonString(asstCondition);
            // 匹配字段信息
            String matchFieldInfo = ruleEntry.getString("matchfieldinfo");
            // Blank match info is left as it is. Otherwise the list is rebuilt from the preset
            // defaults for this relation and bill pair, followed by each stored entry whose
            // preference flag is false, so preset entries are replaced by the current defaults.
            if (matchFieldInfo != null && !"".equals(matchFieldInfo.trim())) {
                // 以预置的默认匹配字段为基础
                List<Map<String, Object>> defaultEntryList = RPASettleSchemeDefaultValueHelper.getDefaultEntryMap(settleRelation, mainEntityKey, asstEntityKey);
                List<Map<String, Object>> fieldEntryList = (List<Map<String, Object>>) SerializationUtils
                        .fromJsonString(matchFieldInfo, List.class);
                // 保留非预置的匹配字段
                for (Map<String, Object> fieldEntry : fieldEntryList) {
                    // Each stored entry needs a non-null Boolean preference value here.
                    boolean preference = (Boolean) fieldEntry.get("preference");
                    if (!preference) {
                        defaultEntryList.add(fieldEntry);
                    }
                }
                String newMatchFieldInfo = SerializationUtils.toJsonString(defaultEntryList);
                this.getModel().setValue("matchfieldinfo", newMatchFieldInfo, i);
            }
            // 保存更新值
            this.getModel().setValue("asstfilter_tag", newAsstExpression, i);
            this.getModel().setValue("mainfilter_tag", newMainExpression, i);
        }
    }

    /**
     * The main side takes the model of the scheme's own app. The counter side switches to the
     * other app only for the cross relation: APARSETTLE in an AP scheme, ARAPSETTLE in an AR
     * scheme. Example: an AP scheme with ap=2, ar=1 and APARSETTLE gives (2,1), and any other
     * relation gives (2,2).
     */
    private Tuple<Integer, Integer> setMainAndAsstSettleModel(int apSettleModel, int arSettleModel, String settleRelation) {
        int mainSettleModel = 1;
        int asstSettleModel = 1;
		if ("ap_rpa_settlescheme".equals(settleSchemeEntity())) {
            mainSettleModel = apSettleModel;
            if (SettleRelationEnum.APARSETTLE.getValue().equals(settleRelation)) {
                asstSettleModel = arSettleModel;
            }
            else {
                asstSettleModel = apSettleModel;
            }
        }
        else {
            mainSettleModel = arSettleModel;
            if (SettleRelationEnum.ARAPSETTLE.getValue().equals(settleRelation)) {
                asstSettleModel = apSettleModel;
            }
            else {
                asstSettleModel = arSettleModel;
            }
        }
        return Tuple.create(mainSettleModel, asstSettleModel);
    }
}
