package br.com.sylabex.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the buyer/seller cost tables. It keeps the font set on it
 * (the default renderer takes the table's font) and shows the last
 * userRows rows, the lines the user may name himself, on a light background.
 */
public class CustomTableCellRender extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final Color USER_ROW_COLOR = new Color(255, 255, 225);

	private int _userRows;
	private Font _font = null;

	public CustomTableCellRender(int userRows) {
		_userRows = userRows;
	}

	public void setFont(Font font) {
		_font = font;
		super.setFont(font);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (_font != null)
			super.setFont(_font);
		if (!isSelected)
			super.setBackground(row >= table.getRowCount() - _userRows ? USER_ROW_COLOR : table.getBackground());
		return this;
	}
}
