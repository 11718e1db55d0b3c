// Stand-in for the AP module: the import of payable settlement records, a plain subclass of the shared
// BaseSettleImportPlugin. It accepts the payable relations and checks each row with the base's public checks:
// the main and other bills exist and are audited (paid), amounts have one direction, partners match, and the
// amounts fit the settleable amounts.
package kd.fi.ap.formplugin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.impt.BaseSettleImportPlugin;
import kd.fi.arapcommon.vo.ImportSettleVo;

public class ApSettleRecordImportPlugin extends BaseSettleImportPlugin {
    @Override
    public String getEntityName() {
        return "ap_settlerecord";
    }

    @Override
    public List<String> getSettleRelation() {
        return Arrays.asList("appaysettle", "apself", "aparsettle", "aprecsettle");
    }

    @Override
    public String checkDataInfo(JSONObject data, String mainBillNo, List<String> asstBillNos,
            Map<String, ImportSettleVo> asstSettleVoMap, ImportSettleVo mainBillVo, List<ImportSettleVo> asstBillVos,
            String settleRelation, String orgNumber, String mainEntity, String asstEntity) {
        String message = existsBillNo(mainBillVo, orgNumber, mainEntity, mainBillNo);
        if (message == null) {
            message = checkAsstBillNo(asstBillNos, asstSettleVoMap, orgNumber, asstEntity);
        }
        if (message == null) {
            message = checkDirection(mainBillVo, asstBillVos, settleRelation);
        }
        if (message == null) {
            message = asstactCheck(mainBillVo, asstBillVos, settleRelation);
        }
        if (message == null) {
            message = checkCanSettleAmt(data, settleRelation, mainBillVo, asstBillVos,
                    SettleRelationEnum.getNameByValue(settleRelation));
        }
        return message;
    }
}
