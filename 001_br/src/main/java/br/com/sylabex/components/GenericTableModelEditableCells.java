/*
 * Swing table model over a list of Reportable rows with a per-cell editability matrix. The matrix
 * is sized from the row count and the header length at construction, and every cell starts
 * editable (1). setEditable switches single cells between 0 and 1, and isCellEditable reads only
 * that matrix. Cell values come from getFieldValue by column name, and each column's class is
 * taken from its value in row 0.
 */
package br.com.sylabex.components;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class GenericTableModelEditableCells extends AbstractTableModel {

	public ArrayList<Reportable> lstReportable;
	public String[] header;
	private boolean cellEdit = false;
	private int _ColumnEditableStart = 0;
	private short[][] editable;

	public GenericTableModelEditableCells(String[] strHeader, ArrayList<Reportable> reportable) {
		header = strHeader;
		lstReportable = reportable;
		// The list must be non-null here, and the matrix covers only the rows and columns present
		// at this point.
		editable = new short[lstReportable.size()][header.length];
		for (int i = 0; i < lstReportable.size(); i++) {
			for (int j = 0; j < header.length; j++) {
				editable[i][j] = 1;
			}
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (editable[rowIndex][columnIndex] == 0)
			return false;
		return true;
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

	@SuppressWarnings("unchecked")
	@Override
	public Class getColumnClass(int c) {
		// With no rows there is no sample value, so Object is used. A null value in row 0 also
		// falls back to Object.
		if (getRowCount() == 0)
			return Object.class;
		Object value = getValueAt(0, c);
		return value != null ? value.getClass() : Object.class;
	}

	public void setEditable(int row, int col, short editability) {
		if (editability > 1 || editability < 0)
			System.exit(1);
		editable[row][col] = editability;
	}

}
