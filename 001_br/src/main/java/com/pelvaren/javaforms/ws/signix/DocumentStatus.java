/*
 * Table model that grows as reply elements are passed to addDocSetInfo: each call adds one row and
 * any columns not seen before. Status and description are plain fields set by the caller.
 */
package com.pelvaren.javaforms.ws.signix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reply of QueryDocumentStatus: the status of the call and one table row per
 * DocumentSetInfo, one column per child element (named as in the first one).
 */
public class DocumentStatus extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private SubmissionStatusCode status;
	private String statusDesc;
	private List<String> columns = new ArrayList<String>();
	private List<List<String>> rows = new ArrayList<List<String>>();

	public SubmissionStatusCode getStatus() {
		return status;
	}

	public void setStatus(SubmissionStatusCode status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	/**
	 * Keeps rows rectangular: a new element name adds a column and appends "" to every earlier
	 * row. For example, an info with A,B gives columns [A,B]; a second with B,C adds C, so row one
	 * becomes [a,b,""] and row two ["",b2,c2]. A name repeated inside one info keeps its last
	 * text.
	 */
	public void addDocSetInfo(Node docSetInfo) {
		List<String> row = new ArrayList<String>();
		for (int c = 0; c < columns.size(); c++)
			row.add("");
		NodeList children = docSetInfo.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text nodes such as whitespace between elements never become columns.
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			int col = columns.indexOf(child.getNodeName());
			if (col < 0) {
				columns.add(child.getNodeName());
				for (List<String> r : rows)
					r.add("");
				row.add("");
				col = columns.size() - 1;
			}
			row.set(col, child.getTextContent().trim());
		}
		rows.add(row);
		// Reports a structure change, not just a new row, because columns may have been added.
		fireTableStructureChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return columns.get(column);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return rows.get(rowIndex).get(columnIndex);
	}
}
