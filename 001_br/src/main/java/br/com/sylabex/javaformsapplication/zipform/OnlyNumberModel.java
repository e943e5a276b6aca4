/*
 * Table model that stores an edited cell value only if its text is digits with at most one decimal
 * point. Otherwise it shows a warning and keeps the old value.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class OnlyNumberModel extends DefaultTableModel {

	public void setValueAt(Object data, int row, int column) {
		// Only allow digit and "."
		Pattern p = Pattern.compile("[0-9]*\\.?[0-9]*");
		Matcher m = p.matcher(data.toString());
		if (m.matches()) {
			super.setValueAt(data, row, column);
		} else {
			// Display a warning
			JOptionPane.showMessageDialog(null, Resources.global.getString("INVALID_INPUT"), Resources.global
					.getString("WARNING"), JOptionPane.ERROR_MESSAGE);

		}
	}
}
