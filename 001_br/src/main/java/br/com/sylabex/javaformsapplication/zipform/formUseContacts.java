/*
 * Implements a modal contact picker. It shows the user's contacts in a sortable table, plus a
 * second tab of service-provider contacts when that list is non-empty, and lets the user filter
 * them by text and category. The main constructor loads the service providers first, so the layout
 * is known before initialize builds the panels. A caller then runs setTransactionList, which loads
 * contacts, fills the category combo and table model, and chains to setTransactionList1 for the
 * second tab. Typing restarts a one-shot timer that runs startSearch or startSearch1. A double
 * click or the use button runs addContacts or addContacts1, which turn selected view rows into
 * contacts. They then write names, emails or a fax number into the caller's text fields, or fetch
 * one full contact into contForUse. Results leave through the public fields _selContList and
 * contForUse and the static flag fromFax, so callers read them after the dialog hides.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ContactsManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContacCategory;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.ui.PlasticTabbedPaneUI;

import com.pelvaren.javaforms.util.JfvTableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Dialog that is its own listener for buttons, combos, timers and table double clicks. Most UI and
 * data members come in pairs: the plain name serves the contacts tab, and the name ending in 1
 * serves the service-providers tab. jPanelTop1, however, belongs to the first tab and
 * jPanelTop2/jPanelTop3 to the second.
 */
public class formUseContacts extends JDialog implements ActionListener, MouseListener {

    private static final long serialVersionUID = 1L;

    private JPanel jMainPanel = null;
    private JPanel jMainPanel1 = null;
    private JPanel jPanelTop = null;
    private JPanel jPanelTop2 = null;
    private JPanel jPanelTop1 = null;
    private JPanel jPanelTop3 = null;
    private JPanel jPanelBottom = null;
    private JPanel jPanelBottom1 = null;
    private JPanel jPanelTable = null;
    private JPanel jPanelTable1 = null;
    private JScrollPane jScrollPane = null;
    private JScrollPane jScrollPane1 = null;
    private JTable jTable = null;
    private JLabel jLabelSerach = null;
    private JTextField jTextFieldSearch = null;
    private JLabel jLabelCategory = null;
    private JTable jTable1 = null;
    private JLabel jLabelSerach1 = null;
    private JTextField jTextFieldSearch1 = null;
    private JLabel jLabelCategory1 = null;
    private JComboBox jComboBoxCategory = null;
    private JButton jButtonAddContact = null;
    private JButton jButtonuseContacts = null;
    private JButton jButtonSyncContacts = null;
    private JButton jButtonSyncContacts1 = null;
    private JComboBox jComboBoxCategory1 = null;
    private JButton jButtonAddContact1 = null;
    private JButton jButtonuseContacts1 = null;

    /**
     * Each JTable views its sorter rather than the model directly, so view row numbers differ from
     * model indexes once sorted; getSelectedContacts converts them through modelIndex.
     */
    private JfvTableSorter _tableSorter = null;
    private JfvTableSorter _tableSorter1 = null;
    /**
     * Full contact lists from ContactsManager; localDatabase is replaced on every load, and
     * localDatabase1 is first loaded in the constructor.
     */
    private ArrayList<Reportable> localDatabase = null;
    private ArrayList<Reportable> localDatabase1 = null;

    private GenericTableModel _tableModel = null;
    private GenericTableModel _tableModel1 = null;
    /**
     * Column 0 is the name column, since headerContacts lists name, company and email in that
     * order.
     */
    private static final int DEFAULT_SORT_COL = 0;

    /**
     * Both timers use a 500 ms delay and act as keystroke debouncers for the two search fields;
     * their events reach actionPerformed.
     */
    private Timer _timer = null;
    private Timer _timer1 = null;

    /**
     * Filtered subsets rebuilt in place by startSearch/startSearch1 (cleared, then refilled); when
     * non-empty they take precedence over the full lists in setTransactionList.
     */
    private ArrayList<Reportable> searchDatabase = null;
    private ArrayList<Reportable> searchDatabase1 = null;

    /**
     * Combo entries: the ALL label first, the empty-category label second when any contact has a
     * blank category, and the remaining categories after them in sorted order.
     */
    private ArrayList<clsContacCategory> _categories = null;
    private ArrayList<clsContacCategory> _categories1 = null;

    /**
     * Exactly three columns; fillTableTransaction sets widths for indexes 0 to 2, so a change here
     * must match those calls.
     */
    private String[] headerContacts = {
        Resources.global.getString("CONTACTS_HEADER_NAME"),
        Resources.global.getString("CONTACTS_HEADER_COMPANY"),
        Resources.global.getString("CONTACTS_HEADER_EMAIL")
    };

    /**
     * Selection result for callers, rebuilt by getSelectedContacts; the button made by
     * getJButtonSyncContacts sets it to null before hiding the dialog.
     */
    public ArrayList<clsContact> _selContList = null;

    /**
     * Decides both the tables' selection mode and whether addEmailsTo appends emails or replaces
     * the field's text.
     */
    private boolean _allowedMultiSelect = false;

    /**
     * Caller-owned target fields; a null field is skipped, and when all four are null addContacts
     * stores the full contact in contForUse instead.
     */
    private JTextField _emailField = null;
    private JTextField _firstNameField = null;
    private JTextField _middleNameField = null;
    private JTextField _lastNameField = null;
    /**
     * False when the web service is missing or its ping fails; initialize runs in both
     * constructors and its result lands here.
     */
    public boolean isConnected = true;

    /**
     * Static, so one setting affects every instance; when true, addContacts writes the first
     * selected contact's fax number into _emailField and ignores the name fields.
     */
    public static boolean fromFax = false;

    /**
     * Holds the full record of the first selected contact, fetched only when no target fields were
     * supplied and fromFax is false.
     */
    public clsContact contForUse = null;

    /**
     * True only when the constructor found service-provider contacts; it chooses the tabbed layout
     * and makes setTransactionList refresh the second tab too.
     */
    private boolean _showBoth = false;

    /**
     * Stays null without _showBoth; mouseClicked reads its selected index to choose which table's
     * selection to use.
     */
    private JTabbedPane jtp = null;

    /**
     * Single dispatcher for every registered source. Enter in a search field also arrives here,
     * but it matches no branch. Combo events act only on the "comboBoxChanged" command.
     */
    public void actionPerformed(ActionEvent e) {
        if ((e.getSource() == this._timer)) {
            this.startSearch();
        } else if ((e.getSource() == this._timer1)) {
            this.startSearch1();
        } else if ((e.getSource() == this.jComboBoxCategory) && (e.getActionCommand().compareTo("comboBoxChanged") == 0)) {
            this.startSearch();
        } else if ((e.getSource() == this.jComboBoxCategory1) && (e.getActionCommand().compareTo("comboBoxChanged") == 0)) {
            this.startSearch1();
        } else if ((e.getSource() == this.jButtonSyncContacts)) {
            // Closing with a null list tells the caller nothing was chosen.
            this._selContList = null;
            this.setVisible(false);
        } else if ((e.getSource() == this.jButtonSyncContacts1)) {
            this._selContList = null;
            this.setVisible(false);
        } else if ((e.getSource() == this.jButtonuseContacts)) {
            FormContacts form = new FormContacts(null, null);
            if (form.isConnected) {
                form.setTransactionList(false, true);
                form.showDialog();
                form = null;
            }
            this.setTransactionList(true, true);
        } else if ((e.getSource() == this.jButtonAddContact)) {
            // The dialog hides only when addContacts returns true; with no selection it shows a
            // warning and stays open.
            if (this.addContacts()) {
                this.setVisible(false);
            }
        } else if ((e.getSource() == this.jButtonAddContact1)) {
            if (this.addContacts1()) {
                this.setVisible(false);
            }
        }
    }

    /**
     * Registered only on the two tables; any double click acts like the use button of the visible
     * tab, and without tabs jtp is null so the first table is used.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            if ((jtp != null) && (jtp.getSelectedIndex() == 1)) {
                if (addContacts1()) {
                    this.setVisible(false);
                }
            } else if (addContacts()) {
                this.setVisible(false);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Without an owner or target fields, _showBoth stays false, so initialize always builds the
     * single contacts panel; the dialog is neither packed nor positioned here.
     */
    public formUseContacts() {
        this._timer = new Timer(500, this);
        this._timer1 = new Timer(500, this);

        this.searchDatabase = new ArrayList<Reportable>();
        this.searchDatabase1 = new ArrayList<Reportable>();

        // The layout is built even if the ping fails; only the returned flag records the failure.
        this.isConnected = initialize();
    }

    public void showDialog() {
        this.setVisible(true);
    }

    /**
     * The service providers must be loaded before initialize runs, because _showBoth decides
     * whether the tabbed layout is built.
     */
    public formUseContacts(Frame owner, boolean allowMultiSelect, JTextField emailField, JTextField firstNameField, JTextField middleNameField, JTextField lastNameField) {
        super(owner, true);

        ContactsManager cm = new ContactsManager(MainPanel.getInstance());
        clsContact likecontact = new clsContact();
        // The lookup is keyed only by the current user's member ID, so only that member's records
        // come back.
        likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
        localDatabase1 = cm.loadServiceProvidersContacts(likecontact, false);
        // A null or empty result gives the single-panel layout without the second tab.
        _showBoth = localDatabase1 != null && localDatabase1.size() > 0;

        // Set before initialize, because getJRecipientTable reads it once when the tables are
        // first created.
        _allowedMultiSelect = allowMultiSelect;

        _emailField = emailField;
        _firstNameField = firstNameField;
        _middleNameField = middleNameField;
        _lastNameField = lastNameField;

        this._timer = new Timer(500, this);
        this._timer1 = new Timer(500, this);

        this.searchDatabase = new ArrayList<Reportable>();
        this.searchDatabase1 = new ArrayList<Reportable>();

        // On a failed ping the built UI is kept but not packed, and isConnected tells the caller
        // not to use the dialog.
        if (this.initialize()) {
            this.pack();
            this.setLocationRelativeTo(null);
        } else
        {
            isConnected = false;
            this.setVisible(false);
        }

    }

    /**
     * Pings first, then builds the layout either way and returns the ping result.
     */
    private boolean initialize() {
        boolean nRet = isWEBConnected();

        // The preferred width (573) is larger than the initial size (556); pack in the constructor
        // applies the preferred size.
        this.setPreferredSize(new java.awt.Dimension(573, 404));
        this.setSize(new java.awt.Dimension(556, 404));

        if (_showBoth) {
            jtp = new JTabbedPane();
            jtp.setUI(new PlasticTabbedPaneUI());
            // With tabs, the tabbed pane is added to the existing content pane; without them, the
            // contacts panel replaces the content pane.
            getContentPane().add(jtp);

            jtp.addTab(Resources.global.getString("FORM_CONTACTS_TITLE"), this.getJPanel());
            jtp.addTab(Resources.global.getString("FORM_SERVICE_PROVIDERS_TITLE"), this.getJPanel1());
        } else {
            this.setContentPane(this.getJPanel());
        }

        this.setTitle(Resources.global.getString("FORM_ADD_FROM_CONTACTS_TITLE"));

        return nRet;
    }

    /**
     * A missing web service shows a message and returns false; a present service returns its ping
     * result without any message here.
     */
    private boolean isWEBConnected() {
        if (MainPanel.get_webService() == null) {
            JOptionPane.showMessageDialog(null, Resources.global.getString("NO_INTERNET_CONNECTION"));
            return false;
        }

        return MainPanel.get_webService().pingServer();
    }

    /**
     * Lazy builder: the first call assembles search row, table and buttons, and later calls return
     * the same panel.
     */
    private JPanel getJPanel() {
        if (jMainPanel == null) {
            jMainPanel = new JPanel();
            jMainPanel.setLayout(new BorderLayout());
            jMainPanel.add(this.getJPanelTop(), java.awt.BorderLayout.NORTH);
            jMainPanel.add(this.getJPanelTable(), java.awt.BorderLayout.CENTER);
            jMainPanel.add(this.getJBottomPanel(), java.awt.BorderLayout.SOUTH);
        }

        return jMainPanel;
    }

    /**
     * Same lazy assembly for the service-providers tab, using that tab's own search row, table and
     * buttons.
     */
    private JPanel getJPanel1() {
        if (jMainPanel1 == null) {
            jMainPanel1 = new JPanel();
            jMainPanel1.setLayout(new BorderLayout());
            jMainPanel1.add(this.getJPanelTop2(), java.awt.BorderLayout.NORTH);
            jMainPanel1.add(this.getJPanelTable1(), java.awt.BorderLayout.CENTER);
            jMainPanel1.add(this.getJBottomPanel1(), java.awt.BorderLayout.SOUTH);
        }

        return jMainPanel1;
    }

    private JPanel getJPanelTop() {
        if (this.jPanelTop == null) {
            this.jPanelTop = new JPanel();
            this.jPanelTop.setLayout(new BorderLayout());
            this.jPanelTop.setPreferredSize(new Dimension(537, 40));
            this.jPanelTop.add(this.getJPanelTop1(), BorderLayout.CENTER);
        }

        return this.jPanelTop;
    }

    private JPanel getJPanelTop2() {
        if (this.jPanelTop2 == null) {
            this.jPanelTop2 = new JPanel();
            this.jPanelTop2.setLayout(new BorderLayout());
            this.jPanelTop2.setPreferredSize(new Dimension(537, 40));
            this.jPanelTop2.add(this.getJPanelTop3(), BorderLayout.CENTER);
        }

        return this.jPanelTop2;
    }

    /**
     * Builds the search label, search field, category label and combo in one flow row with a
     * 10-pixel empty border.
     */
    private JPanel getJPanelTop1() {
        if (this.jPanelTop1 == null) {
            this.jLabelCategory = new JLabel();
            this.jLabelCategory.setText(Resources.global.getString("CONTACTS_CATEGORY"));

            this.jLabelSerach = new JLabel();
            this.jLabelSerach.setText(Resources.global.getString("CONTACTS_SEARCH"));
            this.jLabelSerach.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

            this.jPanelTop1 = new JPanel();
            this.jPanelTop1.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
            this.jPanelTop1.setLayout(new FlowLayout());
            this.jPanelTop1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.jPanelTop1.setPreferredSize(new Dimension(537, 40));
            this.jPanelTop1.add(this.jLabelSerach, null);
            this.jPanelTop1.add(this.getJTextFieldSearch(), null);
            this.jPanelTop1.add(this.jLabelCategory, null);
            this.jPanelTop1.add(this.getJComboBoxCategory(), null);
        }

        return this.jPanelTop1;
    }

    private JPanel getJPanelTop3() {
        if (this.jPanelTop3 == null) {
            this.jLabelCategory1 = new JLabel();
            this.jLabelCategory1.setText(Resources.global.getString("CONTACTS_CATEGORY"));

            this.jLabelSerach1 = new JLabel();
            this.jLabelSerach1.setText(Resources.global.getString("CONTACTS_SEARCH"));
            this.jLabelSerach1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

            this.jPanelTop3 = new JPanel();
            this.jPanelTop3.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
            this.jPanelTop3.setLayout(new FlowLayout());
            this.jPanelTop3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.jPanelTop3.setPreferredSize(new Dimension(537, 40));
            this.jPanelTop3.add(this.jLabelSerach1, null);
            this.jPanelTop3.add(this.getJTextFieldSearch1(), null);
            this.jPanelTop3.add(this.jLabelCategory1, null);
            this.jPanelTop3.add(this.getJComboBoxCategory1(), null);
        }

        return this.jPanelTop3;
    }

    /**
     * Listening here makes each selection change re-run startSearch with the new category.
     */
    private JComboBox getJComboBoxCategory() {
        if (jComboBoxCategory == null) {
            jComboBoxCategory = new JComboBox();
            jComboBoxCategory.setPreferredSize(new Dimension(200, 25));
            this.jComboBoxCategory.addActionListener(this);
        }

        return jComboBoxCategory;
    }

    private JComboBox getJComboBoxCategory1() {
        if (jComboBoxCategory1 == null) {
            jComboBoxCategory1 = new JComboBox();
            jComboBoxCategory1.setPreferredSize(new Dimension(200, 25));
            this.jComboBoxCategory1.addActionListener(this);
        }

        return jComboBoxCategory1;
    }

    /**
     * The contacts tab gets the use, sync and open-contacts buttons; its twin below gets only the
     * first two.
     */
    private JPanel getJBottomPanel() {
        if (this.jPanelBottom == null) {
            this.jPanelBottom = new JPanel();
            this.jPanelBottom.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            this.jPanelBottom.add(this.getJButtonAddContact(), null);
            this.jPanelBottom.add(this.getJButtonSyncContacts(), null);
            this.jPanelBottom.add(this.getJButtonOpenContacts(), null);
        }

        return this.jPanelBottom;
    }

    private JPanel getJBottomPanel1() {
        if (this.jPanelBottom1 == null) {
            this.jPanelBottom1 = new JPanel();
            this.jPanelBottom1.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            this.jPanelBottom1.add(this.getJButtonAddContact1(), null);
            this.jPanelBottom1.add(this.getJButtonSyncContacts1(), null);
        }

        return this.jPanelBottom1;
    }

    private JButton getJButtonAddContact() {
        if (this.jButtonAddContact == null) {
            this.jButtonAddContact = new JButton();
            this.jButtonAddContact.setPreferredSize(new Dimension(128, 23));
            this.jButtonAddContact.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            this.jButtonAddContact.setText(Resources.global.getString("BTN_USE_CONTACT"));
            this.jButtonAddContact.addActionListener(this);
        }

        return this.jButtonAddContact;
    }

    private JButton getJButtonAddContact1() {
        if (this.jButtonAddContact1 == null) {
            this.jButtonAddContact1 = new JButton();
            this.jButtonAddContact1.setPreferredSize(new Dimension(128, 23));
            this.jButtonAddContact1.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            this.jButtonAddContact1.setText(Resources.global.getString("BTN_USE_CONTACT"));
            this.jButtonAddContact1.addActionListener(this);
        }

        return this.jButtonAddContact1;
    }

    private JButton getJButtonOpenContacts() {
        if (this.jButtonuseContacts == null) {
            this.jButtonuseContacts = new JButton();
            this.jButtonuseContacts.setPreferredSize(new Dimension(128, 23));
            this.jButtonuseContacts.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            this.jButtonuseContacts.setText(Resources.global.getString("BTN_OPEN_CONTACTS"));
            this.jButtonuseContacts.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_BTN_OPEN_CONTACTS"));
            this.jButtonuseContacts.addActionListener(this);
        }

        return this.jButtonuseContacts;
    }

    private JButton getJButtonOpenContacts1() {
        if (this.jButtonuseContacts1 == null) {
            this.jButtonuseContacts1 = new JButton();
            this.jButtonuseContacts1.setPreferredSize(new Dimension(128, 23));
            this.jButtonuseContacts1.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            this.jButtonuseContacts1.setText(Resources.global.getString("BTN_OPEN_CONTACTS"));
            this.jButtonuseContacts1.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_BTN_OPEN_CONTACTS"));
            this.jButtonuseContacts1.addActionListener(this);
        }

        return this.jButtonuseContacts1;
    }

    /**
     * Despite the label, actionPerformed treats this button as a cancel: it clears _selContList
     * and hides the dialog.
     */
    private JButton getJButtonSyncContacts() {
        if (this.jButtonSyncContacts == null) {
            this.jButtonSyncContacts = new JButton();
            this.jButtonSyncContacts.setPreferredSize(new Dimension(128, 23));
            this.jButtonSyncContacts.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            this.jButtonSyncContacts.setText(Resources.global.getString("BTN_SYNC_CONTACTS"));
            this.jButtonSyncContacts.addActionListener(this);
        }

        return this.jButtonSyncContacts;
    }

    private JButton getJButtonSyncContacts1() {
        if (this.jButtonSyncContacts1 == null) {
            this.jButtonSyncContacts1 = new JButton();
            this.jButtonSyncContacts1.setPreferredSize(new Dimension(128, 23));
            this.jButtonSyncContacts1.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            this.jButtonSyncContacts1.setText(Resources.global.getString("BTN_SYNC_CONTACTS"));
            this.jButtonSyncContacts1.addActionListener(this);
        }

        return this.jButtonSyncContacts1;
    }

    /**
     * Typing does not search directly. Each keystroke restarts _timer, and the search runs only
     * after 500 ms pass without another key. For keys at 0, 200 and 400 ms, startSearch runs at
     * about 900 ms.
     */
    private JTextField getJTextFieldSearch() {
        if (this.jTextFieldSearch == null) {
            this.jTextFieldSearch = new JTextField();
            this.jTextFieldSearch.setPreferredSize(new Dimension(200, 25));
            this.jTextFieldSearch.addActionListener(this);
            this.jTextFieldSearch.addKeyListener(new KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {

                    if (_timer.isRunning()) {
                        // restart resets the countdown, so a search already pending is pushed back
                        // instead of firing mid-word.
                        _timer.restart();
                    } else {
                        _timer.start();
                    }

                    // Making the timer one-shot keeps it from searching every 500 ms while idle;
                    // startSearch also stops it.
                    _timer.setRepeats(false);
                }
            });

        }

        return jTextFieldSearch;
    }

    /**
     * Twin of getJTextFieldSearch for the second tab, driving _timer1 and startSearch1.
     */
    private JTextField getJTextFieldSearch1() {
        if (this.jTextFieldSearch1 == null) {
            this.jTextFieldSearch1 = new JTextField();
            this.jTextFieldSearch1.setPreferredSize(new Dimension(200, 25));
            this.jTextFieldSearch1.addActionListener(this);
            this.jTextFieldSearch1.addKeyListener(new KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {

                    if (_timer1.isRunning()) {
                        _timer1.restart();
                    } else {
                        _timer1.start();
                    }

                    _timer1.setRepeats(false);
                }
            });

        }

        return jTextFieldSearch1;
    }

    /**
     * A vertical BoxLayout with a 10-pixel border holding only the scroll pane, so the table fills
     * the centre of the panel.
     */
    private JPanel getJPanelTable() {
        if (this.jPanelTable == null) {
            this.jPanelTable = new JPanel();
            this.jPanelTable.setLayout(new BoxLayout(this.jPanelTable, BoxLayout.PAGE_AXIS));

            Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
            this.jPanelTable.setBorder(empty);
            this.jPanelTable.add(this.getJScrollPane());
        }

        return this.jPanelTable;
    }

    private JPanel getJPanelTable1() {
        if (this.jPanelTable1 == null) {
            this.jPanelTable1 = new JPanel();
            this.jPanelTable1.setLayout(new BoxLayout(this.jPanelTable1, BoxLayout.PAGE_AXIS));

            Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
            this.jPanelTable1.setBorder(empty);
            this.jPanelTable1.add(this.getJScrollPane1());
        }

        return this.jPanelTable1;
    }

    private JScrollPane getJScrollPane() {
        if (this.jScrollPane == null) {
            this.jScrollPane = new JScrollPane();
            this.jScrollPane.setViewportView(this.getJRecipientTable());
            this.jScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        return this.jScrollPane;
    }

    private JScrollPane getJScrollPane1() {
        if (this.jScrollPane1 == null) {
            this.jScrollPane1 = new JScrollPane();
            this.jScrollPane1.setViewportView(this.getJRecipientTable1());
            this.jScrollPane1.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        return this.jScrollPane1;
    }

    /**
     * The sorter is created together with the table and has no model yet; fillTableTransaction
     * attaches one later, so setTransactionList must run before the table shows data.
     */
    private JTable getJRecipientTable() {

        if (this.jTable == null) {
            this._tableSorter = new JfvTableSorter();
            this.jTable = new JTable(this._tableSorter);
            // Multi-select permits several rows, which addEmailsTo can append as a list of emails;
            // otherwise one row at a time.
            int selModel = this._allowedMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
            this.jTable.setSelectionMode(selModel);
            this.jTable.addMouseListener(this);
        }

        return this.jTable;
    }

    private JTable getJRecipientTable1() {

        if (this.jTable1 == null) {
            this._tableSorter1 = new JfvTableSorter();
            this.jTable1 = new JTable(this._tableSorter1);
            int selModel = this._allowedMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
            this.jTable1.setSelectionMode(selModel);
            this.jTable1.addMouseListener(this);
        }

        return this.jTable1;
    }

    /**
     * Moves the first case-insensitive match of catName to index pos and leaves the list unchanged
     * if none matches. For example, [A, ALL, B, Empty] with ALL to 0 gives [ALL, A, B, Empty], and
     * Empty to 1 then gives [ALL, Empty, A, B].
     */
    private void redesignCategory(String catName, int pos) {
        clsContacCategory contCat = null;

        for (int i = 0; i < _categories.size(); i++) {
            contCat = _categories.get(i);
            if (contCat._strCategory.equalsIgnoreCase(catName)) {
                _categories.remove(i);
                _categories.add(pos, contCat);
                break;
            }
        }
    }

    /**
     * Same reordering for the second tab's category list.
     */
    private void redesignCategory1(String catName, int pos) {
        clsContacCategory contCat = null;

        for (int i = 0; i < _categories1.size(); i++) {
            contCat = _categories1.get(i);
            if (contCat._strCategory.equalsIgnoreCase(catName)) {
                _categories1.remove(i);
                _categories1.add(pos, contCat);
                break;
            }
        }
    }

    /**
     * Rebuilds the first tab: loads or clears contacts, derives the category list, resets the
     * combo to ALL and refills the table. useSearch is only passed on to setTransactionList1.
     */
    public void setTransactionList(boolean useSearch, boolean isLoad) {
        clsContact cont = null;

        if (isLoad) {
            ContactsManager cm = new ContactsManager(MainPanel.getInstance());
            clsContact likecontact = new clsContact();
            likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
            // The second argument is false here; the per-contact lookups in getFaxNumber and
            // getFullContact pass true with an ID set.
            localDatabase = cm.loadContacts(likecontact, false);
        } else {
            // Without a load the table is emptied and the combo holds only ALL.
            localDatabase = null;
        }

        _categories = new ArrayList<clsContacCategory>();
        clsContacCategory contCat = new clsContacCategory();

        // ALL is seeded first, so a contact whose category equals that label case-insensitively is
        // treated as already found and gets no entry of its own.
        contCat._strCategory = Resources.global.getString("ALL");
        _categories.add(contCat);

        if (localDatabase != null) {
            boolean isFound = false;

            for (int i = 0; i < localDatabase.size(); i++) {
                cont = (clsContact) localDatabase.get(i);

                isFound = false;

                // Case-insensitive dedup keeps the first spelling seen. For example, categories
                // "Work", "work", "" and "Home" give the entries ALL, Work, the empty label and
                // Home.
                for (int j = 0; j < _categories.size(); j++) {
                    contCat = _categories.get(j);

                    if (cont._strCategory.equalsIgnoreCase(contCat._strCategory)) {
                        isFound = true;
                        break;
                    } else if ((cont._strCategory.trim().length() == 0) && (contCat._strCategory.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY")))) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    contCat = new clsContacCategory();
                    // Blank or whitespace-only categories are shown under the EMPTY_CATEGORY
                    // label, not as an empty combo entry.
                    contCat._strCategory = cont._strCategory.trim().length() == 0 ? Resources.global.getString("EMPTY_CATEGORY") : cont._strCategory;
                    _categories.add(contCat);
                }
            }

            // The sort is case-sensitive String order and scatters ALL and the empty label, so the
            // two redesignCategory calls below move them back to the top.
            Collections.sort(_categories, new Comparator<clsContacCategory>() {
                public int compare(clsContacCategory o1, clsContacCategory o2) {
                    return o1._strCategory.compareTo(o2._strCategory);
                }
            });

            redesignCategory(Resources.global.getString("ALL"), 0);
            redesignCategory(Resources.global.getString("EMPTY_CATEGORY"), 1);
        }

        DefaultComboBoxModel model = new DefaultComboBoxModel(_categories.toArray());
        this.jComboBoxCategory.setModel(model);

        // Resets the filter to ALL on every rebuild, so a previously chosen category is not kept.
        this.jComboBoxCategory.setSelectedIndex(0);

        // Builds a new table model; if the search field has text, this also runs startSearch,
        // which refills searchDatabase before the check below.
        this.fillTableTransaction(localDatabase);

        // A non-empty filtered list wins; after a search with no matches, searchDatabase is empty
        // and the full list is shown.
        if (this.searchDatabase != null && this.searchDatabase.size() > 0) {
            this._tableModel.updateRecordSet(searchDatabase);
        } else {
            this._tableModel.updateRecordSet(localDatabase);
        }

        this.jTable.repaint();

        // Refreshes the second tab without reloading, so it reuses the service-provider list
        // loaded in the constructor.
        if (this._showBoth) {
            setTransactionList1(useSearch, false);
        }
    }

    /**
     * Twin of setTransactionList for service providers. Unlike it, isLoad false keeps the current
     * localDatabase1 instead of clearing it.
     */
    public void setTransactionList1(boolean useSearch, boolean isLoad) {
        clsContact cont = null;

        if (isLoad) {
            ContactsManager cm = new ContactsManager(MainPanel.getInstance());
            clsContact likecontact = new clsContact();
            likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
            localDatabase1 = cm.loadServiceProvidersContacts(likecontact, false);
        }

        _categories1 = new ArrayList<clsContacCategory>();
        clsContacCategory contCat = new clsContacCategory();

        contCat._strCategory = Resources.global.getString("ALL");
        _categories1.add(contCat);

        if (localDatabase1 != null) {
            boolean isFound = false;

            for (int i = 0; i < localDatabase1.size(); i++) {
                cont = (clsContact) localDatabase1.get(i);

                isFound = false;

                for (int j = 0; j < _categories1.size(); j++) {
                    contCat = _categories1.get(j);

                    if (cont._strCategory.equalsIgnoreCase(contCat._strCategory)) {
                        isFound = true;
                        break;
                    } else if ((cont._strCategory.trim().length() == 0) && (contCat._strCategory.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY")))) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    contCat = new clsContacCategory();
                    contCat._strCategory = cont._strCategory.trim().length() == 0 ? Resources.global.getString("EMPTY_CATEGORY") : cont._strCategory;
                    _categories1.add(contCat);
                }
            }

            Collections.sort(_categories1, new Comparator<clsContacCategory>() {
                public int compare(clsContacCategory o1, clsContacCategory o2) {
                    return o1._strCategory.compareTo(o2._strCategory);
                }
            });

            redesignCategory1(Resources.global.getString("ALL"), 0);
            redesignCategory1(Resources.global.getString("EMPTY_CATEGORY"), 1);
        }

        DefaultComboBoxModel model = new DefaultComboBoxModel(_categories1.toArray());
        this.jComboBoxCategory1.setModel(model);

        this.jComboBoxCategory1.setSelectedIndex(0);

        this.fillTableTransaction1(localDatabase1);

        if (this.searchDatabase1 != null && this.searchDatabase1.size() > 0) {
            this._tableModel1.updateRecordSet(searchDatabase1);
        } else {
            this._tableModel1.updateRecordSet(localDatabase1);
        }

        this.jTable1.repaint();
    }

    /**
     * Creates a fresh model over the given list on every call and binds it to the shared sorter
     * and header; a null list is passed through as is.
     */
    protected void fillTableTransaction(ArrayList<Reportable> reportable) {
        _tableModel = new GenericTableModel(headerContacts, reportable);

        _tableSorter.setTableModel(_tableModel);
        _tableSorter.setTableHeader(jTable.getTableHeader());

        // set the default sort only when no sorting is active yet
        if (!_tableSorter.isSorting()) {
            _tableSorter.setSortingStatus(DEFAULT_SORT_COL, 1);
        }


        // fixed column widths
        javax.swing.table.TableColumnModel columnModel = jTable.getColumnModel();

        // These widths assume the three headerContacts columns; indexes past 2 would not exist.
        columnModel.getColumn(0).setPreferredWidth(100);
        columnModel.getColumn(1).setPreferredWidth(100);
        columnModel.getColumn(2).setPreferredWidth(100);

        // Reapplies the current filter text to the new data, so the visible rows stay filtered
        // after a reload.
        String searchFilter = this.jTextFieldSearch.getText();

        if (searchFilter != null && searchFilter.length() > 0) {
            this.startSearch();
        } else {
            this.jTable.repaint();
        }
    }

    /**
     * Twin of fillTableTransaction for the service-providers table and its own sorter and search
     * field.
     */
    protected void fillTableTransaction1(ArrayList<Reportable> reportable) {
        _tableModel1 = new GenericTableModel(headerContacts, reportable);

        _tableSorter1.setTableModel(_tableModel1);
        _tableSorter1.setTableHeader(jTable1.getTableHeader());

        // set the default sort only when no sorting is active yet
        if (!_tableSorter1.isSorting()) {
            _tableSorter1.setSortingStatus(DEFAULT_SORT_COL, 1);
        }


        // fixed column widths
        javax.swing.table.TableColumnModel columnModel = jTable1.getColumnModel();

        columnModel.getColumn(0).setPreferredWidth(100);
        columnModel.getColumn(1).setPreferredWidth(100);
        columnModel.getColumn(2).setPreferredWidth(100);

        String searchFilter = this.jTextFieldSearch1.getText();

        if (searchFilter != null && searchFilter.length() > 0) {
            this.startSearch1();
        } else {
            this.jTable1.repaint();
        }
    }

    /**
     * Filters localDatabase into searchDatabase by text and category, then shows the matches or,
     * if none, an error and the full list. It reads the combo's selection, so setTransactionList
     * must have filled the combo first.
     */
    private void startSearch() {
        clsContacCategory conCat = (clsContacCategory) this.jComboBoxCategory.getSelectedItem();
        // Both the literal "all" and the localized ALL label mean no category filter, as the check
        // further down tests for either.
        String strCategory = conCat._strCategory.equalsIgnoreCase("all") ? "all" : conCat._strCategory;

        // The empty-category label maps to "", so only contacts whose stored category is ""
        // (ignoring case) match it.
        if (strCategory.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY"))) {
            strCategory = "";
        }

        // Stopping here cancels a keystroke search still pending when the search is started by the
        // combo or by fillTableTransaction.
        this._timer.stop();

        // Empty text matches every contact, because every string contains "".
        String text = this.jTextFieldSearch.getText().toLowerCase();

        String mstr = "";
        clsContact tmpCont = null;

        if (this.searchDatabase != null) {
            this.searchDatabase.clear();
        }

        if (this.localDatabase != null) {

            for (int i = 0; i < this.localDatabase.size(); i++) {
                tmpCont = (clsContact) this.localDatabase.get(i);

                // Builds "First Middle Last", or "First Last" when the middle name is blank. For
                // example, first "A", middle "M" and last "B" give "A M B", and an empty middle
                // gives "A B".
                mstr = tmpCont._strFirstName.trim() + " ";
                if (tmpCont._strMiddleName.trim().length() > 0) {
                    mstr += tmpCont._strMiddleName + " ";
                }
                mstr += tmpCont._strLastName.trim();

                // The name, company and email substring test is case-insensitive; with a specific
                // category, the contact's category must also match exactly, ignoring case.
                if (!strCategory.equalsIgnoreCase("all") && !strCategory.equalsIgnoreCase(Resources.global.getString("ALL"))) {
                    if (((mstr.toLowerCase().contains(text)) || (tmpCont._strCompanyName.toLowerCase().contains(text)) || (tmpCont._strEmail.toLowerCase().contains(text))) && (strCategory.equalsIgnoreCase(tmpCont._strCategory))) {
                        this.searchDatabase.add(tmpCont);
                    }
                } else if ((mstr.toLowerCase().contains(text)) || (tmpCont._strCompanyName.toLowerCase().contains(text)) || (tmpCont._strEmail.toLowerCase().contains(text))) {
                    this.searchDatabase.add(tmpCont);
                }
            }

            // Only a successful search replaces the table contents; the null check on _tableModel
            // covers a search before any model exists.
            if (this.searchDatabase != null && this.searchDatabase.size() > 0) {
                if (this._tableModel != null) {
                    this._tableModel.updateRecordSet(this.searchDatabase);
                }
            } else {
                // With no matches, an error dialog appears and the full list is restored, while
                // searchDatabase stays empty.
                String message = Resources.global.getString("CONTACT_ERROR_SEARCH");
                JOptionPane.showMessageDialog(this, message, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);

                if (this.localDatabase != null) {
                    this._tableModel.updateRecordSet(this.localDatabase);
                }
            }

            this.jTable.repaint();
        }
    }

    /**
     * Twin of startSearch for localDatabase1, searchDatabase1 and the second tab's controls.
     */
    private void startSearch1() {
        clsContacCategory conCat = (clsContacCategory) this.jComboBoxCategory1.getSelectedItem();
        String strCategory = conCat._strCategory.equalsIgnoreCase("all") ? "all" : conCat._strCategory;

        if (strCategory.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY"))) {
            strCategory = "";
        }

        this._timer1.stop();

        String text = this.jTextFieldSearch1.getText().toLowerCase();

        String mstr = "";
        clsContact tmpCont = null;

        if (this.searchDatabase1 != null) {
            this.searchDatabase1.clear();
        }

        if (this.localDatabase1 != null) {

            for (int i = 0; i < this.localDatabase1.size(); i++) {
                tmpCont = (clsContact) this.localDatabase1.get(i);

                mstr = tmpCont._strFirstName.trim() + " ";
                if (tmpCont._strMiddleName.trim().length() > 0) {
                    mstr += tmpCont._strMiddleName + " ";
                }
                mstr += tmpCont._strLastName.trim();

                if (!strCategory.equalsIgnoreCase("all") && !strCategory.equalsIgnoreCase(Resources.global.getString("ALL"))) {
                    if (((mstr.toLowerCase().contains(text)) || (tmpCont._strCompanyName.toLowerCase().contains(text)) || (tmpCont._strEmail.toLowerCase().contains(text))) && (strCategory.equalsIgnoreCase(tmpCont._strCategory))) {
                        this.searchDatabase1.add(tmpCont);
                    }
                } else if ((mstr.toLowerCase().contains(text)) || (tmpCont._strCompanyName.toLowerCase().contains(text)) || (tmpCont._strEmail.toLowerCase().contains(text))) {
                    this.searchDatabase1.add(tmpCont);
                }
            }

            if (this.searchDatabase1 != null && this.searchDatabase1.size() > 0) {
                if (this._tableModel1 != null) {
                    this._tableModel1.updateRecordSet(this.searchDatabase1);
                }
            } else {
                String message = Resources.global.getString("CONTACT_ERROR_SEARCH");
                JOptionPane.showMessageDialog(this, message, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);

                if (this.localDatabase1 != null) {
                    this._tableModel1.updateRecordSet(this.localDatabase1);
                }
            }

            this.jTable1.repaint();
        }
    }

    /**
     * Turns the first table's selection into results. It returns false only when nothing is
     * selected. A failed fax or full-contact lookup still returns true, so the dialog closes.
     */
    private boolean addContacts() {
        boolean nRet = true;

        String textValue = "";

        // Both outputs are cleared first, so stale results from an earlier use never survive this
        // call.
        this._selContList = null;
        this.contForUse = null;

        // The return value is ignored; getSelectedContacts stores its list in _selContList, which
        // is read next.
        this.getSelectedContacts();

        if ((this._selContList != null) && (this._selContList.size() != 0)) {
            // In fax mode only the first selected contact is used, even under multi-select.
            if (!fromFax) {
                // With no target fields at all, the caller gets the full record of the first
                // selection through contForUse.
                if ((_emailField == null) && (_firstNameField == null) && (_middleNameField == null) && (_lastNameField == null)) {
                    this.contForUse = this.getFullContact(this._selContList.get(0));
                } else {
                    if (_emailField != null) {
                        // Codes 0 to 3 tell addEmailsTo which contact property to write: email,
                        // first, middle or last name. The field's trimmed text is the starting
                        // value.
                        textValue = addEmailsTo(_emailField.getText().trim(), this._selContList, 0);
                        _emailField.setText(textValue);
                    }

                    if (_firstNameField != null) {
                        textValue = addEmailsTo(_firstNameField.getText().trim(), this._selContList, 1);
                        _firstNameField.setText(textValue);
                    }

                    if (_middleNameField != null) {
                        textValue = addEmailsTo(_middleNameField.getText().trim(), this._selContList, 2);
                        _middleNameField.setText(textValue);
                    }

                    if (_lastNameField != null) {
                        textValue = addEmailsTo(_lastNameField.getText().trim(), this._selContList, 3);
                        _lastNameField.setText(textValue);
                    }
                }
            } else {
                // A lookup that fails or finds no fax yields "", so the target field is cleared.
                if (_emailField != null) {
                    textValue = this.getFaxNumber(this._selContList.get(0));
                    _emailField.setText(textValue);
                }
            }
        } else {
            String message = Resources.global.getString("CONTACT_NO_SELECTED");
            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);
            nRet = false;
        }

        return nRet;
    }

    /**
     * Twin of addContacts that reads the service-providers table through getSelectedContacts1.
     */
    private boolean addContacts1() {
        boolean nRet = true;

        String textValue = "";

        this._selContList = null;
        this.contForUse = null;

        this.getSelectedContacts1();

        if ((this._selContList != null) && (this._selContList.size() != 0)) {
            if (!fromFax) {
                if ((_emailField == null) && (_firstNameField == null) && (_middleNameField == null) && (_lastNameField == null)) {
                    this.contForUse = this.getFullContact(this._selContList.get(0));
                } else {
                    if (_emailField != null) {
                        textValue = addEmailsTo(_emailField.getText().trim(), this._selContList, 0);
                        _emailField.setText(textValue);
                    }

                    if (_firstNameField != null) {
                        textValue = addEmailsTo(_firstNameField.getText().trim(), this._selContList, 1);
                        _firstNameField.setText(textValue);
                    }

                    if (_middleNameField != null) {
                        textValue = addEmailsTo(_middleNameField.getText().trim(), this._selContList, 2);
                        _middleNameField.setText(textValue);
                    }

                    if (_lastNameField != null) {
                        textValue = addEmailsTo(_lastNameField.getText().trim(), this._selContList, 3);
                        _lastNameField.setText(textValue);
                    }
                }
            } else {
                if (_emailField != null) {
                    textValue = this.getFaxNumber(this._selContList.get(0));
                    _emailField.setText(textValue);
                }
            }
        } else {
            String message = Resources.global.getString("CONTACT_NO_SELECTED");
            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);
            nRet = false;
        }

        return nRet;
    }

    /**
     * Fetches the full record by ID because table rows may lack fax fields. It prefers the
     * business fax and falls back to the home fax. For example, business "" and home "F" return
     * "F".
     */
    private String getFaxNumber(clsContact tmpCont) {
        String nRet = "";

        if (tmpCont != null) {
            ArrayList<Reportable> tmpRep = null;
            ContactsManager cm = new ContactsManager(MainPanel.getInstance());
            clsContact likecontact = new clsContact();
            likecontact._strMemberID =  MainPanel.getInstance().currentUser.userProfile._strMemberId;
            likecontact.ID = tmpCont.ID;
            tmpRep = cm.loadContacts(likecontact, true);

            if ((tmpRep != null) && (tmpRep.size() > 0)) {
                tmpCont = (clsContact) tmpRep.get(0);
                String ss = tmpCont._strBusinessFax.trim().length() > 0 ? tmpCont._strBusinessFax : tmpCont._strHomeFax;

                // When both fax numbers are blank, a warning is shown and "" is returned.
                if (ss.trim().length() == 0) {
                    String message = Resources.global.getString("FAX_NUMBER_NOT_SET");
                    JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);
                } else {
                    nRet = ss;
                }
            } else {
                String message = Resources.global.getString("ERROR_GET_FULLCONTACT");
                JOptionPane.showMessageDialog(this, message, "", JOptionPane.ERROR_MESSAGE);
            }
        }

        return nRet;
    }

    /**
     * Loads one full record matching the member ID and the row's ID and returns the first hit, or
     * null after an error dialog when none comes back.
     */
    private clsContact getFullContact(clsContact tmpCont) {
        clsContact nRet = null;

        if (tmpCont != null) {
            ArrayList<Reportable> tmpRep = null;
            ContactsManager cm = new ContactsManager(MainPanel.getInstance());
            clsContact likecontact = new clsContact();
            likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
            likecontact.ID = tmpCont.ID;
            tmpRep = cm.loadContacts(likecontact, true);

            if ((tmpRep != null) && (tmpRep.size() > 0)) {
                nRet = (clsContact) tmpRep.get(0);
            } else {
                String message = Resources.global.getString("ERROR_GET_FULLCONTACT");
                JOptionPane.showMessageDialog(this, message, "", JOptionPane.ERROR_MESSAGE);
            }
        }

        return nRet;
    }

    /**
     * Merges the selected contacts' email (0) or first (1), middle (2) or last (3) name into
     * oldValue. An unknown code leaves oldValue unchanged.
     */
    private String addEmailsTo(String oldValue, ArrayList<clsContact> selContacts, int what) {
        String nRet = oldValue;

        if ((selContacts != null) && (selContacts.size() > 0)) {
            for (clsContact tmpCont : selContacts) {
                switch (what) {
                    case 0:
                        // A substring match counts as already present. An empty email also counts
                        // as present (indexOf("") is 0), so it is never added.
                        if (nRet.indexOf(tmpCont._strEmail.trim()) == -1) {
                            if (this._allowedMultiSelect) {
                                // A separator is added only when one is not already at the end.
                                // For example, "e1" plus e2 and e3 gives "e1;e2;e3", while "e1,"
                                // plus e2 gives "e1,e2".
                                if ((nRet.length() > 0) && !(nRet.endsWith(";") || nRet.endsWith(","))) {
                                    nRet += ";";
                                }
                                nRet += tmpCont._strEmail.trim();
                            } else {
                                // In single-select mode the field's text is replaced, not
                                // appended.
                                nRet = tmpCont._strEmail.trim();
                            }
                        }

                        break;
                    case 1:
                        // Names replace the field instead of appending, so with several selections
                        // the last one not already contained wins; an empty name never replaces
                        // anything.
                        if (!(nRet.indexOf(tmpCont._strFirstName.trim()) != -1)) {
                            nRet = tmpCont._strFirstName.trim();

                            // Without middle and last fields, the full name goes into the first
                            // field. The trims drop the extra space when the middle name is empty,
                            // so "A", "" and "B" give "A B".
                            if ((this._middleNameField == null) && (this._lastNameField == null)) {
                                nRet += " " + tmpCont._strMiddleName.trim();
                                nRet = nRet.trim();
                                nRet += " " + tmpCont._strLastName.trim();
                                nRet = nRet.trim();
                            }
                        }

                        break;
                    case 2:
                        if (!(nRet.indexOf(tmpCont._strMiddleName.trim()) != -1)) {
                            nRet = tmpCont._strMiddleName.trim();
                        }

                        break;
                    case 3:
                        if (!(nRet.indexOf(tmpCont._strLastName.trim()) != -1)) {
                            nRet = tmpCont._strLastName.trim();
                        }

                        break;
                }
            }
        }

        return nRet;
    }

    /**
     * Rebuilds _selContList from the table's selected rows and returns it; with no selection the
     * list is empty, not null.
     */
    private ArrayList<clsContact> getSelectedContacts() {
        this._selContList = new ArrayList<clsContact>();

        clsContact contact = null;

        // getting selected row.
        int[] rows = this.jTable.getSelectedRows();

        if (rows.length > 0) {
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                // converting selected row index to real model index.
                int modelIndex = this._tableSorter.modelIndex(row);

                // The model is taken from the sorter rather than _tableModel, so the lookup uses
                // whichever model fillTableTransaction attached last.
                GenericTableModel model = (GenericTableModel) this._tableSorter.getTableModel();

                contact = (clsContact) model.getReportable(modelIndex);

                // Rows whose reportable comes back null are left out, so the list can be shorter
                // than the number of selected rows.
                if (contact != null) {
                    this._selContList.add(contact);
                }
            }
        }

        return this._selContList;
    }

    /**
     * Twin of getSelectedContacts for the service-providers table; it writes the same _selContList
     * field.
     */
    private ArrayList<clsContact> getSelectedContacts1() {
        this._selContList = new ArrayList<clsContact>();

        clsContact contact = null;

        // getting selected row.
        int[] rows = this.jTable1.getSelectedRows();

        if (rows.length > 0) {
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                // converting selected row index to real model index.
                int modelIndex = this._tableSorter1.modelIndex(row);

                GenericTableModel model = (GenericTableModel) this._tableSorter1.getTableModel();

                contact = (clsContact) model.getReportable(modelIndex);

                if (contact != null) {
                    this._selContList.add(contact);
                }
            }
        }

        return this._selContList;
    }
} // formUseContacts
