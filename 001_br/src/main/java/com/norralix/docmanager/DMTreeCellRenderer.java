package com.norralix.docmanager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * DMTreeCellRenderer is a TreeCellRenderer for DocManager.
 * It allows to change the Icon of each cell.
 */
public class DMTreeCellRenderer extends DefaultTreeCellRenderer {
	
	JTree theTree = null;
	
	/**
	 * Returns the cell renderer that is used to draw elements of
     * this tree, with the icon taken from the node's DMObject. 
     * 
	 * @param tree - reference to JTree. 
	 * @param value - to configure Renderer.
	 * @param sel - whether the node is selected. 
	 * @param expanded - whether the node is expanded. 
	 * @param leaf - whether the node is a leaf node. 
	 * @param row - the row index of the node being rendered. 
	 * @param hasFocus - whether the node has the focus.  
	 * @return DefaultTreeCellRenderer
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
			boolean expanded, boolean leaf, int row, boolean hasFocus) { 
		
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		theTree = tree;
		
		// assign icons to each item
		DMObject dmObj = getDMObject(value);
		// Tree nodes that hold something other than a DMObject keep the default look.
		if (dmObj!=null) {
			// This may be null, as for DMDummy and DMTransaction, in which case the cell shows no
			// icon.
			Icon result = dmObj.getIcon();
			
			// we just set all icons to match one another...
			setIcon(result); 
			// The leaf, closed and open icons are set too, so folders and files keep their own
			// icon whatever their expanded or leaf state.
			setLeafIcon(result);
			setClosedIcon(result);
			setOpenIcon(result);
		} 

		return this;
	} 
	
	/**
	 * Extract a reference to the DMObject from a tree node (value)
	 * @param value
	 * @return
	 */
	private DMObject getDMObject(Object value) {
		if (value instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)value;
			Object user = curNode.getUserObject();
			if (user instanceof DMObject) {
				return (DMObject)user;
			}
		}
		return null;
	}
}
