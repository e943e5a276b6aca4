/*
 * Shows a modal dialog with a table of buyer default values, an item column plus six value
 * columns, that the user can edit, restore and save. The constructor loads the manager from
 * MainPanel._strZipForm and copies the result into restore. It then loads again, from the user
 * path when defBuyer.cst exists there and otherwise from the zip form path, and copies that into
 * database, which backs the table model. Cells are edited through MyCellEditor, whose key listener
 * admits only digits and one dot and marks the form as changed. Restore refills database from
 * restore, Save writes database back through the manager to the user path, and Close offers to
 * save pending changes.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.CustomTableCellRender;
import br.com.sylabex.components.GenericTableModelEditableCells;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsBuyerDefaults;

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

public class FormBuyerDefaults extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JScrollPane jScrollPane = null;
  private JTable jTable = null;
  private JButton jButtonClose = null;
  /**
   * Set by any typed key in a cell editor and by Restore, and cleared only by SaveChanges; Close
   * asks to save only while it is true.
   */
  private boolean _wasChanged = false;
  private GenericTableModelEditableCells jTableModel;
  /**
   * Localized header texts in column order, used both as the table's column names and as the field
   * names passed to getFieldValue when rows are read back, so both uses change together.
   */
  public String[] header = { Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM"), Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV"),
							 Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA"), Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA"),
							 Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM"), Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER"),
							 Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH") };
  private JButton jButtonRestore = null;
  private JButton jButtonSave = null;
  protected Frame Frame;
  protected BuyerDefaultsManager buyerDefaultsManager;
  /**
   * Working rows shown and edited in the table; the table model's lstReportable points at this
   * same list.
   */
  private ArrayList<Reportable> database = new ArrayList<Reportable>();
  /**
   * Copy of the rows loaded from the zip form path, kept so Restore can rebuild database from it.
   */
  private ArrayList<Reportable> restore = new ArrayList<Reportable>();

  public FormBuyerDefaults(Frame _frame, BuyerDefaultsManager _buyerDefaultsManager) {
    super(_frame);
    // Runs before anything else because UpdateDefBuyerList at the end needs the jTable that
    // initialize creates.
    initialize();
    Frame = _frame;
    buyerDefaultsManager = _buyerDefaultsManager;

    String PathtoGetNetSheet = MainPanel._strZipForm;
    // The first load is always from the zip form path and becomes the restore baseline,
    // independent of any user file.
    buyerDefaultsManager.loadFile(PathtoGetNetSheet);
    getDefData(buyerDefaultsManager.defBuyers);
    
    // Reconsider the path to where the NetSheet should be
    PathtoGetNetSheet = MainPanel._strZipForm;
    // A defBuyer.cst in the user path switches the second load to the user path, so saved user
    // values are shown while restore still holds the zip form values.
    File file = new File(MainPanel._strUserPath + File.separator + "defBuyer.cst");
    if (file.exists()) {
      PathtoGetNetSheet = MainPanel._strUserPath;
    }
    
    buyerDefaultsManager.loadFile(PathtoGetNetSheet);
    getData(buyerDefaultsManager.defBuyers);
    this.UpdateDefBuyerList();
  }

  /**
   * Copies each loaded entry field by field into new objects, so table edits change database's own
   * objects rather than the manager's defBuyers list.
   */
  private void getData(ArrayList<ClsBuyerDefaults> defBuyers) {
    database.clear();
    for (int i = 0; i < defBuyers.size(); i++) {
      ClsBuyerDefaults buyer = new ClsBuyerDefaults();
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
   * Same field-by-field copy as getData, but fills restore, so the baseline holds objects apart
   * from both database and defBuyers.
   */
  private void getDefData(ArrayList<ClsBuyerDefaults> defBuyers) {
    restore.clear();
    for (int i = 0; i < defBuyers.size(); i++) {
      ClsBuyerDefaults buyer = new ClsBuyerDefaults();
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
    // Builds a new model over database each time; the model's row list is this same list, so later
    // clear-and-refill of database shows up in the table.
    jTableModel = new GenericTableModelEditableCells(header, database);
    jTableModel.allowsEdit(true);
    jTableModel.lstReportable = database;
    // Rows whose index is below database.size() minus nRest get flag 0 in column 0 and flag 1 in
    // the other columns; rows failing that test get flag 1 in every column, and each such cell
    // lowers nRest by one.
    int nRest = 3;
    for (int i = 0; i < database.size(); i++) {
      for (int j = 0; j < jTableModel.getColumnCount(); j++) {
        if (i < (database.size() - nRest)) {
          if (j > 0) {
            jTableModel.setEditable(i, j, (short) 1);
          }
          else {
            jTableModel.setEditable(i, j, (short) 0);
          }
        }
        else {
          jTableModel.setEditable(i, j, (short) 1);
          nRest--;
        }
      }
    }

    jTable.setModel(jTableModel);
    jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    jTable.setColumnSelectionAllowed(true);
    jTable.setRowSelectionAllowed(true);
    jTable.setSurrendersFocusOnKeystroke(true);

    TableColumnModel cm = jTable.getColumnModel();
    // Column 0 keeps the default editor; every later column gets the numeric-only MyCellEditor.
    for (int i = 1; i < cm.getColumnCount(); i++) {
      cm.getColumn(i).setCellEditor(new MyCellEditor());
    }

    // TABLE CUSTOM TABLE HEADER ALIGNMENT
    JTableHeader anHeader = jTable.getTableHeader();
    anHeader.setForeground(Color.yellow);
    anHeader.setBackground(new Color(101, 101, 110));
    anHeader.setFont(new Font("Arial", Font.BOLD, 14));
    TableColumn column = null;
    // Renderers and widths are set only when there are rows, so an empty list leaves the default
    // renderers; column 0 is left-aligned at 450 wide, the others right-aligned at 200.
    if (database.size() > 0) {
      for (int ii = 0; ii < jTable.getColumnCount(); ii++) {
        column = jTable.getColumnModel().getColumn(ii);
        if (ii == 0) {
          CustomTableCellRender renderer = new CustomTableCellRender(3);
          renderer.setFont(new Font("Arial", Font.BOLD, 12));
          renderer.setHorizontalAlignment(SwingConstants.LEFT);
          column.setPreferredWidth(450);
          column.setCellRenderer(renderer);
        }
        else {
          CustomTableCellRender renderer = new CustomTableCellRender(3);
          renderer.setFont(new Font("Arial", Font.BOLD, 12));
          renderer.setHorizontalAlignment(SwingConstants.RIGHT);
          column.setPreferredWidth(200);
          column.setCellRenderer(renderer);
        }
      }
    }


    jTable.repaint();
  }
  
  /**
   * Reads one field of a row by its header text, the same key the table model is given in header.
   */
  private String getValue (Reportable repo, String name) {
    return repo.getFieldValue(name);
  }

  /**
   * Rebuilds database in place from restore with fresh objects, so restore itself stays as loaded
   * and Restore can be used again; nothing is saved until Save or a confirmed Close.
   */
  private void restoreDefaults() {
    database.clear();
    for (int i = 0; i < restore.size(); i++) {
      ClsBuyerDefaults buyer = new ClsBuyerDefaults();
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

  /**
   * This method initializes this
   */
  private void initialize() {
    this.setSize(842, 416);
    this.setTitle(Resources.global.getString("BUYER_ESTIMATED_COST"));
    this.setModal(true);
    this.setResizable(false);
    this.setMinimumSize(new Dimension(853, 470));
    this.setMaximumSize(new Dimension(853, 470));
    this.setContentPane(getJContentPane());

  }

  /**
   * This method initializes jContentPane
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      // Null layout: every child is placed by the absolute bounds set in its getter.
      jContentPane.setLayout(null);
      jContentPane.add(getJScrollPane(), null);
      jContentPane.add(getJButton(), null);
      jContentPane.add(getJButton1(), null);
      jContentPane.add(getJButton2(), null);
    }
    return jContentPane;
  }

  /**
   * This method initializes jScrollPane
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setBounds(new Rectangle(8, 8, 820, 324));
      jScrollPane.setViewportView(getJTable());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jTable
   * @return javax.swing.JTable
   */
  private JTable getJTable() {
    if (jTable == null) {
      jTable = new JTable();
    }
    return jTable;
  }

  /**
   * This method initializes jButton
   * @return javax.swing.JButton
   */
  private JButton getJButton() {
    if (jButtonClose == null) {
      jButtonClose = new JButton();
      jButtonClose.setBounds(new Rectangle(509, 345, 133, 31));
      jButtonClose.setText(Resources.global.getString("IDCLOSE"));
      jButtonClose.setBackground(new Color(210, 228, 238));
      jButtonClose.setFont(new Font("Arial", Font.BOLD, 12));
      jButtonClose.addActionListener(this);
    }
    return jButtonClose;
  }

  /**
   * This method initializes jButton1
   * @return javax.swing.JButton
   */
  private JButton getJButton1() {
    if (jButtonRestore == null) {
      jButtonRestore = new JButton();
      jButtonRestore.setBounds(new Rectangle(180, 345, 133, 31));
      jButtonRestore.setText(Resources.global.getString("IDRESTORE"));
      jButtonRestore.setBackground(new Color(210, 228, 238));
      jButtonRestore.setFont(new Font("Arial", Font.BOLD, 12));
      jButtonRestore.addActionListener(this);
    }
    return jButtonRestore;
  }

  /**
   * This method initializes jButton2
   * @return javax.swing.JButton
   */
  private JButton getJButton2() {
    if (jButtonSave == null) {
      jButtonSave = new JButton();
      jButtonSave.setBounds(new Rectangle(344, 345, 133, 31));
      jButtonSave.setText(Resources.global.getString("IDSAVE"));
      jButtonSave.setBackground(new Color(210, 228, 238));
      jButtonSave.setFont(new Font("Arial", Font.BOLD, 12));
      jButtonSave.addActionListener(this);
    }
    return jButtonSave;
  }

  public void SaveChanges() {
    // Commits any cell still being edited so its typed text is in database before the rows are
    // read back.
    if (jTable.isEditing())
      jTable.getCellEditor().stopCellEditing();
    // Replaces the manager's list wholesale with copies of the current rows, then always writes to
    // the user path, whichever path the rows were loaded from.
    buyerDefaultsManager.defBuyers.clear();
    for (int i = 0; i < database.size(); i++) {
      ClsBuyerDefaults buyer = new ClsBuyerDefaults();
      Reportable current = database.get(i);
      buyer._strASSM = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM"));
      buyer._strCash = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH"));
      buyer._strConv = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV"));
      buyer._strFNA = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA"));
      buyer._strName = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM"));
      buyer._strOwner = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER"));
      buyer._strVA = getValue(current, Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA"));
      buyerDefaultsManager.defBuyers.add(buyer);
    }
    buyerDefaultsManager.saveToFile(MainPanel._strUserPath);
    _wasChanged = false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == jButtonClose) {
      // Asks only when something changed; answering No, or having nothing changed, closes without
      // saving, and the dialog is only hidden, not disposed.
      if (_wasChanged && JOptionPane.showConfirmDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("DO_YOU_WANT_TO_SAVE_CHANGES"), Resources.global.getString("CLOSE_WITHOUT_SAVING"),
                                                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        SaveChanges();
      }
      this.setVisible(false);
    }
    else if (e.getSource() == jButtonRestore) {
      restoreDefaults();
      // Restored values count as unsaved changes, so Close will ask before discarding them.
      _wasChanged = true;
    }
    else if (e.getSource() == jButtonSave) {
      SaveChanges();
    }

  }

  private class MyCellEditor extends DefaultCellEditor {
    /**
     * Field initializers run after the super constructor, so getComponent already returns the
     * JTextField passed to super and tf is that same field.
     */
    private final JTextField tf = (JTextField) getComponent();

    public MyCellEditor() {
      super(new JTextField());
      tf.addKeyListener(new MyKeyListener());
      // A single click starts editing instead of the default double click.
      setClickCountToStart(1);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // The editor shows the cell value as text, and getCellEditorValue returns the typed text as
      // a String.
      tf.setText(value.toString());
      return tf;
    }

    @Override
    public Object getCellEditorValue() {
      return tf.getText();
    }
  }

  private class MyKeyListener implements KeyListener {

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
      // Marks the form as changed on every typed key, even one consumed below.
      _wasChanged = true;
      int isDot = ((JTextField) e.getSource()).getText().indexOf(".");
      // A key is kept if it is a digit, or a dot while the field has no dot yet; e.g. typing "."
      // into "12.5" is consumed, and into "125" it is kept.
      if ( ( e.getKeyChar() == '.') && (isDot == -1) || (Character.isDigit(e.getKeyChar())) ) {}
      else {
        e.consume();
      }
    }
  }

}
