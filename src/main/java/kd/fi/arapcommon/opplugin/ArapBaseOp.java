/*
 * Abstract base for receivable/payable operations. initialize looks up the execution-control
 * records for this bill entity and operation key, builds their validators, and collects the fields
 * those validators and their data filters need. onPreparePropertys then adds those fields to the
 * load, and onAddValidators registers the common validators together with the execution-control
 * ones. Around the transaction, the begin and end are logged and workbench permission is checked.
 * The other hooks depend on initialize having filled the two fields first.
 */
package kd.fi.arapcommon.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.fi.arapcommon.enums.BillOperationEnum;
import kd.fi.arapcommon.excecontrol.AbstractExecControlValidator;
import kd.fi.arapcommon.excecontrol.ExecCtrlHelper;
import kd.fi.arapcommon.helper.BOTPConditionHelper;
import kd.fi.arapcommon.service.log.LogUtil;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.OperationUtils;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.validator.DecimalScopeValidator;
import kd.fi.arapcommon.validator.FromEasBillValidator;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description 应收套件基础操作类，所有应收操作类均继承自本类
 **/
@SdkDeprecated
public abstract class ArapBaseOp extends AbstractOperationServicePlugIn {

    /**
     * Replaced in initialize; it stays empty when there is no operation key or no control records,
     * so onAddValidators then adds no control validators.
     */
    private List<AbstractExecControlValidator> execControlValidators = new ArrayList<>(8);
    /**
     * A set, so a field requested by several validators or filters is added to the load only once.
     */
    private final Set<String>  selectors = new HashSet<>(64);


    @Override
    public void initialize(InitOperationArgs e) {
        // With no operation key there is nothing to look up, and both collections stay empty.
        if (operateMeta.get("key") == null) {
            return;
        }
        DynamicObject[] execControls = ExecCtrlHelper.getNormalExecControl(billEntityType.getName(), operateMeta.get("key").toString());

        if (ObjectUtils.isEmpty(execControls)) {
            return;
        }
       // Must come before getExecControlSelectors, which iterates this list to collect fields.
       execControlValidators = ExecCtrlHelper.getExecControlValidator(execControls);
        //获取执行控制信息，添加选择字段
        getExecControlSelectors(execControls);
    }

    /**
     * @Description 执行校验初始化，设置必要字段
     **/
    @Override
    @SdkDeprecated
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        if (operateMeta != null) {
            if(!selectors.isEmpty()){
                fieldKeys.addAll(selectors);
            }
        }
    }


    /**
     * @Description 初始化校验
     **/
    @SdkDeprecated
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //添加套件公用校验
        e.addValidator(new FromEasBillValidator());
        if (operateMeta != null) {
            Object type = operateMeta.get("type");
            //保存、提交校验放行金额范围
            if ("save".equals(type) || "submit".equals(type)) {
                // Only operations whose type is exactly "save" or "submit" get the amount-range
                // check.
                e.addValidator(new DecimalScopeValidator());
            }

            if(!execControlValidators.isEmpty()){
                for(AbstractExecControlValidator controlValidator:execControlValidators){
                    e.addValidator(controlValidator);
                }
            }
        }
    }


    @Override
    @SdkDeprecated
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        //打印操作日志
        String opKey = e.getOperationKey();
        // Closes the log entry opened by beginLog in beforeExecuteOperationTransaction.
        LogUtil.endLog(opKey, e.getDataEntities());
    }

    @Override
    @SdkDeprecated
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        //打印操作日志
        String opKey = e.getOperationKey();
        // Takes the entity name from the first data entity, so at least one entity is expected
        // here.
        LogUtil.beginLog(opKey, e.getDataEntities()[0].getDynamicObjectType().getName());
        //操作控制检查
        operationCheck(e);
    }

    /**
     * 操作检查
     * @param e
     */
    protected void operationCheck(BeforeOperationArgs e) {
        // Skips the check when there is no option or it has no variables. It also skips it when
        // the "ignoreapplypaycheck" config is "true" (case-insensitive) and the first entity is
        // ap_payapply. Otherwise it asks OperationUtils whether the app in "appnumber" allows this
        // operation, and cancels with a message if not.
        OperateOption operation = this.getOption();
        if(operation == null) {
            return;
        }
        //报账工作台使用发送消息
        if(EmptyUtils.isEmpty(operation.getVariables())) {
            return;
        }

        //控制是否忽略付款申请单的报账工作台检查
        String ignoreApplyPayCheck = StdConfig.get("ignoreapplypaycheck");
        if("true".equalsIgnoreCase(ignoreApplyPayCheck) && "ap_payapply".equals(e.getDataEntities()[0].getDataEntityType().getName())) {
            return;
        }

        String appId = operation.getVariables().get("appnumber");
        // The operation key is mapped through BillOperationEnum.valuesOf before the permission
        // lookup.
        boolean operationPermission = OperationUtils.hasOperationPermission(appId, billEntityType.getName(), BillOperationEnum.valuesOf(e.getOperationKey()));
        if(!operationPermission) {
            e.setCancelMessage(ResManager.loadKDString("报账工作台下禁止使用此功能。","ArapBaseOp_0",
                    "fi-arapcommon", new Object[0]));
            e.setCancel(true);
        }

    }

    /**
     *  获取执行控制插入字段
     * @param execControls
     */
    private void  getExecControlSelectors(DynamicObject[] execControls){
        // Each control validator lists the fields it reads; they are merged into the shared
        // selector set.
        for(AbstractExecControlValidator controlValidator:execControlValidators){
           selectors.addAll(controlValidator.preparePropertys());
        }
        String entityName = billEntityType.getName();

        for(DynamicObject execControl:execControls){
            // 数据过滤条件
            String dataFilterJson  = execControl.getString("datafilterjson_tag");
            // 获取数据过虑条件中的数据源字段
            Set<String> tempSelectors = BOTPConditionHelper.getFormulaFieldsName(entityName, dataFilterJson);
            selectors.addAll(tempSelectors);
        }
    }
}
