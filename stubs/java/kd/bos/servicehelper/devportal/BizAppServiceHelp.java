// Stand-in for the host platform: the business clouds and apps of the development portal, kept as rows of
// "bos_devportal_bizcloud" (cloudid, name) and "bos_devportal_bizapp" (appid, number, name, bizcloud: the cloud's
// cloudid); the ids are text, as the host's are.
package kd.bos.servicehelper.devportal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class BizAppServiceHelp {
    /** The tree root, its children the clouds and theirs the apps of each cloud (node ids are the cloud and app ids). */
    public static TreeNode getSubsysTree(String cloudId, String appId, String parentId, String leafType,
            boolean withCloud, boolean withApp, boolean opened) {
        TreeNode root = new TreeNode("", "root", "root");
        for (DynamicObject cloud : Store.all("bos_devportal_bizcloud")) {
            TreeNode cloudNode = new TreeNode(root.getId(), cloud.getString("cloudid"), cloud.getString("name"));
            cloudNode.setChildren(new java.util.ArrayList<>());
            for (DynamicObject app : Query.load("bos_devportal_bizapp",
                    new QFilter[] {new QFilter("bizcloud", "=", cloud.getString("cloudid"))}, null, -1)) {
                cloudNode.addChild(new TreeNode(cloudNode.getId(), app.getString("appid"), app.getString("name")));
            }
            root.addChild(cloudNode);
        }
        return root;
    }

    public static String getAppIdByAppNumber(String appNumber) {
        List<DynamicObject> apps = Query.load("bos_devportal_bizapp",
                new QFilter[] {new QFilter("number", "=", appNumber)}, null, 1);
        return apps.isEmpty() ? null : apps.get(0).getString("appid");
    }
}
