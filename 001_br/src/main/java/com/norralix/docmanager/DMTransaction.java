package com.norralix.docmanager;

import javax.swing.ImageIcon;

/**
 *  This class is used mainly during moving files and folder.  It will
 *  be updated during a drag event to reflect changes as they are performed.
 *  The fields of this object are updated to reflect what user is doing.
 */
public class DMTransaction extends DMObject {

	public DMTransaction() {
		super("temp", -1, 0, 0.0f);
	}

	public DMTransaction(String obj, long id, long parentId, float position) {
		super(obj, id, parentId, position);
	}

	public void setNewName(String name) {
		obj = name;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public ImageIcon getIcon() {
		return null;
	}

	@Override
	public boolean canRename() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public Status rename(WebServices ws, String newName, String tag) {
		return Status.NA;
	}

	@Override
	public Status delete(WebServices ws) {
		return Status.NA;
	}

	@Override
	public Status add(WebServices ws, DMObject se, float pos) {
		return se.move(ws, id, pos);
	}

	@Override
	public Status addFromVersion(WebServices ws, DMObject se, float pos) {
		return se.toFile(ws, id, pos);
	}

	@Override
	public Status move(WebServices ws, long parentId, float pos) {
		return Status.NA;
	}
	
}
