/*
 * Shows a list of Reportable records in a sortable JTable, with a search box above it that filters
 * rows as the user types. The constructor keeps the given list as the full data set and builds the
 * search field and the table. The table only gets a model when setTransactionList passes a list
 * through fillTableTransaction, so that call must come before any search runs. Each keystroke
 * restarts a one-shot 500 ms timer; when it fires, actionPerformed calls startSearch, which
 * rebuilds the matching subset and pushes it into the shared table model. Selected rows are read
 * back through the sorter, which maps on-screen rows to model rows.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;

import com.pelvaren.javaforms.util.JfvTableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OpenOldZFXsPanel extends JPanel implements ActionListener {
	public OpenOldZFXsPanel(ArrayList<Reportable> listOFZFXs) {
		this.isTemplateModel = false;
		searchDatabase = new ArrayList<Reportable>();
		localDatabase = listOFZFXs;
		// The panel is the timer's listener, so each timer tick reaches actionPerformed and runs
		// startSearch; the delay is in milliseconds.
		_timer = new Timer(500, this);
		initialize();
	}

	// dialog panel variables
	private JPanel jSearchPanel = null;

	private JTextField jTextFieldSearch = null;

	private JScrollPane jScrollPane = null;

	// Database
	private GenericTableModel _tableModel;

	private JfvTableSorter _tableSorter;

	/**
	 * Column index for the first descending sort of transactions; index 5 is the column titled by
	 * the MANAGE_FILES_HEADER_SELLER string in headerTxnLocal.
	 */
	private final static int DEFAULT_SORT_COL_TXN = 5;

	private final static int DEFAULT_SORT_COL_TMPL = 2;

	/**
	 * Index 6 is the last of the seven headers, the one keyed MANAGE_FILES_HEADER_LAST_UPD;
	 * fillTableTransaction centres it and gives it width 100.
	 */
	private final static int SYNC_STATUS_COL_IDX = 6;

	/**
	 * Seven column titles, read once from the global resource bundle when the class loads; the
	 * column indices 0 to 6 used elsewhere follow this order.
	 */
	private static String[] headerTxnLocal = {
			Resources.global.getString("MANAGE_FILES_HEADER_TXN_NAME"),
			Resources.global
					.getString("MANAGE_FILES_HEADER_TRANSACTION_TYPE"),
			Resources.global.getString("MANAGE_FILES_HEADER_PROPERTY_TYPE"),
			Resources.global.getString("MANAGE_OLD_FILES_ADDRESS"),
			Resources.global.getString("MANAGE_FILES_HEADER_BUYER"),
			Resources.global.getString("MANAGE_FILES_HEADER_SELLER"),
			Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD") };

	/**
	 * The full list as last supplied; every search filters from this list, never from a previous
	 * result.
	 */
	private ArrayList<Reportable> localDatabase = null;

	/**
	 * Reused holder for the current search hits, cleared and refilled on each search.
	 */
	private ArrayList<Reportable> searchDatabase = null;

	// GUI Objects
	private JTable jTableTransactions = null;

	private boolean _isSync;

	private Timer _timer;

	private boolean isTemplateModel = false;

	private JPanel jSearchPane;

	private ClsTransactionManager _transactionManager;

	private boolean showOfflineFiles;

	private boolean showOnlineFiles;

	private boolean enableSync;

	/**
	 * Initialize the contents of the frame
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(566, 278));
		this.setPreferredSize(new Dimension(450, 250));
		this.add(getSearchPane(), BorderLayout.NORTH);
		this.add(getJScrollPane(), BorderLayout.CENTER);
	}

	private JPanel getSearchPane() {
		if (jSearchPane == null) {

			jSearchPane = new JPanel();
			jSearchPane.setLayout(new BoxLayout(jSearchPane,
					BoxLayout.Y_AXIS));
			jSearchPane.add(getJSearchPanel(), null);

		}

		return jSearchPane;
	}

	/**
	 * Search panel
	 */

	private JPanel getJSearchPanel() {
		if (jSearchPanel == null) {
			jSearchPanel = new JPanel();
			jSearchPanel.setLayout(new FlowLayout());

			JLabel jLabel = new JLabel();
			jLabel.setText(Resources.global.getString("SEARCH"));

			jSearchPanel.add(jLabel, null);
			jSearchPanel.add(getJTextField(), null);

		}
		return jSearchPanel;
	}

	private JTextField getJTextField() {
		if (jTextFieldSearch == null) {
			jTextFieldSearch = new JTextField();

			// prevent excessive search when you type
			// in search text field
			jTextFieldSearch.setPreferredSize(new Dimension(200, 20));
			jTextFieldSearch.addActionListener(this);
			jTextFieldSearch.addKeyListener(new KeyAdapter() {
				// Each typed key pushes the search back to 500 ms after the latest keystroke, e.g.
				// keys at 0 and 200 ms give one search at 700 ms; setRepeats(false) makes each
				// start fire only once.
				public void keyTyped(KeyEvent e) {
					if (_timer.isRunning()) {
						_timer.restart();
					} else {
						_timer.start();
					}
					_timer.setRepeats(false);
				}
			});
		}
		return jTextFieldSearch;

	}

	// Getters and Setters

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	public void setTransactionList(ArrayList<Reportable> reportable,
			boolean isSync) {
		localDatabase = reportable;
		fillTableTransaction((ArrayList<Reportable>) reportable);

	}

	protected void fillTableTransaction(ArrayList<Reportable> reportable) {

		// A new model is built on each call and handed to the existing sorter, so the JTable,
		// which wraps the sorter, stays the same object while its data changes.
		_tableModel = new GenericTableModel(headerTxnLocal,
				(ArrayList<Reportable>) reportable);
		_tableSorter.setTableModel(_tableModel);
		_tableSorter.setTableHeader(jTableTransactions.getTableHeader());
		// The default sort is applied only when no column is sorted yet, so a sort the user picked
		// through the header survives a refill; -1 selects descending.
		if (!_tableSorter.isSorting()) {
			// Start with a descending sort on the default column
			if (isTemplateModel) {
				_tableSorter.setSortingStatus(DEFAULT_SORT_COL_TMPL, -1);
			} else {
				_tableSorter.setSortingStatus(DEFAULT_SORT_COL_TXN, -1);
			}

		}

		// Renderer panel for ZFX table cell
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);

		// Set some column widths

		TableColumnModel columnModel = jTableTransactions.getColumnModel();
		TableColumn column = null;
		// Widths and the centring renderer (columns 1, 2 and 6) are set only when the list has
		// rows; an empty list leaves the columns untouched.
		if (reportable.size() > 0) {
			column = columnModel.getColumn(0);
			column.setPreferredWidth(300);

			column = columnModel.getColumn(1);
			column.setCellRenderer(renderer);
			column.setPreferredWidth(150);

			column = columnModel.getColumn(2);
			column.setCellRenderer(renderer);
			column.setPreferredWidth(150);

			column = columnModel.getColumn(3);
			column.setPreferredWidth(250);

			column = columnModel.getColumn(4);
			column.setPreferredWidth(250);

			column = columnModel.getColumn(5);
			column.setPreferredWidth(250);

			column = columnModel.getColumn(OpenOldZFXsPanel.SYNC_STATUS_COL_IDX);
			column.setCellRenderer(renderer);
			column.setPreferredWidth(100);
		}

		// In case of search, refresh the resultant list
		String searchFilter = jTextFieldSearch.getText();
		// If a filter is already typed, the new list is filtered at once through startSearch,
		// which also repaints; otherwise the table is just repainted.
		if (searchFilter != null && searchFilter.length() > 0) {
			startSearch();
		} else {
			this.jTableTransactions.repaint();
		}
	}

	/**
	 * This returns the first selected item, or null if none is selected
	 */
	public Reportable getSelectedItem() {
		ArrayList<clsIDXFileStruct> transList = getSelectedItems();
		if (transList == null || transList.size() <= 0) {
			return null;
		}
		return transList.get(0);
	}

	/**
	 * This returns the selected items, or null if none are selected
	 */
	public ArrayList<clsIDXFileStruct> getSelectedItems() {
		ArrayList<clsIDXFileStruct> transactionList = null;
		int[] selectedRows = jTableTransactions.getSelectedRows();
		if (selectedRows.length > 0) {
			transactionList = new ArrayList<clsIDXFileStruct>();
			for (int idx : selectedRows) {
				// Once the sorter reorders rows, view rows no longer match model rows, so each
				// selected index is mapped back before the record is fetched and cast to
				// clsIDXFileStruct.
				int modelIndex = _tableSorter.modelIndex(idx);
				GenericTableModel model = (GenericTableModel) _tableSorter
						.getTableModel();
				clsIDXFileStruct transaction = (clsIDXFileStruct) model
						.getReportable(modelIndex);
				if (transaction != null) {
					transactionList.add(transaction);
				}
			}
		}

		// An empty result, including when every selected row yields null, is returned as null
		// rather than an empty list, so callers only need to test for null.
		if (transactionList == null || transactionList.size() <= 0) {
			return null;
		}
		return transactionList;
	}

	public ArrayList<Reportable> getTransactionList() {
		return localDatabase;
	}

	/**
	 * This method initializes jTableTransactions
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTableTransactions == null) {
			_tableSorter = new JfvTableSorter();
			_tableSorter.setColumnComparator(Object.class,
					JfvTableSorter.TRANSACTION_COMPARATOR);
			// The table views the sorter, not a model directly; the sorter later wraps whichever
			// GenericTableModel fillTableTransaction installs.
			jTableTransactions = new JTable(_tableSorter);

			if (!_isSync) {
				jTableTransactions.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
						}
					}
				});
			}
		}
		return jTableTransactions;
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == _timer) {
			startSearch();
		}

	}

	private void startSearch() {
		// Stopping the timer first keeps a pending tick from running the same search again when
		// fillTableTransaction calls this method directly.
		_timer.stop();
		// Matching is a case-insensitive substring test on each record's toString, e.g. filter
		// "smi" matches a record whose toString is "John Smith"; every record is cast to
		// clsIDXFileStruct.
		String text = jTextFieldSearch.getText().toLowerCase();

		searchDatabase.clear();
		for (int i = 0; i < localDatabase.size(); i++) {
			clsIDXFileStruct trans = (clsIDXFileStruct) localDatabase.get(i);
			String name = trans.toString().toLowerCase();
			if (name.contains(text)) {
				searchDatabase.add(trans);
			}
		}

		// With an empty filter every record matches anyway, but the model is pointed back at the
		// full list itself rather than at the rebuilt subset.
		if (text != null && text.length() > 0) {
			_tableModel.updateRecordSet((ArrayList<Reportable>) searchDatabase);
		} else {
			_tableModel.updateRecordSet((ArrayList<Reportable>) localDatabase);
		}

		this.jTableTransactions.repaint();
	}

	/**
	 * Cell renderer built on the default label renderer; for any non-null cell it casts the value
	 * to String and shows empty text.
	 */
	class IconRendererPanelModel extends DefaultTableCellRenderer {

		private ArrayList<Reportable> Database = null;

		public IconRendererPanelModel() {
			super();
		}

		public IconRendererPanelModel(ArrayList<Reportable> reportable) {
			Database = reportable;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, // value to display
				boolean isSelected, // isSelected
				boolean hasFocus, // hasFocus
				int row, // row
				int column) // column
		{
			// get super
			JLabel label = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			if (value != null) {
				String str = (String) value;
				String txt = "";

				label.setText(txt);
			}

			return label;
		}
	}

}
