/*
 * Wraps one contact category string for Reportable display: toString and the case-insensitive
 * "category" key both return it, other keys give null, and setValueAt does nothing.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

public class clsContacCategory implements Reportable {

	public String _strCategory = "";

	@Override
	public void setValueAt(Object value, int row, int col) {
	}

	public String toString() {
		return _strCategory;
	}

	@Override
	public String getFieldValue(String fieldName) {
		if (fieldName.equalsIgnoreCase("category")) {
			return _strCategory;
		}

		return null;
	}

}
