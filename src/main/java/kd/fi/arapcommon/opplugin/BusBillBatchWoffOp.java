/*
 * Batch write-off for business bills. When the transaction begins, the selected bills are pushed
 * through a BOTP conversion into target bills of the same entity. Those target bills are flagged
 * as self write-off and saved through a separate save operation, with options that turn off
 * workflow and write-back locking. Any conversion failure aborts the operation with an exception.
 * Only this class's two validators are registered.
 */
package kd.fi.arapcommon.opplugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.OperationHelper;

/**
 * 
 * @Description 业务单据批量优惠核销
 */
public class BusBillBatchWoffOp extends ArapBaseOp {

    /**
     * Set from the first entity's type in beginOperationTransaction; it is both source and target
     * entity of the push.
     */
    private String busEntityKey;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // super is not called, so the validators from ArapBaseOp are not registered for this
        // operation.
        e.addValidator(new BusBillBatchWoffValidator());
        e.addValidator(new BusBillWoffRevaluaTionValidator());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //调用下推操作生成优惠单和核销单
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> ids = Arrays.stream(dataEntities).map(v -> v.getLong("id")).collect(Collectors.toList());
        //原单实体
        busEntityKey = dataEntities[0].getDataEntityType().getName();
        //是否应收
        boolean isAr = false;
        // An entity name starting with "ar" selects the first rule constant passed to push4Result;
        // any other name selects the second.
        if (this.busEntityKey.startsWith("ar")) {
            isAr = true;
        }
        Map<String, String> paramMap = this.getOption().getVariables();
        // When the option has no variables, a new local map is used, so the values put into it
        // only reach push4Result.
        if (paramMap == null) {
            paramMap = new HashMap<>(2);
        }
        String entityName = paramMap.get("entity");
        // An "entity" variable means a direct write-off: mode "batch" is set and the bills are
        // saved into that entity; otherwise they are saved into the source entity.
        if (entityName != null)// 直接核销过来的
        {
            paramMap.put("woffmode", "batch");//直接核销下推场景
        } else // 优惠单下推过来的
        {
            entityName = busEntityKey;
        }
        paramMap.put("isselfwoff", "true");//不走直接核销默认逻辑

        Map<String, Object> resultMap =
                BOTPHelper.push4Result(busEntityKey, busEntityKey,
                        isAr ? "697561685841434624" : "712748085842822144", ids, paramMap);
        Object convertResult = resultMap.get("convertResult");
        // Any convertResult in the result map is treated as a failure: its message is thrown as a
        // KDBizException with the "botp" code.
        if (convertResult != null) {
            ConvertOperationResult result = (ConvertOperationResult) convertResult;
            ErrorCode ec = new ErrorCode("botp", result.getMessage());
            throw new KDBizException(ec);
        }
        List<DynamicObject> woffBills = (List<DynamicObject>) resultMap.get("trgBills");
        // An empty target list ends the operation without saving anything.
        if (woffBills.isEmpty()) {
            return;
        }

        for (DynamicObject trgBusBill : woffBills) {
            trgBusBill.set("isselfwoff", Boolean.TRUE);
        }
        this.doOperation(entityName, woffBills);

    }

    private void doOperation(String entityName, List<DynamicObject> woffBills) {
        OperateOption option = OperateOption.create();
        // Marks the save as rights-granted and as a write-off, turns off workflow and write-back
        // locking, and then has OperationHelper.assertResult check the save result.
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("iswoff", "true");
        option.setVariableValue("WF", "false");//不需要走工作流
        option.setVariableValue("mutex_writeback", "false");//不锁定下游单据
        //operationResult会返回生成的单据信息
        OperationResult result =
                OperationServiceHelper.executeOperate("save", entityName,
                        woffBills.toArray(new DynamicObject[] {}), option);
        OperationHelper.assertResult(result);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // super runs first, so these fields are added on top of the fields the base class collects
        // from its execution controls.
        super.onPreparePropertys(e);
        List<String> lst = e.getFieldKeys();
        //添加表头
        lst.add("org");
        //未开票金额
        lst.add("e_uninvoicedamt");
        //未开票数量
        lst.add("e_uninvoicedqty");
        lst.add("e_taxrate");
        lst.add("e_iswriteoff");
        lst.add("isrevaluation");
        lst.add("sourcebillid");
        lst.add("hadrevaluation");
        lst.add("billsrctype");
    }
}
