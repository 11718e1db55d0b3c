/*
 * Fills the left tree of a parameter form with clouds and apps and selects a starting node when
 * the form's data is bound. afterBindData hides unused panels, and buildRootNode fetches the
 * subsystem tree. It narrows the tree with TreeNodeFilter, then to a single hard-coded app id and
 * the clouds that own enabled rows in t_bas_sysparaconsole. The selection starts at the first app
 * of the first cloud, moves to the user's saved node when that node is still present, and finally
 * to an app given through the switchToApp show parameter; the saved setting is rewritten when it
 * points at a missing node.
 */
package kd.fi.arapcommon.form.base;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.dataentity.SingleORM;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.util.TreeNodeFilter;
import kd.bos.util.CollectionUtils;

/**
 * 业务域应用中台-应用参数
 */
public class ArSysParameterFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    /**
     * Control keys from the form layout; each must match a control there for the hide, tab and
     * tree calls to find it.
     */
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String SPLITPANELAP = "splitpanelap";
    private static final String TABGROUPAP = "tabgroupap";
    private static final String TABPAGEAPP = "tabpageapp";
    private static final String TABPAGESYS = "tabpagesys";
    private static final String APPTREEVIEWAP = "apptreeviewap";
    private static final String APPRIGHTPANEL = "apprightpanel";
    /**
     * Per-user config key whose JSON value holds selectedNodeId and paramType.
     */
    private static final String LAST_SELECTED_PARAM = "last_selected_param";
    /**
     * Show parameter naming an app by number; read once, then removed from the custom params.
     */
    private static final String SWITCHTOAPP = "switchToApp";
    private static final String SELECTEDNODEID = "selectedNodeId";
    // 应用下参数
    private static final String PARAMTYPE = "paramType";

    /**
     * 在控件布局完成后，系统参数的左侧树构建完成(只运行一次)
     *
     * @param e 事件
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // 设置是否不用呈现
        this.getView().setVisible(Boolean.FALSE, new String[] { FLEXPANELAP });
        this.getView().setVisible(Boolean.FALSE, new String[] { SPLITPANELAP });
        this.getView().setVisible(Boolean.FALSE, new String[] { TABPAGESYS });
        // 默认选中应用页签
        final Tab tab = this.getView().getControl(TABGROUPAP);
        // The system tab page was hidden just above, so the app tab is selected and activated to
        // become the current page.
        tab.selectTab(TABPAGEAPP);
        tab.activeTab(TABPAGEAPP);
        /**
         * 构建数据根节点(应用等节点)
         * 数据结构为： -根节点 |-云 |---应用
         *
         */
        final TreeNode rootNode = this.buildRootNode();
        // A null tree or a root whose clouds were all filtered out leaves nothing to show, so the
        // right panel is hidden and the tree view stays empty.
        if (rootNode == null || CollectionUtils.isEmpty(rootNode.getChildren())) {
            this.getView().setVisible(Boolean.FALSE, new String[] { APPRIGHTPANEL });
            return;
        }
        // 获取左侧root树
        final TreeView tree = (TreeView) this.getControl(APPTREEVIEWAP);
        tree.addNode(rootNode);
        // Registered before the default selection below so the click raised there reaches the
        // listeners; the first cloud is passed on and its children are the candidates.
        tree.addTreeNodeClickListener(this);
        // 默认选中第一个云的第一个应用
        this.clickFirstCloudNode(rootNode.getChildren().get(0), tree);
    }

    /**
     * 默认选中第一个云的第一个应用
     *
     * @param root root节点
     * @param tree 左侧root树
     */
    private void clickFirstCloudNode(final TreeNode root, final TreeView tree) {
        // 第一层
        final List<TreeNode> cloudNodes = root.getChildren();
        // A cloud retained only for its enabled parameter rows can have no apps here, in which
        // case the right panel is hidden.
        if (CollectionUtils.isEmpty(cloudNodes)) {
            this.getView().setVisible(Boolean.FALSE, new String[] { APPRIGHTPANEL });
            return;
        }

        // 获取第一个节点(云)
        TreeNode firstNode = cloudNodes.get(0);
        // 获取用户保存到配置的
        firstNode = this.getUserSelectedNode(root, firstNode);
        // Applied after the saved selection, so an explicit switchToApp app takes priority over
        // the remembered node.
        firstNode = this.getCustomInitApp(root, firstNode);

        // 默认选中第一个节点
        tree.focusNode(firstNode);
        // Expanding the node's parent makes it visible; the raised click carries the cloud id and
        // node id so listeners react as to a user click.
        tree.expand(firstNode.getParentid());
        tree.treeNodeClick(root.getId(), firstNode.getId());
    }

    /**
     * 获取用户之前选中的节点
     *
     * @param root 根节点
     * @param srcFirstNode 默认第一个节点
     * @return 云
     */
    private TreeNode getUserSelectedNode(final TreeNode root, final TreeNode srcFirstNode) {

        // Keeps the first app unless the saved id equals the id of one of root's direct children.
        TreeNode firstNode = srcFirstNode;
        // 如果是最后一次引入业务平台，则取配置对应的云应用
        final List<TreeNode> treeNodes = root.getChildren();
        if (treeNodes != null && treeNodes.size() > 0) {
            // Maps child ids to nodes for a single lookup of the saved id; duplicate ids keep the
            // last node.
            final Map<String, TreeNode> nodeIds = new HashMap<>(treeNodes.size());
            for (final TreeNode node : treeNodes) {
                nodeIds.put(node.getId(), node);
            }
            final String setting = UserConfigServiceHelper
                .getSetting(RequestContext.get().getCurrUserId(), LAST_SELECTED_PARAM);
            // Without a stored setting the default is returned and nothing is written.
            if (!StringUtils.isEmpty(setting)) {
                // parseObject with the raw Map class returns a raw Map, so the assignment to a
                // typed map is unchecked.
                @SuppressWarnings("unchecked")
                final Map<String, String> map = JSONObject.parseObject(setting, Map.class);
                final String nodeId = map.get(SELECTEDNODEID);
                if (nodeIds.containsKey(nodeId)) {
                    firstNode = nodeIds.get(nodeId);
                } else {
                    // Stale saved id: with children A and B and saved id X, A is returned and the
                    // setting is rewritten to paramType "app", selectedNodeId "A".
                    UserConfigServiceHelper.clearSetting(RequestContext.get().getCurrUserId(), LAST_SELECTED_PARAM);
                    final Map<String, String> newMap = new HashMap<>(2);
                    newMap.put(PARAMTYPE, "app");
                    newMap.put(SELECTEDNODEID, srcFirstNode.getId());
                    UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), LAST_SELECTED_PARAM,
                        SerializationUtils.toJsonString(newMap));
                }
            }
        }
        return firstNode;
    }

    /**
     * 控制默认选中业务平台
     *
     * @param root 根节点
     * @param firstNode 默认第一个节点
     * @return 云
     */
    private TreeNode getCustomInitApp(final TreeNode root, final TreeNode firstNode) {

        // Returned unchanged when no switchToApp parameter is present.
        TreeNode node = firstNode;
        // 自定义参数
        final Object switchToApp = this.getView().getFormShowParameter().getCustomParam(SWITCHTOAPP);
        if (StringUtils.isNotBlank(switchToApp)) {
            // The cast and the app lookup sit in the try, so a non-String value or a lookup error
            // falls back to root's first child.
            try {
                final String bizAppId = BizAppServiceHelp.getAppIdByAppNumber((String) switchToApp);
                // A number with no matching app, or an app removed by filtering, gives null and
                // the first child is chosen.
                final TreeNode appNode = root.getTreeNode(bizAppId);
                if (appNode != null) {
                    node = appNode;
                } else {
                    node = root.getChildren().get(0);
                }
            } catch (final Exception e) {
                node = root.getChildren().get(0);
            }
            // 使用完之后需要清除参数，否则影响第二次打开
            this.getView().getFormShowParameter().getCustomParams().remove(SWITCHTOAPP);
        }
        return node;
    }

    /**
     * 构建root节点
     *
     * @return 根节点
     */
    private TreeNode buildRootNode() {
        final TreeNode root = this.getCloudAndAppTree();
        if (root != null) {
            // 设定顶级节点
            root.setId("/biz");
            root.setParentid("");
            root.setIsOpened(true);
            // Clouds owning enabled parameter rows; these are kept even if all their apps are
            // removed.
            final List<String> clouds = this.getExistCloudApps(true);
            final List<String> realApps = new ArrayList<>(10);
            // 不过滤云的节点，只对app过滤
            realApps.add("/BBRH+122=39");
            this.filterCloudAndApp(root, clouds, realApps);
        }
        return root;
    }

    /**
     * 获取云应用树
     *
     * @return 云
     */
    private TreeNode getCloudAndAppTree() {
        // A null tree skips filtering and makes buildRootNode return null.
        final TreeNode treeRoot =
            BizAppServiceHelp.getSubsysTree(null, null, null, "app", true, true, true);
        // 菜单过滤
        if (treeRoot != null) {
            this.filterCloudAndAppNodes(treeRoot);
        }
        return treeRoot;
    }

    /**
     * 使用统一解决方案过滤
     *
     * @param treeRoot 树根节点
     */
    private void filterCloudAndAppNodes(final TreeNode treeRoot) {

        // 过滤云
        List<TreeNode> cloudNodes = treeRoot.getChildren();
        // The same TreeNodeFilter narrows the cloud list and then each cloud's apps, replacing the
        // children with the results.
        final TreeNodeFilter treeNodeFilter = new TreeNodeFilter();
        cloudNodes = treeNodeFilter.filterCloudTreeNode(cloudNodes);
        treeRoot.setChildren(cloudNodes);
        // 过滤应用
        for (final TreeNode item : cloudNodes) {
            List<TreeNode> appNodes = item.getChildren();
            // A cloud with a null or empty app list is skipped.
            if (CollectionUtils.isEmpty(appNodes)) {
                continue;
            }
            appNodes = treeNodeFilter.filterAppTreeNode(appNodes);
            item.setChildren(appNodes);
        }
    }

    /**
     * 获取当前参数配置表中已存在参数的云id
     *
     * @param isCloud true 云 false 应用
     * @return 云列表
     */
    private List<String> getExistCloudApps(final boolean isCloud) {

        final List<String> result = new ArrayList<>();
        // FCLOUDID when isCloud is true, FAPPID otherwise; the only caller here passes true.
        String field = "FCLOUDID";
        if (!isCloud) {
            field = "FAPPID";
        }
        // Counts only rows with FENABLED = '1'; DISTINCT drops repeats and blank ids are skipped
        // below, so no usable rows give an empty list.
        final String sql = "select distinct " + field + " from t_bas_sysparaconsole where FENABLED ='1'";
        final DynamicObjectCollection systems = SingleORM.query(null, sql, null);
        if (systems != null) {
            for (int i = 0; i < systems.size(); i++) {
                final String system = systems.get(i).getString(0);
                if (StringUtils.isNotBlank(system)) {
                    result.add(system);
                }
            }
        }
        return result;
    }

    /**
     * 过滤云和应用
     *
     * @param root 根节点
     * @param clouds 绑定系统参数的云id
     * @param apps 绑定系统参数且不过滤的应用id
     */
    private void filterCloudAndApp(final TreeNode root, final List<String> clouds, final List<String> apps) {
        if (root.getChildren() != null) {
            // Iterators are used so nodes can be removed while looping without a
            // ConcurrentModificationException.
            final Iterator<TreeNode> cloudit = root.getChildren().iterator();
            while (cloudit.hasNext()) {
                final TreeNode cloud = cloudit.next();

                // 公共参数不需要过滤，过滤云和应用
                if (cloud.getId().equalsIgnoreCase("public_parameter")) {
                    continue;
                }

                // 过滤应用
                final Iterator<TreeNode> appit = cloud.getChildren().iterator();
                while (appit.hasNext()) {
                    final TreeNode app = appit.next();
                    // Example: apps A and B, neither the allowed id, are both removed from the
                    // cloud.
                    if (!apps.contains(app.getId())) {
                        appit.remove();
                    }
                }

                // 过滤云
                if (cloud.getChildren().isEmpty() && !clouds.contains(cloud.getId())) {
                    cloudit.remove();
                }
            }
        }
    }

}
