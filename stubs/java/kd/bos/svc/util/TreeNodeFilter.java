// Stand-in for the host platform: filters the cloud and app nodes of the app tree by the deployed solution. The
// stand-in deploys every cloud and app, so each list is kept whole (as a new list).
package kd.bos.svc.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeNodeFilter {
    public List<TreeNode> filterCloudTreeNode(List<TreeNode> nodes) {
        return nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
    }

    public List<TreeNode> filterAppTreeNode(List<TreeNode> nodes) {
        return nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
    }
}
