package com.norralix.docmanager;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * This class implementes the expansion of tree node for Docmanager.  The listener
 * is used to load the associated version items during the expansion of a tree node.
 */
public class DMTreeWillExpandListener implements TreeWillExpandListener {
	
	private DocManager docManager;
	
	public DMTreeWillExpandListener(DocManager dm) {
		this.docManager = dm;
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {
		// do nothing
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {
		TreePath path = event.getPath();
		if ( path!=null ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if ( node!=null && docManager.hasVersions(node)) { // check to see if node has any versions
				docManager.buildVersionList(node);
			}
		}
	} 
}
