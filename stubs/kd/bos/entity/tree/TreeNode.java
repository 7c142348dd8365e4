// Stand-in for the platform's kd.bos.entity.tree.TreeNode: a node of a tree.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private String id;
	private String parentid;
	private String text;
	private Object data;
	private List<TreeNode> children;

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getText() {
		return text;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}
}
