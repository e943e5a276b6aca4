/*
 * Shows a message label above a sortable table of Reportable rows, with four columns for library
 * name, title, expiration and days left. The constructor first calls initialize, which lazily
 * builds the label panel and the scroll pane; building the scroll pane creates the sorter and the
 * table that sits over it. fillTableTransaction then wraps the list in a GenericTableModel, hands
 * it to the sorter and sets the column widths. This order matters, because fillTableTransaction
 * uses _tableSorter and jTableTransactions, which exist only after initialize has run.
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
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class openLibrariesExpired
    extends JPanel
{

	private JPanel 		jPanelLibraryExpired = null;
    private JScrollPane jScrollPane = null;	
    private JTable jTableTransactions = null;	
    private GenericTableModel _tableModel;	
    private JfvTableSorter _tableSorter;
			
    /**
     * Header texts are looked up in Resources.global once, when the class loads, and their order
     * fixes the column indexes 0 to 3 that fillTableTransaction uses.
     */
    private static String headerLibrary[] = { 
    	Resources.global.getString("LIB_NAME"),
    	Resources.global.getString("LIB_TITLE"),
    	Resources.global.getString("LIB_EXPIRED"),
    	Resources.global.getString("DAYS_LEFT")};
    	
	public openLibrariesExpired(ArrayList<Reportable> listOfLibraries) {
        this.initialize();	
        this.fillTableTransaction(listOfLibraries);
    }

	protected void fillTableTransaction (ArrayList<Reportable> reportable)
	{
		// Each call builds a new model over the given list; giving the sorter the table header
		// lets clicks on a header sort by that column.
		this._tableModel = new GenericTableModel(headerLibrary,reportable);
	    _tableSorter.setTableModel(this._tableModel);
	    _tableSorter.setTableHeader(jTableTransactions.getTableHeader());
	    
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumnModel columnModel = jTableTransactions.getColumnModel();
		TableColumn column = null;
		
		// Widths and centering are applied only when the list has rows; an empty list leaves every
		// column at its default width and renderer.
		if( reportable.size()>0)
		{
			// set the column widths and renderers
			column = columnModel.getColumn(0);	// library name
			column.setPreferredWidth(100);
			
			column = columnModel.getColumn(1);	// library title
			// One renderer instance is shared by columns 1 to 3, so all three are centered while
			// column 0 keeps the table's default renderer.
			column.setCellRenderer(renderer);
			column.setPreferredWidth(300);
			
			column = columnModel.getColumn(2);	// expiration
			column.setCellRenderer(renderer);
			column.setPreferredWidth(150);
			
			column = columnModel.getColumn(3);	// days left
			column.setCellRenderer(renderer);
			column.setPreferredWidth(150);
		}		
	}
			    
    private void initialize()
    {
        this.setLayout(new BorderLayout());
        // setSize only gives a starting size; a parent layout uses the preferred size of 350 by
        // 250 instead.
        this.setSize(new Dimension(466, 278));
        this.setPreferredSize(new Dimension(350, 250));
        this.add(getJPanelLibraryExpired(), BorderLayout.NORTH);
        this.add(getJScrollPane(), BorderLayout.CENTER);
    }    


	private JPanel getJPanelLibraryExpired() 
	{
		if(jPanelLibraryExpired == null) {
			JLabel jLabelLibraryExpired = new JLabel();
			jLabelLibraryExpired.setText(	Resources.global.getString("LIBRARY_EXPIRED_MESSAGE"));
			jLabelLibraryExpired.setForeground(new Color(11, 36, 106));
			jPanelLibraryExpired = new JPanel();
			jPanelLibraryExpired.setLayout(new FlowLayout());
			jPanelLibraryExpired.add(jLabelLibraryExpired, null);
		}
		return jPanelLibraryExpired;
	}
    
	private JScrollPane getJScrollPane() {
		if(jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}
	
	private JTable getJTable() {
		if(jTableTransactions == null) {
			_tableSorter = new JfvTableSorter();
			// The sorter is given JfvTableSorter.TRANSACTION_COMPARATOR for Object.class.
			_tableSorter.setColumnComparator(Object.class, JfvTableSorter.TRANSACTION_COMPARATOR);
			// The table's model is the sorter, not GenericTableModel, so the rows shown are the
			// sorter's view of whatever model fillTableTransaction sets later.
			jTableTransactions = new JTable(_tableSorter);
		  }
		return jTableTransactions;
	}
}
