/*
 * Checks, on the CT group tenant, payable bills that were generated by synchronization and are not
 * written off against their data held in the tenants they belong to. Matching bills are grouped by
 * tenant, and each tenant's bill ids are checked in one service call with billstatus placed on the
 * skip list. Messages from all tenants are merged by bill id and reported on the entities they
 * belong to.
 */
package kd.fi.arapcommon.ct.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.DataECCheckParam;
import kd.fi.arapcommon.ct.param.TenantParam;
import kd.fi.arapcommon.ct.service.check.CtFinApDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 同步生成的财务应付单数据一致性校验
 */
public class CtApAuditValidator extends AbstractValidator {
  
  @Override
  public void validate() {
    // 是否为cloudCT环境
    boolean isCt = CtBotpHelper.isCt();
    // Unlike the other CT validators, this one runs only on the group tenant.
    if (!isCt || !CtBotpHelper.isGroupTenant()) {
      return;
    }
    // 校验开关是否开启
    if ("false".equals(StdConfig.get("CtApAuditValidator"))) {
      return;
    }
    ExtendedDataEntity[] datas = this.getDataEntities();

    // 筛选出需要校验的同步生单单据
    List<DynamicObject> finBills = new ArrayList<>(10);
    for (ExtendedDataEntity data : datas) {
      DynamicObject apBill = data.getDataEntity();
      String srcType = apBill.getString("billsrctype");
      // 21：同步生单
      if (!apBill.getBoolean("iswrittenoff") && "21".equals(srcType)) {
        finBills.add(apBill);
      }
    }
    // 没有需要校验的单据
    if (finBills.isEmpty()) {
      return;
    }
    Map<Long, String> checkResult = new HashMap<>(4);
    // 获取租户
    List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(finBills);
    ICtDataECCheckService checkService = new CtFinApDataECCheckService();
    for (TenantParam tenantParam : TenantParamList) {
      CtsyTenant tenant = tenantParam.getTenant();
      List<DynamicObject> bills = tenantParam.getBills();
      List<Long> billIds =
          bills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
      DataECCheckParam param = new DataECCheckParam();
      param.setTenantId(tenant.getTenantId());
      param.setAccountId(tenant.getAccountId());
      param.setBillEntity(this.entityKey);
      param.setBillIds(billIds);
      // billstatus is added to the list of properties the check service is told not to compare.
      param.getNoNeedCheckPropList().add("billstatus");
      Map<Long, String> checkMap = checkService.check(param);
      if (!ObjectUtils.isEmpty(checkMap)) {
        // Results from all tenants are merged by bill id, so a later tenant's message replaces an
        // earlier one for the same id.
        checkResult.putAll(checkMap);
      }
    }
    if (!ObjectUtils.isEmpty(checkResult)) {
      for (ExtendedDataEntity data : datas) {
        DynamicObject apBill = data.getDataEntity();
        // Bills that were filtered out or passed the check have no entry and so get no error.
        String checkMessage = checkResult.get(apBill.getLong("id"));
        if (checkMessage != null) {
          addErrorMessage(
              data,
              ResManager.loadKDString("单据一致性检查：%s", "CtApAuditValidator_0", "fi-arapcommon", checkMessage));
          // Moves on to the next bill, so every failing entity in the run is reported.
          continue;
        }
      }
    }
  }
}
