/*
 * Builds a Swing panel that lists clauses in a sortable table and filters them while the user
 * types. The constructor stores the working directory and a 500 ms timer. It then puts a search
 * field, a work-area row and an icon legend above a scroll pane that holds the table. Callers load
 * rows through setClausesList or setTransactionList. These keep the list in localDatabase and
 * rebuild the table model behind one shared JfvTableSorter. Typing restarts the single-shot timer,
 * and when it fires, startSearch swaps the model's records for the matches. Selected rows are read
 * back through the sorter's index mapping, and export and import each run on a new thread.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;

import com.pelvaren.javaforms.util.JfvTableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClausesPanelModel extends JPanel implements ActionListener{
	private static final long serialVersionUID 		= 1L;
	private JPanel jSearchPanel 					= null;
	private JTextField jTextFieldSearch 			= null;
	private JScrollPane jScrollPane 				= null;
	private JLabel jLabelBroker 					= null;
	private JLabel JLabelOffice 					= null;
	private JLabel jLabelAgent 						= null;
	private JPanel jDirPanel;

	/**
	 * _tableModel is replaced on every fill, while _tableSorter is created once with the table and
	 * wraps whichever model is current, so every row lookup must go through it.
	 */
	private GenericTableModel _tableModel;
	private JfvTableSorter _tableSorter;
	private static final int DEFAULT_SORT_COL 		= 0;
	/**
	 * Resolved from the global resource bundle once, when the class loads; the order fixes column
	 * 0 as level, 1 as category and 2 as title, which the width and renderer setup rely on.
	 */
	private static String    headerLocal[] 			= {
		Resources.global.getString("MANAGE_CLAUSES_HEADER_LEVEL_NAME"),
		Resources.global.getString("MANAGE_CLAUSES_HEADER_CATEGORY"),
		Resources.global.getString("MANAGE_CLAUSES_HEADER_TITLE")
		};


	/**
	 * localDatabase is the full list last loaded; searchDatabase is a single list that each search
	 * clears and refills with the current matches.
	 */
	private ArrayList<Reportable> localDatabase 	= null;
	private ArrayList<Reportable> searchDatabase 	= null;
	private JTable jTableClauses 					= null;  
	/**
	 * Its listener is this panel, so actionPerformed tells timer ticks apart from other events by
	 * their source.
	 */
	private Timer _timer;
	private JPanel jLegendPanel;

	private String _workingDirectory;
	private JPanel jSearchPane;

	public ClausesPanelModel( boolean isSync, boolean showOnline, String workingDirectory) {
		super();
		_workingDirectory = workingDirectory;
		searchDatabase = new ArrayList<Reportable>();
		// With a 500 ms delay, a key typed within half a second of the previous one pushes the
		// search back again.
		_timer = new Timer(500,this);
		// Must follow the two assignments above, since the key listener uses the timer and the
		// directory row shows the working directory.
		initialize();
	}

	/**
	 * The table exists from the constructor on, because initialize builds it through
	 * getJScrollPane.
	 */
	public void addTableMouseListener(MouseListener listen){
		jTableClauses.addMouseListener(listen);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		this.setSize(new Dimension(566, 278));
                
		this.setPreferredSize(new Dimension(450, 250));
                add(getSearchPane(),BorderLayout.NORTH);
                add(getJScrollPane(), BorderLayout.CENTER);
		// jDirPanel was created by getSearchPane just above, so it is non-null here; in the applet
		// case the work-area row is hidden.
		if(MainPanel._FromApplet)
			jDirPanel.setVisible(false);
                
                
	}
        
        private JPanel getSearchPane() {
            if (jSearchPane == null){
                jSearchPane = new JPanel();
                // Under the vertical BoxLayout the three rows appear top to bottom in the order
                // they are added.
                jSearchPane.setLayout(new BoxLayout(jSearchPane, BoxLayout.Y_AXIS));
                jSearchPane.add(getJSearchPanel(),BorderLayout.NORTH);
                jSearchPane.add(getJDirectoryPanel());
                jSearchPane.add(getJLegendPanel(),BorderLayout.SOUTH);
            }
            return jSearchPane;
        }

	private JPanel getJDirectoryPanel() {
		if(jDirPanel == null){
			jDirPanel = new JPanel();
			jDirPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

			Box legendBox = Box.createVerticalBox();
			JPanel row1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// The label reads the localized work-area caption, a space, then the directory path;
			// the row is built once and reused.
			String dirInfo = Resources.global.getString("MANAGE_FILES_WORK_AREA") + " " + _workingDirectory;
			JLabel workAreaLbl = new JLabel(dirInfo);
			row1.add(workAreaLbl);
			legendBox.add(row1);      jDirPanel.add(legendBox);
		}
		return jDirPanel;
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJSearchPanel() {
		if (jSearchPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			jSearchPanel = new JPanel();
			jSearchPanel.setLayout(flowLayout);
			javax.swing.JLabel jLabel = new JLabel();
			jLabel.setText(Resources.global.getString("SEARCH"));

                        
			jSearchPanel.add(jLabel, null);
			jSearchPanel.add(getJTextField(), null);
		}
		return jSearchPanel;
	}

	/**
	 * This method initializes jTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextFieldSearch == null) {
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setPreferredSize(new Dimension(200, 20));
			// Pressing Enter reaches actionPerformed with the field as source rather than the
			// timer, so it does not start a search there; only the timer does.
			jTextFieldSearch.addActionListener(this);
			jTextFieldSearch.addKeyListener(new KeyAdapter(){
				public void keyTyped(KeyEvent e){
					// A pending search is pushed back, otherwise one is scheduled, so the search
					// runs 500 ms after the last key typed.
					if(_timer.isRunning())
						_timer.restart();
					else
						_timer.start();

					// Set after start; with repeats off the timer fires once per pause instead of
					// every 500 ms.
					_timer.setRepeats(false);
				}
			});
		}
		return jTextFieldSearch;
	}
	
	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jLegendPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	
	private JPanel getJLegendPanel() {
		if(jLegendPanel == null){
			jLegendPanel = new JPanel();
			jLegendPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			
			
			Box legendBox = Box.createVerticalBox();
			JPanel row1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			
			jLabelAgent = new JLabel();
			jLabelAgent.setIcon(new ImageIcon(getClass().getResource("/images/agent_cl.png")));
			jLabelAgent.setText(Resources.global.getString("AGENT_CLAUSE"));
			
			JLabelOffice = new JLabel();
			JLabelOffice.setIcon(new ImageIcon(getClass().getResource("/images/office_cl.png")));
			JLabelOffice.setText(Resources.global.getString("OFFICE_CLAUSE"));
				
			jLabelBroker = new JLabel();
			jLabelBroker.setIcon(new ImageIcon(getClass().getResource("/images/broker_cl.png")));
			jLabelBroker.setText(Resources.global.getString("BROKER_CLAUSE"));
				
			row1.add(jLabelAgent);
			row1.add(JLabelOffice);
			row1.add(jLabelBroker);
			
		
				
			legendBox.add(row1);      jLegendPanel.add(legendBox);
		}
		return jLegendPanel;
	}
	
	/**
	 * This method sets transactions from local database table.
	 *  
	 * @param reportable ArrayList of reportable objects.
	 */
	public void setTransactionList(ArrayList<Reportable> reportable, boolean isSync){
		// Keeps the caller's list itself as the search source; fillTableTransaction reapplies any
		// text already in the search field.
		localDatabase = reportable;
		fillTableTransaction(reportable);
	}

	/**
	 * This method sets transactions from local database table.
	 *
	 * @param reportable ArrayList of reportable objects.
	 */
	public void setClausesList(ArrayList<Reportable> reportable, boolean isSync){
		localDatabase = reportable;
		fillTableTransaction(reportable);
		// Also empties the search field, so later typing starts from a blank filter.
		jTextFieldSearch.setText("");
	}
	

	

    
	/**
	 * This method fills and show the transaction table
	 *
	 * @param reportable <code>ArrayList</code> of Reportable object
	 */
	protected void fillTableTransaction(ArrayList<Reportable> reportable){
		// A new model for each fill; the sorter is pointed at it and at the table header so that
		// header clicks re-sort the rows.
		_tableModel = new GenericTableModel(headerLocal,reportable);
		_tableSorter.setTableModel(_tableModel);
		_tableSorter.setTableHeader(jTableClauses.getTableHeader());

		// A default sort status is set only when no column is sorted yet, so a sort the user
		// picked survives a reload.
		if(!_tableSorter.isSorting())
			_tableSorter.setSortingStatus(0,-1);

		TableColumnModel columnModel = jTableClauses.getColumnModel();

		TableColumn column = null;
		// Widths and the icon renderer are applied only when there are rows; with an empty list
		// the columns keep their defaults.
		if (reportable.size() > 0){  
			column = columnModel.getColumn(0);
			// The level column is kept narrow because it shows an icon; category and title get 250
			// each.
			column.setPreferredWidth(10);
			IconRendererPanelModel cellrenderer = new IconRendererPanelModel(reportable);
			cellrenderer.setHorizontalAlignment(JLabel.CENTER);
			columnModel.getColumn(0).setCellRenderer(cellrenderer);
	        
			column = columnModel.getColumn(1);
			column.setPreferredWidth(250);
			column = columnModel.getColumn(2);
			column.setPreferredWidth(250);
		}
			
		// Search text that is already there is applied to the new data; otherwise a repaint shows
		// the full list.
		String searchFilter = jTextFieldSearch.getText();
		if(searchFilter != null && searchFilter.length() > 0)
			startSearch();
		else
			jTableClauses.repaint();  
	}
	
	/**
	 * This method gets selected item from transaction table.
	 *  
	 * @return Selected item.
	 */
	public Reportable getSelectedItem() {

		// Returns the first selected clause in view order, or null when nothing is selected.
		ArrayList<ClsClausesDetail> selectTransItem = getSelectedItems();
		if (selectTransItem != null && selectTransItem.size() > 0){
			return selectTransItem.get(0); 
		}
		return null;
	}


	public ArrayList<ClsClausesDetail> getSelectedItems() {
		ArrayList<ClsClausesDetail>  transactionList = null;
		int[] rows = jTableClauses.getSelectedRows();

		// View rows are mapped to model indexes through the sorter because sorting reorders rows;
		// for example, view row 0 under a descending sort can be model row 5.
		if (rows.length > 0) {
			transactionList = new ArrayList<>();
			for (int row : rows) {
				int modelIndex = _tableSorter.modelIndex(row);
				// The sorter's current model may hold the filtered matches, so the index refers to
				// that record set and not to localDatabase.
				GenericTableModel    model = (GenericTableModel)_tableSorter.getTableModel();
				ClsClausesDetail transaction = (ClsClausesDetail)model.getReportable(modelIndex);
				if(transaction != null){
					transactionList.add(transaction);
				}
			}
		}
		// Returns null instead of an empty list when no row is selected or no selected row maps to
		// a clause.
		if ( transactionList != null && transactionList.size() > 0)
			return transactionList;  
		return null;
	}

	public void ExportClauses(final ArrayList<ClsClausesDetail> SelectedClauses,final  MainPanel mainPanel,final  String PathToExport){
        // The export runs on a new thread, so the caller returns at once; the result dialog is
        // shown from that thread with no parent window.
        Thread thread = new Thread() {
			public void run() {
				 ClsClausesManager cm = new ClsClausesManager(MainPanel.getInstance());
				boolean success = cm.ExportClauses(SelectedClauses, PathToExport);
				JOptionPane.showMessageDialog(null,  success ? Resources.global.getString("EXPORT_SUCCESSFUL"): Resources.global.getString("EXPORT_FAILED"));
				cm=null;
				 
			}
		};
		thread.start();

	}

	

	public void ImportClauses(final  MainPanel mainPanel,final  File[] FileToImport){
		// Copies the file array into a list for the manager and imports on a new thread; this
		// method reports nothing when the import ends.
		Thread thread = new Thread() {
			public void run() {
				 
				ClsClausesManager cm = new ClsClausesManager(MainPanel.getInstance());
				ArrayList< File> tmpArrayFiles = new ArrayList< File>();
				for (File file1 : FileToImport) {
					tmpArrayFiles.add(file1);
				}
				cm.ImportClauses(tmpArrayFiles,true);
			

			}
		};
		thread.start();

	}

	/**
	 * This method returns all items of transaction list.
	 *  
	 * @return All list items.
	 */
	public ArrayList<Reportable> getTransactionList() {
        // Returns the full loaded list itself, not the filtered matches on screen.
        return localDatabase;
	}

	/**
	 * @return JTable which contains icon renderer
	 */
	private JTable getJTable(){
		if (jTableClauses == null) {
			// The sorter is created together with the table, and every method that uses
			// _tableSorter depends on this having run during initialize.
			_tableSorter  = new JfvTableSorter();
			jTableClauses = new JTable(_tableSorter);
		}
		return jTableClauses;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Timer ticks run the search; the sendToComputer command marks the first selected row
		// instead.
		if(e.getSource() == _timer){
			startSearch();
        }
        else if("sendToComputer".equals(e.getActionCommand())){
            ClsSyncTransaction transaction = (ClsSyncTransaction)getSelectedItem();
            if(transaction != null)
            	transaction.setSendToComputer();
        }

	}

	/**
	 * Applies one status change to every given transaction: 0 most recent, 1 send to computer, 2
	 * send online, 3 copy, 7 delete with argument 0, 8 do nothing. Any other mode, or a null or
	 * empty list, changes nothing.
	 */
	public void updateSyncTransactionsStatus(ArrayList<ClsSyncTransaction> selectedTrans, int mode){
		if(selectedTrans != null && selectedTrans.size() > 0){
	    	for(ClsSyncTransaction trans:selectedTrans){
	    		switch(mode){
	    			case 0: 
	    				trans.setToMostRecent();
	    				break;
	    			case 1:
	    				trans.setSendToComputer();
	    				break;
	    			case 2:
	    				trans.setSendOnline();
	    				break;
	    			case 3:
	    				trans.setCopy();
	    				break;
	    			case 7:
	    				trans.setDelete(0);
	    				break;
	    			case 8:
	    				trans.setDoNothing();
	    		}
	    	}
		}
	}
	
	private void startSearch(){
		// Stops any pending delay so that a search started directly, such as from
		// fillTableTransaction, does not run again when the timer fires.
		_timer.stop();
		// Matching is a case-insensitive substring test on category, title and description; for
		// example, "lease" matches the title "Lease Addendum".
		String text = jTextFieldSearch.getText().toLowerCase();
		searchDatabase.clear();
		for(int i = 0; i < localDatabase.size(); i++){
			// Each loaded entry has to be a ClsClausesDetail whose three text fields are non-null,
			// or the cast or toLowerCase throws.
			ClsClausesDetail clause = (ClsClausesDetail)localDatabase.get(i);
			if(clause._strCategory.toLowerCase().contains(text)|| clause._strTitle.toLowerCase().contains(text) || clause._strDescription.toLowerCase().contains(text)){
				searchDatabase.add(clause);
			}
		}
		// Empty text matches every entry, but the full list is restored directly instead of the
		// copy.
		if(text != null && text.length() > 0){
			// Replaces the records of the existing model, so the sorter link, widths and renderer
			// stay in place.
			_tableModel.updateRecordSet(searchDatabase);
		}else{
			_tableModel.updateRecordSet(localDatabase);
		}
		jTableClauses.repaint();
	}

	public void deleteTransaction() {
		
		
	}

	public void deleteTransaction(String path){
		
	}

	/**
	 * Draws the level column: text equal to the localized broker, office or agent caption,
	 * ignoring case, becomes that legend icon with its text cleared; any other text stays as it
	 * is, with no icon.
	 */
	class IconRendererPanelModel extends DefaultTableCellRenderer
    {
		private static final long serialVersionUID = 1L;

        public IconRendererPanelModel(){
        	
        }
		public IconRendererPanelModel(ArrayList<Reportable> reportable) {
		}
		@Override
		public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {		
        		// The superclass returns this one label for every cell, so each branch below sets
        		// the icon explicitly or it would carry over from the previous cell.
        		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        		if (value != null){
                    // Cell values here must be strings; a value of any other type fails this cast.
                    String str = (String) value;
                    boolean ClearText = true;

                    // Only column 0 is matched, and fillTableTransaction installs this renderer on
                    // that column alone.
                    switch(column){
                     case 0:
                    	 if(str.equalsIgnoreCase(Resources.global.getString("BROKER_CLAUSE"))){
                    		 label.setIcon(new ImageIcon(getClass().getResource("/images/broker_cl.png")));
                    	 }
                    	 else if(str.equalsIgnoreCase(Resources.global.getString("OFFICE_CLAUSE"))){
                    		 label.setIcon(new ImageIcon(getClass().getResource("/images/office_cl.png")));
                    	 }
                    	 else if(str.equalsIgnoreCase(Resources.global.getString("AGENT_CLAUSE"))){
                    		 label.setIcon(new ImageIcon(getClass().getResource("/images/agent_cl.png")));
                    	 }
                    	 else{
                         	 label.setIcon(null); 
                         	 ClearText = false;
                    	 }
                    	 
                    	 

                    	 break;
                    }
                    if(ClearText)
                    	label.setText("");
                 }
                return label;
           }
    }
}
