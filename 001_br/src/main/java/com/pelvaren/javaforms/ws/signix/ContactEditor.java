/*
 * Shows a row's icon on a borderless button while the cell is edited. A click ends the edit,
 * keeping the cell's value, then calls back into the owning FormMembers.
 */
package com.pelvaren.javaforms.ws.signix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the address-book column of the member table: a click fills the
 * row's signer from the contacts.
 */
public class ContactEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;

	private FormMembers formMembers;
	private JButton button = new JButton();
	private Object value;

	public ContactEditor(FormMembers formMembers) {
		this.formMembers = formMembers;
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	public Object getCellEditorValue() {
		return value;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The value is returned unchanged by getCellEditorValue; a value that is not an Icon
		// leaves the button without one.
		this.value = value;
		button.setIcon(value instanceof Icon ? (Icon) value : null);
		return button;
	}

	public void actionPerformed(ActionEvent e) {
		// Editing is stopped first, so the table is out of edit mode when addFromContacts runs.
		fireEditingStopped();
		formMembers.addFromContacts(1);
	}
}
