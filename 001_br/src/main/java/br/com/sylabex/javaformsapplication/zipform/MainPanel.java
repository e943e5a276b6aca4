/*
 * Builds and drives the main window panel: a library combo and tree on the left, the open
 * transaction's tree below it, and a scrolling form view on the right, with one actionPerformed
 * dispatcher for the ribbon and popup commands. The open transaction is held in _Document. Adding
 * forms, opening, saving, closing and applying templates each change it and then call
 * populatePages, setTitle and setToolbarButtonStatus, so the tree, the frame title and the buttons
 * follow it. The working folders are static strings that initWorkingDirectory sets before anything
 * opens, saves or installs files. An optional auto-save timer and an optional document vault
 * (DocManager) follow the open transaction through the same calls.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.FormTransferHandler;
import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.JScrollPaneChangeListener;
import br.com.sylabex.components.JTreeTransferHandler;
import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.sticker.StickersManager;
import br.com.sylabex.components.i32.strikout.HighlightTool;
import br.com.sylabex.components.i32.strikout.SelectionTool;
import br.com.sylabex.components.i32.strikout.StrikeoutTool;
import br.com.sylabex.components.i32.sticker.FormLinkSelection;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibMetadata;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;

import com.norralix.docmanager.DocManager;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.pelvaren.javaforms.ws.signix.SignixDocStatus;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The application core: the main window's panel (libraries, the transaction tree
 * and the form view), the working folders, the ribbon commands and the open transaction.
 * DesktopPanel (desktop) and AppletPanel (web) extend it.
 */
public class MainPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The panel that the static helpers (getInstance, ShowBusyBar, showBusyBar, getUserProfile,
	 * showInvatemessage) work on. This class reads it but never assigns it.
	 */
	protected static MainPanel instance = null;

	// working folders
	public static String _strZipForm = "";
	/**
	 * Set by initUserFolders to a sub-folder of _strZipForm, and empty until then.
	 */
	public static String _strUserPath = "";
	/**
	 * Transactions folder: openFile starts browsing here, saveTransaction writes transactions that
	 * are not templates here, and handleArchiveTxn imports into it.
	 */
	public static String _strLocalPath = "";
	/**
	 * Templates folder: saveTransaction writes a document here when isTransactionTemplate is true,
	 * and so does saveTransactionTemplate when not started from the web.
	 */
	public static String _strTemplatePath = "";
	/**
	 * Logo files; the logosDelete command empties this folder after the user confirms.
	 */
	public static String _strLogoPath = "";
	/**
	 * Look-up data folder, handed to FieldsLookUpManager.start in initWorkingDirectory.
	 */
	public static String _strDatPath = "";
	/**
	 * Created by initWorkingDirectory; no other code in this class reads it.
	 */
	public static String _strFontsPath = "";

	/**
	 * When true, saveTransactionTemplate saves the template online instead of into
	 * _strTemplatePath, and saveTransaction passes it to userManager.save.
	 */
	public static boolean _FromApplet = false;
	/**
	 * When true, documents started by addTransactionForm or createDocument get the status "Agent"
	 * instead of "Active".
	 */
	public static boolean _WorkingWithTemplate = false;
	public static boolean inDesignerMode = false;
	public static boolean allowedScriptEditing = false;

	/**
	 * Ribbon popups shared as statics and not created in this class: startApplication adds their
	 * items, showPopupMenu and showRibbonPopup show them, and setToolbarButtonStatus enables items
	 * by their command names.
	 */
	public static RibbonPopupMenu jFilePopup;
	public static RibbonPopupMenu jEditPopup;
	public static RibbonPopupMenu jToolsPopup;
	public static RibbonPopupMenu jHelpPopup;
	public static RibbonPopupMenu jSavePopup;
	public static RibbonPopupMenu jNotePopup;
	public static RibbonPopupMenu jPrintPopup;
	public static RibbonPopupMenu jSignaturePopup;
	public static RibbonPopupMenu jTemplatePopup;
	public static RibbonPopupMenu jSpellCheckPopup;

	/**
	 * Saved after every successful saveTransaction, and used by the esignaturesProfile command.
	 */
	public static UsersManager userManager = null;

	/**
	 * Static so the static ShowBusyBar can reach it. It downloads form layouts (GetFormZFX) in
	 * addTransactionForm, ApplyTemplate, openDocument and PrintSampleOrBlank, so set_webService
	 * must run before any of them needs a download.
	 */
	private static ZipFormServices _webService;

	/**
	 * Parent of every dialog shown here; setTitle writes the transaction name into its title and
	 * does nothing while it is null.
	 */
	public Frame _FrameOwner;
	/**
	 * Holder that addTaskPanel fills with a task's progress panel.
	 */
	public JPanel _progressPanel;
	/**
	 * Tab pane the Vault tab is added to; setVaultTab does nothing while it is null.
	 */
	public RibbonTabbedPane _tabPanelRibbonBar;
	/**
	 * Ribbon bars whose buttons setToolbarButtonStatus enables by name; a null bar is skipped.
	 */
	public RibbonBar fileBar;
	public RibbonBar editBar;
	public RibbonBar toolBar;
	public RibbonBar helpBar;
	public RibbonButton _btnFormViewQuickFill;

	/**
	 * The signed-in user: libraries, profile and auto-save minutes. Several commands (printing
	 * blank forms, e-mail, fax, save as) read it without a null check, so it must be set before
	 * those commands run.
	 */
	public LocalUser currentUser = null;
	/**
	 * The open transaction, or null when none is open. isDummy marks one that addTransactionForm
	 * started on its own; it has no name yet, is never auto-saved, and must go through the header
	 * dialog before a manual save.
	 */
	public ClsXmlDocument _Document = null;
	public SpyglassPanel _spyglassPanel;
	public JTree _treeTransaction;
	public RecentFiles _recentFiles;
	/**
	 * Absolute path of the last file opened or saved, set by rememberFile.
	 */
	public String fileNameLastTransaction = "";
	/**
	 * One-based page of the current form, set by SetCurrentPage and updateCurrentPage; the NewNote
	 * command clamps it into the range of pages shown.
	 */
	public int _formCurrentPage = 1;

	protected JComboBox _comboLibraries;
	protected JTree _treeLibrary;
	protected JScrollPane _scrollSpyglass;
	/**
	 * Created on first use by useDocManager, and only when the user's profile allows the vault;
	 * reset drops it so the next window builds a new one.
	 */
	private DocManager _docManager = null;
	/**
	 * Ribbon of the Vault tab; setVaultTab builds it once and then only removes or re-inserts its
	 * tab.
	 */
	private RibbonBar _vaultBar = null;
	/**
	 * Main split; the Vault tab's change listener swaps its right side between the form view and
	 * the vault's document view.
	 */
	private JSplitPane _splitMain;
	/**
	 * Where the last validation stopped; pointToErrorField pages to it.
	 */
	private CScriptInfo _errorScriptInfo = null;
	/**
	 * Created on first need and kept; finalizeAutoSave only stops it.
	 */
	private AutoSaveTimer _timerAutoSave = null;
	/**
	 * One busy indicator shared as the glass pane by ShowBusyBar, showBusyBar and the vault.
	 */
	private HiPerfInfiniteProgressPanel fwait = new HiPerfInfiniteProgressPanel(false);
	/**
	 * True while the transaction tree is rebuilt or selected in code, so the selection listener
	 * does not switch the form view for those changes.
	 */
	private boolean _fillingTree = false;
	/**
	 * The strikeout or highlight tool in use; a new one is started only after the old one is
	 * detached.
	 */
	private SelectionTool _selectionTool = null;

	/**
	 * Initialize adds its split with BorderLayout.CENTER, so a BorderLayout is expected here.
	 */
	protected MainPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}

	/**
	 * Only reads the static field; the lock does not cover the places that assign it.
	 */
	public static synchronized MainPanel getInstance() {
		return instance;
	}

	/**
	 * Makes the singleton ready to be used again by a new window.
	 */
	public void reset() {
		// The timer is stopped before the document is dropped so that a pending tick cannot save
		// it. removeAll takes out every child component, so Initialize must run again before the
		// panel is shown.
		finalizeAutoSave();
		_Document = null;
		_docManager = null;
		_vaultBar = null;
		if (_spyglassPanel != null)
			_spyglassPanel.clear();
		removeAll();
	}

	// ------------------------------------------------------------------ start-up

	public void Initialize() {
		// Empty until addTaskPanel puts a task's panel into its centre.
		_progressPanel = new JPanel(new BorderLayout());
		_progressPanel.setBorder(null);
		_progressPanel.setOpaque(true);

		_spyglassPanel = new SpyglassPanel(this);
		_scrollSpyglass = new JScrollPane(_spyglassPanel);
		// Twenty pixels per arrow click or wheel step of the form view.
		_scrollSpyglass.getVerticalScrollBar().setUnitIncrement(20);
		// Attached to the vertical bar's model, so it hears every change of the scroll value,
		// whether from dragging, the wheel or code.
		JScrollPaneChangeListener scrollListener = new JScrollPaneChangeListener();
		scrollListener._mainPanel = this;
		_scrollSpyglass.getVerticalScrollBar().getModel().addChangeListener(scrollListener);
		// The form view is told the viewport's size each time the viewport is resized, so it knows
		// how much of the pages can be seen.
		_scrollSpyglass.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				_spyglassPanel.setVisibleArea(_scrollSpyglass.getViewport().getExtentSize());
			}
		});

		// Changing the selected library rebuilds the library tree from that library's forms.
		_comboLibraries = new JComboBox();
		_comboLibraries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillLibraryTree();
			}
		});
		// A hidden empty root; fillLibraryTree replaces the model with one root node per library
		// form.
		_treeLibrary = new JTree(new DefaultMutableTreeNode(""));
		_treeLibrary.setRootVisible(false);
		_treeLibrary.setDragEnabled(true);
		_treeLibrary.setTransferHandler(new FormTransferHandler() {
			private static final long serialVersionUID = 1L;

			// Drag text is the toString of each selected form, each followed by a newline; for two
			// forms A and B it is "A\nB\n". Nodes that are not forms are skipped, and with no form
			// selected it returns null, so nothing is dragged.
			protected String exportString(JComponent c) {
				TreePath[] paths = _treeLibrary.getSelectionPaths();
				if (paths == null)
					return null;
				StringBuilder sb = new StringBuilder();
				for (TreePath p : paths) {
					Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
					if (o instanceof ClsFormDetail)
						sb.append(o.toString()).append('\n');
				}
				return sb.length() == 0 ? null : sb.toString();
			}

			// Empty, so nothing dropped on the library tree is imported.
			protected void importString(JComponent c, String str) {
			}

			// Empty, so dragging a form never removes it from the library tree.
			protected void cleanup(JComponent c, boolean remove) {
			}
		});
		_treeLibrary.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click adds the selected library form to the transaction.
				if (e.getClickCount() == 2) {
					Object o = getSelectedObject(_treeLibrary);
					if (o instanceof ClsFormDetail)
						addTransactionForm((ClsFormDetail) o, false);
				} else if (SwingUtilities.isRightMouseButton(e)) {
					// preview of a library form, with add to transaction and blank/sample print
					TreePath path = _treeLibrary.getPathForLocation(e.getX(), e.getY());
					// The node under the pointer is selected first, because a right click does not
					// select a JTree row by itself; without this the preview would show the
					// previously selected form.
					if (path != null)
						_treeLibrary.setSelectionPath(path);
					Object o = getSelectedObject(_treeLibrary);
					if (o instanceof ClsFormDetail)
						new GlassFormPreview(MainPanel.this, (ClsFormDetail) o);
				}
			}
		});

		// Single selection, so onTransactionTreeSelection handles one form or page at a time.
		_treeTransaction = new JTree(new DefaultMutableTreeNode(""));
		_treeTransaction.setCellRenderer(new TransactionTreeCellRenderer());
		_treeTransaction.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_treeTransaction.setTransferHandler(new JTreeTransferHandler());
		_treeTransaction.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Changes made while _fillingTree is true (tree rebuilds and silent selections) do
				// not reach onTransactionTreeSelection.
				if (!_fillingTree)
					onTransactionTreeSelection();
			}
		});

		JPanel libPanel = new JPanel(new BorderLayout());
		libPanel.add(_comboLibraries, BorderLayout.NORTH);
		libPanel.add(new JScrollPane(_treeLibrary), BorderLayout.CENTER);
		JPanel txPanel = new JPanel(new BorderLayout());
		txPanel.add(Resources.addLabelGlobal("TRANSACTION_TREE_TITLE"), BorderLayout.NORTH);
		txPanel.add(new JScrollPane(_treeTransaction), BorderLayout.CENTER);
		// Libraries above, the transaction tree below; a resize weight of 0.5 shares extra height
		// equally between them.
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, libPanel, txPanel);
		left.setResizeWeight(0.5);
		left.setPreferredSize(new Dimension(280, 400));
		// The divider at 280 pixels matches the left split's preferred width.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, _scrollSpyglass);
		split.setDividerLocation(280);
		add(split, BorderLayout.CENTER);
		_splitMain = split;
	}

	/**
	 * Fills the static popups with their items and points the look-up manager at the frame. A null
	 * owner keeps the frame set earlier. The method returns true every time.
	 */
	public boolean startApplication(Frame owner, String guId, String userId, String memberId) {
		if (owner != null)
			_FrameOwner = owner;

		// The folders must exist before anything below or later saves, opens or installs files.
		initWorkingDirectory(memberId);

		// The second argument of each AddGlobal is the name that actionPerformed tests and that
		// setToolbarButtonStatus enables items by.
		jFilePopup.AddGlobal("POPUP_ITEM_NEW", "new", false);
		jFilePopup.AddGlobal("POPUP_ITEM_OPEN", "open", false);
		jFilePopup.AddGlobal("POPUP_ITEM_CLOSE", "close", false);
		jFilePopup.AddGlobal("POPUP_ITEM_SAVE", "save16", false);
		jFilePopup.AddGlobal("POPUP_ITEM_SAVE_AS", "saveAs16", false);
		jFilePopup.AddGlobal("POPUP_ITEM_SAVE_AS_TEMPLATE", "saveAsTemplate", false);
		jFilePopup.AddGlobal("POPUP_ITEM_LOCK", "lockUnlock", false);
		jFilePopup.AddGlobal("POPUP_ITEM_MANAGE_FILES", "manageFiles", false);
		jFilePopup.AddGlobal("POPUP_ITEM_EXPORT_PDF", "exportToPdf", false);
		jFilePopup.addSeparator();

		jEditPopup.AddGlobal("POPUP_ITEM_EDIT_HEADER", "editTransactionHeader", false);
		jEditPopup.AddGlobal("POPUP_ITEM_TX_CONTACTS", "TXContact_main", false);
		jEditPopup.AddGlobal("POPUP_ITEM_CLAUSES", "clauseEditor32", false);
		jEditPopup.AddGlobal("POPUP_ITEM_LOOK_UP_FIELDS", "lookUp32", false);
		jEditPopup.AddGlobal("POPUP_ITEM_FILL_EMPTY_FIELDS", "fillNA", false);
		// Look-up dialogs are parented on the same frame as every other dialog here.
		FieldsLookUpManager._FrameOwner = _FrameOwner;

		jSavePopup.AddGlobal("POPUP_ITEM_SAVE", "save16", false);
		jSavePopup.AddGlobal("POPUP_ITEM_SAVE_AS", "saveAs16", false);

		jTemplatePopup.AddGlobal("POPUP_ITEM_APPLY_TEMPLATE", "applyTemplate", false);
		jTemplatePopup.AddGlobal("POPUP_ITEM_SAVE_AS_TEMPLATE", "saveAsTemplate", false);

		jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_ALL", "printAll", false);
		jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_CURRENT", "printCurrent", false);
		jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_BLANK", "printBlank", false);
		jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE", "printSample", false);

		jSignaturePopup.AddGlobal("POPUP_ITEM_ESIGNATURE", "signature", false);
		jSignaturePopup.AddGlobal("POPUP_ITEM_ESIGNATURE_PROFILE", "esignaturesProfile", false);
		jSignaturePopup.AddGlobal("SIGNATURE_STATUS", "signatureStatus", false);

		jNotePopup.AddGlobal("POPUP_ITEM_NEW_NOTE", "NewNote", false);
		jNotePopup.AddGlobal("POPUP_ITEM_SHOW_ALL_NOTES", "ShowAll", false);
		jNotePopup.AddGlobal("POPUP_ITEM_HIDE_ALL_NOTES", "HideAll", false);
		jNotePopup.AddGlobal("POPUP_ITEM_DELETE_ALL_NOTES", "DeleteAll", false);
		jNotePopup.AddGlobal("POPUP_ITEM_NEW_ADDENDUM", "NewAddendum", false);

		jSpellCheckPopup.AddGlobal("POPUP_ITEM_SPELL_CHECK", "spellCheck", false);
		jSpellCheckPopup.AddGlobal("POPUP_ITEM_SPELL_CHECK_ALL", "spellCheckAll", false);

		jToolsPopup.AddGlobal("POPUP_ITEM_CALCULATOR", "calculator32", false);
		jToolsPopup.AddGlobal("POPUP_ITEM_MLS_CONNECT", "mlsconnect32", false);
		jToolsPopup.AddGlobal("POPUP_ITEM_SEARCH_FORMS", "searchForms", false);
		jToolsPopup.AddGlobal("POPUP_ITEM_SEARCH_TRANSACTIONS", "searchTransactions", false);
		jToolsPopup.AddGlobal("POPUP_ITEM_SEARCH_TRANSACTION_FORMS", "searchTransactionForms", false);
		// Buyer and seller cost items start hidden; setToolbarButtonStatus shows them when the
		// profile's net-sheet attribute is above zero.
		jToolsPopup.AddGlobal("POPUP_ITEM_BUYER_COSTS", "buyerDefaults", false).setVisible(false);
		jToolsPopup.AddGlobal("POPUP_ITEM_SELLER_COSTS", "sellerDefaults", false).setVisible(false);

		jHelpPopup.AddGlobal("POPUP_ITEM_SYSTEM_INFO", "SystemInfo", false);
		return true;
	}

	/**
	 * fromUpgrade is ignored; the start-up is the same as the four-argument form.
	 */
	public boolean startApplication(Frame owner, String guId, String userId, String memberId, boolean fromUpgrade) {
		return startApplication(owner, guId, userId, memberId);
	}

	/**
	 * The program's folder under the user's home, and its sub-folders.
	 */
	protected void initWorkingDirectory(String memberId) {
		// The root is the user's home plus the ROOT_DIR resource. A member id " m1 " is trimmed
		// and adds a sub-folder, giving <home>/<root>/m1, so each member gets a separate tree; a
		// null or blank id keeps the shared root.
		_strZipForm = System.getProperty("user.home") + File.separator + Resources.global.getString("ROOT_DIR");
		if (memberId != null && memberId.trim().length() > 0)
			_strZipForm = _strZipForm + File.separator + memberId.trim();
		_strLocalPath = _strZipForm + File.separator + "Transactions";
		_strTemplatePath = _strZipForm + File.separator + "Templates";
		_strLogoPath = _strZipForm + File.separator + "Logos";
		_strDatPath = _strZipForm + File.separator + "LookUp";
		// The look-up manager is started on its folder before the loop below creates that folder.
		FieldsLookUpManager.getInstance().start(_strDatPath);
		_strFontsPath = _strZipForm + File.separator + "Fonts";
		// mkdirs also makes missing parents and does nothing for folders that exist; a failure is
		// not reported. The "forms" folder is the one the formsDelete command empties.
		for (String path : new String[] { _strZipForm, _strLocalPath, _strTemplatePath, _strLogoPath, _strDatPath,
				_strFontsPath, _strZipForm + File.separator + "forms" })
			new File(path).mkdirs();
	}

	public void initUserFolders(String userFolder) {
		// Built on _strZipForm, so it must run after initWorkingDirectory.
		_strUserPath = _strZipForm + File.separator + userFolder;
		new File(_strUserPath).mkdirs();
		// createNewFile leaves an existing words.usr untouched, so the user's words survive every
		// start.
		try {
			new File(_strUserPath, "words.usr").createNewFile(); // the user's own spelling words
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	public UsersManager getUserManager() {
		return userManager;
	}

	/**
	 * Null when there is no panel or no signed-in user.
	 */
	public static UserProfile getUserProfile() {
		if (instance == null || instance.currentUser == null)
			return null;
		return instance.currentUser.userProfile;
	}

	/**
	 * An instance method that sets the static service shared by all callers.
	 */
	public void set_webService(ZipFormServices webService) {
		MainPanel._webService = webService;
	}

	public static ZipFormServices get_webService() {
		return _webService;
	}

	/**
	 * Matches "Mac" anywhere in the OS name, while CheckOS below needs the name to start with
	 * "Windows".
	 */
	public static boolean isMac() {
		return System.getProperty("os.name").indexOf("Mac") >= 0;
	}

	/** @return true on Windows */
	public static boolean CheckOS() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	// ------------------------------------------------------------------ busy bar, tasks, popups

	public static void ShowBusyBar(boolean show) {
		// Any wait dialog of the web service is cleared each time, whether showing or hiding.
		if (get_webService() != null)
			get_webService().setShowWaitDialog(null);
		MainPanel main = getInstance();
		// A panel that is not yet in a window has no root pane; then only the indicator's
		// visibility changes.
		JRootPane root = main.getRootPane();
		if (root != null)
			root.setGlassPane(main.fwait);
		main.fwait.setVisible(show);
	}

	public static void showBusyBar(JRootPane rootPane, boolean show) {
		// The web service's wait dialog is cleared only when the bar is shown, and the indicator
		// goes on the given root pane rather than the panel's.
		if (show && get_webService() != null)
			get_webService().setShowWaitDialog(null);
		HiPerfInfiniteProgressPanel wait = getInstance().fwait;
		if (rootPane != null)
			rootPane.setGlassPane(wait);
		wait.setVisible(show);
	}

	/**
	 * Shows a task's progress panel next to the ribbon; null removes it.
	 */
	public void addTaskPanel(final JPanel panel) {
		// The old task panel is always removed, so null clears the area. The swap runs at once on
		// the event thread and is queued from any other thread.
		Runnable r = new Runnable() {
			public void run() {
				_progressPanel.removeAll();
				if (panel != null)
					_progressPanel.add(panel, BorderLayout.CENTER);
				_progressPanel.revalidate();
				_progressPanel.repaint();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Shows the popup of a ribbon popup button under it.
	 */
	public static void showPopupMenu(Component comp, String name, boolean below) {
		// Maps a ribbon popup button name to its popup; an unknown name or a disabled button shows
		// nothing. With below true the popup's top edge sits at the button's bottom edge,
		// otherwise over the button.
		JPopupMenu popup = null;
		if ("applyTemplate32".equals(name))
			popup = jTemplatePopup;
		else if ("print32".equals(name))
			popup = jPrintPopup;
		else if ("signature32".equals(name))
			popup = jSignaturePopup;
		else if ("notes32".equals(name))
			popup = jNotePopup;
		else if ("spellCheck32".equals(name))
			popup = jSpellCheckPopup;
		else if ("save32".equals(name))
			popup = jSavePopup;
		if (popup != null && comp.isEnabled())
			popup.show(comp, 0, below ? comp.getHeight() : 0);
	}

	/**
	 * The vault hears the change too, and populatePages(false) rebuilds the transaction tree with
	 * nothing selected.
	 */
	public void changeLocale(String language, String country) {
		Resources.changeLocale(language, country);
		if (_docManager != null)
			_docManager.localeChanged(language, country);
		populatePages(false);
		revalidate();
		repaint();
		if (_FrameOwner != null)
			_FrameOwner.repaint();
	}

	public void setToolbarButtonStatus() {
		// Every document command is enabled exactly when a transaction is open.
		boolean hasDoc = _Document != null;
		String[] docButtons = { "closeTransaction32", "save32", "exportToPdf32", "print32", "mail32", "fax32",
				"signature32", "notes32", "strikeout", "highlight", "lookUp32", "dialogView32", "spellCheck32", "editTransactionHeader32" };
		for (RibbonBar bar : new RibbonBar[] { fileBar, editBar, toolBar, helpBar }) {
			if (bar == null)
				continue;
			for (String name : docButtons)
				bar.setButtonStatus(name, hasDoc);
		}
		String[] docItems = { "close", "save16", "saveAs16", "saveAsTemplate", "lockUnlock", "exportToPdf",
				"editTransactionHeader" };
		for (String item : docItems) {
			if (jFilePopup != null)
				jFilePopup.SetMenuItemStatus(item, hasDoc);
		}
		if (jEditPopup != null) {
			jEditPopup.SetMenuItemStatus("editTransactionHeader", hasDoc);
			jEditPopup.SetMenuItemStatus("fillNA", hasDoc);
		}
		// The signature status item also needs the transaction to have a submission status.
		if (jSignaturePopup != null)
			jSignaturePopup.SetMenuItemStatus("signatureStatus", hasDoc && _Document.oTransDetail.hasSubmissionStatus());
		// The vault receives three flags: a transaction is open, it has forms, and it is locked.
		if (_docManager != null)
			_docManager.setActionStatus(hasDoc, hasDoc && !_Document.data_forms.isEmpty(),
					hasDoc && _Document.oSystemDetail._isLocked);
		// the buyer and seller cost sheets, where the profile shows them
		boolean netSheets = currentUser != null && currentUser.userProfile._attrTarNetSheets > 0;
		for (Component item : jToolsPopup == null ? new Component[0] : jToolsPopup.getComponents())
			if (item instanceof JMenuItem && ((JMenuItem) item).getActionCommand().endsWith("Defaults"))
				item.setVisible(netSheets);
	}

	// ------------------------------------------------------------------ commands

	public void actionPerformed(ActionEvent e) {
		// Ribbon buttons usually send a name ending in "32" and popup items the bare name; both
		// map to the same branch. A null command and any name not listed are ignored.
		String cmd = e.getActionCommand();
		if (cmd == null)
			return;
		if ("closeTransaction32".equals(cmd) || "close".equals(cmd)) {
			closeTransaction();
		} else if ("TXContact_main".equals(cmd)) {
			frmTransactionContacts frm = new frmTransactionContacts();
			showDialog(frm);
		} else if ("applyTemplate".equals(cmd)) {
			// Without an open transaction the header dialog runs first; if the user cancels it
			// _Document stays null and the template dialog is not shown.
			if (_Document == null)
				createDocument();
			if (_Document != null)
				showDialog(new FormApplyTemplate(_FrameOwner, this));
		} else if ("lockUnlock".equals(cmd)) {
			lockTransaction();
		} else if ("manageFiles".equals(cmd)) {
			// Manage Files opens only after the user has saved or discarded changes; Cancel in
			// saveOpen stops it.
			if (saveOpen())
				new FormSync(_FrameOwner, this);
		} else if ("exportToPdf32".equals(cmd) || "exportToPdf".equals(cmd)) {
			exportToPdf();
		} else if ("mail32".equals(cmd) || "mail".equals(cmd)) {
			onSendEmail();
		} else if ("fax32".equals(cmd)) {
			onSendFax();
		} else if ("printAll".equals(cmd) || "printCurrent".equals(cmd)) {
			// printAll prints every form; printCurrent prints only the form on view, falling back
			// to all forms when none is on view.
			if (_Document != null) {
				List<ClsFormDetail> forms = _Document.data_forms;
				// A new list is built for the single form so that the transaction's own list is
				// not changed.
				if ("printCurrent".equals(cmd) && _spyglassPanel.getCurrentForm() != null) {
					forms = new ArrayList<ClsFormDetail>();
					forms.add(_spyglassPanel.getCurrentForm());
				}
				FramePrint frm = new FramePrint(_FrameOwner, forms, _spyglassPanel);
				showDialog(frm);
				// The print dialog reports a form with an empty required field; that form is then
				// shown at the field.
				showNotValidForm(frm._notValidPrinting, frm._notValidForm);
			}
		} else if ("printBlank".equals(cmd) || "printSample".equals(cmd)) {
			// Blank and sample prints use the form selected in the library tree, not a transaction
			// form.
			Object o = getSelectedObject(_treeLibrary);
			if (o instanceof ClsFormDetail) {
				List<ClsFormDetail> forms = new ArrayList<ClsFormDetail>();
				forms.add((ClsFormDetail) o);
				// A demo profile (_attrDemo above zero) always prints samples, even for
				// printBlank.
				PrintSampleOrBlank("printSample".equals(cmd) || currentUser.userProfile._attrDemo > 0, forms);
			}
		} else if ("help32File".equals(cmd)) {
			// These three show their popups below whichever component sent the event.
			showRibbonPopup(e, jFilePopup);
		} else if ("help32Edit".equals(cmd)) {
			showRibbonPopup(e, jEditPopup);
		} else if ("help32Tools".equals(cmd)) {
			showRibbonPopup(e, jToolsPopup);
		} else if ("clauseEditor32".equals(cmd) || "ClauseEditor".equals(cmd)) {
			// An accepted, non-null clause is put on the system clipboard as plain text, ready to
			// paste into a field.
			FormClauses frm = new FormClauseEditor(_FrameOwner, this);
			showDialog(frm);
			if (frm._isOK && frm.getClause() != null)
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(frm.getClause()), null);
		} else if ("lookUp32".equals(cmd)) {
			FieldsLookUpManager.displayManager();
		} else if ("dialogView32".equals(cmd)) {
			// The field being edited is committed and its editor removed before the view mode
			// flips, the same pair of calls made before each form switch in this class.
			JBaseField.saveLastEditorChange();
			JBaseField.autoRemoveLastEditor();
			_spyglassPanel.setQuickFill(!_spyglassPanel.isQuickFill());
		} else if ("fillNA".equals(cmd)) {
			fillEmptyFields();
		} else if ("calculator32".equals(cmd)) {
			// The last field is taken before the calculator opens, so the result goes into the
			// field the user was in; the edit is then committed like a typed change.
			JBaseField field = JBaseField.getLastField();
			FormMortgageCalculator frm = new FormMortgageCalculator(this);
			showDialog(frm);
			if (frm._isOK && field != null && field.getEditor() != null) {
				field.getEditor().setText(frm.getPaste());
				JBaseField.saveLastEditorChange();
			}
		} else if ("spellCheck".equals(cmd) || "spellCheckAll".equals(cmd)) {
			// Both modes need a form on view; spellCheck checks that form only and spellCheckAll
			// checks every form of the transaction.
			ClsFormDetail form = _spyglassPanel.getCurrentForm();
			if (form != null)
				SpellChecker.checkForms(_spyglassPanel, "spellCheck".equals(cmd) ? List.of(form) : _Document.data_forms);
		} else if ("NewNote".equals(cmd) || "NewAddendum".equals(cmd)) {
			// Notes and addenda go on the current page: a current page of 0 gives the first page
			// (index 0), and 7 with five pages gives the last (index 4).
			List<Spyglass> pages = _spyglassPanel.getSpyglassList();
			if (_Document == null)
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
			if (pages.isEmpty())
				return;
			// on the page shown, at the top left of what is seen of it
			Spyglass spy = pages.get(Math.min(Math.max(_formCurrentPage, 1), pages.size()) - 1);
			// The new note or addendum is placed 20 pixels right of and below the top-left of the
			// visible part of the page.
			Rectangle seen = spy.getVisibleRect();
			if ("NewNote".equals(cmd)) {
				spy.getStickersManager().newSticker(seen.x + 20, seen.y + 20);
				spy.getStickersManager().setChanged();
			} else
				spy.getAddendumManager().newAddendum(seen.x + 20, seen.y + 20, spy.getPageNum());
		} else if ("ShowAll".equals(cmd) || "HideAll".equals(cmd) || "DeleteAll".equals(cmd)) {
			// Applies to the notes of every page shown, and each page is marked changed and
			// repainted.
			for (Spyglass spy : _spyglassPanel.getSpyglassList()) {
				StickersManager notes = spy.getStickersManager();
				if ("ShowAll".equals(cmd))
					notes.showAll();
				else if ("HideAll".equals(cmd))
					notes.hideAll();
				else
					notes.deleteAll();
				// Marked changed in all three cases, so the change is saved with the transaction.
				notes.setChanged();
				spy.repaint();
			}
		} else if ("strikeout".equals(cmd) || "highlight".equals(cmd)) {
			// the tool takes the mouse on the pages shown until Esc
			if (_selectionTool != null)
				_selectionTool.detach();
			// The tool gets a copy of the pages shown now, so pages added later are not covered by
			// it.
			ArrayList<Spyglass> pages = new ArrayList<Spyglass>(_spyglassPanel.getSpyglassList());
			_selectionTool = "strikeout".equals(cmd) ? new StrikeoutTool(pages) : new HighlightTool(pages);
		} else if ("mlsconnect32".equals(cmd)) {
			CommandHandler.handleCommand(CommandHandler.ID_MLS_CONNECT);
		} else if ("signature".equals(cmd)) {
			// the signature sets are kept by the transaction's GUID, which its first save gives it
			ESignaturesEngine engine = ESignaturesFactory.getESignaturesManager(currentUser);
			// mustSave is asked again after the save, so the signature step starts only once the
			// engine reports false.
			if (engine.mustSave())
				saveTransaction(false, false);
			if (!engine.mustSave())
				CommandHandler.handleCommand(CommandHandler.ID_ESIGNATURES);
		} else if ("signatureStatus".equals(cmd)) {
			// Lists the transaction's signature submissions.
			showDialog(new SignixDocStatus(_FrameOwner, _Document.getSubmissions()));
		} else if ("esignaturesProfile".equals(cmd)) {
			userManager.openEsignaturesProfile();
		} else if ("contacts_main".equals(cmd) || "contacts16_main".equals(cmd)) {
			FormContacts frm = new FormContacts(_FrameOwner, null);
			// The dialog is shown only when it reports a connection.
			if (frm.isConnected) {
				frm.setTransactionList(false, true);
				showDialog(frm);
			}
		} else if ("searchForms".equals(cmd)) {
			showDialog(new FormSearchOptions(_FrameOwner, this));
		} else if ("searchTransactions".equals(cmd) || "searchTransactionForms".equals(cmd)) {
			// Both searches work on the transactions found in the local folders.
			ClsTransactionManager mgr = new ClsTransactionManager(this);
			mgr.loadLocalTransactions();
			showDialog("searchTransactions".equals(cmd) ? new FormTransactionSearchOption(_FrameOwner, this, mgr.getLocalFiles())
					: new FormSearchTransactionForm(_FrameOwner, this, mgr.getLocalFiles()));
		} else if ("buyerDefaults".equals(cmd)) {
			// The cost sheet defaults file is put in place on first use, before the sheet dialog
			// reads it.
			installDefaults("defBuyer.cst");
			showDialog(new FormBuyerDefaults(_FrameOwner, new BuyerDefaultsManager()));
		} else if ("sellerDefaults".equals(cmd)) {
			installDefaults("defSeller.cst");
			showDialog(new FormSellerDefaults(_FrameOwner, new SellerDefaultsManager()));
		} else if ("SystemInfo".equals(cmd)) {
			showDialog(new FormSystemInfo(_FrameOwner));
		} else if ("faq32".equals(cmd) || "faq".equals(cmd)) {
			// Each help command opens a URL from the urls resources in the browser.
			showHelp(Resources.urls.getString("URL_FAQ"));
		} else if ("globalHelp32".equals(cmd) || "globalHelp".equals(cmd)) {
			showHelp(Resources.urls.getString("URL_GLOBAL_HELP"));
		} else if ("zipformStore32".equals(cmd) || "zipformStore".equals(cmd)) {
			showHelp(Resources.urls.getString("URL_ZIPFORM_STORE"));
		} else if ("navMediaPlay32".equals(cmd)) {
			showHelp(Resources.urls.getString("URL_TRAINING_MOVIES"));
		} else if ("helphelp32".equals(cmd) || "helphelp".equals(cmd) || "helpTools".equals(cmd)) {
			showHelp(Resources.urls.getString("URL_HELP"));
		} else if ("showformversion".equals(cmd)) {
			// Shows the form on view with its library name and version.
			ClsFormDetail form = _spyglassPanel.getCurrentForm();
			if (form != null)
				JOptionPane.showMessageDialog(_FrameOwner, form.toString() + "\n" + form._strLibraryName + " "
						+ form._strVersion);
		} else if ("formsDelete".equals(cmd)) {
			// Empties the downloaded forms folder after confirmation.
			deleteFolderFiles(_strZipForm + File.separator + "forms", "REMOVE_FORMS_CONFIRM");
		} else if ("logosDelete".equals(cmd)) {
			deleteFolderFiles(_strLogoPath, "REMOVE_LOGOS_CONFIRM");
		} else if (cmd.startsWith("recent_")) {
			// Recent-file items carry commands "recent_" plus an index.
			openRecentFile(cmd);
		}
		// any other command (e.g. a popup button's own label) is ignored
	}

	/**
	 * Nothing is shown when the event source is not a component, because the popup needs one to
	 * sit under.
	 */
	private void showRibbonPopup(ActionEvent e, JPopupMenu popup) {
		if (popup != null && e.getSource() instanceof Component) {
			Component c = (Component) e.getSource();
			popup.show(c, 0, c.getHeight());
		}
	}

	/**
	 * Modal, so this call returns only after the dialog closes and callers can read its results
	 * right after.
	 */
	private void showDialog(JDialog dlg) {
		dlg.setModal(true);
		dlg.setLocationRelativeTo(_FrameOwner);
		dlg.setVisible(true);
	}

	/**
	 * The shipped default costs (rows of name, conv, va, fna, assm, owner, cash) the cost sheets
	 * read from the program's folder and restore from.
	 */
	private static void installDefaults(String name) {
		// An existing file is kept, so the user's edited defaults survive; the shipped copy is
		// written only when none exists.
		File file = new File(_strZipForm, name);
		if (file.exists())
			return;
		// The stream is closed by try-with-resources whether the copy succeeds or fails.
		try (InputStream in = MainPanel.class.getResourceAsStream("/resources/" + name)) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only after the user answers Yes; No or closing the dialog leaves the folder as it
	 * is.
	 */
	private void deleteFolderFiles(String folder, String confirmKey) {
		if (JOptionPane.showConfirmDialog(_FrameOwner, Resources.global.getString(confirmKey), "",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// listFiles returns null for a missing folder, which the check below treats as empty.
		File[] files = new File(folder).listFiles();
		// Only plain files are deleted; sub-folders and their contents stay, and a failed delete
		// is not reported.
		if (files != null)
			for (File f : files)
				if (f.isFile())
					f.delete();
	}

	// ------------------------------------------------------------------ libraries

	/**
	 * Fills the libraries combo from the current user's libraries.
	 */
	public void fillComboLibraries() {
		// Rebuilds the combo, the library tree and the Vault tab together, on the event thread.
		Runnable r = new Runnable() {
			public void run() {
				_comboLibraries.removeAllItems();
				// Without a user the combo stays empty, and the tree below becomes an empty list.
				if (currentUser != null)
					for (ClsLibraryDetail lib : currentUser.libraries)
						_comboLibraries.addItem(lib);
				fillLibraryTree();
				setVaultTab();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	private void fillLibraryTree() {
		// A flat list: one node per form of the selected library under a hidden root; no selection
		// gives an empty tree.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
		ClsLibraryDetail lib = (ClsLibraryDetail) _comboLibraries.getSelectedItem();
		if (lib != null)
			for (ClsFormDetail form : lib._forms)
				root.add(new DefaultMutableTreeNode(form));
		// A new model replaces the old one, so the previous selection is lost.
		_treeLibrary.setModel(new DefaultTreeModel(root));
	}

	/**
	 * The user object of the lead selection path, or null when nothing is selected.
	 */
	private static Object getSelectedObject(JTree tree) {
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	/**
	 * @return the forms of the user's libraries shown as this text (number - name)
	 */
	public ArrayList<ClsFormDetail> getFormsByName(String name) {
		// Compares each form's toString with the trimmed name across all the user's libraries, so
		// the same form found in two libraries is returned twice; no user or a null name gives an
		// empty list.
		ArrayList<ClsFormDetail> list = new ArrayList<ClsFormDetail>();
		if (currentUser == null || name == null)
			return list;
		for (ClsLibraryDetail lib : currentUser.libraries)
			for (ClsFormDetail form : lib._forms)
				if (form.toString().equals(name.trim()))
					list.add(form);
		return list;
	}

	/**
	 * @return the form of the user's libraries with this "{GUID}"
	 */
	public ClsFormDetail getFormDetail(String guid) {
		if (currentUser == null)
			return null;
		// Case-insensitive match, first library order first; no user or no match gives null.
		for (ClsLibraryDetail lib : currentUser.libraries)
			for (ClsFormDetail form : lib._forms)
				if (form._strGuId.equalsIgnoreCase(guid))
					return form;
		return null;
	}

	// ------------------------------------------------------------------ forms of the transaction

	/**
	 * Adds a library form to the open transaction (a dummy one is started when none is open).
	 */
	public void addTransactionForm(ClsFormDetail libForm, boolean select) {
		if (libForm == null)
			return;
		// A document started here is marked dummy with no name, so it is never auto-saved and must
		// be named through the header dialog before it is saved by hand.
		if (_Document == null) {
			_Document = new ClsXmlDocument(this);
			_Document.StartDocument();
			_Document.isDummy = true;
			_Document.oTransDetail._strStatus = _WorkingWithTemplate ? "Agent" : "Active";
			setDocManagerTransaction();
		}
		// The transaction gets its own copy built from the library form's XML header, so the
		// library form itself is never added to the transaction.
		ClsFormDetail form = copyForm(libForm, _Document);
		// A form with neither a local copy nor a layout is downloaded. The wait dialog is cleared
		// in finally, and when the download leaves no layout the form is not added.
		if (!form.isLoadedForm() && form.getLanForm() == null) {
			try {
				get_webService().setShowWaitDialog(getRootPane());
				get_webService().GetFormZFX(form);
			} catch (RemoteCallFailure e) {
				JOptionPane.showMessageDialog(_FrameOwner, e.getMessage(), Resources.global.getString("ERROR"),
						JOptionPane.ERROR_MESSAGE);
			} finally {
				get_webService().setShowWaitDialog(null);
			}
			if (form.getLanForm() == null)
				return;
		}
		// The addendum flag comes from the metadata of the library the form belongs to, looked up
		// by library name.
		ClsLibMetadata library = form.getLanForm().getParent().loadLibraryInfoColl().get(form._strLibraryName);
		if (library != null)
			form._addendum = library.addendum;
		// The library form is flagged as well, so the library tree can show it as used.
		libForm.isInTransaction = true;
		_Document.data_forms.add(form);
		_Document.setModified(true);
		populatePages(false);
		selectTreeTransacionForm(form, true);
		// IntelliCopy runs only when another form exists in the transaction to take values from.
		if (_Document.data_forms.size() > 1)
			applyIntelliCopy(form);
		setToolbarButtonStatus();
		// The first form added starts auto-save when the user wants it and the timer is not yet
		// running.
		if (isTimerActive() && !isAutoSaveInitialized())
			initializeAutoSave();
	}

	/**
	 * IntelliCopy: when the IntelliFill of a form just added finds values in the transaction's other
	 * forms, its fields take them, every field or only the empty ones, as the user chooses.
	 */
	private void applyIntelliCopy(ClsFormDetail form) {
		// Gathers the IntelliFill fields of the new form whose IntelliFill value is non-blank and
		// differs from the current value, ignoring case and outer spaces.
		List<CffDataProperties> found = new ArrayList<CffDataProperties>();
		for (JLanPage page : form.getLanForm().getPages())
			for (FieldObject field : page.getFieldObjects()) {
				CffDataProperties datum = field.getDatum();
				// Fields without a datum or properties, and fields not set up for IntelliFill, are
				// skipped.
				if (datum == null || field.getProperties() == null || !datum.Intellifilled())
					continue;
				datum.getDataModel();
				datum.runIntelliFill(field.getProperties());
				String value = datum.getDataModel().getIntelliFillString().trim();
				if (value.length() > 0 && !value.equalsIgnoreCase(datum.getValue().trim()))
					found.add(datum);
			}
		// When nothing differs the user is not asked at all.
		if (found.isEmpty())
			return;
		FormApplyIntelliCopyToEmpty frm = new FormApplyIntelliCopyToEmpty(_FrameOwner);
		showDialog(frm);
		// Any choice other than "apply" leaves the values as they are.
		if (!"apply".equals(frm._action))
			return;
		// With overwrite every gathered field takes the copied value; without it only fields whose
		// value is blank do.
		for (CffDataProperties datum : found)
			if (frm._overwrite || datum.getValue().trim().length() == 0)
				datum.setIntelliCopyValue();
		// The form is recalculated after the values change, then repainted.
		form.getLanForm().recalcAll(1);
		_spyglassPanel.repaint();
	}

	/**
	 * Fill Empty Fields (FormNA): puts its text into the empty text fields the user can fill on the
	 * current form, or takes that text out of the fields again.
	 */
	private void fillEmptyFields() {
		// The current form's pending edit is committed first so that the field being typed in
		// counts as filled or empty correctly.
		ClsFormDetail form = _spyglassPanel.getCurrentForm();
		if (form == null || form.getLanForm() == null)
			return;
		JBaseField.saveLastEditorChange();
		JBaseField.autoRemoveLastEditor();
		FormNA frm = new FormNA(_FrameOwner, Resources.global.getString("NA_TEXT"));
		showDialog(frm);
		// Cancel or an empty text does nothing.
		if ("cancel".equals(frm._action) || frm._text.length() == 0)
			return;
		for (JLanPage page : form.getLanForm().getPages())
			for (FieldObject field : page.getFieldObjects()) {
				CffDataProperties datum = field.getDatum();
				CffFieldProperties props = field.getProperties();
				if (datum == null || props == null)
					continue;
				// Values are compared trimmed: with the text "none", a field holding "none " is
				// cleared by remove, and a field holding only spaces counts as empty for apply.
				String value = datum.getValue().trim();
				// Remove clears only fields whose value equals the text exactly; apply fills only
				// empty plain text fields that are not masked, not calculated, are tab stops, and
				// are neither radio buttons nor drop lists.
				if ("remove".equals(frm._action) && value.equals(frm._text))
					datum.setValue("");
				else if ("apply".equals(frm._action) && value.length() == 0 && datum.IsText() && !datum.IsTextMask()
						&& !datum.Calculated() && props.GetTabCond() && !props.isRadioButton() && !props.isDropList())
					datum.setValue(frm._text);
			}
		// Recalculated and flagged modified even when no field changed.
		form.getLanForm().recalcAll(1);
		form.getLanForm().setModifiedFlag();
		_spyglassPanel.repaint();
	}

	/**
	 * Copies a form by writing its header into a throwaway "forms" element and reading it back
	 * into a new form that belongs to doc.
	 */
	private static ClsFormDetail copyForm(ClsFormDetail from, ClsXmlDocument doc) {
		Document dom = XmlUtil.getDOMDocument();
		Element forms = dom.createElement("forms");
		dom.appendChild(forms);
		// saveXmlHeader adds the header as a child of forms, and the next line reads that first
		// child back.
		from.saveXmlHeader(forms, dom);
		ClsFormDetail form = new ClsFormDetail(doc);
		form.loadXmlHeader((Element) forms.getFirstChild());
		// The library id and the in-transaction flag are set on the copy directly.
		form._strLibraryId = from._strLibraryId;
		form.isInTransaction = true;
		return form;
	}

	/**
	 * Removes the form with this "{GUID}" from the transaction.
	 */
	public ClsFormDetail removeTransactionForm(String guid) {
		// Matches the GUID ignoring case and returns the removed form, or null when there is no
		// transaction or no match.
		if (_Document == null)
			return null;
		for (ClsFormDetail form : _Document.data_forms) {
			if (form._strGuId.equalsIgnoreCase(guid)) {
				// Removing inside the for-each is allowed only because the method returns right
				// after, before the iterator moves on.
				_Document.data_forms.remove(form);
				// The view is cleared only when it showed the removed form.
				if (_spyglassPanel.getCurrentForm() == form)
					_spyglassPanel.clear();
				form.isInTransaction = false;
				_Document.setModified(true);
				populatePages(false);
				return form;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the transaction tree: the transaction, its forms and their pages.
	 */
	public void populatePages(boolean selectFirst) {
		// Rebuilds the whole tree from _Document: the root named after the transaction, one node
		// per form, and one child per page numbered from 1.
		if (_treeTransaction == null)
			return;
		// Building a new model fires selection changes; the flag keeps them from switching the
		// form view.
		_fillingTree = true;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(_Document == null ? "" : _Document.oTransDetail._strName);
		if (_Document != null) {
			for (ClsFormDetail form : _Document.data_forms) {
				DefaultMutableTreeNode formNode = new DefaultMutableTreeNode(form);
				root.add(formNode);
				int pages = form.getPagesCount();
				for (int p = 1; p <= pages; p++)
					formNode.add(new DefaultMutableTreeNode(new ClsPageTreeItem(p)));
			}
		}
		_treeTransaction.setModel(new DefaultTreeModel(root));
		// With no transaction the root is hidden, so the tree shows nothing.
		_treeTransaction.setRootVisible(_Document != null);
		// getRowCount is read again on each pass, so the page rows that appear as a form expands
		// are visited too and every form ends expanded.
		for (int i = 0; i < _treeTransaction.getRowCount(); i++)
			_treeTransaction.expandRow(i);
		// Cleared before selecting the first form, so that selection does reach the listener and
		// shows the form.
		_fillingTree = false;
		if (selectFirst && _Document != null && _Document.data_forms.size() > 0)
			selectTreeTransacionForm(_Document.data_forms.get(0), true);
	}

	private void onTransactionTreeSelection() {
		// The root node has neither a form nor a page and is ignored.
		TreePath path = _treeTransaction.getSelectionPath();
		if (path == null)
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object o = node.getUserObject();
		// A form node opens the form at page 1; a page node opens its parent form at that page.
		int page = 1;
		if (o instanceof ClsPageTreeItem) {
			page = ((ClsPageTreeItem) o).getPageNum();
			o = ((DefaultMutableTreeNode) node.getParent()).getUserObject();
		}
		if (o instanceof ClsFormDetail) {
			ClsFormDetail form = (ClsFormDetail) o;
			// The view switches only when another form is chosen; choosing a page of the form on
			// view only changes the page.
			if (_spyglassPanel.getCurrentForm() != form) {
				JBaseField.saveLastEditorChange();
				JBaseField.autoRemoveLastEditor();
				_spyglassPanel.setActiveForm(form, Spyglass.MODE_EDIT);
			}
			SetCurrentPage(page);
		}
	}

	/**
	 * Selects the form in the transaction tree and shows it.
	 */
	public void selectTreeTransacionForm(ClsFormDetail form, boolean show) {
		// Looks only at the form nodes directly under the root, matching by identity, so the
		// object must be the transaction's own copy.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeTransaction.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			if (node.getUserObject() == form) {
				// With show false the tree is selected without the listener switching the view.
				if (!show)
					_fillingTree = true;
				_treeTransaction.setSelectionPath(new TreePath(node.getPath()));
				_fillingTree = false;
				return;
			}
		}
	}

	public void goToSelectedJump(String formName) {
		if (_Document == null)
			return;
		// Matches the form name or number, ignoring case; the first match is selected and shown.
		for (ClsFormDetail form : _Document.data_forms)
			if (form._strName.equalsIgnoreCase(formName) || form._strNumber.equalsIgnoreCase(formName)) {
				selectTreeTransacionForm(form, true);
				return;
			}
	}

	public JLanForm getCurrentForm() {
		// The layout of the form on view, or null when none is on view.
		ClsFormDetail form = _spyglassPanel.getCurrentForm();
		return form == null ? null : form.getLanForm();
	}

	public void SetCurrentPage(int page) {
		// The page is recorded only when the view accepted it.
		if (_spyglassPanel.showPage(page))
			_formCurrentPage = page;
	}

	/**
	 * Follows the form view's scroll bar: the page at the top is the current one.
	 */
	public void updateCurrentPage(int scrollValue) {
		// A value of 0 or less from getPageAt leaves the current page as it was.
		int page = _spyglassPanel.getPageAt(scrollValue);
		if (page > 0)
			_formCurrentPage = page;
	}

	public FormLinkSelection getFormSelectionDialog() {
		// Without a transaction the dialog lists only the libraries' forms.
		List<ClsFormDetail> forms = _Document == null ? new ArrayList<ClsFormDetail>() : _Document.data_forms;
		return new FormLinkSelection(forms, currentUser.libraries, 0);
	}

	public void setErrorScriptInfo(CScriptInfo info) {
		_errorScriptInfo = info;
	}

	/**
	 * A required field is empty (print, e-mail, fax): the form is shown (and the field, when a rule named it).
	 */
	private void showNotValidForm(boolean notValid, ClsFormDetail form) {
		// Shows the form and points at the field its validation stopped at; does nothing unless a
		// form was reported.
		if (notValid && form != null) {
			setErrorScriptInfo(form.getLanForm().getErrorScriptInfo());
			_spyglassPanel.setActiveForm(form, Spyglass.MODE_EDIT);
			pointToErrorField();
		}
	}

	/**
	 * Shows the page of the field a validation stopped at.
	 */
	public void pointToErrorField() {
		// Pages to where the last validation stopped and focuses the field when one was recorded.
		if (_errorScriptInfo == null)
			return;
		SetCurrentPage(_errorScriptInfo.currentPage);
		if (_errorScriptInfo.m_hWnd != null)
			_errorScriptInfo.m_hWnd.requestFocusInWindow();
	}

	// ------------------------------------------------------------------ new, header

	/**
	 * A new transaction (or template): the header dialog, optionally started from a template.
	 */
	public void createDocument() {
		// Commits the pending edit, then closes the open transaction; if the user cancels the
		// close, no new transaction is started.
		JBaseField.saveLastEditorChange();
		JBaseField.autoRemoveLastEditor();
		if (!closeTransaction())
			return;
		FormTransactionHeader frm = new FormTransactionHeader(_FrameOwner, this);
		frm.setModal(true);
		frm.setLocationRelativeTo(_FrameOwner);
		frm.setVisible(true);
		// Cancelling the header dialog leaves no transaction open.
		if (!frm.isOk) {
			_Document = null;
			setToolbarButtonStatus();
			return;
		}
		_Document = frm.doc;
		// In template mode a new document that is not a template gets the status "Agent".
		if (_WorkingWithTemplate && !_Document.isTransactionTemplate())
			_Document.oTransDetail._strStatus = "Agent";
		// A location chosen in the dialog becomes the header's location GUID.
		if (frm.strSelectedLocation.length() > 0)
			_Document.oHeader.LocationGuid = frm.strSelectedLocation;
		setDocManagerTransaction();
		// A template chosen in the dialog is applied with isNew true, so its values also overwrite
		// values the new document already has.
		if (frm.doc1 != null)
			ApplyTemplate(frm.doc1, true);
		_Document.setModified(true);
		// Shows the first form, if the template added any.
		populatePages(true);
		setTitle();
		setToolbarButtonStatus();
		if (isTimerActive() && !isAutoSaveInitialized())
			initializeAutoSave();
	}

	/**
	 * Edits the header of the open transaction; a dummy document becomes a real one.
	 * @return true when the user accepted
	 */
	public boolean editTransaction() {
		// Returns false at once without an open transaction.
		if (_Document == null)
			return false;
		FormTransactionHeader frm = new FormTransactionHeader(_FrameOwner, this, _Document);
		frm.setModal(true);
		frm.setLocationRelativeTo(_FrameOwner);
		frm.setVisible(true);
		// The dialog's document replaces _Document only when accepted; the tree, title and vault
		// then take the new name.
		if (frm.isOk) {
			_Document = frm.doc;
			populatePages(false);
			setTitle();
			if (_docManager != null)
				_docManager.transactionEdited(_Document.oTransDetail._strName);
		}
		return frm.isOk;
	}

	private void setTitle() {
		// The title is the fixed title, plus " - " and the transaction name while one is open.
		if (_FrameOwner == null)
			return;
		String title = ResourcesTitle();
		if (_Document != null)
			title = title + " - " + _Document.oTransDetail._strName;
		_FrameOwner.setTitle(title);
	}

	private static String ResourcesTitle() {
		// Read from the resources/unlocalized bundle, so it does not change with the locale.
		return java.util.ResourceBundle.getBundle("resources/unlocalized").getString("FORM_DESKTOP_TITLE");
	}

	// ------------------------------------------------------------------ templates

	/**
	 * Copies a template's forms and values into the open transaction.
	 */
	public void ApplyTemplate(ClsXmlDocument template, boolean isNew) {
		// Merges a template into the open transaction, starting an empty document when none is
		// open.
		if (template == null)
			return;
		if (_Document == null) {
			_Document = new ClsXmlDocument(this);
			_Document.StartDocument();
		}
		for (ClsFormDetail tForm : template.data_forms) {
			ClsFormDetail form = null;
			// The match is by GUID ignoring case; the loop has no break, so the last match wins.
			for (ClsFormDetail f : _Document.data_forms)
				if (f._strGuId.equalsIgnoreCase(tForm._strGuId))
					form = f;
			// Only forms the transaction does not yet have are copied in.
			boolean added = (form == null);
			if (added)
				form = copyForm(tForm, _Document);
			// the form's own values (form and page scope)
			for (ClsData data : tForm._colData.values())
				copyValue(data, form._colData.get(data.toString()), form, isNew);
			// A new form is downloaded when it has no layout; a failed download is only logged and
			// the form is added without a layout.
			if (added) {
				if (form.getLanForm() == null) {
					try {
						get_webService().GetFormZFX(form);
					} catch (RemoteCallFailure e) {
						System.out.println("Could not download " + form + ": " + e.getMessage());
					}
				}
				_Document.data_forms.add(form);
			}
		}
		// the transaction's values (application scope)
		for (ClsData data : template.getAllData())
			copyValue(data, _Document.getData(data._intDataId), null, isNew);
		// the template's documents
		String templateGuid = template.oTransDetail._strGuId;
		// Template documents are copied only when a vault exists, the template has a GUID and the
		// vault holds documents for it.
		if (_docManager != null && templateGuid.length() > 0 && _docManager.templateHasDocs(templateGuid)) {
			// The existing comment's first save can be refused in the header dialog for a dummy
			// document, leaving the GUID empty when the copy runs.
			if (_Document.oTransDetail._strGuId.length() == 0)
				saveTransaction(false, false); // the documents go to the transaction's GUID, given by its first save
			_docManager.CopyDocumentsTree(templateGuid, _Document.oTransDetail._strGuId);
		}
		_Document.setModified(true);
		setToolbarButtonStatus();
	}

	/**
	 * Copies a template value; into empty values only, unless the transaction is new.
	 * A missing form value (mine null) is created in the form.
	 */
	private static void copyValue(ClsData from, ClsData mine, ClsFormDetail form, boolean isNew) {
		// An empty template value never replaces anything.
		String value = from.getValue();
		if (value == null || value.length() == 0)
			return;
		// A form value the transaction lacks is created with the template's id and page and stored
		// in the form under its own toString key.
		if (mine == null) {
			mine = new ClsData();
			mine._intDataId = from._intDataId;
			mine._intPage = from._intPage;
			form._colData.put(mine.toString(), mine);
		} else if (!isNew && mine.getValue() != null && mine.getValue().length() > 0) {
			return;
		}
		// With isNew false a value the transaction already has is kept: "A" stays "A" against a
		// template "B"; with isNew true it becomes "B". Copied values are marked imported.
		mine.setValue(value);
		mine.isImported = true;
	}

	/**
	 * Saves a copy of the open transaction as a template (in the templates folder).
	 */
	public void saveTransactionTemplate() {
		// Saves a copy under a new name with a new GUID and status "Agent", then puts back the
		// name, GUID, status, path and modified flag, so the open transaction stays as it was.
		if (_Document == null)
			return;
		String name = JOptionPane.showInputDialog(_FrameOwner, Resources.global.getString("TRANSACTION_HEADER_TPL_NAME"),
				_Document.oTransDetail._strName);
		// Cancel or a blank name stops before anything is changed.
		if (name == null || name.trim().length() == 0)
			return;
		// The pending streams and edits are saved into the document first, so the template holds
		// what is on screen.
		_spyglassPanel.ensureSavedStreams();
		JBaseField.saveLastEditorChange();

		String oldName = _Document.oTransDetail._strName;
		String oldGuid = _Document.oTransDetail._strGuId;
		String oldStatus = _Document.oTransDetail._strStatus;
		String oldPath = _Document._strFileToSavePath;
		boolean modified = _Document.isModified();
		// A new GUID keeps the template from sharing the transaction's identity.
		_Document.oTransDetail._strGuId = newGuid();
		_Document.oTransDetail._strStatus = "Agent";
		_Document.oTransDetail._strName = name.trim();
		// The two save paths both report success as a boolean, which is kept for the message after
		// the restore.
		boolean ok = _FromApplet ? _Document.saveTransactionOnlineWH() // the web start keeps templates online
				: _Document.saveTransactionPath(_strTemplatePath, name.trim(), true);
		// Restored before the failure check, so a failed save also leaves the transaction
		// unchanged.
		_Document.oTransDetail._strName = oldName;
		_Document.oTransDetail._strGuId = oldGuid;
		_Document.oTransDetail._strStatus = oldStatus;
		_Document._strFileToSavePath = oldPath;
		_Document.setModified(modified);
		if (!ok)
			JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("SAVE_FAILED"));
	}

	private static String newGuid() {
		// Builds a new random GUID in upper case inside braces, the same "{GUID}" shape the GUID
		// look-ups here compare.
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	// ------------------------------------------------------------------ open

	/**
	 * Browse for a transaction file and open it.
	 */
	public void openFile() {
		JFileChooser chooser = new JFileChooser(_strLocalPath);
		// Both case forms of the extension are listed.
		chooser.setFileFilter(new ExtensionFilter(Resources.global.getString("XZFX_FILES"), new String[] { ".xzfx", ".XZFX" }));
		if (chooser.showOpenDialog(_FrameOwner) != JFileChooser.APPROVE_OPTION)
			return;
		OnOpenXZFX(chooser.getSelectedFile());
	}

	private void openRecentFile(String cmd) {
		try {
			// "recent_3" gives index 3; the user is asked to save the open transaction first, and
			// a suffix that is not a number is ignored.
			File file = _recentFiles.getAt(Integer.parseInt(cmd.substring("recent_".length())));
			if (file != null && saveOpen())
				OnOpenXZFX(file);
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Opens a transaction or template file (asks the password when it is locked).
	 */
	public void OnOpenXZFX(final File file) {
		// From any other thread the open runs again on the event thread through invokeAndWait, so
		// the caller blocks until it ends; errors are only printed.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						OnOpenXZFX(file);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		ClsXmlDocument doc = new ClsXmlDocument(this);
		// A missing file or one that does not load is reported with its path and nothing else
		// changes.
		if (!file.exists() || !doc.loadXmlDocument(file)) {
			JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("COULD_NOT_OPEN_FILE") + "\n" + file.getPath());
			return;
		}
		// A locked file opens only with the right password.
		if (!checkPassword(doc))
			return;
		// Only a file actually opened is added to the recent files.
		openDocument(doc);
		rememberFile(file);
	}

	/**
	 * Opens a transaction or template the server sent.
	 */
	public void OnOpenXZFX(final Node xzfx, final boolean fromServer, final boolean isTemplate) {
		// Same event-thread rule as the file overload, but no file is remembered since the data
		// came from the server.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						OnOpenXZFX(xzfx, fromServer, isTemplate);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		ClsXmlDocument doc = new ClsXmlDocument(this);
		// A document that does not load is dropped without a message.
		if (!doc.loadXmlDocument(xzfx, fromServer))
			return;
		if (checkPassword(doc))
			openDocument(doc);
	}

	/** A transaction extracted from an archive: imported into the transactions folder, then opened. */
	public void handleArchiveTxn(File xzfx) {
		// The document is loaded without an owner panel, and nothing happens unless the user has
		// first saved or discarded the open transaction.
		ClsXmlDocument doc = new ClsXmlDocument(null);
		if (!saveOpen() || !doc.loadXmlDocument(xzfx))
			return;
		// The extracted file is deleted once loaded, before the imported copy is saved.
		xzfx.delete();
		doc.oTransDetail._strGuId = ""; // imported as a new transaction, as Manage Files' import does
		doc.oTransDetail._strStatus = "Active";
		// The copy is saved under the transaction name in the transactions folder, then opened
		// from the path the save recorded.
		if (doc.saveTransactionPath(_strLocalPath + File.separator + doc.oTransDetail._strName))
			OnOpenXZFX(new File(doc._strFileToSavePath));
	}

	/** Designer mode: a form library file opened as a transaction of its forms. */
	public void OnImportLibraryZFX(File file) {
		// Wraps a library file as a single form whose GUID is the file name without its last
		// extension, so "abc.zfx" becomes "{abc}".
		ClsFormDetail form = new ClsFormDetail(null);
		form._strGuId = "{" + file.getName().replaceAll("\\.[^.]*$", "") + "}";
		form._strName = file.getName();
		try {
			// The file is copied over the form's cache file, so the form loads from the cache
			// instead of the server; a failed copy stops the import.
			File cache = form.getCacheFile();
			cache.getParentFile().mkdirs();
			Files.copy(file.toPath(), cache.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The file is already in the cache when the user cancels the close; the form is just not
		// added.
		if (!closeTransaction())
			return;
		// With no transaction open, addTransactionForm starts a dummy document for the form.
		addTransactionForm(form, true);
	}

	/**
	 * Makes doc the open transaction: clears the view, hands it to the vault, checks its
	 * retention, fetches missing layouts and shows its first form.
	 */
	private void openDocument(ClsXmlDocument doc) {
		_spyglassPanel.clear();
		_Document = doc;
		setDocManagerTransaction();
		// Needs _Document already set, since it reads and updates the transaction's retention.
		adjustExpiration();
		// A form whose layout cannot be fetched is logged and stays in the transaction without
		// one.
		for (ClsFormDetail form : doc.data_forms) {
			if (form.getLanForm() == null) {
				try {
					get_webService().GetFormZFX(form);
				} catch (Exception e) {
					System.out.println("Could not download " + form + ": " + e.getMessage());
				}
			}
		}
		populatePages(true);
		setTitle();
		setToolbarButtonStatus();
		if (isTimerActive() && !isAutoSaveInitialized())
			initializeAutoSave();
	}

	/** The file opened or saved: first of the recent files (the desktop start keeps them) and the user's last transaction. */
	private void rememberFile(File file) {
		// Only the desktop start has recent files; the list is saved and the menu rebuilt each
		// time.
		if (_recentFiles != null) {
			_recentFiles.addPath(file.getAbsoluteFile());
			_recentFiles.save();
			refreshRecentFiles();
		}
		// The last transaction is also recorded for the user.
		fileNameLastTransaction = file.getAbsolutePath();
		if (currentUser != null)
			currentUser.setFilenameLastTransaction(file);
	}

	private void refreshRecentFiles() {
		// Finds the recent-files submenu by its localized label and refills it from the
		// recent-files list.
		for (Component c : jFilePopup.getComponents()) {
			if (c instanceof javax.swing.JMenu
					&& ((javax.swing.JMenu) c).getText().equals(Resources.global.getString("POPUP_ITEM_RECENT"))) {
				javax.swing.JMenu menu = (javax.swing.JMenu) c;
				menu.removeAll();
				jFilePopup.Populate(_recentFiles.getRecentFiles(), menu);
			}
		}
	}

	// ------------------------------------------------------------------ lock and password

	/**
	 * Asks the password of a locked document.
	 * @return true when it is not locked or the password is right
	 */
	private boolean checkPassword(ClsXmlDocument doc) {
		// An unlocked document passes; for a locked one the result is the dialog's _isOk after it
		// is shown with the stored password.
		if (!doc.oSystemDetail._isLocked)
			return true;
		FormPassword frm = new FormPassword(_FrameOwner, true);
		frm.TransactionPassword = doc.oSystemDetail._strPassword;
		frm.setLocationRelativeTo(_FrameOwner);
		frm.setVisible(true);
		return frm._isOk;
	}

	/**
	 * Locks the open transaction with a password, or unlocks it.
	 */
	private void lockTransaction() {
		if (_Document == null)
			return;
		// Toggles the lock: locking takes the new password from the dialog, unlocking needs the
		// current one.
		boolean locked = _Document.oSystemDetail._isLocked;
		FormPassword frm = new FormPassword(_FrameOwner, locked);
		if (locked)
			frm.TransactionPassword = _Document.oSystemDetail._strPassword;
		frm.setLocationRelativeTo(_FrameOwner);
		frm.setVisible(true);
		if (!frm._isOk)
			return;
		_Document.oSystemDetail._isLocked = !locked;
		// Unlocking clears the password.
		_Document.oSystemDetail._strPassword = locked ? "" : frm.TransactionPassword;
		_Document.oTransDetail.loadSystemInfo(_Document);
		_Document.setModified(true);
		// Saved at once, so the new lock state reaches the file without waiting for the user; a
		// dummy document first goes through the header dialog.
		saveTransaction(false, false);
	}

	public boolean IsLockedTXN(File file) {
		// Loads into a throwaway document; a file that does not load counts as not locked.
		ClsXmlDocument doc = new ClsXmlDocument(null);
		return doc.loadTransaction(file) && doc.oSystemDetail._isLocked;
	}

	/**
	 * Same check for a server document.
	 */
	public boolean IsLockedTXN(Node xzfx) {
		ClsXmlDocument doc = new ClsXmlDocument(null);
		return doc.loadXmlDocument(xzfx, true) && doc.oSystemDetail._isLocked;
	}

	// ------------------------------------------------------------------ save, close

	/**
	 * Offers to save the open transaction before another one is opened.
	 * @return false when the user cancels
	 */
	public boolean saveOpen() {
		// The pending edit is committed first, so a change still in the editor counts as a
		// modification.
		JBaseField.saveLastEditorChange();
		JBaseField.autoRemoveLastEditor();
		// Nothing to save gives true at once.
		if (_Document == null || !_Document.isModified())
			return true;
		int res = JOptionPane.showConfirmDialog(_FrameOwner, Resources.global.getString("DO_YOU_WANT_SAVE_CHANGES"),
				Resources.global.getString("SAVE_TRANSACTION_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION);
		// Cancel or closing the dialog returns false, and callers stop what they were doing.
		if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION)
			return false;
		if (res == JOptionPane.YES_OPTION) {
			// A dummy transaction must be named in the header dialog before it is saved;
			// cancelling that cancels the whole operation. No leaves the changes unsaved and
			// returns true.
			if (_Document.isDummy && !editTransaction())
				return false;
			saveTransaction(false, false);
		}
		return true;
	}

	/**
	 * Saves the open transaction (templates in the templates folder).
	 * @param autoSave true when the auto-save timer saves (no messages)
	 * @param closing true when the transaction is being closed
	 */
	public void saveTransaction(boolean autoSave, boolean closing) {
		// A dummy document is never auto-saved, and is saved by hand only after the header dialog
		// is accepted.
		if (_Document == null)
			return;
		if (_Document.isDummy && (autoSave || !editTransaction()))
			return;
		// Pending streams are always saved, but the open editor is committed only for manual
		// saves, so auto-save does not disturb the field being typed in.
		_spyglassPanel.ensureSavedStreams();
		if (!autoSave)
			JBaseField.saveLastEditorChange();
		// Templates go to the templates folder and everything else to the transactions folder.
		String dir = _Document.isTransactionTemplate() ? _strTemplatePath : _strLocalPath;
		String oldPath = _Document._strFileToSavePath;
		// A failed save shows a message only for manual saves and skips the bookkeeping below.
		if (!_Document.saveTransactionPath(dir, "", true)) {
			if (!autoSave)
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("SAVE_FAILED"));
			return;
		}
		// a renamed transaction leaves no copy under its old name
		if (oldPath != null && oldPath.length() > 0 && !oldPath.equals(_Document._strFileToSavePath)
				&& new File(oldPath).getParent() != null && new File(oldPath).getParentFile().equals(new File(dir)))
			new File(oldPath).delete();
		// The saved path is remembered, the user data saved, and the vault told of the save.
		File file = new File(_Document._strFileToSavePath);
		rememberFile(file);
		if (userManager != null)
			userManager.save(_FromApplet);
		if (_docManager != null)
			_docManager.transactionSaved(_Document.oTransDetail._strGuId, _Document.isTransactionTemplate(),
					_Document.oHeader.LocationGuid);
		setTitle();
	}

	/**
	 * Saves the open transaction under a new name, as a new transaction.
	 */
	public void saveTransactionAs() {
		// Saves the open transaction as a new transaction with a new name and GUID.
		if (_Document == null)
			return;
		FormSaveManager where = new FormSaveManager(_FrameOwner);
		// Only users with online files choose between this computer and online; others always save
		// locally. FormSaveManager.isOK is static.
		if (currentUser.zfoMemberGuid.length() > 0) { // the user has online files: to this computer or online
			showDialog(where);
			if (!FormSaveManager.isOK)
				return;
		}
		String name = JOptionPane.showInputDialog(_FrameOwner, Resources.global.getString("SAVE_TRANSACTION_AS"),
				_Document.oTransDetail._strName);
		if (name == null)
			return;
		if (name.trim().length() == 0) {
			JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("TNX_WITH_EMPTY_NAME"));
			return;
		}
		// A new GUID and an empty path make the next save a new file instead of overwriting the
		// old one; the document is no longer a dummy.
		_Document.oTransDetail._strName = name.trim();
		_Document.oTransDetail._strGuId = newGuid();
		_Document._strFileToSavePath = "";
		_Document.isDummy = false;
		_Document.setModifiedHeader(true);
		// An online save records the modification date and user; a failure is reported and the new
		// name and GUID stay.
		if ("saveserver".equals(where.saveType)) {
			_Document.oTransDetail.DateModified = new Date();
			_Document.oTransDetail._strModifiedBy = currentUser.getDisplayName();
			try {
				_Document.saveTransactionOnline();
			} catch (RemoteCallFailure e) {
				JOptionPane.showMessageDialog(_FrameOwner, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
			setTitle();
		} else
			saveTransaction(false, false);
		// The vault and tree take the new name and GUID.
		setDocManagerTransaction();
		populatePages(false);
	}

	/**
	 * A never-saved (dummy) transaction must be saved and named first.
	 * @return true when it has been saved
	 */
	public boolean promptForSaveIfIsEmpty(String message) {
		// Returns true when the transaction is named and has a file; otherwise it asks before
		// saving.
		if (_Document == null)
			return false;
		if (!_Document.isDummy && _Document._strFileToSavePath.length() > 0)
			return true;
		if (JOptionPane.showConfirmDialog(_FrameOwner, message, "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		saveTransaction(false, false);
		// Checked again because the user can cancel the header dialog inside saveTransaction.
		return !_Document.isDummy && _Document._strFileToSavePath.length() > 0;
	}

	/**
	 * Closes the open transaction, offering to save it.
	 * @return false when the user cancels
	 */
	public boolean closeTransaction() {
		// The prompting form used by the close command.
		return closeTransaction(true);
	}

	public boolean closeTransaction(boolean prompt) {
		if (_Document != null) {
			// With prompt the user may save, discard or cancel. Without it a named, modified
			// transaction is saved silently and a dummy one is dropped.
			if (prompt) {
				if (!saveOpen())
					return false;
			} else if (_Document.isModified() && !_Document.isDummy) {
				saveTransaction(true, true);
			}
		}
		// After this point the close always happens and true is returned.
		finalizeAutoSave();
		if (_docManager != null)
			_docManager.closeTransaction();
		_spyglassPanel.clear();
		// The vault and view are cleared before _Document is dropped, and the tree, title and
		// buttons follow.
		_Document = null;
		populatePages(false);
		setTitle();
		setToolbarButtonStatus();
		return true;
	}

	// ------------------------------------------------------------------ auto-save

	/** The auto-save timer: saves the open transaction every few minutes. */
	public class AutoSaveTimer extends Timer {
		private static final long serialVersionUID = 1L;

		/**
		 * The delay is taken from currentUser now and again by resetTimerInterval.
		 */
		public AutoSaveTimer() {
			super(getAutoSaveDelay(), null);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each tick saves only a named, modified transaction, as an auto-save with no
					// messages.
					if (_Document != null && !_Document.isDummy && _Document.isModified())
						saveTransaction(true, false);
				}
			});
		}

		/**
		 * Re-reads the user's minutes for both the repeat and the first delay; a running timer
		 * restarts so the new delay counts from now.
		 */
		public void resetTimerInterval() {
			setDelay(getAutoSaveDelay());
			setInitialDelay(getAutoSaveDelay());
			if (isRunning())
				restart();
		}
	}

	private int getAutoSaveDelay() {
		int minutes = (currentUser == null) ? 0 : currentUser._autoSaveMinutes;
		// Never below one minute: 0 minutes or no user gives 60000 ms, and 5 minutes gives 300000
		// ms.
		return Math.max(1, minutes) * 60000;
	}

	/** @return true when the user wants auto-save */
	public boolean isTimerActive() {
		// Auto-save is wanted only for a signed-in user with a positive number of minutes.
		return currentUser != null && currentUser._autoSaveMinutes > 0;
	}

	public boolean isAutoSaveInitialized() {
		// Initialized here means running; a stopped timer counts as not initialized.
		return _timerAutoSave != null && _timerAutoSave.isRunning();
	}

	public void initializeAutoSave() {
		// The interval is refreshed before each start, so a change in the user's minutes takes
		// effect.
		if (_timerAutoSave == null)
			_timerAutoSave = new AutoSaveTimer();
		_timerAutoSave.resetTimerInterval();
		_timerAutoSave.start();
	}

	public void finalizeAutoSave() {
		// Stops the timer but keeps it for the next start.
		if (_timerAutoSave != null)
			_timerAutoSave.stop();
	}

	public AutoSaveTimer getTimerAutoSave() {
		// Creates the timer when needed but does not start it.
		if (_timerAutoSave == null)
			_timerAutoSave = new AutoSaveTimer();
		return _timerAutoSave;
	}

	// ------------------------------------------------------------------ print, PDF, e-mail, fax, share

	/** Prints the library forms' pages: samples with the sample mark, blank forms without values. */
	public void PrintSampleOrBlank(boolean sample, List<ClsFormDetail> forms) {
		// Every form adds its pages to one Book, so everything prints as a single job.
		Book book = new Book();
		for (ClsFormDetail form : forms) {
			try {
				// A form whose download fails is reported and skipped; the other forms still
				// print.
				new PrintSampleBlank(form, sample, get_webService()).setPrintablePages(book);
			} catch (RemoteCallFailure e) {
				JOptionPane.showMessageDialog(_FrameOwner, e.getMessage());
			}
		}
		// Nothing is printed, and no dialog shown, when no page was added.
		if (book.getNumberOfPages() == 0)
			return;
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName("ZipForm");
		job.setPageable(book);
		try {
			// Cancelling the print dialog ends quietly; success is confirmed by a message.
			if (job.printDialog()) {
				job.print();
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("PRINTING_SUCCESSFULLY"),
						Resources.global.getString("PRINTING"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(_FrameOwner, e.getMessage());
		}
	}

	private void exportToPdf() {
		// Needs at least one form; the suggested file name is the transaction name plus ".pdf".
		if (_Document == null || _Document.data_forms.isEmpty())
			return;
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(_Document.oTransDetail._strName + ".pdf"));
		if (chooser.showSaveDialog(_FrameOwner) != JFileChooser.APPROVE_OPTION)
			return;
		TransactionFormsSelector selector = new TransactionFormsSelector(_Document.oTransDetail._strName,
				_Document.data_forms, true);
		// Only the first exported PDF is copied to the chosen file, replacing any file already
		// there.
		File[] pdfs = _spyglassPanel.exportToPDFForEmail(selector.getSelectedForms(), null, _Document.oTransDetail._strName);
		if (pdfs != null && pdfs.length > 0) {
			try {
				Files.copy(pdfs[0].toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(_FrameOwner, e.getMessage());
			}
		}
		// The temporary PDFs are cleared whether or not the copy worked.
		_spyglassPanel.clearTmpPdf(pdfs);
	}

	public void onSendEmail() {
		if (_Document == null)
			return;
		// The dialog reports a form with an empty required field, which is then shown.
		FormSendMail frm = new FormSendMail(_FrameOwner, _Document.data_forms, currentUser.userProfile._strEMail,
				_Document.oTransDetail._strName, _spyglassPanel, this);
		showDialog(frm);
		showNotValidForm(frm._notValidPrinting, frm._notValidForm);
	}

	/**
	 * Cover sheet e-mail, sent from the profile's e-mail address.
	 */
	public void onSendEmailCoverSheet() {
		if (_Document == null)
			return;
		showDialog(new FormSendMailCoverSheet(_FrameOwner, currentUser.userProfile._strEMail, _Document.oTransDetail._strName, this));
	}

	/**
	 * Same flow as e-mail, through the fax dialog.
	 */
	public void onSendFax() {
		if (_Document == null)
			return;
		FormSendFax frm = new FormSendFax(_FrameOwner, _Document.data_forms, currentUser.userProfile._strEMail,
				_Document.oTransDetail._strName, _spyglassPanel, this);
		showDialog(frm);
		showNotValidForm(frm._notValidPrinting, frm._notValidForm);
	}

	/**
	 * Cover sheet fax, from the profile's e-mail address.
	 */
	public void onSendFaxCoverSheet() {
		if (_Document == null)
			return;
		showDialog(new FormSendFaxCoverSheet(_FrameOwner, currentUser.userProfile._strEMail, _Document.oTransDetail._strName, this));
	}

	/** The vault's share button (DocManager); sharing is the document vault's, which has no desktop share yet. */
	public void onShare() {
	}

	// ------------------------------------------------------------------ document vault

	/** @return the document vault of the open transaction, or null */
	public DocManager getDocManager() {
		return _docManager;
	}

	/** @return the document vault when the user's profile allows it, else null */
	public DocManager useDocManager() {
		// The vault is built once, only for profiles that allow it; later calls return the same
		// object.
		if (currentUser == null || !currentUser.userProfile._DocManagerAllowed)
			return null;
		if (_docManager == null) {
			_docManager = new DocManager(_FrameOwner, this, fwait, currentUser._strLanguage);
			// Its tab panel and document component are built now, so the Vault tab and the view
			// swap can use them.
			_docManager.getTabPanel();
			_docManager.getDocumentComponent();
			_docManager.setUser(currentUser.zfoMemberGuid, currentUser.getDisplayName(), currentUser.userProfile.isRealFast());
			// The open transaction, if any, is handed over right away.
			setDocManagerTransaction();
		}
		return _docManager;
	}

	/** Hands the open transaction to the vault. */
	private void setDocManagerTransaction() {
		// Nothing happens until both the vault and a transaction exist.
		if (_docManager != null && _Document != null)
			_docManager.setTransaction(_Document.oTransDetail._strGuId, _Document.oTransDetail._strName,
					_Document.isTransactionTemplate(), _Document.oHeader.LocationGuid);
	}

	/**
	 * A transaction saved under another retention policy than the profile's: the expiration date
	 * of its documents changed; the user keeps it or sets another one (FormAdjustExpDate).
	 */
	private void adjustExpiration() {
		int policy = currentUser == null ? 0 : currentUser.userProfile._attrRetentionPolicy;
		// Skipped without a vault, without a retention policy, when the transaction already has
		// the profile's policy, or when getExpirationDates starts with "/".
		if (_docManager == null || policy <= 0 || _Document.oTransDetail.retention == policy
				|| _docManager.getExpirationDates().startsWith("/"))
			return;
		FormAdjustExpDate frm = new FormAdjustExpDate(_FrameOwner, _docManager.getExpirationDates());
		// Only a return value of 2 with a manual date that the vault accepts overrides the
		// expiration.
		if (frm.RetValue == 2 && frm.getManualDate() != null && _docManager.saveNewDate(frm.getManualDate()))
			_Document.oTransDetail.expirationOverride = frm.getManualDate();
		// The profile's policy is recorded whatever the user chose, so the question is not asked
		// again for this transaction.
		_Document.oTransDetail.retention = policy;
		_Document.setModified(true);
	}

	/**
	 * The Vault tab (before Help: FormsApplet.SelectTab) with the vault's ribbon, while the user's
	 * profile allows the vault; selecting it shows the documents in place of the forms.
	 */
	private void setVaultTab() {
		DocManager dm = useDocManager();
		// No tab pane, or no vault and no tab made earlier, leaves the tabs as they are.
		if (_tabPanelRibbonBar == null || (dm == null && _vaultBar == null))
			return;
		// The first time, the bar and its tab are added and the listener is attached; later calls
		// only remove or re-insert the tab.
		if (_vaultBar == null) {
			_vaultBar = new RibbonBar(this, dm.getTabBarPopupMenu(), dm.getTabPanel());
			Resources.addTabGlobal(_tabPanelRibbonBar, "TAB_VAULT", _vaultBar);
			// Selecting the Vault tab shows the documents on the right, and any other tab shows
			// the forms.
			_tabPanelRibbonBar.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					boolean docs = _tabPanelRibbonBar.getSelectedComponent() == _vaultBar;
					Component view = docs ? _docManager.getDocumentComponent() : _scrollSpyglass;
					if (_splitMain.getRightComponent() != view) {
						// The divider is kept where the user left it when the right side is
						// swapped.
						int divider = _splitMain.getDividerLocation();
						_splitMain.setRightComponent(view);
						_splitMain.setDividerLocation(divider);
					}
				}
			});
		}
		int idx = _tabPanelRibbonBar.indexOfComponent(_vaultBar);
		// The tab is removed when the profile no longer allows the vault, and re-inserted before
		// the last tab otherwise: with four tabs it goes in at index 3.
		if (dm == null && idx >= 0)
			_tabPanelRibbonBar.remove(idx);
		else if (dm != null && idx < 0)
			_tabPanelRibbonBar.insertTab(Resources.global.getString("TAB_VAULT"), null, _vaultBar, null,
					_tabPanelRibbonBar.getTabCount() - 1);
		// The vault gets the current user's identity on every refresh.
		if (dm != null)
			dm.setUser(currentUser.zfoMemberGuid, currentUser.getDisplayName(), currentUser.userProfile.isRealFast());
	}

	/** @return true when the Vault tab is shown */
	public boolean hasVaultTab() {
		// True only while the vault bar's tab is in the tab pane.
		return _vaultBar != null && _tabPanelRibbonBar.indexOfComponent(_vaultBar) >= 0;
	}

	/** @return true when the user has only the document vault (no forms) */
	public boolean zipVaultOnly() {
		// The vault-only case: the profile shows the vault and the user has no libraries.
		return currentUser != null && currentUser.userProfile._attrShowZipVault > 0 && currentUser.libraries.isEmpty();
	}

	public boolean checkDocStorageUsage(String txnGuid) {
		// Without a vault there is no storage limit to check, so the answer is true.
		DocManager dm = useDocManager();
		return dm == null || dm.checkFreeSpace(txnGuid);
	}

	/**
	 * Copies nothing when the vault is not allowed.
	 */
	public void CopyDocsToTransaction(String fromGuid, String toGuid) {
		DocManager dm = useDocManager();
		if (dm != null)
			dm.CopyDocumentsTree(fromGuid, toGuid);
	}

	/**
	 * Kind 0 is the storage limit; any other kind is the retention limit.
	 */
	public void showExeedlimitMessage(int kind) {
		JOptionPane.showMessageDialog(_FrameOwner,
				Resources.global.getString(kind == 0 ? "STORAGE_LIMIT_EXCEEDED" : "RETENTION_LIMIT_EXCEEDED"));
	}

	/** Refreshes after transactions were imported or copied in the files manager. */
	public void syncDelWH() {
		// When the open transaction's file has been deleted, it is closed without saving: the
		// modified flags are cleared so closeTransaction(false) has nothing to save.
		if (_Document != null && _Document._strFileToSavePath.length() > 0 && !new File(_Document._strFileToSavePath).exists()) {
			_Document.setModified(false); // deleted: closed without saving
			_Document.setModifiedHeader(false);
			closeTransaction(false);
		}
	}

	/**
	 * @return copies the caller deletes after use: the forms' PDF and, with the transaction, a
	 *         temporary copy of its file (for an archive)
	 */
	public File[] getExportList(boolean withTransaction) {
		// Returns an empty array without a transaction.
		if (_Document == null)
			return new File[0];
		// A silent save comes first so the copy and PDFs match the screen; a dummy is not
		// auto-saved, so it yields no transaction copy.
		if (_Document._strFileToSavePath.length() == 0 || _Document.isModified())
			saveTransaction(true, false);
		ArrayList<File> files = new ArrayList<File>();
		if (withTransaction && _Document._strFileToSavePath.length() > 0) {
			File file = new File(_Document._strFileToSavePath);
			try {
				// The copy sits in a new temporary folder under the original file name; a failed
				// copy is only printed.
				File copy = new File(Files.createTempDirectory("zfx").toFile(), file.getName());
				files.add(Files.copy(file.toPath(), copy.toPath()).toFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The PDFs come from the forms chosen in the selector.
		if (!_Document.data_forms.isEmpty()) {
			TransactionFormsSelector selector = new TransactionFormsSelector(_Document.oTransDetail._strName,
					_Document.data_forms, true);
			File[] pdfs = _spyglassPanel.exportToPDFForEmail(selector.getSelectedForms(), null, _Document.oTransDetail._strName);
			if (pdfs != null)
				for (File f : pdfs)
					files.add(f);
		}
		return files.toArray(new File[files.size()]);
	}

	/**
	 * Six lines: title, name, GUID, address, modified date and the exporting user.
	 */
	public String[] getAboutText() {
		if (_Document == null)
			return new String[0];
		return aboutText(_Document.oTransDetail._strName, _Document.oTransDetail._strGuId,
				_Document.oHeader.Address._strAddress, _Document.oTransDetail.DateModified);
	}

	public String[] getAboutText(ClsTransactionBase detail) {
		return aboutText(detail._strName, detail._strGuId, detail._strAddress, detail.DateModified);
	}

	private String[] aboutText(String name, String guid, String address, Date modified) {
		// US month/day/year with 12-hour time and AM/PM; a missing address or date gives an empty
		// value.
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
		return new String[] { ResourcesTitle(), "Transaction: " + name, "GUID: " + guid,
				"Address: " + (address == null ? "" : address),
				"Modified: " + (modified == null ? "" : df.format(modified)),
				"Exported by: " + (currentUser == null ? "" : currentUser.getDisplayName()) };
	}

	// ------------------------------------------------------------------ static helpers

	/** @return the date of a "yyyyMMdd" text, null when it is not one */
	public static Date getRightDate(String yyyyMMdd) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// Not lenient, so an impossible month or day gives null instead of rolling over; a
			// null text also gives null, through the caught exception.
			df.setLenient(false);
			return df.parse(yyyyMMdd.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes Base64 content to a file; a bare file name goes in the program folder.
	 */
	public static void SaveBinString(String base64, String path) {
		File f = new File(path);
		// A relative path is placed under the program folder.
		if (!f.isAbsolute())
			f = new File(_strZipForm, path);
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet; any failure is printed and the file may be left out.
			out.write(Base64.getMimeDecoder().decode(base64));
			out.close();
		} catch (Exception e) {
			System.out.println("Could not write " + f + ": " + e.getMessage());
		}
	}

	/**
	 * The spelling dictionary: resources/dictionary/english.dic, when there.
	 */
	public static SpellDictionary loadDictionary() {
		// Returns an empty dictionary when the resource is missing and null when loading fails.
		try {
			InputStream in = MainPanel.class.getResourceAsStream("/resources/dictionary/english.dic");
			SpellDictionaryHashMap dict = new SpellDictionaryHashMap();
			// Read as UTF-8 and closed once the dictionary is built.
			if (in != null) {
				dict = new SpellDictionaryHashMap(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			}
			return dict;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens the URL in the system browser.
	 */
	public static void showHelp(String url) {
		DesktopBrowserLauncher.openUrl(url);
	}

	/** The demo account's message: this needs a subscription. */
	public static void showInvatemessage() {
		// Parented on the panel's frame.
		JOptionPane.showMessageDialog(getInstance()._FrameOwner, Resources.global.getString("DEMO_ACCOUNT_MESSAGE"));
	}
}
