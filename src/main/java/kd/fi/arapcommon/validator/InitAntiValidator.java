/*
 * Blocks undoing the initialization of AR or AP opening balances for any init record that has not
 * yet finished initialization. validate gathers the ids of all records and reads their stored
 * finish flag and organization in one query. It then maps each result row back to its record to
 * attach the error.
 */
package kd.fi.arapcommon.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应收、应付期初录入 反初始化 后端校验器
 */
public class InitAntiValidator extends AbstractValidator {
    /**
     * 当前实体是否为应收初始化
     */
    private boolean isAr;

    @Override
    public void validate() {
        // entityKey decides the mode: only ar_init is treated as AR, which also selects the policy
        // type field and the message naming both organization and policy type.
        isAr = "ar_init".equals(this.entityKey);

        Set<Long> initIds = new HashSet<>(8);
        // Maps ids back to records so query results can carry errors to the right record; a
        // duplicate id keeps only the last record.
        Map<Long, ExtendedDataEntity> idAndEntity = new HashMap<>(8);
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            Long id = info.getLong("id");
            initIds.add(id);
            idAndEntity.put(id, dataEntity);
        }

        // 查询各初始化记录的结束初始化状态
        String selectors = isAr ? "id, isfinishinit, org.name, policytype.name" : "id, isfinishinit, org.name";

        // The finish state is read from the database instead of from the records, and an id with
        // no stored row returns nothing and so gets no error.
        DynamicObjectCollection researchInit = QueryServiceHelper.query(entityKey, selectors, new QFilter[]{new QFilter("id", "in", initIds)});

        for (DynamicObject init : researchInit) {
            Long id = init.getLong("id");
            ExtendedDataEntity extendedDataEntity = idAndEntity.get(id);
            // 校验：是否未结束初始化
            boolean isFinishInit = init.getBoolean("isfinishinit");
            if (!isFinishInit) {
                String message = null;
                String orgName = init.getString("org.name");
                if (isAr) {
                    String policyTypeName = init.getString("policytype.name");
                    message = String.format(ResManager.loadKDString("结算组织“%1$s”、政策类型“%2$s”：未结束初始化，不能反初始化。", "InitAntiValidator_0", "fi-arapcommon"), orgName, policyTypeName);
                } else {
                    message = ResManager.loadKDString("结算组织“%s”未结束初始化，不能反初始化。", "InitAntiValidator_1", "fi-arapcommon", orgName);
                }
                this.addErrorMessage(extendedDataEntity, message);
            }
        }

    }
}
