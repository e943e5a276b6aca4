package com.norralix.docmanager;

import java.util.Arrays;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A TreeModelListener that can update the version associated with a version node
 */
public class DMTreeModelListener implements TreeModelListener {
	
	private DefaultTreeModel model;
	
	public DMTreeModelListener(DefaultTreeModel model) {
		this.model = model; 
	}

	@Override 
	public void treeNodesChanged(TreeModelEvent e) {
		updateVersionContainer(e);
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		updateVersionContainer(e);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		updateVersionContainer(e);
		removeEmptyVersionContainer(e);
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		updateVersionContainer(e);
		removeEmptyVersionContainer(e);
	}
	
	/**
	 * Look for the version container to see if it needs to be updated
	 * @param e
	 */
	private void updateVersionContainer(TreeModelEvent e) {
		if (e.getTreePath()==null) return;
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
		if (parent!=null && (parent.getUserObject() instanceof DMVersion)) {
			int[] ndx = e.getChildIndices();
			if (ndx!=null) {
				// The event's own index array is sorted in place so that index 0, if present,
				// comes first.
				Arrays.sort(ndx);
				if (ndx[0]==0 && parent.getChildCount()>0) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(0);
					((DMVersion)parent.getUserObject()).rename(null, child.toString());
					model.nodeChanged(parent);
				}
			}
		}
	}
	
	/**
	 * This version container may be empty.  If it is and it is no longer used,
	 * it needs to be removed from the list
	 * @param e
	 */
	private void removeEmptyVersionContainer(TreeModelEvent e) {
		if (e.getTreePath()==null) return;
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
		if (parent!=null && (parent.getUserObject() instanceof DMVersion)) {
			if (parent.getChildCount()==0) { // remove the current parent
				model.removeNodeFromParent(parent);
			}
			else if (parent.getChildCount()==1) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getFirstChild();
				DMObject obj = (DMObject)child.getUserObject();
				obj.setVersionCount(1);
				obj.setIsFileVersion(false);
				obj.setTotalSize(obj.getSize());
				// The order matters: the object is moved up before the child node is removed.
				parent.setUserObject(obj);  // copy out the object
				parent.remove(0);  // remove the first child
				model.nodeStructureChanged(parent); 
			}
		}
	}
}
