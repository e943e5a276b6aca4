package com.norralix.docmanager;

import javax.swing.ImageIcon;

/**
 * DMObject is an abstract class defining a common representation of any item
 * in the document manager.  Essentially, all items in the tree manager
 * will inherit from this base class and implement its abstract methods.
 * Note, this class does not inherit from TreeNode class.
 */
public abstract class DMObject {
	/**
	 * For files this holds "name.ext", and for folders just the name. toString throws
	 * NullPointerException if it is null.
	 */
	protected String obj;		// user object's display value
	protected long id;			// unique ID for this object in database
	protected long parentId;	// the parent ID pointing to parent
	/**
	 * Float sort key within the parent, not a list index. Moves and inserts pass a new value for
	 * it.
	 */
	protected float position;	// unique nodes index for sorting display order
	
	// generic status tokens for all operations
	enum Status { OK, ERR, NA };
	
	/**
	 * Constructor.
	 * @param val - display value
	 * @param id - unique ID of the object
	 * @param parentId - ID of the parent
	 * @param position - index locator in the list
	 */
	public DMObject(String val, long id, long parentId, float position) { 
		this.obj = val;
		this.id = id;
		this.parentId = parentId;
		this.position = position;
	}
	
	/**
	 * This is a convenient method to return user defined representation of the object.
	 * @return
	 */
	public String toString() {
		return obj.toString();
	}
	
	/**
	 * Return an icon to associate with this object. It can be null.
	 * @return
	 */
	abstract public ImageIcon getIcon();
	
	/**
	 * Return the uniue ID associated with this object
	 * @return
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Return the index locator of the object in a list
	 * @return
	 */
	public float getPosition() {
		return position;
	}
	
	/**
	 * Get the parent ID of this object
	 * @return
	 */
	public long getParentId() {
		return parentId;
	}
	
	/**
	 * Get the size associated with this object
	 * @return total size associated in bytes
	 */
	public long getSize() {
		return 0;
	}
	
	/**
	 * Get the full name associated with this object.
	 * @return The full name
	 */
	public String getFullName() {
		return obj;
	}
	
	public void setTotalSize(long size) {}
	
	public long getTotalSize() {
		return 0;
	}
	
	public int getVersion() {
		return 0;
	}
	
	public void setVersionCount(int count) {}
	
	public int getVersionCount() {
		return 0;
	}
	
	public boolean isFileVersion() {
		return false;
	}
	
	public void setIsFileVersion(boolean val) {}
	
	/**
	 * Return true if object can be renamed; false otherwise.
	 * Depending on the object's nature, it may always return the
	 * same result.
	 * @return true if this object can be renamed.
	 */
	abstract public boolean canRename();
	
	/**
	 * Return true if object is a folder; false otherwise.
	 * Depending on the object's nature, it may always return the
	 * same result.
	 * @return true if this object is an instance of folder.
	 */
	abstract public boolean isFolder();
	
	/**
	 * Rename this object to a new name
	 * @param ws - web service driver handler
	 * @param newName - new name to assign
	 * @param tag - tag to identify the rename to filter out
	 * @return Status.OK if everything is successful
	 */
	abstract public DMObject.Status rename(WebServices ws, String newName, String tag);
	
	/** 
	 * Delete this object from the database.
	 * @param ws - web service driver handler
	 * @return Status. OK if successful or Status.ERR otherwise
	 */
	abstract public DMObject.Status delete(WebServices ws);
	
	/**
	 * Add a provided object (se) to this object.
	 * @param ws - web service driver handler
	 * @param se - the object to be added
	 * @param pos - index locator indicating where the added object reside in the list
	 * @return Status.OK - if the add was a success
	 */
	abstract public DMObject.Status add(WebServices ws, DMObject se, float pos);
	
	/**
	 * Add a provided object (se) to this folder.  The provided object
	 * must be a version item; otherwise, the operation will fail.
	 * @param ws - web service driver handler
	 * @param se - the object to be added
	 * @param pos - index locator indicating where the added object reside in the list
	 * @return Status.OK - if the add was a success
	 */
	abstract public DMObject.Status addFromVersion(WebServices ws, DMObject se, float pos);
	
	/**
	 * Move this object to another position. If the new position is under the same parent,
	 * only index order is affected.  If the new position under a new parent, the item must
	 * be added to the new parent and removed from the old parent.
	 * @param ws - web service driver handler
	 * @param parentId - the new parent node ID to move to
	 * @param pos - the new index position
	 * @return Status.OK if the item is successfully moved to the new location.
	 */
	abstract public DMObject.Status move(WebServices ws, long parentId, float pos);
	
	/**
	 * Convert this item to a version item under another file (refID)
	 * @param ws - webservice instance to perform network hits
	 * @param refID - the reference ID to put this object reated under
	 * @param folderId - the destination parent ID
	 * @param pos - the new index position
	 * @return DMObject.Status.OK on success; DMObject.Status.ERR otherwise
	 */
	public DMObject.Status toVersion(WebServices ws, long refID, long folderId, float pos) {
		return DMObject.Status.NA;
	}
	
	/**
	 * Convert this item from a version item to a main file item under a folder.
	 * @param ws - webservice instance to perform network hits
	 * @param folderId - new (destination) folder's ID
	 * @param pos - the new index position
	 * @return DMObject.Status.OK on success; DMObject.Status.ERR otherwise
	 */
	public DMObject.Status toFile(WebServices ws, long folderId, float pos) {
		return DMObject.Status.NA;
	}
	
	/**
	 * Download file from the server
	 * @param ws - a web service driver object
	 * @return a physical file on the local client to reflect the document
	 * from the server.
	 */
	public String download(WebServices ws) { 
		return "";
	}
}
