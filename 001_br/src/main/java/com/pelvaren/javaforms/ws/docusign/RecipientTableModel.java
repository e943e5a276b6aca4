/*
 * Swing table model with one recipient row per distinct signing role. The constructor derives the
 * recipients from the sign tabs and appends them to the caller's list. Table edits then write
 * straight back into those shared recipient objects.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.DataFetcher;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

public class RecipientTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These indices must match the order of the names in the RECIPIENT_TABLE_COLUMNS resource.
	 */
	public static final int ENABLED_INDEX = 0;
	public static final int ROLE_INDEX = 1;
	public static final int EMAIL_INDEX = 2;
	public static final int NAME_INDEX = 3;
	public static final int ORDER_INDEX = 4;
	
	/**
	 * Splitting the comma-separated resource text yields the headers, and their count sets
	 * getColumnCount.
	 */
	private static final String[] columnNames = Resources.global.getString("RECIPIENT_TABLE_COLUMNS").split(",");
	
	private DataFetcher dataFetcher;
	private List<RecipientBase> recipients;
	
	/**
	 * Roles go into a TreeSet, so each role appears once and IDs follow sorted order: tabs with
	 * roles "Buyer", "Seller", "Buyer" give Buyer ID 1 and Seller ID 2. New recipients are
	 * appended, so entries already in the list remain rows. Each tab is linked both ways with its
	 * recipient.
	 */
	public RecipientTableModel(List<RecipientBase> recipients, List<SignField> signTabs) {
		this.recipients = recipients;
		TreeSet<String> roles = new TreeSet<String>();
		for (SignField tab : signTabs) {
			roles.add(tab.getRole());
		}
		dataFetcher = new DataFetcher();
		int id = 1;
		HashMap<String, Integer> roleMap = new HashMap<String, Integer>();		
		for (String role: roles) {
			RecipientBase rec = new Recipient();
			this.recipients.add(rec);
			rec.setRole(role);
			rec.setId(id);			
			setEmailAndName(rec);
			roleMap.put(role, id++);
			for (SignField s : signTabs) {
				if (s.getRole().equals(role)) {
					rec.addSignField(s);
					s.setRecipient(rec);
				}
			}
		}
	}
	
	/**
	 * Prefills the email and name that DataFetcher returns for the role; the user can overwrite
	 * them in the table.
	 */
	private void setEmailAndName(RecipientBase rec) {
		rec.setEmail(dataFetcher.getEmail(rec.getRole()));
		rec.setFullName(dataFetcher.getName(rec.getRole()));
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return recipients.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		RecipientBase rec = recipients.get(rowIndex);
		switch (columnIndex) {
		case ENABLED_INDEX: return rec.isActive();
		case ROLE_INDEX: return rec.getDisplayRole();
		case EMAIL_INDEX: return rec.getEmail();
		case NAME_INDEX: return rec.getFullName();
		case ORDER_INDEX: return rec.getRoutingOrder();
		}
		return null;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}
	
    /**
     * Reporting Integer and Boolean lets JTable use its numeric editor and checkbox renderer for
     * these columns.
     */
    public Class<?> getColumnClass(int columnIndex) {
    	if (ORDER_INDEX == columnIndex) {
    		return Integer.class;
    	}
        if (ENABLED_INDEX == columnIndex) {
        	return Boolean.class;
        }
        return super.getColumnClass(columnIndex);
    }
    
    /**
     * The enabled cell is always editable and the role cell never is. The remaining cells are
     * editable only while the recipient is active.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	if (columnIndex == ENABLED_INDEX) {
    		return true;
    	}
        RecipientBase rec = recipients.get(rowIndex);
        if (columnIndex == ROLE_INDEX) return false;
        if (!rec.isActive()) return false;
        return true;
    }
    
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    	RecipientBase rec = recipients.get(rowIndex);
		switch (columnIndex) {
		case ENABLED_INDEX: 
			rec.setActive((Boolean)value);
			// The whole row is refreshed because toggling enabled changes whether the other cells
			// are editable.
			fireTableRowsUpdated(rowIndex, rowIndex);
			break;
		case EMAIL_INDEX: rec.setEmail(value.toString()); break;
		case NAME_INDEX: rec.setFullName(value.toString()); break;
		case ORDER_INDEX: 
			// A null value resets the order to 0; non-numeric text makes parseInt throw
			// NumberFormatException.
			if (value == null) {				
				rec.setRoutingOrder(0);
			} else {				
				rec.setRoutingOrder(Integer.parseInt(value.toString()));
			}
			break;
		}
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
