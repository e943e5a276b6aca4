package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows the cells which can not be edited as
 * disabled, on a darker background.
 */
public class DisabledTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean isEnabled = table.isCellEditable(row, column);
		setEnabled(isEnabled);
		Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
		if (!isEnabled)
			bg = darker(bg);
		setBackground(bg);
		return this;
	}

	/**
	 * Background color of a disabled cell.
	 */
	public static Color darker(Color color) {
		final double factor = 0.9;
		return new Color((int) (color.getRed() * factor), (int) (color.getGreen() * factor),
				(int) (color.getBlue() * factor), color.getAlpha());
	}
}
