package com.norralix.docmanager;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Drag and drop of documents and folders inside the document tree: a node
 * dropped on a folder (or on the transaction, or on a version container)
 * is moved there through DocManager.moveNode, and on success in the tree.
 */
public class DMTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = 1L;

	private DocManager docManager;
	private DefaultMutableTreeNode dragged = null;

	public DMTransferHandler(DocManager docManager)
	{
		this.docManager = docManager;
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		dragged = null;
		TreePath path = ((JTree) c).getSelectionPath();
		if (path == null)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (node.getParent() == null || node.getUserObject() instanceof DMDummy)
			return null;
		dragged = node;
		return new StringSelection(node.toString());
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		dragged = null;
	}

	@Override
	public boolean canImport(TransferSupport support)
	{
		return support.isDrop() && getTarget(support) != null;
	}

	@Override
	public boolean importData(TransferSupport support)
	{
		DefaultMutableTreeNode parent = getTarget(support);
		if (parent == null)
			return false;
		JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
		int index = location.getChildIndex();
		if (index < 0)
			index = parent.getChildCount();
		DefaultMutableTreeNode node = dragged;
		if (!docManager.moveNode(node, parent, index))
			return false;
		DefaultTreeModel model = docManager.getTreeModel();
		if (node.getParent() == parent && parent.getIndex(node) < index)
			index--;
		model.removeNodeFromParent(node);
		model.insertNodeInto(node, parent, Math.min(index, parent.getChildCount()));
		((JTree) support.getComponent()).expandPath(new TreePath(parent.getPath()));
		return true;
	}

	/**
	 * The node the dragged node would go into: a folder, the transaction or a
	 * version container, that is not the dragged node nor one of its children.
	 */
	private DefaultMutableTreeNode getTarget(TransferSupport support)
	{
		if (dragged == null || !(support.getComponent() instanceof JTree))
			return null;
		JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
		if (location == null || location.getPath() == null)
			return null;
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) location.getPath().getLastPathComponent();
		Object obj = parent.getUserObject();
		if (!(obj instanceof DMFolder || obj instanceof DMTransaction || obj instanceof DMVersion))
			return null;
		if (dragged.isNodeDescendant(parent))
			return null;
		return parent;
	}
}
