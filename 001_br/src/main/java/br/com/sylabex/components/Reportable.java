package br.com.sylabex.components;

/**
 * Object whose field values can be read and set for reporting.
 */
public interface Reportable {

	/**
	 * Fields is a field name here, while setValueAt takes row and field indices.
	 */
	public String getFieldValue(String Fields);

	public void setValueAt(Object aValue, int Rows, int Fields);

}
