/*
 * Models a version entry in the document tree: it shows a fetch icon, reports that it cannot be
 * renamed and is not a folder. Rename changes only the local value. Delete and move go through
 * WebServices and report OK or ERR from the call's boolean result. Adding hands this version's id
 * and parent to the other object's toVersion.
 */
package com.norralix.docmanager;

import javax.swing.ImageIcon;

public class DMVersion extends DMObject {
	private static final ImageIcon fetchIcon = Resources.getImageResource("fetch.png");
	
	public DMVersion(String val, long id, long pid, float pos) {
		super(val, id, pid, pos);
	}

	@Override
	public ImageIcon getIcon() {
		return fetchIcon;
	}

	@Override
	public boolean canRename() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public Status rename(WebServices webServices, String newName, String ownerId) {
		// Only the in-memory value changes; no web service is called, and the result is always OK.
		obj = newName;
		return Status.OK;
	}

    public Status rename(WebServices webServices, String newName) {
        obj = newName;
        return Status.OK;
    }

	@Override
	public Status delete(WebServices webServices) {
        if (webServices.DeleteFile(id, 0)) {
            return Status.OK;
        } else {
            return Status.ERR;
        }
	}

	@Override
	public Status add(WebServices webServices, DMObject currObject, float newPos) {
		// Passes this version's current position to toVersion, while addFromVersion passes the
		// caller's newPos.
		return currObject.toVersion(webServices, id, parentId, position);
	}
	
	@Override
	public Status addFromVersion(WebServices webServices, DMObject currObject, float newPos) {
		return currObject.toVersion(webServices, id, parentId, newPos);
	}

    @Override
    public Status move(WebServices webServices, long newParent, float newPos) {
        boolean result = false;

        // Same parent means only the order changes; otherwise MoveFile also carries the current
        // name obj.
        if (parentId == newParent) {
            result = webServices.ChangeFileOrder(id, newPos);
        } else {
            result = webServices.MoveFile(id, newParent, newPos, obj);
        }

        if (result) {
            // Update this object with the data of the last move operation that succeeded
            parentId = newParent;
            position = newPos;

            return Status.OK;
        }

        return Status.ERR;
    }
	
}
