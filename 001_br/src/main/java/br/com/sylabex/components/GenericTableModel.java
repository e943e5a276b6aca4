/*
 * Adapts a list of Reportable rows to a Swing table. Column names come from the header array, and
 * each cell is fetched by passing its column name to the row's getFieldValue. Edits go to the
 * row's setValueAt with the row and column indices. Replacing the list or the header fires the
 * matching table event so attached views refresh.
 */
package br.com.sylabex.components;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class GenericTableModel extends AbstractTableModel {

	public ArrayList<Reportable> lstReportable;
	public String[] header;
	private boolean cellEdit = false;
	/**
	 * Columns before this index are never editable. Columns at or after it follow cellEdit, which
	 * is false until allowsEdit(true).
	 */
	private int _ColumnEditableStart = 0;

	public GenericTableModel() {

	}

	public GenericTableModel(String[] strHeader, ArrayList<Reportable> reportable) {
		this.header = strHeader;
		lstReportable = reportable;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {

		if (columnIndex < _ColumnEditableStart) {
			return false;
		}

		return cellEdit;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Reportable report = lstReportable.get(rowIndex);
		report.setValueAt(value, rowIndex, columnIndex);
	}

	@Override
	public int getColumnCount() {
		return header.length;
	}

	@Override
	public String getColumnName(int column) {
		return header[column];
	}

	@Override
	public int getRowCount() {
		// A null list gives an empty table rather than an exception.
		if (lstReportable != null)
			return lstReportable.size();
		return 0;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Reportable report = lstReportable.get(row);
		return report.getFieldValue(header[col]);
	}

	public Reportable getReportable(int row) {
		return lstReportable.get(row);
	}

	public void allowsEdit(boolean editable) {
		this.cellEdit = editable;
	}

	public void setColumnEditableStart(int column) {
		_ColumnEditableStart = column;
	}

	public void updateRecordSet(ArrayList<Reportable> listReportable) {
		lstReportable = listReportable;
		fireTableDataChanged();
	}

	public void updateHeader(String[] header) {
		this.header = header;
		fireTableStructureChanged();
	}
}
