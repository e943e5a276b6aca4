/*
 * Shows a modal dialog where the user views and edits a table of seller default values, one row
 * per item with six value columns. The constructor loads data through the SellerDefaultsManager
 * twice. The first load, from MainPanel._strZipForm, is copied into restore. The second load is
 * copied into database, and it comes from the user path when defSeller.cst exists there. The table
 * model is bound to the database list, so cell edits change those rows directly. Restore refills
 * database from restore, and Save copies database back into the manager's defSellers and writes it
 * to the user path.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.CustomTableCellRender;
import br.com.sylabex.components.GenericTableModelEditableCells;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSellersDefaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("unused")
public class FormSellerDefaults extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JScrollPane jScrollPane = null;

	private JTable jTable = null;

	private JButton jButtonClose = null;

	/**
	 * Set true by every key typed into a value cell (even a rejected one) and by Restore, and
	 * cleared by SaveChanges; Close asks about saving only while it is true.
	 */
	private boolean _wasChanged = false;

	private GenericTableModelEditableCells jTableModel;

	/**
	 * Column titles for the table; the same resource strings are also passed as field names to
	 * getValue in restoreDefaults and SaveChanges, so both uses depend on the same keys.
	 */
	public String[] header = new String[] {
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM"),
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV"),
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA"),
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA"),
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM"),
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER"),
			Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH") };

	private JButton jButtonRestore = null;

	private JButton jButtonSave = null;
	protected java.awt.Frame Frame;
	protected SellerDefaultsManager buyerDefaultsManager;

	/**
	 * Rows shown and edited in the table; the model keeps this same list reference, so refilling
	 * it in restoreDefaults changes the table without building a new model.
	 */
	private ArrayList<Reportable> database = new ArrayList<Reportable>();

	/**
	 * Snapshot of the first load, read only by restoreDefaults.
	 */
	private ArrayList<Reportable> restore = new ArrayList<Reportable>();

	public FormSellerDefaults(java.awt.Frame owner,
			SellerDefaultsManager buyerDefaultsManager) {
		super(owner);
		// Must run before the loads, because UpdateDefBuyerList configures the jTable created
		// here.
		initialize();
		Frame = owner;
		this.buyerDefaultsManager = buyerDefaultsManager;

		String PathtoGetNetSheet = MainPanel._strZipForm;

		// The first load always reads from _strZipForm and is copied into restore before
		// defSellers is reloaded.
		buyerDefaultsManager.loadFile(PathtoGetNetSheet);
		getDefData(buyerDefaultsManager.defSellers);

		PathtoGetNetSheet = MainPanel._strZipForm;
		// If the user path holds defSeller.cst, the editable rows come from there; otherwise both
		// lists are loaded from _strZipForm and start out identical.
		File file = new File(MainPanel._strUserPath + File.separator + "defSeller.cst");
		if (file.exists())
			PathtoGetNetSheet = MainPanel._strUserPath;

		buyerDefaultsManager.loadFile(PathtoGetNetSheet);
		getData(buyerDefaultsManager.defSellers);

		UpdateDefBuyerList();

	}

	/**
	 * Copies each field into a new ClsSellersDefaults, so table edits do not touch the manager's
	 * defSellers until SaveChanges rebuilds it.
	 */
	private void getData(ArrayList<ClsSellersDefaults> defBuyers) {
		database.clear();

		for (int i = 0; i < defBuyers.size(); i++) {
			ClsSellersDefaults buyer = new ClsSellersDefaults();

			buyer._strASSM = defBuyers.get(i)._strASSM;
			buyer._strCash = defBuyers.get(i)._strCash;
			buyer._strConv = defBuyers.get(i)._strConv;
			buyer._strFNA = defBuyers.get(i)._strFNA;
			buyer._strName = defBuyers.get(i)._strName;
			buyer._strOwner = defBuyers.get(i)._strOwner;
			buyer._strVA = defBuyers.get(i)._strVA;
			database.add(buyer);
		}
	}

	/**
	 * Same copy as getData but into restore; because the objects are new, the later clear of
	 * defSellers in SaveChanges leaves this snapshot intact.
	 */
	private void getDefData(ArrayList<ClsSellersDefaults> defBuyers) {
		restore.clear();

		for (int i = 0; i < defBuyers.size(); i++) {
			ClsSellersDefaults buyer = new ClsSellersDefaults();

			buyer._strASSM = defBuyers.get(i)._strASSM;
			buyer._strCash = defBuyers.get(i)._strCash;
			buyer._strConv = defBuyers.get(i)._strConv;
			buyer._strFNA = defBuyers.get(i)._strFNA;
			buyer._strName = defBuyers.get(i)._strName;
			buyer._strOwner = defBuyers.get(i)._strOwner;
			buyer._strVA = defBuyers.get(i)._strVA;
			restore.add(buyer);
		}
	}

	private void UpdateDefBuyerList() {

		jTableModel = new GenericTableModelEditableCells(header, database);
		jTableModel.allowsEdit(true);
		jTableModel.lstReportable = database;

		// first column (item name) is read-only, the value columns are editable
		int nRest = 0;
		// With nRest at 0 the first branch holds for every row, so in each row column 0 gets flag
		// 0 and columns 1 to 6 get flag 1.
		for (int i = 0; i < database.size(); i++)
			for (int j = 0; j < jTableModel.getColumnCount(); j++)
				if (i < database.size() - nRest) {
					if (j > 0)
						jTableModel.setEditable(i, j, (short) 1);
					else
						jTableModel.setEditable(i, j, (short) 0);
				} else
					jTableModel.setEditable(i, j, (short) 1);

		jTable.setModel(jTableModel);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTable.setColumnSelectionAllowed(true);
		jTable.setRowSelectionAllowed(true);
		jTable.setSurrendersFocusOnKeystroke(true);
		TableColumnModel cm = jTable.getColumnModel();
		// Column 0 keeps the default editor; every value column gets the numeric-filtering editor.
		for (int i = 1; i < cm.getColumnCount(); i++) {
			cm.getColumn(i).setCellEditor(new MyCellEditor());
		}

		JTableHeader anHeader = jTable.getTableHeader();
		anHeader.setForeground(Color.yellow);
		anHeader.setBackground(new Color(101, 101, 110));
		anHeader.setFont(new java.awt.Font("Arial", Font.BOLD, 14));
		CustomTableCellRender renderer;
		TableColumn column = null;
		// Renderers and widths are set only when there is at least one row. The item column is
		// left-aligned at 450 and each value column is right-aligned at 200.
		if (database.size() > 0) {
			for (int ii = 0; ii < jTable.getColumnCount(); ii++) {
				column = jTable.getColumnModel().getColumn(ii);
				if (ii == 0) {
					renderer = new CustomTableCellRender(0);
					renderer.setFont(new java.awt.Font("Arial", Font.BOLD, 12));
					renderer.setHorizontalAlignment(SwingConstants.LEFT);
					column.setPreferredWidth(450);
					column.setCellRenderer(renderer);
				} else {
					renderer = new CustomTableCellRender(0);
					renderer.setFont(new java.awt.Font("Arial", Font.BOLD, 12));
					renderer.setHorizontalAlignment(SwingConstants.RIGHT);
					column.setPreferredWidth(200);
					column.setCellRenderer(renderer);

				}
			}

		}
		jTable.repaint();

	}

	private class MyKeyListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {

		}

		// accepts only digits and a single decimal point
		public void keyTyped(KeyEvent e) {
			// The flag is set before filtering, so a rejected key still marks the dialog as
			// changed.
			_wasChanged = true;
			int isDot = ((JTextField) e.getSource()).getText().indexOf(".");
			// A dot is accepted only while the whole text has none: with "12.5", typing "." is
			// consumed and "3" passes. Other characters are consumed, including keys such as '-'.
			if ((e.getKeyChar() == '.' && isDot == -1) || Character.isDigit(e.getKeyChar())) {
			} else
				e.consume();

		}

	}

	private class MyCellEditor extends DefaultCellEditor {

		/**
		 * Field initializers run after the super constructor, so getComponent here returns the
		 * JTextField passed to super(new JTextField()).
		 */
		private final JTextField tf = (JTextField) getComponent();

		public MyCellEditor() {
			super(new JTextField());
			tf.addKeyListener(new MyKeyListener());
			// Editing starts on a single click instead of DefaultCellEditor's usual double click
			// for text fields.
			setClickCountToStart(1);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The cell value's toString fills the field, so a cell reaching this editor needs a
			// non-null value.
			tf.setText(value.toString());
			return tf;
		}

		@Override
		public Object getCellEditorValue() {
			return tf.getText();
		}

	}

	private String getValue(Reportable repo, String name) {
		return repo.getFieldValue(name);
	}

	/**
	 * Rebuilds database by reading each restore row through field lookups, using new objects so
	 * later edits cannot alter the snapshot. It only repaints; nothing is written until Save or
	 * the Close prompt.
	 */
	private void restoreDefaults() {
		database.clear();
		for (int i = 0; i < restore.size(); i++) {
			ClsSellersDefaults buyer = new ClsSellersDefaults();
			Reportable current = restore.get(i);
			buyer._strASSM = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM"));
			buyer._strCash = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH"));
			buyer._strConv = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV"));
			buyer._strFNA = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA"));
			buyer._strName = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM"));
			buyer._strOwner = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER"));
			buyer._strVA = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA"));
			database.add(buyer);
		}
		jTable.repaint();
	}

	private void initialize() {
		this.setSize(842, 435);
		this.setTitle(Resources.global.getString("SELLER_ESTIMATED_COST"));
		this.setModal(true);
		this.setResizable(false);
		this.setMinimumSize(new java.awt.Dimension(853, 470));
		this.setMaximumSize(new java.awt.Dimension(853, 470));
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// With no layout manager, each child is placed by the fixed bounds set in its getter.
			jContentPane.setLayout(null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
			jContentPane.add(getJButton2(), null);
		}
		return jContentPane;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new java.awt.Rectangle(8, 8, 820, 340));
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
		}
		return jTable;
	}

	private JButton getJButton() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setBounds(new java.awt.Rectangle(526, 364, 133, 31));
			jButtonClose.setText(Resources.global.getString("IDCLOSE"));
			jButtonClose.setBackground(new Color(210, 228, 238));
			jButtonClose.setFont(new java.awt.Font("Arial", Font.BOLD, 12));
			jButtonClose.addActionListener(this);

		}
		return jButtonClose;
	}

	private JButton getJButton1() {
		if (jButtonRestore == null) {
			jButtonRestore = new JButton();
			jButtonRestore.setBounds(new java.awt.Rectangle(213, 364, 133, 31));
			jButtonRestore.setText(Resources.global.getString("IDRESTORE"));
			jButtonRestore.setBackground(new Color(210, 228, 238));
			jButtonRestore.setFont(new java.awt.Font("Arial", Font.BOLD, 12));

			jButtonRestore.addActionListener(this);
		}
		return jButtonRestore;
	}

	private JButton getJButton2() {
		if (jButtonSave == null) {
			jButtonSave = new JButton();
			jButtonSave.setBounds(new java.awt.Rectangle(371, 364, 133, 31));
			jButtonSave.setText(Resources.global.getString("IDSAVE"));
			jButtonSave.setBackground(new Color(210, 228, 238));
			jButtonSave.setFont(new java.awt.Font("Arial", Font.BOLD, 12));

			jButtonSave.addActionListener(this);
		}
		return jButtonSave;
	}

	public void SaveChanges() {
		// Stops an open editor first so the text typed in the active cell is committed to database
		// before the rows are copied.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		// Clears defSellers and refills it with fresh copies of every database row, so the manager
		// holds exactly what the table shows.
		buyerDefaultsManager.defSellers.clear();
		for (int i = 0; i < database.size(); i++) {
			ClsSellersDefaults buyer = new ClsSellersDefaults();
			Reportable current = database.get(i);
			buyer._strASSM = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM"));
			buyer._strCash = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH"));
			buyer._strConv = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV"));
			buyer._strFNA = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA"));
			buyer._strName = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM"));
			buyer._strOwner = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER"));
			buyer._strVA = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA"));
			buyerDefaultsManager.defSellers.add(buyer);
		}
		// Always writes to the user path, never to _strZipForm, so the restore snapshot's source
		// is not overwritten.
		buyerDefaultsManager.saveToFile(MainPanel._strUserPath);
		_wasChanged = false;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jButtonClose) {
			// The prompt appears only after a change. Answering No closes without saving, and the
			// dialog is hidden rather than disposed.
			if (_wasChanged && JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("DO_YOU_WANT_TO_SAVE_CHANGES"), Resources.global.getString("CLOSE_WITHOUT_SAVING"), JOptionPane.YES_NO_OPTION))
				SaveChanges();
			this.setVisible(false);
		} else if (e.getSource() == jButtonRestore) {
			restoreDefaults();
			// Restore marks the dialog as changed, so closing afterwards offers to save the
			// restored values.
			_wasChanged = true;
		} else if (e.getSource() == jButtonSave)
			SaveChanges();
	}

}
