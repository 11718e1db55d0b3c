/*
 * Blocks unaudit for bills whose billsrctype equals the FROMEAS value, limited to a fixed list of
 * receivable and payable entities. validate returns early for any other operation or entity. It
 * then resolves the entity display name once and adds one message per matching data entity,
 * showing its bill number and that name.
 */
package kd.fi.arapcommon.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.arapcommon.enums.BillSrcTypeEnum;

/**
 * 源单为EAS集成同步的单据，不允许反审核
 */
public class FromEasBillValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operationKey = this.getOperateKey();
        // Every operation other than unaudit passes without checks.
        if (!"unaudit".equals(operationKey)) {
            return;
        }
        Set<String> validateEntityKeys = this.getValidateEntityKeys();
        if (!validateEntityKeys.contains(this.getEntityKey())) {
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The localized display name is loaded once per call and reused in every message.
        String entityName = MetadataServiceHelper.getDataEntityType(this.getEntityKey()).getDisplayName().getLocaleValue();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Bills with any other billsrctype value pass.
            if (BillSrcTypeEnum.FROMEAS.getValue().equals(bill.getString("billsrctype"))) {
                this.addMessage(dataEntity, String.format(
                        ResManager.loadKDString("单据编号为“%1$s”的“%2$s”为EAS集成方案同步的单据，为保证数据一致性，不允许反审核。",
                                "FromEasBillValidator_0", "fi-arapcommon", new Object[0]),
                        bill.getString("billno"), entityName));
            }
        }
    }

    /**
     * Builds a new set of the eleven entity keys on each call; entities not listed skip the check
     * entirely.
     */
    private Set<String> getValidateEntityKeys() {
        Set<String> entityKeys = new HashSet<>(8);
        entityKeys.add("ap_finapbill");
        entityKeys.add("ar_finarbill");
        entityKeys.add("ap_busbill");
        entityKeys.add("ar_busbill");
        entityKeys.add("ap_payapply");
        entityKeys.add("ap_paidbill");
        entityKeys.add("ar_receivedbill");
        entityKeys.add("ar_baddebtlossbill");
        entityKeys.add("ap_liquidation");
        entityKeys.add("ar_liquidation");
        entityKeys.add("ar_revcfmbill");
        return entityKeys;
    }

}
