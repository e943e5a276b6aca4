/*
 * A Swing panel that lists transactions or templates in a sortable table, with a debounced text
 * search, a legend of sync states and a record count with a button to load every record. The
 * transaction manager supplies the list. Toggle buttons and the show-all button reload that list
 * on background threads and store it in localDatabase. fillTableTransaction then rebuilds the
 * header, rows, sorting and count on the event thread. startSearch filters localDatabase into
 * searchDatabase, and selection getters map sorted view rows back to model items. The flags
 * showOfflineFiles and showOnlineFiles are shared by every path and decide which header is used.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.online.AppletPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;

import com.pelvaren.javaforms.util.JfvTableSorter;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OpenPanelModel extends JPanel implements ActionListener
{
	private	JPanel					jSearchPanel				= null;
	private	JTextField				jTextFieldSearch			= null;
	private	JScrollPane				jScrollPane					= null;
	private GenericTableModel _tableModel;
	private	JfvTableSorter			_tableSorter;
	/**
	 * View column indexes used for default sorting, fixed widths and icon rendering; they match
	 * positions in headerTxnOnline, where index 6 is last update and 7 is sync status.
	 */
	private	static final int		LAST_UPDATE_COL_IDX			= 6;
	private	static final int		SYNC_STATUS_COL_IDX			= 7;
	private	static final int		DEFAULT_SORT_COL_TXN		= LAST_UPDATE_COL_IDX;
	/**
	 * Index 2 is the last-update column of headerTemplates, so templates sort by date by default
	 * too.
	 */
	private	static final int		DEFAULT_SORT_COL_TMPL		= 2;
	/**
	 * Seven columns for transactions without a sync column; indexes 0 to 6 line up with
	 * headerTxnOnline.
	 */
	private static String[]			headerTxnLocal				= new String[]	{ 
																		Resources.global.getString("MANAGE_FILES_HEADER_TXN_NAME")
																		, Resources.global.getString("MANAGE_FILES_HEADER_TRANSACTION_TYPE"), Resources.global.getString("MANAGE_FILES_HEADER_PROPERTY_TYPE"), Resources.global.getString("MANAGE_FILES_HEADER_BUYER")
																		, Resources.global.getString("MANAGE_FILES_HEADER_SELLER"), Resources.global.getString("MANAGE_FILES_HEADER_ADDRESS"), Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD") 
																	};
	/**
	 * Same seven columns as headerTxnLocal plus the sync status column at index 7, which
	 * IconRendererPanelModel draws as an icon.
	 */
	private static String[]			headerTxnOnline				= new String[]	{ 
																		Resources.global.getString("MANAGE_FILES_HEADER_TXN_NAME")
																		, Resources.global.getString("MANAGE_FILES_HEADER_TRANSACTION_TYPE"), Resources.global.getString("MANAGE_FILES_HEADER_PROPERTY_TYPE"), Resources.global.getString("MANAGE_FILES_HEADER_BUYER")
																		, Resources.global.getString("MANAGE_FILES_HEADER_SELLER"), Resources.global.getString("MANAGE_FILES_HEADER_ADDRESS"), Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD")
																		, Resources.global.getString("MANAGE_FILES_HEADER_SYNC")
																	};
	/**
	 * Three columns for templates; none of the transaction width or icon cases past index 0 reach
	 * them.
	 */
	private static String[]			headerTemplates				= new String[]	{ 
																		Resources.global.getString("MANAGE_FILES_HEADER_TPL_NAME")
																		, Resources.global.getString("MANAGE_FILES_HEADER_STATUS"), Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD")
																	};
	/**
	 * localDatabase is the full list last loaded, and the table falls back to it when the search
	 * box is empty; searchDatabase is reused and cleared on every search.
	 */
	private ArrayList<Reportable>	localDatabase				= null;
	private	ArrayList<Reportable>	searchDatabase				= null;
	private JTable					jTableTransactions			= null;
	private	boolean					_isSync;
	private boolean					_showOnline					= false;
	/**
	 * Single-shot 500 ms debounce timer for the search box; its events come back to
	 * actionPerformed, which runs startSearch.
	 */
	private	javax.swing.Timer		_timer;
	private	JPanel					jLegendPanel;
	private	boolean					isTemplateModel				= false;
	private String					_workingDirectory;
	private JPanel					jDirPanel;
	private JPanel					jSearchPane;
	private ClsTransactionManager	_transactionManager;
	private	boolean					showOfflineFiles, enableSync, showOnlineFiles;
	private JCheckBox				showOfflineFilesCheckbox , showOnlineFilesCheckbox;
	/**
	 * Holds either the offline toggle (applet) or the online toggle (desktop); getJSearchPanel
	 * builds only one of them, so both lazy getters share this field.
	 */
	private	JButton					showOnlineFilesButton;
	
    /* icon images */
    private static final String IMAGE_ONLINE_OFF_SYNC	= "images/onlineOffSync.png";
    private static final String IMAGE_LOCAL_OFF_SYNC	= "images/localOffSync.png";
    private static final String IMAGE_ONLINE_IN_SYNC 	= "images/onlineInSync.png";
    private static final String IMAGE_LOCAL_IN_SYNC 	= "images/localInSync.png";
    private static final String IMAGE_ALL_IN_SYNC 		= "images/allInSync.png";
    private static final String IMAGE_SYNC_UNKNOWN		= "images/sync_unknown.png";
    private static final String IMAGE_WARNING			= "images/warning.png";
	private JPanel				jAgentEmailPanel	= null;
	private JLabel				jLabelAgentEmail	= null;

	private JPanel				jRecordsPanel		= null; 
	private JButton				jShowAllBtn			= null;
	private JLabel				jRecordsLabel;
	
	/**
	 * All fields are assigned before initialize because building the search pane reads
	 * isTemplateModel, _showOnline and the show flags. The working directory shown in the
	 * directory panel is the template path for template panels and the local path otherwise. As an
	 * applet, the panel starts with online files shown and offline hidden; on the desktop it
	 * starts the other way round.
	 */
	public OpenPanelModel( ClsTransactionManager transactionManager, boolean isSync, boolean showOnline, boolean isTemplatePanel )
	{
		_showOnline			= showOnline;
		isTemplateModel		= isTemplatePanel;
		_workingDirectory	= isTemplatePanel ? MainPanel._strTemplatePath : MainPanel._strLocalPath;
		_transactionManager	= transactionManager;
		searchDatabase		= new ArrayList<Reportable>();
		_isSync				= isSync;
		_timer				= new javax.swing.Timer(500, this);
		_tableModel			= new GenericTableModel();

		if (MainPanel._FromApplet)
		{
			showOfflineFiles	= false;
			showOnlineFiles		= true;
		}
		else
		{
			showOfflineFiles	= true;
			showOnlineFiles		= false;
		}
		initialize();
	}

	/**
	 * Handles both the debounce timer and the show-all button; the show-all branch uses its own
	 * thread so the remote load does not block the event thread.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if (e.getSource() == _timer)
		{
			startSearch();
		}
		else if ("syncToMostRecent".equals(e.getActionCommand()))
		{
			ClsTransactionBase transaction = (ClsTransactionBase) getSelectedItem();
		}
		else if ("sendToComputer".equals(e.getActionCommand()))
		{
			ClsSyncTransaction transaction = (ClsSyncTransaction) getSelectedItem();
			if (transaction != null)
			{
				transaction.setSendToComputer();
			}
		}
		else if ("sendOnline".equals(e.getActionCommand()))
		{
			ClsTransactionBase transaction = (ClsTransactionBase) getSelectedItem();
		}
		else if ("doNothing".equals(e.getActionCommand()))
		{
			ClsTransactionBase transaction = (ClsTransactionBase) getSelectedItem();
		}
		else if (e.getSource() == jShowAllBtn)
		{
			// The wait dialog is opened on this root pane and closed by passing null in the
			// finally block, so it is closed whether the load succeeds or fails.
			MainPanel.get_webService().setShowWaitDialog(getRootPane());
			
			Thread t = new Thread()
			{
				public void run()
				{
					try
					{
						// Marks the manager to load all records before the reload, so the next
						// fill can hide the show-all button once isAllServerTxnLoaded or
						// isAllServerTmplLoaded reports true.
						_transactionManager.setLoadAllTransactions(true);
						
						localDatabase = _transactionManager.includeOnlineTransactions(showOnlineFiles);
						
						fillTableTransaction( localDatabase );
					}
					catch (RemoteCallFailure e)
					{
						// After the error message the return still runs the finally block, so the
						// wait dialog is closed and the table keeps its previous rows.
						JOptionPane.showMessageDialog( OpenPanelModel.this, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE );
						return;
					}
					finally
					{
						MainPanel.get_webService().setShowWaitDialog(null);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Applies one action code to every transaction in the list: 0 most recent, 1 send to computer,
	 * 2 send online, 3 copy, 8 do nothing, and 5, 6, 7 delete with arguments 1, 2 and 0. Code 4
	 * and any other value fall to default and change nothing; a null or empty list does nothing.
	 */
	public	void		updateSyncTransactionsStatus( ArrayList<ClsSyncTransaction> selectedTrans, int mode )
	{
		if (selectedTrans != null && selectedTrans.size() > 0)
		{
			for( ClsSyncTransaction trans : selectedTrans )
			{
				switch(mode)
				{
				case 0 :
					trans.setToMostRecent();
					break; 

				case 1 :
					trans.setSendToComputer();
					break; 

				case 2 :
					trans.setSendOnline();
					break; 

				case 3 :
					trans.setCopy();
					break; 

				case 5 :
					trans.setDelete( 1 );
					break; 

				case 6 :
					trans.setDelete( 2 );
					break; 

				case 7 :
					trans.setDelete( 0 );
					break; 

				case 8 :
					trans.setDoNothing();
					break; 

				default :
					break;
				}
			}
		}
	}

	/**
	 * Returns the first item of getSelectedItems in selected-row order, or null when nothing
	 * usable is selected.
	 */
	public	Reportable			getSelectedItem()
	{
		ArrayList<ClsSyncTransaction>	selectedItems	= getSelectedItems();
		
		if (selectedItems != null && selectedItems.size() > 0)
		{
			return selectedItems.get(0);
		}
		
		return null;
	}

	/**
	 * Each selected view row is mapped through the sorter to its model index, so the returned
	 * items match what the user sees even after sorting. Rows whose reportable is null are
	 * skipped. Every row must hold a ClsSyncTransaction or the cast fails. An empty result is
	 * returned as null, not as an empty list, so callers must check for null.
	 */
	public	ArrayList<ClsSyncTransaction>	getSelectedItems()
	{
		ArrayList<ClsSyncTransaction> transactionList = null;

		int[] rows = jTableTransactions.getSelectedRows();
		if (rows.length > 0)
		{
			transactionList = new ArrayList<ClsSyncTransaction>();

			for( int row : rows )
			{
				int modelIndex	= _tableSorter.modelIndex( row );
				GenericTableModel model = (GenericTableModel) _tableSorter.getTableModel();
				ClsSyncTransaction transaction = (ClsSyncTransaction) model.getReportable( modelIndex );
				if (transaction != null)
				{
					transactionList.add( transaction );
				}
			}
		}

		if (transactionList != null && transactionList.size() > 0)
		{
			return transactionList;
		}
		
		return null;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in later searches.
	 */
	public	ArrayList<Reportable>	getTransactionList()
	{
		return localDatabase;
	}

	/**
	 * Replaces the full list and rebuilds the table, which also reapplies any text already in the
	 * search box.
	 */
	public	void	setTransactionList( ArrayList<Reportable> reportable, boolean isSync )
	{
		localDatabase = reportable;

		fillTableTransaction( reportable );
	}

	public	boolean		isEnableSync()
	{
		return enableSync;
	}

	/**
	 * The event carries the old and new values explicitly, but the field is assigned only
	 * afterwards, so a listener that calls isEnableSync during the event still reads the old
	 * value.
	 */
	public	void		setEnableSync( boolean enableSync )
	{
		firePropertyChange("enableSync", this.enableSync, enableSync);
		this.enableSync = enableSync;
	}

	public	boolean		isShowOfflineFiles()
	{
		return showOfflineFiles;
	}

	public	boolean		isShowOnlineFiles()
	{
		return showOnlineFiles;
	}

	/**
	 * This method will search transactions looking for the texts that are in the
	 * Search criteria jTextFieldSearch
	 */
	private void startSearch()
	{
		// Stopping the timer here keeps one burst of typing to a single search even when the
		// search is started from fillTableTransaction.
		_timer.stop();

		// Matching is a case-insensitive substring test, done by lowering both the query and each
		// field.
		String text		= jTextFieldSearch.getText().toLowerCase();
		String sStatus	= "";
		String sBuyer	= "";
		String sSeller	= "";
		String sAddress	= "";
		String name		= "";

		searchDatabase.clear();

		// The scan needs localDatabase to have been set by setTransactionList or a reload. A query
		// of only spaces skips the scan, but it still has length above zero, so the table shows
		// the just-cleared, empty searchDatabase.
		if ( text.trim().length() > 0 )
		{
			for ( int i = 0; i < localDatabase.size(); i++ )
			{
				ClsSyncTransaction trans = (ClsSyncTransaction) localDatabase.get( i );

				// Status, buyer, seller and address are read by their localized header names; a
				// missing value becomes an empty string so contains never meets null.
				sStatus = trans.getFieldValue( Resources.global.getString("MANAGE_FILES_HEADER_STATUS") );
				if ( sStatus == null )
				{
					sStatus = "";
				}
				sStatus = sStatus.toLowerCase();

				sBuyer = trans.getFieldValue( Resources.global.getString("MANAGE_FILES_HEADER_BUYER") );
				if ( sBuyer == null )
				{
					sBuyer = "";
				}
				sBuyer = sBuyer.toLowerCase();

				sSeller = trans.getFieldValue( Resources.global.getString("MANAGE_FILES_HEADER_SELLER") );
				if ( sSeller == null )
				{
					sSeller = "";
				}
				sSeller = sSeller.toLowerCase();

				sAddress = trans.getFieldValue( Resources.global.getString("MANAGE_FILES_HEADER_ADDRESS") );
				if ( sAddress == null )
				{
					sAddress = "";
				}
				sAddress = sAddress.toLowerCase();

				// The transaction's toString stands for its name column. For example, the query
				// "Main" lowers to "main" and matches an address "12 Main St".
				name = trans.toString().toLowerCase();

				if ( (name.contains( text )) || (sBuyer.contains( text )) || (sSeller.contains( text ))
						|| (sAddress.contains( text )) || (sStatus.contains( text )) )
				{
					searchDatabase.add( trans );
				}
			}
		}

		// A non-empty query shows only the matches, possibly none; an empty box restores the full
		// list.
		if ( text != null && text.length() > 0 )
		{
			_tableModel.updateRecordSet( searchDatabase );
		}
		else
		{
			_tableModel.updateRecordSet( localDatabase );
		}

		jTableTransactions.repaint();
	}

	public void addTableMouseListener( MouseListener listen )
	{
		jTableTransactions.addMouseListener( listen );
	}

	/**
	 * This method initializes this
	 * @return void
	 */
	private void initialize()
	{
		// getSearchPane must run before jLegendPanel and jDirPanel are used below, because it is
		// what creates them. The legend starts hidden and appears only when a toggle turns on the
		// extra files.
		this.setLayout( new BorderLayout() );
		this.setSize( new Dimension( 566, 278 ) );
		this.setPreferredSize( new Dimension( 450, 250 ) );
		this.add( getSearchPane(), BorderLayout.NORTH );
		this.add( getJScrollPane(), BorderLayout.CENTER );
		this.add( getJRecordsPanel(), BorderLayout.SOUTH );
		jLegendPanel.setVisible( false );
		
		if ( MainPanel._FromApplet )
		{
			jDirPanel.setVisible( false );
		}
	}

	private JPanel getSearchPane()
	{
		if( jSearchPane == null )
		{
			jSearchPane = new JPanel();
			jSearchPane.setLayout( new BoxLayout( jSearchPane, BoxLayout.Y_AXIS ) );
				
			// The agent e-mail banner appears only on transaction panels in the applet, and only
			// when the agent guid is not blank.
			if( !isTemplateModel && MainPanel._FromApplet && AppletPanel.agentGuid!=null && AppletPanel.agentGuid.trim().length() > 0 )
			{
				jSearchPane.add( getJAgentEmailPanel(), null );
			}
				
			jSearchPane.add(getJSearchPanel(), null);
			jSearchPane.add( getJDirectoryPanel() );
			jSearchPane.add( getJLegendPanel() );
	
		}
		return jSearchPane;
	}
	
	private JPanel getJDirectoryPanel()
	{
		if( jDirPanel==null )
		{
			jDirPanel = new JPanel();
			jDirPanel.setLayout( new FlowLayout(FlowLayout.LEADING
				));

			// Shows the folder picked in the constructor next to its localized label; the panel is
			// hidden in the applet and follows the offline toggle.
			String dirInfo = Resources.global.getString("MANAGE_FILES_WORK_AREA") + " " + _workingDirectory;
			JLabel workAreaLbl	= new JLabel( dirInfo );
			
			jDirPanel.add( workAreaLbl );
		}

		return jDirPanel;
	}
	
	private JPanel getJRecordsPanel()
	{
		if	(jRecordsPanel == null)
		{
			// The count label and show-all button share this panel, which fillTableTransaction
			// hides when there are no records.
			jRecordsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			jRecordsLabel = new JLabel();
			jRecordsPanel.add(jRecordsLabel);
			jRecordsPanel.add(getJShowAllBtn());
		}
		return jRecordsPanel;
	}

	private JButton getJShowAllBtn()
	{
		if (jShowAllBtn == null) {
			jShowAllBtn = new JButton( Resources.global.getString("IDSHOW_ALL") );
			// Starts hidden; fillTableTransaction shows it only while online files are shown and
			// the manager has not loaded all records.
			jShowAllBtn.setVisible(false);
			jShowAllBtn.addActionListener(this);
		}
		return jShowAllBtn;
	}

	/**
	 * This method initializes jSearchPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJSearchPanel()
	{
		if ( jSearchPanel == null )
		{
			jSearchPanel = new JPanel();
			jSearchPanel.setLayout( new FlowLayout() );
			JLabel jLabel = new JLabel();
			jLabel.setText( Resources.global.getString("SEARCH") );
			jSearchPanel.add( jLabel, null );
			jSearchPanel.add( getJTextField(), null );

			// The toggle appears only on transaction panels that allow online content. The applet
			// gets the offline toggle because it starts online, and the desktop gets the online
			// toggle because it starts offline. The fixed 300 by 40 size keeps the FlowLayout row
			// from resizing when the button text changes.
			if ( _showOnline && !isTemplateModel )
			{
				JPanel chkboxPanel	= new JPanel( new FlowLayout(FlowLayout.TRAILING) );
				Dimension dim		= new Dimension(300, 40);
				chkboxPanel.setPreferredSize( dim );
				chkboxPanel.setMinimumSize(dim);
				chkboxPanel.setMaximumSize(dim);
				
				if ( MainPanel._FromApplet )
				{
					chkboxPanel.add( getShowOfflineFilesButton(), null);
				}
				else
				{
					chkboxPanel.add( getShowOnlineFilesButton(), null );
				}

				jSearchPanel.add( chkboxPanel, null );
			}
		}
		return jSearchPanel;
	}

	/**
	 * This method initializes jTextField
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField()
	{
		if ( jTextFieldSearch == null )
		{
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setPreferredSize( new Dimension( 200, 20 ) );
			jTextFieldSearch.addActionListener( this );
			// Each keystroke starts or restarts the 500 ms timer, so the search runs once, half a
			// second after the last key. setRepeats(false) makes the timer fire only once per
			// pause.
			jTextFieldSearch.addKeyListener( new KeyAdapter()
			{
				public void keyTyped( KeyEvent e )
				{
					if ( _timer.isRunning() )
					{
						_timer.restart();
					}
					else
					{
						_timer.start();
					}

					_timer.setRepeats( false );
				}
			} );
		}
		return jTextFieldSearch;
	}

	/**
	 * This method initializes jScrollPane
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if ( jScrollPane == null )
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView( getJTable() );
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jLegendPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJLegendPanel()
	{
		if ( jLegendPanel == null )
		{
			// The legend maps each sync icon to its meaning, using the same image files that
			// IconRendererPanelModel picks for the sync column; changing one without the other
			// makes them disagree.
			jLegendPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
			JLabel inSyncStatusLbl	= new JLabel( Resources.global.getString("MANAGE_FILES_LEGEND_INSYNC") );
			inSyncStatusLbl.setIcon( Resources.getImageResource(this, IMAGE_ALL_IN_SYNC) );

			JLabel olOnlyStatusLbl	= new JLabel( Resources.global.getString("MANAGE_FILES_LEGEND_ONLINE_ONLY") );
			olOnlyStatusLbl.setIcon( Resources.getImageResource(this, IMAGE_ONLINE_IN_SYNC) );

			JLabel locOnlyStatusLbl	= new JLabel( Resources.global.getString("MANAGE_FILES_LEGEND_LOCAL_ONLY") );
			locOnlyStatusLbl.setIcon( Resources.getImageResource(this, IMAGE_LOCAL_IN_SYNC) );

			JLabel locOldStatusLbl	= new JLabel( Resources.global.getString("MANAGE_FILES_LEGEND_LOCAL_OLDER") );
			locOldStatusLbl.setIcon( Resources.getImageResource(this, IMAGE_LOCAL_OFF_SYNC) );

			JLabel olOldStatusLbl	= new JLabel( Resources.global.getString("MANAGE_FILES_LEGEND_ONLINE_OLDER") );
			olOldStatusLbl.setIcon( Resources.getImageResource(this, IMAGE_ONLINE_OFF_SYNC) );

			JLabel noSyncStatusLbl	= new JLabel( Resources.global.getString("MANAGE_FILES_LEGEND_NO_SYNC") );
			noSyncStatusLbl.setIcon( Resources.getImageResource(this, IMAGE_SYNC_UNKNOWN) );

			Box legendBox = Box.createVerticalBox();
			JPanel row1 = new JPanel( new FlowLayout(FlowLayout.LEFT) );
			row1.add( locOnlyStatusLbl );
			row1.add( locOldStatusLbl	);
			row1.add( inSyncStatusLbl	);
			legendBox.add( row1 );
			
			JPanel row2 = new JPanel( new FlowLayout(FlowLayout.LEFT) );
			row2.add( olOnlyStatusLbl  );
			row2.add( olOldStatusLbl   );
			row2.add( noSyncStatusLbl  );
			legendBox.add( row2 );

			JPanel row3	= new JPanel( new FlowLayout(FlowLayout.LEFT) );
			JLabel warningLbl =	new JLabel(Resources.global.getString("WARNING_14_MONTHS_OLDER"));
			warningLbl.setForeground(Color.red);
			warningLbl.setIcon(Resources.getImageResource(this, IMAGE_WARNING));
			row3.add(warningLbl);

			String prodName = Resources.global.getString("DOC_STORAGE_NAME");
			JPanel row4			= new JPanel( new FlowLayout(FlowLayout.LEFT) );
			// The product name is passed to MessageFormat as argument {0} of the localized warning
			// text.
			JLabel warningLb2	= new JLabel( MessageFormat.format(Resources.global.getString("WARNING_OTHER_DOCUMENTS"), prodName) );
			warningLb2.setForeground(Color.red);
			warningLb2.setIcon(Resources.getImageResource(this, IMAGE_WARNING));
			row4.add(warningLb2);

			legendBox.add( row3 );
			legendBox.add( row4 );

			jLegendPanel.add( legendBox );
		}
		return jLegendPanel;
	}

	/**
	 * This method initializes jAgentEmailPanel	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJAgentEmailPanel() {
		if (jAgentEmailPanel == null) {
			jLabelAgentEmail = new JLabel();
			// The agent address is put in by a literal replace of "%1", not by MessageFormat, so
			// the resource text must contain that token.
			jLabelAgentEmail.setText( Resources.global.getString("DISPLAYING_AGENT_TXNS").replace("%1", AppletPanel.agentEmail) );
			jLabelAgentEmail.setForeground(new Color(11, 36, 106));
			
			jAgentEmailPanel = new JPanel();
			jAgentEmailPanel.setLayout(new FlowLayout());
			jAgentEmailPanel.add(jLabelAgentEmail, null);
		}
		return jAgentEmailPanel;
	}

	/**
	 * This method initializes jTable
	 * @return javax.swing.JTable
	 */
	private JTable getJTable()
	{
		if ( jTableTransactions == null )
		{
			// Non-null cells of every column are compared with the transaction comparator. The
			// sorter gets its table model only in fillTableTransaction, so sorting and
			// getSelectedItems need at least one fill first.
			_tableSorter	= new JfvTableSorter();
			_tableSorter.setColumnComparator( Object.class, JfvTableSorter.TRANSACTION_COMPARATOR );
			jTableTransactions = new JTable( _tableSorter );
		}
		return jTableTransactions;
	}

	
	private JCheckBox getShowOfflineFilesCheckbox()
	{
		if ( showOfflineFilesCheckbox == null )
		{
			showOfflineFilesCheckbox = new JCheckBox();
			showOfflineFilesCheckbox.setText( Resources.global.getString("MANAGE_FILES_INCLUDE_OFFLINE") );
			showOfflineFilesCheckbox.setSelected(showOfflineFiles);
			showOfflineFilesCheckbox.addItemListener(new ItemListener() 
			{   
				public void itemStateChanged(ItemEvent e) 
				{
					// The listener sets the shared flag before toggleOfflineContent reads it on
					// the loader thread; the same sequence is used by getShowOfflineFilesButton.
					boolean checked = e.getStateChange()==ItemEvent.SELECTED;
					showOfflineFiles = checked;
					
					jDirPanel.setVisible( checked );
					jLegendPanel.setVisible( checked );
					
					if ( _isSync )
					{
						setEnableSync(checked);
					}

					toggleOfflineContent();
				}    
			});    
		}

		// Checked on every call rather than once, so the checkbox is disabled whenever the applet
		// user's profile has _attrHideFormControls above zero.
		if ( MainPanel._FromApplet && MainPanel.getInstance().currentUser != null && MainPanel.getInstance().currentUser.userProfile != null
				&& MainPanel.getInstance().currentUser.userProfile._attrHideFormControls > 0)
		{
			showOfflineFilesCheckbox.setEnabled(false);
		}
		
		return showOfflineFilesCheckbox;
	}
	
	/**
	 * Shows the busy bar, then reloads on a new thread with offline transactions included or left
	 * out according to showOfflineFiles.
	 */
	protected	void		toggleOfflineContent()
	{
		final JRootPane rp = getRootPane();

		MainPanel.showBusyBar(rp, true);

		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					localDatabase	= _transactionManager.includeOfflineTransactions(showOfflineFiles);
				}
				catch (RemoteCallFailure e)
				{
					MainPanel.showBusyBar( rp, false );
					
					String msg = "";
					// The message depends on the kind of failure; any failure that is neither a
					// connection error nor a server error shows an empty message.
					if ( e.isConnectionError() )
					{
						msg = Resources.global.getString("TXN_LOAD_ONLINE_NO_CONNECTION");
					}
					else if ( e.isServerError() )
					{
						msg = Resources.global.getString("TXN_LOAD_ONLINE_SERVER_ERROR");
					}
					
					JOptionPane.showMessageDialog( OpenPanelModel.this, msg, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE );

					// The list is emptied on failure, and the return still runs the finally block,
					// which fills the table with that empty list.
					localDatabase = new ArrayList<Reportable>();
					
					return;
				}
				finally
				{
					fillTableTransaction( localDatabase );
					try
					{
						// Waits one second after the table refresh is queued before hiding the
						// busy bar.
						sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					MainPanel.showBusyBar(rp, false);
				}
			}
		};
		t.start();
	}
	
	private	JButton	getShowOfflineFilesButton()
	{
		if ( showOnlineFilesButton == null )
		{
			showOnlineFilesButton = new JButton();
			showOnlineFilesButton.setText( Resources.global.getString("MANAGE_FILES_SHOW_OFFLINE_BUTTON") );
			showOnlineFilesButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					String text = e.getActionCommand();
					// The action command defaults to the button text, so the current label tells
					// the state. If it reads "show", offline files are being turned on and the
					// label switches to "don't show"; the next click reverses both.
					boolean checked = text.equals( Resources.global.getString("MANAGE_FILES_SHOW_OFFLINE_BUTTON") );
					String newtext = checked ? Resources.global.getString("MANAGE_FILES_NOSHOW_OFFLINE_BUTTON") : Resources.global.getString("MANAGE_FILES_SHOW_OFFLINE_BUTTON");
					
					showOnlineFilesButton.setText(newtext);
					
					showOfflineFiles = checked;
					
					jDirPanel.setVisible( checked );
					jLegendPanel.setVisible( checked );
					
					if ( _isSync )
					{
						setEnableSync(checked);
					}

					toggleOfflineContent();
				}
			});
		}

		return showOnlineFilesButton;
	}
	
	private	JButton	getShowOnlineFilesButton()
	{
		if ( showOnlineFilesButton == null )
		{
			showOnlineFilesButton = new JButton();
			showOnlineFilesButton.setText( Resources.global.getString("MANAGE_FILES_SHOW_ONLINE_BUTTON") );
			showOnlineFilesButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					String text = e.getActionCommand();
					// Uses the same label-as-state test as the offline button, with the online
					// labels; this button drives showOnlineFiles and toggleOnlineContent.
					boolean checked = text.equals( Resources.global.getString("MANAGE_FILES_SHOW_ONLINE_BUTTON") );
					String newtext = checked ? Resources.global.getString("MANAGE_FILES_NOSHOW_ONLINE_BUTTON") : Resources.global.getString("MANAGE_FILES_SHOW_ONLINE_BUTTON");
					
					showOnlineFilesButton.setText(newtext);
					
					showOnlineFiles = checked;
					
					jLegendPanel.setVisible( checked );
					
					if ( _isSync )
					{
						setEnableSync(checked);
					}
					
					toggleOnlineContent();
				}
			});
		}

		return showOnlineFilesButton;
	}
	
	private	JCheckBox	getShowOnlineFilesCheckbox()
	{
		if ( showOnlineFilesCheckbox == null )
		{
			// Starts in step with showOnlineFiles and, when changed, updates the flag, legend and
			// sync enablement before reloading.
			showOnlineFilesCheckbox = new JCheckBox();
			showOnlineFilesCheckbox.setText( Resources.global.getString("MANAGE_FILES_INCLUDE_ONLINE") );
			showOnlineFilesCheckbox.setSelected(showOnlineFiles);

			showOnlineFilesCheckbox.addItemListener( new ItemListener()
			{
				public void itemStateChanged(ItemEvent e) 
				{
					boolean checked = e.getStateChange()==ItemEvent.SELECTED;
					showOnlineFiles = checked;
					
					jLegendPanel.setVisible( checked );
					
					if ( _isSync )
					{
						setEnableSync( checked );
					}
					
					toggleOnlineContent();
				}    
			} );    
		}

		return showOnlineFilesCheckbox;
	}
	
	/**
	 * Reloads with online transactions included or left out by showOnlineFiles. On failure the
	 * manager's includeOnlineFailed list is shown instead of an empty one.
	 */
	protected	void		toggleOnlineContent()
	{
		final JRootPane rp = getRootPane();
		
		MainPanel.showBusyBar(rp, true);

		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					localDatabase = _transactionManager.includeOnlineTransactions(showOnlineFiles);
				}
				catch (RemoteCallFailure e)
				{
					MainPanel.showBusyBar(rp, false);
					
					JOptionPane.showMessageDialog( OpenPanelModel.this, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE );

					localDatabase = _transactionManager.includeOnlineFailed();
					
					return;
				}
				finally
				{
					// Runs after both success and failure, so the table always shows whichever
					// list was stored last.
					MainPanel.showBusyBar(rp, false);
					fillTableTransaction(localDatabase);
				}
			}
		};
		t.start();
		
		// wait for the load to finish only when online files are being hidden
		if (!showOnlineFiles)
		{
			try
			{
				// join returns once the thread has replaced localDatabase and queued the table
				// refresh; the refresh itself still runs later on the event thread.
				t.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts all table work to the event thread, so the loader threads can call it directly. The
	 * header is chosen first. Templates get headerTemplates, and panels without online content get
	 * the local header. The online header with its sync column is used when the second source is
	 * shown: offline files in the applet, or online files on the desktop.
	 */
	protected void fillTableTransaction( final ArrayList<Reportable> reportable )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				if (isTemplateModel)
				{
					_tableModel.updateHeader( headerTemplates );
				}
				else
				{
					if (!_showOnline)
					{
						_tableModel.updateHeader(headerTxnLocal);
					}
					else if ((MainPanel._FromApplet && showOfflineFiles) || (!MainPanel._FromApplet && showOnlineFiles))
					{
						_tableModel.updateHeader(headerTxnOnline);
					}
					else
					{
						// the local header has no sync status column, so drop any sorting on it
						if ( _tableSorter.isSorting() && _tableSorter.getSortingStatus(SYNC_STATUS_COL_IDX) != 0 )
						{
							_tableSorter.cancelSorting();
						}
						_tableModel.updateHeader( headerTxnLocal );
					}
				}
		
				// The rows are loaded before the sorter gets the model and header, so the sorter
				// sees the new column count.
				_tableModel.updateRecordSet( reportable );
				
				_tableSorter.setTableModel( _tableModel );
				_tableSorter.setTableHeader( jTableTransactions.getTableHeader() );

				// A sort the user chose is kept across reloads; only when nothing is sorted is the
				// last-update column given status -1.
				if (!_tableSorter.isSorting())
				{
					if (isTemplateModel)
					{
						_tableSorter.setSortingStatus( DEFAULT_SORT_COL_TMPL, -1 );
					}
					else
					{
						_tableSorter.setSortingStatus( DEFAULT_SORT_COL_TXN, -1 );
					}
				}

				TableColumnModel columnModel = jTableTransactions.getColumnModel();
				TableColumn column			= null;
				// Widths are set by view index: 250 for the name, 100 for last update and 45 for
				// sync, and the rest fit their content. For example, the three template columns
				// get 250 for index 0 and a fitted width for indexes 1 and 2. With no rows, widths
				// are left as they are.
				if (reportable.size() > 0)
				{					
					for( int i = 0; i < columnModel.getColumnCount(); i++ )
					{
						column = columnModel.getColumn(i);
						switch( i )
						{						
							case 0:
								column.setPreferredWidth(250);
								break;

							case LAST_UPDATE_COL_IDX:
								column.setPreferredWidth(100);
								break;

							case SYNC_STATUS_COL_IDX:
								column.setPreferredWidth(45);
								break;

							default:
								column.sizeWidthToFit();
								break;
						}
					}
		  		}

				// One shared renderer instance draws every non-null cell of every column.
				jTableTransactions.setDefaultRenderer( Object.class, new IconRendererPanelModel() );

				// Reruns the filter so that text typed before the reload still applies to the new
				// rows.
				String searchFilter = jTextFieldSearch.getText();
				if( searchFilter != null && searchFilter.length() > 0 )
				{
					startSearch();
				}	

				int recCount = reportable.size();
				String msg = "";
				if ( !isTemplateModel )
				{
					msg = Resources.global.getString("MANAGE_FILES_TXN_COUNT");
					
				}
				else
				{
					msg = Resources.global.getString("MANAGE_FILES_TMPL_COUNT");
				}
				
				// MessageFormat puts the count into argument {0}; for example, 12 records fill
				// that slot with 12. With zero records the whole panel, including the show-all
				// button, is hidden.
				if ( recCount > 0 )
				{
					String lblTxt = MessageFormat.format(msg, recCount); 
					jRecordsLabel.setText( lblTxt );
					jRecordsPanel.setVisible(true);
					
					if ( showOnlineFiles )
					{
						if ( isTemplateModel )
						{
							jShowAllBtn.setVisible( !_transactionManager.isAllServerTmplLoaded() );
						}
						else
						{
							jShowAllBtn.setVisible( !_transactionManager.isAllServerTxnLoaded() );
						}
					}
				}
				else
				{
					jRecordsPanel.setVisible( false );	
				}
			}
		} );
	}

	/**
	 * The single label is reused for every cell, so each branch sets its own icon and alignment.
	 * Otherwise a sync icon would be carried over into later text cells.
	 */
	class	IconRendererPanelModel extends DefaultTableCellRenderer
	{
		public	Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel label	= (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if ( value != null )
			{
				// Non-null cell values must be Strings, or this cast throws ClassCastException.
				String str = (String) value;
				switch(column)
				{
				case 0 :	// transaction name
					label.setHorizontalAlignment( SwingConstants.LEFT );
					label.setText( str );
					label.setIcon( null );
					break;
					
				// Matches view column 7, which exists only under the online header. The two
				// "older" states use startsWith, so any suffix after "local_older" or
				// "online_older" still gets the off-sync icon; the text is then blanked so only
				// the icon shows.
				case SYNC_STATUS_COL_IDX :
					label.setHorizontalAlignment( SwingConstants.CENTER );
					if ( str.equals( "in_sync" ))
					{
						label.setIcon( Resources.getImageResource(this, IMAGE_ALL_IN_SYNC) );
					}
					else if ( str.equals( "only_local" ))
					{
						label.setIcon( Resources.getImageResource(this, IMAGE_LOCAL_IN_SYNC) );
					}
					else if ( str.equals( "only_online" ))
					{
						label.setIcon( Resources.getImageResource(this, IMAGE_ONLINE_IN_SYNC) );
					}
					else if ( str.startsWith( "local_older" ))
					{
						label.setIcon( Resources.getImageResource(this, IMAGE_LOCAL_OFF_SYNC) );
					}
					else if ( str.startsWith( "online_older" ))
					{
						label.setIcon( Resources.getImageResource(this, IMAGE_ONLINE_OFF_SYNC) );
					}
					else if ( str.equals( "unavailable" ))
					{
						label.setIcon( Resources.getImageResource(this, IMAGE_SYNC_UNKNOWN) );
					}
					
					label.setText( "" );
					break;

				default :
					label.setHorizontalAlignment( SwingConstants.CENTER );
					label.setText( str );
					label.setIcon( null );
					break;
				}
			}

			return label;
		}
	}
}
