package com.norralix.docmanager;

import javax.swing.ImageIcon;

/** 
 *  DMFolder class is used to represent a folder object in the tree view
 *  of DocManager.
 */
public class DMFolder extends DMObject {
	
	private static final ImageIcon folderIcon = Resources.getImageResource("folder16.png");

	/**
	 * Constructor, calling the base class' constructor
	 * @param parts
	 */
	public DMFolder(FileParts parts) {
		super(parts.name, parts.id, parts.parentId, parts.pos);
	}
	
	/**
	 * Return the folder icon
	 * @return
	 */
	public ImageIcon getIcon() {
		return folderIcon;
	}
	
	/**
	 * Check to see if the object can be renamed
	 * @return true if the folder can be renamed; false otherwise
	 */
	public boolean canRename() {
		return true;
	}
	
	/**
	 * Check to see if the object is just a folder
	 * @return always true for this class
	 */
	public boolean isFolder() {
		return true;
	}
	
	/**
	 * Rename this object to a new name
	 * @param ws - web service driver handler
	 * @param newName - new name to assign
	 * @param tag - tag to identify the rename to filter out
	 * @return Status.OK if everything is successful
	 */
	public DMObject.Status rename(WebServices ws, String newName, String tag) {
		if (ws.RenameFolder(id, newName)) {
			obj = newName;
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/** 
	 * Delete this object from the database.
	 * @param ws - web service driver handler
	 * @return Status. OK if successful or Status.ERR otherwise
	 */
	public DMObject.Status delete(WebServices ws) {
		if (ws.DeleteFolder(id)) {
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/**
	 * Add a provided object (se) to this folder.  The provided object
	 * can be any object, including the ones that is just added.
	 * @param ws - web service driver handler
	 * @param se - the object to be added
	 * @param pos - index locator indicating where the added object reside in the list
	 * @return Status.OK - if the add was a success
	 */
	public DMObject.Status add(WebServices ws, DMObject se, float pos) {
		return se.move(ws, id, pos);
	}
	
	/**
	 * Add a provided object (se) to this folder.  The provided object
	 * must be a version item; otherwise, the operation will fail.
	 * @param ws - web service driver handler
	 * @param se - the object to be added
	 * @param pos - index locator indicating where the added object reside in the list
	 * @return Status.OK - if the add was a success
	 */
	public DMObject.Status addFromVersion(WebServices ws, DMObject se, float pos) {
		return se.toFile(ws, id, pos);
	}
	
	/**
	 * Move this object to another position. If the new position is under the same parent,
	 * only index order is affected.  If the new position under a new parent, the item must
	 * be added to the new parent and removed from the old parent.
	 * @param ws - web service driver handler
	 * @param parentId - the new parent node ID to move to
	 * @param pos - the new index position
	 * @return Status.OK if the item is successfully moved to the new location.
	 */
	public DMObject.Status move(WebServices ws, long parentId, float pos) {
		boolean result = false;
		
		if (this.parentId == parentId) {
			result = ws.ChangeFolderOrder(id, pos);
		}
		else {
			result = ws.MoveFolder(id, parentId, pos, obj);
		}
		
		if (result) {
			this.parentId = parentId;
			position = pos;
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
}
