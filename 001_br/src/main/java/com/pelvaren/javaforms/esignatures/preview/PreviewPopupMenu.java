/*
 * Popup with two items whose action commands, toggleActive and toggleOptional, go to the single
 * listener passed in; the caller relabels them through updateActive and updateOptional to offer
 * the opposite of the current state.
 */
package com.pelvaren.javaforms.esignatures.preview;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PreviewPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;
	
	private JMenuItem activeItem = null;
	private JMenuItem optionalItem = null;
	
	public PreviewPopupMenu(ActionListener listener) {
		activeItem = new JMenuItem("Disable");
		activeItem.setActionCommand("toggleActive");
		activeItem.addActionListener(listener);
		add(activeItem);
		optionalItem = new JMenuItem("Make optional");
		optionalItem.setActionCommand("toggleOptional");
		optionalItem.addActionListener(listener);
		add(optionalItem);
	}
	
	public void updateActive(boolean active) {
		activeItem.setText(active ? "Disable" : "Enable");
	}
	
	public void updateOptional(boolean optional) {
		optionalItem.setText(optional ? "Make mandatory" : "Make optional");
	}
	
	public void enableAddField(boolean enabled) {
	}
	
	public void setAdded(boolean added) {
	}
}
