/*
 * Narrows the department lookup (F7) list of a payable/receivable bill to departments tied to an
 * organization relation. When the department field's lookup opens, it reads the "orgRelation"
 * custom parameter and asks the org service for the related org ids. It adds the source org if it
 * is administrative, and adds the bill creator's departments. It then filters the list to exactly
 * those ids and drops "orgRelation" from the custom parameters. The model passed to the
 * constructor is only read, for the creator field.
 */
package kd.fi.arapcommon.formplugin.listener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 应收应付单预置部门监听器
 */
public class ArApBillBeforeF7SelectListener implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(ArApBillBeforeF7SelectListener.class);

    /**
     * Field key that triggers filtering; as a final field with a literal initializer it is a
     * constant, so it can serve as the switch case label below.
     */
    private final String HEAD_DEPARTMENT = "department";

    /**
     * Bill data model, used only by getOperatorDept to read the creator.
     */
    private IDataModel model = null;

    public ArApBillBeforeF7SelectListener(IDataModel model) {
        this.model = model;
    }

    /**
     * F7 选择前按字段过滤
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Dispatches on the property name; lookups on any field other than the department pass
        // through with their filters unchanged.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
            case HEAD_DEPARTMENT:
                filterDepartment(beforeF7SelectEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 部门重新过滤
     * @param beforeF7SelectEvent
     */
    private void filterDepartment(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The cast expects the lookup to be opened with a ListShowParameter, since the list filter
        // parameter is replaced further down.
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if (showParameter == null) {
            // 创建参数为空，直接返回
            logger.warn("beforeF7SelectEvent.getFormShowParameter() is null");
            return;
        }
        Map<String, Object> customParams = showParameter.getCustomParams();
        // Expected to carry orgpkid, number, directtype, fromtype and totype; without it the
        // default list filter stays in place.
        Map<String, Object> orgRelation = (Map<String, Object>) customParams.get("orgRelation");
        if (orgRelation == null) {
            logger.info("orgRelation is null");
            return;
        }
        // An org id of 0 means there is no source org, so no relation can be resolved and the list
        // keeps its default filter.
        Long orgPkId = (Long) orgRelation.get("orgpkid");
        if (orgPkId == 0) return;
        // String.valueOf turns a missing key into the text "null" rather than a null reference.
        String relationTypeNumber = String.valueOf(orgRelation.get("number"));
        String directType = String.valueOf(orgRelation.get("directtype"));
        String fromType = String.valueOf(orgRelation.get("fromtype"));
        String toType = String.valueOf(orgRelation.get("totype"));

        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(orgPkId);
        param.setNumber(relationTypeNumber);
        param.setToViewType(toType);
        param.setFromViewType(fromType);
        param.setDirectViewType(directType);

        // Logs the filters present before they are replaced, together with the relation
        // parameters.
        logger.info("ListFilterParameter filter:{}, param : {}", showParameter.getListFilterParameter().getQFilters().toString(), param);
        // Resolves the org ids reachable from orgPkId through the given relation type and view
        // types.
        List<Long> subDeptIds = OrgUnitServiceHelper.getBizRelationOrgIds(param);
        if (CollectionUtils.isNotEmpty(subDeptIds)) {
            // The set removes duplicates among the related ids, the source org and the creator's
            // departments.
            Set<Long> orgSet = new HashSet<>(subDeptIds);

            // 查询父级组织
            DynamicObject org = QueryServiceHelper.queryOne(
                    "bos_org", "id, fisadministrative", new QFilter[]{new QFilter("id", "=", orgPkId)}
            );
            // The source org itself is offered only when it is flagged administrative, so it can
            // be chosen as a department.
            if (org != null && org.getBoolean("fisadministrative")) {
                orgSet.add(org.getLong("id"));
            }

            List<Long> operatorDept = getOperatorDept();
            if (CollectionUtils.isNotEmpty(operatorDept)) {
                // 补充创建人所属部门
                orgSet.addAll(operatorDept);
            }

            logger.info("orgSet.size:{}", orgSet.size());
            // The full id list is logged only for fewer than 500 entries, which keeps log lines
            // bounded.
            if (orgSet.size() < 500) {
                logger.info("orgSet:{}", orgSet);
            }
            // The lookup then shows only ids in orgSet: related orgs, the administrative source
            // org and the creator's departments.
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgSet));
            // The relation parameter is dropped once its result has been turned into the id
            // filter.
            customParams.remove("orgRelation");
        } else {
            // With no related ids, nothing is changed, including the orgRelation parameter.
            logger.info("subDeptIds is empty");
        }
    }

    /**
     * 获取创建人所属部门
     * @return java.util.List<java.lang.Long>
     */
    private List<Long> getOperatorDept() {
        // Returns null when the creator is not set to a base-data object, and the caller then adds
        // no departments.
        Object creator = model.getValue("creator");
        if (!(creator instanceof DynamicObject)) {
            return null;
        }
        DynamicObject creatorObj = (DynamicObject) creator;
        return UserServiceHelper.getUserDepartments(creatorObj.getLong("id"), Boolean.FALSE, Boolean.FALSE);
    }
}
