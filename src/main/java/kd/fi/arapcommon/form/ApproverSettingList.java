/*
 * Adds a current-handler text column to a bill list and fills it from workflow status. The column
 * is inserted where the creator name column sits. When an enabled process definition exists for
 * the bill form, a replacement data provider looks up the current node and up to three
 * participants for each bill on every page it loads, and stores the results in auditorsNameMap.
 * packageData then reads that map by row id to format the column, so text is available only for
 * rows of the most recently loaded page.
 */
package kd.fi.arapcommon.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.DynamicTextListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.fi.arapcommon.helper.BizExtendHelper;
import kd.fi.arapcommon.util.StringUtils;

/**
 * 列表增加当前处理人列，显示工作流当前节点及审批人
 */
public class ApproverSettingList extends AbstractListPlugin {

    private static Log log = LogFactory.getLog(ApproverSettingList.class);

    /**
     * Maps each bill id, as a string, to its display text; it is replaced as a whole on each page
     * load.
     */
    private Map<String,String> auditorsNameMap = new HashMap<>();

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        getModel();
        DynamicTextListColumn col = new DynamicTextListColumn();
        String caption = ResManager.loadKDString("当前处理人", "ApproverSettingList_0", "fi-arapcommon");
        String captionExt = BizExtendHelper.showApproverCaptionExt();
        // An extension caption, when non-empty, replaces the localized default.
        caption = ObjectUtils.isEmpty(captionExt) ? caption : captionExt;
        col.setCaption(new LocaleString(caption));
        col.setKey("approver");
        col.setFieldName("approver");
        col.setSeq(2);
        args.getDynamicTextListColumns().add(col);

        // The new column takes the position of creator.name, pushing that column right. When no
        // such column exists, the index stays 0 and the approver column becomes the first list
        // column.
        int insertIndex = 0;
        List<IListColumn> listColumns = args.getListColumns();
        for(int i=0;i<listColumns.size();i++) {
            final IListColumn column = listColumns.get(i);
            if(column instanceof ListColumn) {
                String key = ((ListColumn) column).getFieldKey();
                if("creator.name".equals(key)){
                    insertIndex = i;
                    break;
                }
            }
        }


        ((List) listColumns).add(insertIndex, col);


    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The replacement provider is installed only if wf_processdefinition has a row for this
        // bill form whose enable field equals "enable"; otherwise the map stays empty and the
        // column shows nothing.
        QFilter qFilter = new QFilter("entrabill","=",((BillList)args.getSource()).getBillFormId());
        qFilter = qFilter.and("enable","=","enable");
        if(QueryServiceHelper.exists("wf_processdefinition", new QFilter[]{qFilter})){
            args.setListDataProvider(new ListDataProvider() {
                @Override
                public DynamicObjectCollection getData(int startRow, int pageSize) {
                    DynamicObjectCollection collection = super.getData(startRow, pageSize);
                    List<String> pkId = new ArrayList<>();
                    collection.forEach(v -> {
                        pkId.add(String.valueOf(v.getPkValue()));
                    });
                    // An empty page skips the workflow call. Any exception from it is logged and
                    // swallowed, so the page still loads.
                    if (pkId.size() > 0) {

                        try {

                            setNextAuditor(collection, pkId);
                        }catch (Exception e){
                            log.info("ApproverSettingList >>>>> 设置审批人时出现异常");
                        }

                    }
                    return collection;
                }

                // Returns true unless the list is opened as a lookup.
                protected boolean isOnlyPK4SelectedAllRows() {
                    ListShowParameter listShowParameter = (ListShowParameter) ApproverSettingList.this.getView().getFormShowParameter();
                    boolean notSelBill = !listShowParameter.isLookUp();
                    return notSelBill;

                }
            });

        }
    }

    /**
     * 批量获取下一审批人
     */
    private void setNextAuditor(DynamicObjectCollection collection, List<String> pkId) {
        auditorsNameMap = getNextAuditor(pkId);


    }

    private Map<String,String> getNextAuditor(List<String> pkIds) {
        Map<String,String> nodeMap  = new HashMap<>(8);
        String[] ids = new String[pkIds.size()];
        pkIds.toArray(ids);
        Map<String, List<BizProcessStatus>> allPro = WorkflowServiceHelper.getBizProcessStatus(ids);
        for (Map.Entry<String, List<BizProcessStatus>> entry : allPro.entrySet()) {
            List<BizProcessStatus> node = entry.getValue();


            // For each bill, nodeName ends as the node of the last status read. Non-blank
            // participant names are collected, each with a leading comma; after the third, "..."
            // is added and the loop stops. For example, names A, B, C, D give ",A,B,C...", and
            // removing the first comma yields "Node/A,B,C...".
            int count = 0;
            String nodeName = "";
            StringBuilder participantName
                    = new StringBuilder();
            StringBuilder msg = new StringBuilder();
            try {
                for (BizProcessStatus e : node) {
                    nodeName = e.getCurrentNodeName();
                    String auditor = e.getParticipantName();
                    e.getProcessStatus();
                    if (auditor != null && !"".equals(auditor.trim())) {
                        participantName.append(',').append(auditor);
                        count++;
                        if (count == 3) {
                            participantName.append("...");
                            break;
                        }
                    }
                }
                // Without a node name the bill gets an empty string, even if participants were
                // found.
                if (!StringUtils.isEmpty(nodeName)) {
                    msg.append(nodeName);
                    if (!ObjectUtils.isEmpty(participantName)) {
                        msg.append('/').append(participantName.toString().replaceFirst(",", ""));
                    }
                }
            } catch (Exception e) {
                log.info("ErWorkFlowFlexListForOtherPlugin>>>获取审批人出现异常: " + e.getMessage());
            }
            // A bill is still entered when an exception occurs, carrying whatever text was built
            // before it.
            nodeMap.put(entry.getKey(),msg.toString());
        }
        // Extension results override the workflow text for the same bill id.
        Map<String, String> nodeExtMap = BizExtendHelper.showApproverExt(pkIds);
        if(nodeExtMap.size() == 0){
            return nodeMap;
        }
        nodeMap.putAll(nodeExtMap);
        return nodeMap;
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        Object source = e.getSource();
        if ((source instanceof DynamicTextColumnDesc)) {
            String key = ((DynamicTextColumnDesc) source).getKey();
            if("approver".equals(key)) {
                DynamicObject rowData = e.getRowData();
                Object pk = rowData.get("id");
                // Ids are matched as strings, like the keys built in getData; a row missing from
                // the map gets a null value.
                e.setFormatValue(auditorsNameMap.get(String.valueOf(pk)));
            }

        }
    }
}
