/*
 * Holds the selected role, null meaning none, and notifies every listener on each change. Setting
 * the current role again, ignoring case, clears it, so a second click on the same role toggles it
 * off.
 */
package com.pelvaren.javaforms.esignatures.preview;

import java.util.ArrayList;

class RoleFilter {

	interface RoleFilterListener {
		void filterChanged(String val);
	}

	private String val;
	private ArrayList<RoleFilterListener> listeners;

	public RoleFilter() {
		listeners = new ArrayList<RoleFilterListener>();
	}

	public void setValue(String val) {
		if (this.val != null && this.val.equalsIgnoreCase(val)) {
			this.val = null;
		}
		else {
			this.val = val;
		}
		for (RoleFilterListener l : listeners) {
			l.filterChanged(this.val);
		}
	}
	
	public void addListener(RoleFilterListener l) {
		listeners.add(l);
	}
	
}
