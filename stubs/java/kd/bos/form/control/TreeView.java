// Stand-in for the host platform: a tree control. It records on its view the tree it shows (ids and texts of the
// nodes, nested), the focused node, the expanded nodes and the clicked nodes; a click goes to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final Map<String, Object> shown = new LinkedHashMap<>();

    public void addNode(TreeNode node) {
        shown.put("root", describe(node));
        show(shown);
    }

    private static Map<String, Object> describe(TreeNode node) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", node.getId());
        d.put("text", node.getText());
        if (node.getChildren() != null) {
            List<Object> children = new ArrayList<>();
            for (TreeNode child : node.getChildren()) {
                children.add(describe(child));
            }
            d.put("children", children);
        }
        return d;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void focusNode(TreeNode node) {
        shown.put("focused", node.getId());
        show(shown);
    }

    public void expand(String nodeId) {
        shown.put("expanded", nodeId);
        show(shown);
    }

    public void treeNodeClick(String parentId, String nodeId) {
        shown.put("clicked", nodeId);
        show(shown);
        for (TreeNodeClickListener listener : listeners) {
            listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }
}
