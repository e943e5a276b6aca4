/*
 * Shows a message that contains the row count above a sortable table of transaction rows with
 * seven columns: name, transaction type, property type, buyer, seller, address and last update.
 * The constructor stores the row count, then calls initialize, which builds the label and the
 * table over a JfvTableSorter. Last, fillTableTransaction puts a GenericTableModel into the sorter
 * and sets the column widths. The count has to be stored before initialize, because the label text
 * is formatted only once, when the panel is first built.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.util.JfvTableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class openSyncedTX
    extends JPanel
{

	private JPanel 		jPanelLibraryExpired = null;
    private JScrollPane jScrollPane = null;	
    private JTable jTableTransactions = null;	
    private GenericTableModel _tableModel;	
    private JfvTableSorter _tableSorter;

	/**
	 * Indexes that the width switch in fillTableTransaction matches to give those columns fixed
	 * widths.
	 */
	private static final int LAST_UPDATE_COL_IDX = 6;
	private static final int SYNC_STATUS_COL_IDX = 7;
	private long ncount=0 ;
     	
	/**
	 * Seven labels, so the columns are numbered 0 to 6 and index 6 is the last-update column.
	 */
	private static String headerSyncTxn[] = { 
		    Resources.global.getString("MANAGE_FILES_HEADER_TXN_NAME"),
		    Resources.global.getString("MANAGE_FILES_HEADER_TRANSACTION_TYPE"),
		    Resources.global.getString("MANAGE_FILES_HEADER_PROPERTY_TYPE"),
		    Resources.global.getString("MANAGE_FILES_HEADER_BUYER"),
		    Resources.global.getString("MANAGE_FILES_HEADER_SELLER"),
		    Resources.global.getString("MANAGE_FILES_HEADER_ADDRESS"),
		    Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD")};
    	
	public openSyncedTX(ArrayList<Reportable> listOfSync) 
	{
		// Set before initialize, because getJPanelLibraryExpired reads it while building the
		// cached label; changing it afterward would not change the message.
		this.ncount = listOfSync.size();

        this.initialize();	
        this.fillTableTransaction(listOfSync);
    }

	protected void fillTableTransaction (ArrayList<Reportable> reportable) 
	{
		this._tableModel = new GenericTableModel(headerSyncTxn,reportable);
	    // The sorter wraps the new model, and setting the table header lets clicks on a header
	    // sort the rows.
	    _tableSorter.setTableModel(this._tableModel);
	    _tableSorter.setTableHeader(jTableTransactions.getTableHeader());
	    
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumnModel columnModel = jTableTransactions.getColumnModel();
		TableColumn column = null;
		
		if( reportable.size()>0) 
		{
			// Each column gets a width: column 0 gets 250, LAST_UPDATE_COL_IDX gets 100, and the
			// rest go through sizeWidthToFit, which sizes a column to fit its header cell; with an
			// empty list no widths are set.
			for (int i = 0; i < columnModel.getColumnCount(); i++) 
			{
				column = columnModel.getColumn(i);
				switch(i)
				{
					case 0:
					{
						column.setPreferredWidth(250);	// transaction name
						break;
					}
					case LAST_UPDATE_COL_IDX:
					{
						column.setPreferredWidth(100);	// last update
						break;
					}
					case SYNC_STATUS_COL_IDX:
					{
						column.setPreferredWidth(45);	// sync status
						break;
					}
					default:
					{
						column.sizeWidthToFit();	// auto
						break;
					}
				}
			}
		}
	}
			    
    private void initialize()
    {
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(466, 278));
        this.setPreferredSize(new Dimension(350, 250));
        this.add(getJPanelLibraryExpired(), BorderLayout.NORTH);
        this.add(getJScrollPane(), BorderLayout.CENTER);
    }    


	private JPanel getJPanelLibraryExpired() 
	{
		if(jPanelLibraryExpired == null) 
		{
			// MessageFormat fills the pattern's argument placeholders with ncount and formats it
			// by locale, so a count of 1234 shows as "1,234" in an English locale.
			String smes= MessageFormat.format(Resources.global.getString("SYNC_SCREEN_MESSAGE"), this.ncount); 
			JLabel jLabelLibraryExpired = new JLabel();
			jLabelLibraryExpired.setText(	smes);
			jLabelLibraryExpired.setForeground(new Color(11, 36, 106));
			jPanelLibraryExpired = new JPanel();
			jPanelLibraryExpired.setLayout(new FlowLayout());
			jPanelLibraryExpired.add(jLabelLibraryExpired, null);
		}
		return jPanelLibraryExpired;
	}
    
	private JScrollPane getJScrollPane() 
	{
		if(jScrollPane == null) 
		{
			jScrollPane = new JScrollPane();
			// Building the scroll pane also builds the table and sorter through getJTable, so
			// initialize creates them before fillTableTransaction needs them.
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}
	
	private JTable getJTable()
	{
		if(jTableTransactions == null) 
		{
			_tableSorter = new JfvTableSorter();
			_tableSorter.setColumnComparator(Object.class, JfvTableSorter.TRANSACTION_COMPARATOR);
			// The table's model is the sorter, so sorting reorders the view without changing the
			// list.
			jTableTransactions = new JTable(_tableSorter);
		  }
		return jTableTransactions;
	}
}
