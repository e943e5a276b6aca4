package br.com.sylabex.components;

import javax.swing.table.AbstractTableModel;

public class GenericTableButtonModel extends AbstractTableModel {
	public String[] header;
	Object[][] dataVector = null;
	private boolean cellEdit = false;
	ReportableColumn reportablecol = null;
	/**
	 * Header and row data are taken once here. Cell values are read from reportablecolumn on each
	 * call, and the header must not be null.
	 */
	public GenericTableButtonModel(ReportableColumn reportablecolumn)
	{
			reportablecol = reportablecolumn;
			dataVector = reportablecol.getDataColumn();
			this.header = reportablecol.getHeader();
	}

	/**
	 * Indicate if a cell is editable
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
			 {
		// Editing is off until allowsEdit(true). Even then column 0 stays read-only.
		if (!this.cellEdit)
			return this.cellEdit;
		if (columnIndex > 0)
			return true;
		else
			return false;
	}

	/**
	 * Indicate the number of columns managed by the table
	 */
	public int getColumnCount() {
		return header.length;
	}

	/**
	 * Indicate the name of each column
	 */
	public String getColumnName(int column) {
		return this.header[column];
	}

	/**
	 * Indicate the number of rows to display
	 */
	public int getRowCount() {
		if (this.dataVector != null) {
			return this.dataVector.length;
		} else {
			return 0;
		}
	}

	/**
	 * Indicate the datas to display as a function of the cell coordinates:
	 * row & column
	 */
	 
	public Object getValueAt(int rowIndex, int columnIndex) {
		String value = this.reportablecol.getFieldValue(rowIndex, columnIndex);
		// Null field values are shown as empty text.
		if (value == null)
			return "";
		
		return value;
	}

	/**
	 * Modify the datas in table and in memory
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Edits are written through to the reportable column, not kept in this model.
		this.reportablecol.setValueAt(value, rowIndex, columnIndex);
	}

	/**
	 * Allows or not to edit the cell from the TableModel
	 * 
	 * @param editable
	 *            A boolean indicated is the user is autorized.
	 */
	public void allowsEdit(boolean editable) {
		this.cellEdit = editable;
	}
}
