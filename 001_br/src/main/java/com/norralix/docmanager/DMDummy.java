/*
 * Stands in as a placeholder DMObject named "dummy" with zero id, parent and position. It has no
 * icon, cannot be renamed and is not a folder, and its operations return Status.NA without
 * touching the web service.
 */
package com.norralix.docmanager;

import javax.swing.ImageIcon;

public class DMDummy extends DMObject {
	
	public DMDummy() {
		super("dummy", 0, 0, (float)0.0);
	}
	
	public ImageIcon getIcon() {
		// No icon, so a tree renderer would set a null icon for this node.
		return null;
	}
	
	public boolean canRename() {
		return false;
	}
	
	public boolean isFolder() {
		return false;
	}
	
	public DMObject.Status rename(WebServices ws, String newName, String tag) {
		return DMObject.Status.NA;
	}
	
	public DMObject.Status delete(WebServices ws) { 
		return DMObject.Status.NA;
	}
	
	public DMObject.Status add(WebServices ws, DMObject val, float position) {
		return DMObject.Status.NA;
	}
	
	public DMObject.Status addFromVersion(WebServices ws, DMObject val, float position) {
		return DMObject.Status.NA;
	}
	
	public DMObject.Status move(WebServices ws, long parentId, float position) {
		return DMObject.Status.NA;
	}
}
