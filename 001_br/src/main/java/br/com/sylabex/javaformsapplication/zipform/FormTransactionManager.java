package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog with three tabs added in a fixed order: 0 transactions, 1 templates, 2 clauses.
 * openTransactionTab, the tab listener and setEnabledAt(2, ...) all depend on these indices.
 */
public class FormTransactionManager extends JDialog implements
		ActionListener, MouseListener {

	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;
	private JTabbedPane jTabbedPane = null;
	private OpenPanelModel jPanelTransactions = null;
	private OpenPanelModel jPanelTemplate = null;
	private ClausesPanelModel jPanelClauses = null;
	private ArrayList<Reportable> transactionList = null;
	private ArrayList<Reportable> templateList = null;
	private ArrayList<Reportable> clauseList = null;
	private ClsTransactionManager _transactionManager = null;
	private ClsClausesManager _clausesManager = null;
	public boolean isOk;

	private JButton jButtonBrowse = null;
	private JButton jButtonCancelDialog = null;
	private JButton jButtonOpenTransaction = null;
	private JPanel jPanel11 = null;
	private boolean _showOnlineMode = false;

	public FormTransactionManager() {
		super(MainPanel.getInstance()._FrameOwner);
		// The busy bar shown here is cleared only in the load thread's finally block.
		MainPanel.showBusyBar(getRootPane(), true);
		if (_transactionManager == null)
			_transactionManager = new ClsTransactionManager(MainPanel
					.getInstance());
		if (_clausesManager == null)
			_clausesManager = new ClsClausesManager(MainPanel
					.getInstance());
		// Online mode must be read before initialize(), because the panels built there take
		// _showOnlineMode in their constructors.
		_showOnlineMode = _transactionManager.isOnlineMode();
		ClsSyncTransaction.workMode(_showOnlineMode);
		// initialize() runs before the thread starts, so jPanelTransactions and
		// jButtonOpenTransaction already exist when the thread fills the list and sets the default
		// button.
		initialize();
		/*
		 * Start a thread for loading the transaction list. Note that the
		 * templates and clauses are load only when the TAB for it is opened
		 */
		Thread _threadLoad = new Thread() {
			public void run() {
				try {
					/* Load transactions */
					_transactionManager.loadTransactions();
					transactionList = _transactionManager.getAllTransactions();
					fillTransactionList();
				} catch (RemoteCallFailure e) {
					// If the failure is neither a connection nor a server error, msg stays empty
					// and an empty message box is shown.
					String msg = "";
					if (e.isConnectionError()) {
						msg = Resources.global.getString("TXN_LOAD_ONLINE_SERVER_ERROR");
					} else if(e.isServerError()) {
						msg = Resources.global.getString("TXN_LOAD_ONLINE_NO_CONNECTION");
					}
					JOptionPane.showMessageDialog(FormTransactionManager.this, msg);
				} finally {
					// The finally block runs after both success and failure, so the cursor,
					// default button and busy bar are always restored.
					MainPanel.getInstance()._FrameOwner.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					getRootPane().setDefaultButton(
							jButtonOpenTransaction);
					MainPanel.showBusyBar(getRootPane(), false);
				}
			}
		};
		_threadLoad.start();
	}

	/**
	 * This method creates a thread for loading the templates. The templates
	 * are loaded when the TAB that contains the templates list is selected,
	 * and a wait dialog is shown until the template list is loaded.
	 * 
	 * @return the started thread
	 */
	private Thread loadTemplates() {
		// Runs on its own thread. The caller does not join it, and the wait dialog is dismissed
		// only after fillTemplateList returns.
		Thread threadTemplate = new Thread() {
			public void run() {
				/*
				 * show a wait dialog until the template list has been load
				 */
				MainPanel.get_webService().setShowWaitDialog(
						getRootPane());
				_transactionManager.loadTemplates(true);
				templateList = _transactionManager.getAllTemplates();
				fillTemplateList();
				// Eliminates the wait dialog
				MainPanel.get_webService().setShowWaitDialog(null);
			}
		};
		threadTemplate.start();
		return threadTemplate;
	}
	
	/**
	 * Same pattern as loadTemplates, for the clauses tab.
	 */
	private Thread loadClauses() {
		Thread threadTemplate = new Thread() {
			public void run() {
				/*
				 * show a wait dialog until the clause list has been load
				 */
				MainPanel.get_webService().setShowWaitDialog(
						getRootPane());
				_clausesManager.loadClauses();
				clauseList = _clausesManager.getClausesList();
				fillClauseList();
				// Eliminates the wait dialog
				MainPanel.get_webService().setShowWaitDialog(null);
			}
		};
		threadTemplate.start();
		return threadTemplate;
	}

	/**
	 * method which adds the items loaded by the {@code TransactionManager} in
	 * the apropiate list, in the transactionList created.
	 */
	private void fillTransactionList() {
		// A null or empty result leaves the panel as it was, so an empty load never clears rows
		// already shown.
		if (transactionList != null && transactionList.size() > 0) {
			jPanelTransactions.setTransactionList(this.transactionList, false);
		}
	}

	/**
	 * Method that add the items loaded by the {@code TransactionManager} in the
	 * apropiate list, in the templateList created.
	 */
	private void fillTemplateList() {
		if (templateList != null && templateList.size() > 0) {
			// The second argument is true here and false for transactions and clauses.
			jPanelTemplate.setTransactionList(this.templateList, true);
		}
	}

	private void fillClauseList() {
		if (clauseList != null && clauseList.size() > 0) {
			jPanelClauses.setClausesList(this.clauseList, false);
		}
	}

	/**
	 * Handles the three buttons in jPanel11.
	 */
	public void actionPerformed(ActionEvent e) {
		/* What kind of object was pressed? */
		if (e.getSource() == jButtonOpenTransaction) {
			// Open the selected transaction
			openTransactionTab();
		} else if (e.getSource() == jButtonBrowse) {
			// hide this dialog and kill the wait dialog, if it's showed
			setVisible(false);
			// Dismisses any wait dialog left by a template or clause load still running before the
			// file explorer opens.
			MainPanel.get_webService().setShowWaitDialog(null);
			// open the file explorer dialog
			MainPanel.getInstance().openFile();
		} else if (e.getSource() == jButtonCancelDialog) {
			// Cancel button ... kill the wait dialog, if it's showed
			MainPanel.get_webService().setShowWaitDialog(null);
			// hide this dialog
			setVisible(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// All three tables register this listener, so a double-click does the same as the Open
		// button.
		if (e.getClickCount() == 2) {
			openTransactionTab();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Opens the transaction, template or clause selected in the current TAB
	 * of the transaction manager.
	 *
	 */
	private void openTransactionTab() {
		
		// Index 0 is transactions, 1 is templates, and anything else is treated as clauses.
		int index = jTabbedPane.getSelectedIndex();
		
		boolean isTemplate = index == 1;
		
		ClsSyncTransaction transaction = null;	
		
		/* load TXN or TPL is requested*/
		if (index < 2) {  
			
			if (!isTemplate) {
				transaction = (ClsSyncTransaction) jPanelTransactions.getSelectedItem();
			} else {
				transaction = (ClsSyncTransaction) jPanelTemplate.getSelectedItem();
			}
			
			if (transaction != null) {
				int result = transaction.open(isTemplate);
	
				/*
				 * Hide the dialog and continue with other task, if it was
				 * successfully
				 */
				if (result != -1) {
					setVisible(false);
				}
	
				/* transaction == null */
			} else {
				// In this branch the index is 0 or 1, so default is only a fallback.
				switch (jTabbedPane.getSelectedIndex()) {
				case 0:
					JOptionPane.showMessageDialog(FormTransactionManager.this,
							Resources.global.getString("NO_SELECTED_TXN"));
					break;
				case 1:
					JOptionPane.showMessageDialog(FormTransactionManager.this,
							Resources.global.getString("NO_SELECTED_TEMPLATE"));
					break;
				default:
					break;
				}
			}
		} else {
			ClsClausesDetail clause = (ClsClausesDetail) jPanelClauses.getSelectedItem();
			if (clause != null) {
				// Unlike transactions, the dialog is hidden before the clause opens, whatever the
				// outcome.
				setVisible(false);
				clause.open(clause);
			} else {
				JOptionPane.showMessageDialog(FormTransactionManager.this,
						Resources.global.getString("NO_SELECTED_CLAUSE"));
				}
	
			}
		}
	

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		/* Hard coded size for transaction dialog */
		setSize(1000, 500);
		// Preferred, minimum and maximum are all 1000x500, so the dialog keeps this size even
		// though it is resizable.
		setPreferredSize(new Dimension(1000, 500));
		setMinimumSize(new Dimension(1000, 500));
		setMaximumSize(new Dimension(1000, 500));
		setResizable(true);
		setContentPane(getJPanel());
		setTitle(Resources.global.getString("OPEN_TRANSACTION"));
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getJTabbedPane(), java.awt.BorderLayout.CENTER);
			jPanel.add(getJPanel11(), java.awt.BorderLayout.SOUTH);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			/* Place the tabs on the left */
			jTabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
			/* Add the different list for transaction, transactions template */
			jTabbedPane
					.addTab(Resources.global.getString("TRANSACTIONS"),
							new ImageIcon(
									getClass()
											.getResource("/images/newTxn32.png")),
							getJPanelTransactions(), null);
			jTabbedPane.addTab(Resources.global.getString("TEMPLATES"),
					new ImageIcon(getClass().getResource(
							"/images/applyTemplate32over.png")),
					getJPanelLocalTemplates(), null);
			jTabbedPane.addTab(Resources.global.getString("CLAUSES"),
					new ImageIcon(getClass().getResource(
							"/images/clauseEditor32over.png")),
					getJPanelClauses(), null);
			/*
			 * Add the listener to tab for load the transaction templates when
			 * pressed
			 */
			jTabbedPane.addChangeListener(new ChangeListener() {
				// Loads templates or clauses in the background on first visit, and again on every
				// visit while the list is still empty. The listener is added after all addTab
				// calls, so the selection made by the first addTab does not reach it while
				// jButtonBrowse is still null. getJPanel11 creates that button only after this
				// method returns.
				public void stateChanged(ChangeEvent e) {
					JTabbedPane pane = (JTabbedPane) e.getSource();
					int selectedTabIdx = pane.getSelectedIndex();
					/* Select the template panel */
					if (selectedTabIdx == 1) {
						/*
						 * Check if the template list has not been loaded
						 */
						if (templateList == null || templateList.size() == 0) {
							/*
							 * loadTemplates() starts a thread which loads and
							 * places templates in the templateList.
							 */
							loadTemplates();
						}
					} 					
					if (selectedTabIdx == 2) {
						if (clauseList == null || clauseList.size() == 0) {
							loadClauses();
						}
						// Browse is hidden only on the clauses tab.
						jButtonBrowse.setVisible(false);
					} else {
						jButtonBrowse.setVisible(true);
					}
				}
			});
		}
		// This check runs on every call, not only when the pane is created. A profile attribute
		// above 0 disables the clauses tab.
		if (MainPanel._FromApplet) {
			if (MainPanel.getInstance().currentUser.userProfile._attrHideFormControls > 0){
				jTabbedPane.setEnabledAt(2, false);
			}
		}
		return jTabbedPane;
	}

	private JPanel getJPanelTransactions() {
		if (jPanelTransactions == null) {
			// Differs from the template panel only in the last constructor argument.
			jPanelTransactions = new OpenPanelModel(
					_transactionManager, false, this._showOnlineMode, false);
			// Registers this dialog for double-click open.
			jPanelTransactions.addTableMouseListener(this);
		}
		return jPanelTransactions;
	}

	private JPanel getJPanelLocalTemplates() {
		if (jPanelTemplate == null) {
			jPanelTemplate = new OpenPanelModel(
					_transactionManager, false, this._showOnlineMode, true);
			jPanelTemplate.addTableMouseListener(this);
		}
		return jPanelTemplate;
	}
	
	private JPanel getJPanelClauses() {
		if (jPanelClauses == null) {
			jPanelClauses = new ClausesPanelModel(
					false, this._showOnlineMode, MainPanel._strZipForm);
			jPanelClauses.addTableMouseListener(this);
		}
		return jPanelClauses;
	}

	/**
	 * This method initializes jButtonBrowse
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonBrowse() {
		if (jButtonBrowse == null) {
			jButtonBrowse = new JButton();
			jButtonBrowse.setPreferredSize(new Dimension(90, 26));
			jButtonBrowse.setText(Resources.global.getString("IDBROWSE"));
			jButtonBrowse.addActionListener(this);
		}
		return jButtonBrowse;
	}

	/**
	 * This method initializes jButtonCancelDialog
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancelDialog() {
		if (jButtonCancelDialog == null) {
			jButtonCancelDialog = new JButton();
			jButtonCancelDialog.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancelDialog.setPreferredSize(new Dimension(90, 26));
			jButtonCancelDialog.addActionListener(this);
		}
		return jButtonCancelDialog;
	}

	/**
	 * This method initializes jButtonOpenTransaction
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOpenTransaction() {
		if (jButtonOpenTransaction == null) {
			jButtonOpenTransaction = new JButton();
			jButtonOpenTransaction.setText(Resources.global.getString("IDOPEN"));
			jButtonOpenTransaction.setPreferredSize(new Dimension(90, 26));
			jButtonOpenTransaction.addActionListener(this);
		}
		return jButtonOpenTransaction;
	}

	/**
	 * This method initializes jPanel11
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel11() {
		if (jPanel11 == null) {
			FlowLayout flowLayout5 = new FlowLayout();
			jPanel11 = new JPanel();
			jPanel11.setLayout(flowLayout5);
			jPanel11.add(getJButtonBrowse(), null);
			jPanel11.add(getJButtonOpenTransaction(), null);
			jPanel11.add(getJButtonCancelDialog(), null);
		}
		return jPanel11;
	}

}
