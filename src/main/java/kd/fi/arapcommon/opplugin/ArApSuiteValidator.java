/*
 * Blocks the operation for bills that contain kit materials which are not fully kitted.
 * ArApSuiteService.checkSuite returns a map from bill number to the affected row numbers, and one
 * error is added per listed row, naming the row and the current operation.
 */
package kd.fi.arapcommon.opplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.arapcommon.service.ArApSuiteService;

/**
 * 应收/应付工作台套件校验
 */
public class ArApSuiteValidator extends AbstractValidator {

  @Override
  public void validate() {
    ArApSuiteService service = new ArApSuiteService(this.entityKey);
    Map<String, List<Integer>> unSuiteMap = service.checkSuite(this.dataEntities);
    if (unSuiteMap.isEmpty()) {
      return;
    }

    for (ExtendedDataEntity dataEntity : this.dataEntities) {
      String billNo = dataEntity.getBillNo();
      List<Integer> seqList = unSuiteMap.get(billNo);
      // Bills missing from the map, or mapped to an empty list, passed the kit check.
      if (seqList == null || seqList.isEmpty()) {
        continue;
      }
      for (Integer seq : seqList) {
        String msg =
            String.format(
                ResManager.loadKDString("物料明细第%1$s行，为套件物料，但未齐套，不允许%2$s。", "ArApSuiteValidator_0", "fi-arapcommon",
                    new Object[0]),seq,this.getOperationName());
        this.addErrorMessage(dataEntity,msg);
      }
    }
  }
}
