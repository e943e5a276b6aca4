/*
 * Popup menu for a field panel that adds an "Add related field" entry sending addField and a
 * "Delete" entry sending delField to the given listener.
 */
package com.pelvaren.javaforms.esignatures.preview;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class SignixPreviewPopupMenu extends PreviewPopupMenu
{
	private static final long serialVersionUID = 1L;
	private JMenuItem addFieldItem = null, optionalItem = null, delFieldItem = null;

	public SignixPreviewPopupMenu(ActionListener listener)
	{
		super(listener);
		addFieldItem = new JMenuItem("Add related field");
		addFieldItem.setActionCommand("addField");
		addFieldItem.addActionListener(listener);
		add(addFieldItem);

		delFieldItem = new JMenuItem("Delete");
		delFieldItem.setActionCommand("delField");
		delFieldItem.addActionListener(listener);
		}
	
	public void enableAddField(boolean enabled)
	{
		addFieldItem.setEnabled(enabled);
	}

	/**
	 * The delete entry is put on the menu only when setAdded(true) is called; false leaves it out.
	 */
	public void setAdded(boolean val)
	{
		if (val)
		{
			add(delFieldItem);
		}
	}
}
