/*
 * Runs MainPanel's forms core inside the applet page. One shared AppletPanel, reset on each later
 * request, is signed in by startApplication with the page's user, member GUID, language and
 * optional transaction GUID. That method sets up the web service, user manager and profile before
 * anything is opened, then starts a CheckForExpiredAndUpdates thread. actionPerformed handles the
 * online cases of ribbon and menu commands and passes the rest to MainPanel. Saving and opening go
 * through the account service, while closing and sharing are handed to FormsApplet.
 */
package br.com.sylabex.javaformsapplication.online;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.CheckForExpiredAndUpdates;
import br.com.sylabex.javaformsapplication.zipform.FormTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonTabbedPane;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

/**
 * The main panel of the web start (FormsApplet): the same core as the desktop,
 * signed in by the page (user, member id) and with transactions kept online.
 */
public class AppletPanel extends MainPanel {

	private static final long serialVersionUID = 1L;

	/** The agent whose transactions a broker works on (set by the page). */
	public static String agentGuid = "";
	public static String agentEmail = "";

	/**
	 * When non-empty, startApplication makes it the user's language; empty or null keeps the one
	 * LocalUser starts with.
	 */
	public String _sLang = "";

	/**
	 * Lazy singleton in the inherited instance field: the first call builds the panel with a
	 * BorderLayout, and every later call returns that same object after reset().
	 */
	public static synchronized AppletPanel getAppletPanelInstance() {
		if (instance == null)
			instance = new AppletPanel(new BorderLayout());
		else
			instance.reset();
		return (AppletPanel) instance;
	}

	private AppletPanel(LayoutManager layout) {
		super(layout);
		// CheckForExpiredAndUpdates reads this flag to skip the desktop Updater; startApplication
		// sets it again.
		_FromApplet = true;
	}

	/** The ribbon: File, Edit, Tools and Help tabs (MainPanel adds the Vault before Help). */
	public void creaRibbonBar() {
		// Tabs are added as File, Edit, Tools, Help. selectTab turns SelectTab ordinals into
		// indexes of this pane, so the two must change together.
		_tabPanelRibbonBar = new RibbonTabbedPane(true);
		PlasticTabbedPaneUI tabui = new PlasticTabbedPaneUI();
		tabui.setUserTabWidth(140);
		_tabPanelRibbonBar.setUI(tabui);

		fileBar = new RibbonBar(this, jFilePopup);
		_tabPanelRibbonBar.addGlobal("TAB_FILE", fileBar);
		// The image names here (new32, save32, closeTransaction32, editTransactionHeader32) are
		// the same strings actionPerformed tests as commands.
		fileBar.addButtonGlobal("TOOLBAR_BUTTON_NEW", "new32", "new32over", "TOOLBAR_HINT_NEW");
		fileBar.addPopupButtonGlobal("applyTemplate32", "applyTemplate32over", "TOOLBAR_BUTTON_APPLY_TEMPLATE", "applyTemplate32over", "TOOLBAR_HINT_APPLY_TEMPLATE");
		fileBar.addButtonGlobal("TOOLBAR_BUTTON_CLOSE", "closeTransaction32", "closeTransaction32over", "TOOLBAR_HINT_CLOSE");
		fileBar.addButtonGlobal("TOOLBAR_BUTTON_SAVE", "save32", "save32over", "TOOLBAR_HINT_SAVE");
		fileBar.addButtonGlobal("TOOLBAR_BUTTON_SAVE_AS_PDF", "exportToPdf32", "exportToPdf32over", "TOOLBAR_HINT_SAVE_AS_PDF");
		fileBar.addPopupButtonGlobal("print32", "print32over", "TOOLBAR_BUTTON_PRINT", "print32", "TOOLBAR_HINT_PRINT");
		fileBar.addButtonGlobal("TOOLBAR_BUTTON_SEND_MAIL", "mail32", "mail32over", "TOOLBAR_HINT_SEND_MAIL");
		fileBar.addPopupButtonGlobal("signature32", "signature32over", "TOOLBAR_BUTTON_ESIGNATURE", "signature32", "TOOLBAR_HINT_ESIGNATURE");

		editBar = new RibbonBar(this, jEditPopup);
		_tabPanelRibbonBar.addGlobal("TAB_EDIT", editBar);
		editBar.addButtonGlobal("TOOLBAR_BUTTON_EDIT", "editTransactionHeader32", "editTransactionHeader32over", "TOOLBAR_HINT_EDIT");
		editBar.addButtonGlobal("TOOLBAR_BUTTON_CLAUSES", "clauseEditor32", "clauseEditor32over", "TOOLBAR_HINT_CLAUSES");
		editBar.addPopupButtonGlobal("notes32", "notes32over", "TOOLBAR_BUTTON_NOTES", "showNote", "TOOLBAR_HINT_NOTES");
		editBar.addButtonGlobal("TOOLBAR_BUTTON_LOOK_UP_FIELDS", "lookUp32", "lookUp32over", "TOOLBAR_HINT_LOOK_UP_FIELDS");

		toolBar = new RibbonBar(this, jToolsPopup);
		_tabPanelRibbonBar.addGlobal("TAB_TOOLS", toolBar);
		toolBar.addPopupButtonGlobal("spellCheck32", "spellCheck32over", "TOOLBAR_BUTTON_SPELL_CHECK", "spellCheck32", "TOOLBAR_HINT_SPELL_CHECK");
		toolBar.addButtonGlobal("TOOLBAR_BUTTON_CALCULATOR", "calculator32", "calculator32over", "TOOLBAR_HINT_CALCULATOR");
		toolBar.addButtonGlobal("TOOLBAR_BUTTON_MLS_CONNECT", "mlsconnect32", "mlsconnect32over", "TOOLBAR_HINT_MLS_CONNECT");
		toolBar.addButtonGlobal("TOOLBAR_BUTTON_CONTACTS", "contacts_main", "contacts_over", "TOOLBAR_HINT_CONTACTS");

		helpBar = new RibbonBar(this, jHelpPopup);
		_tabPanelRibbonBar.addGlobal("TAB_HELP", helpBar);
		helpBar.addButtonGlobal("TOOLBAR_BUTTON_FAQ", "faq32", "faq32over", "TOOLBAR_HINT_FAQ");
		helpBar.addButtonGlobal("TOOLBAR_BUTTON_HELP", "helphelp32", "helphelp32over", "TOOLBAR_HINT_HELP");
	}

	/**
	 * Signs in with the page's member id, reads the profile and opens the page's transaction.
	 * @return false when the account service does not accept the member
	 */
	@Override
	public boolean startApplication(Frame owner, String guId, String userId, String memberId, boolean fromUpgrade) {
		_FromApplet = true;
		super.startApplication(owner, guId, userId, memberId);
		initUserFolders(Resources.global.getString("DESKTOP_USER_DIR"));
		set_webService(new ZipFormServices(_FrameOwner));
		// A null user or member id becomes "", so these fields never hold null.
		currentUser = new LocalUser(userId == null ? "" : userId);
		if (_sLang != null && _sLang.length() > 0)
			currentUser._strLanguage = _sLang;
		Spyglass.localUser = currentUser;
		currentUser.zfoMemberGuid = memberId == null ? "" : memberId;
		userManager = new UsersManager(_FrameOwner, _strUserPath);
		userManager.setCurrentUser(currentUser);
		// The member GUID is set on both the service and its credentials before the first remote
		// call below.
		get_webService().setZFMemberId(currentUser.zfoMemberGuid);
		get_webService().getZfoCredentials().userId = currentUser.zfoMemberGuid;
		try {
			Node node = get_webService().getZFOUserProfile();
			// A null node returns false silently, whereas a RemoteCallFailure also shows its
			// message. Either way the combo is not filled and no transaction is opened.
			if (node == null)
				return false;
			currentUser.userProfile = new UserProfile();
			currentUser.userProfile.loadProfile(node);
			currentUser.libraries = get_webService().getUserLibrariesAndForms();
		} catch (RemoteCallFailure e) {
			System.out.println("Could not read the profile: " + e.getMessage());
			JOptionPane.showMessageDialog(_FrameOwner, e.getMessage());
			return false;
		}
		fillComboLibraries();
		// Opened only for non-blank text, trimmed first.
		if (guId != null && guId.trim().length() > 0)
			openTransactionGuid(guId.trim());
		// With true and _FromApplet set, the thread builds no Updater command and skips
		// UpdateLibrary. It re-reads the profile and libraries, refills the combo and shows the
		// subscription and expiring-library messages, and it exits the JVM if the app is disabled
		// and the profile forces exit.
		new CheckForExpiredAndUpdates(true).start(); // subscription and libraries, as the desktop's start
		return true;
	}

	/** The web start's ribbon and menus: what DesktopPanel handles on the desktop, online. */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Each command matches under its ribbon name and its menu name, e.g. new32 or new.
		if ("new32".equals(cmd) || "new".equals(cmd)) {
			_WorkingWithTemplate = false;
			createDocument();
		} else if (("openTransaction32".equals(cmd) || "open".equals(cmd)) && saveOpen()) {
			FormTransactionManager formManager = new FormTransactionManager();
			formManager.setLocationRelativeTo(null);
			formManager.setModal(true);
			formManager.setVisible(true);
		} else if ("editTransactionHeader32".equals(cmd) || "editTransactionHeader".equals(cmd)) {
			editTransaction();
		} else if ("save32".equals(cmd) || "save16".equals(cmd)) {
			saveTransaction(false, false);
		} else if ("saveAs16".equals(cmd)) {
			saveTransactionAs();
		} else if ("saveAsTemplate".equals(cmd)) {
			if (_Document != null)
				saveTransactionTemplate();
			else
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
		} else if ("closeTransaction32".equals(cmd) || "close".equals(cmd)) {
			// FormsApplet is asked to close only after closeTransaction() succeeds and only if an
			// applet instance exists.
			if (closeTransaction() && FormsApplet.getInstance() != null)
				FormsApplet.getInstance().CloseMe(); // the page closes the applet's window
		} else if (cmd != null)
			super.actionPerformed(e);
		// Runs after every event, including a null command that reaches no handler.
		setToolbarButtonStatus();
	}

	/** The web start keeps its transactions online (SaveZFOXzfx). */
	@Override
	public void saveTransaction(boolean autoSave, boolean closing) {
		// A dummy document is never autosaved; a manual save of one first runs editTransaction()
		// and stops if it returns false.
		if (_Document == null || (_Document.isDummy && (autoSave || !editTransaction())))
			return;
		_spyglassPanel.ensureSavedStreams();
		if (!autoSave)
			JBaseField.saveLastEditorChange();
		try {
			_Document.saveTransactionOnline();
			// The document manager hears of the save only if saveTransactionOnline did not throw.
			if (getDocManager() != null)
				getDocManager().transactionSaved(_Document.oTransDetail._strGuId, _Document.isTransactionTemplate(),
						_Document.oHeader.LocationGuid);
		} catch (RemoteCallFailure ex) {
			// Autosave failures are dropped silently; manual ones show an error dialog.
			if (!autoSave)
				JOptionPane.showMessageDialog(_FrameOwner, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The vault's Share: the page shares the open transaction's documents. */
	@Override
	public void onShare() {
		if (_Document != null && FormsApplet.getInstance() != null)
			FormsApplet.getInstance().shareDocs(_Document.oTransDetail);
	}

	public void openTransactionGuid(String guid) {
		if (!saveOpen())
			return;
		try {
			Node xzfx = get_webService().getZFOXzfx(guid);
			// A null answer opens nothing, and a RemoteCallFailure is only printed, with no
			// dialog.
			if (xzfx != null)
				OnOpenXZFX(xzfx, true, false);
		} catch (RemoteCallFailure e) {
			System.out.println("Could not open " + guid + ": " + e.getMessage());
		}
	}

	public void selectTab(final FormsApplet.SelectTab tab) {
		// The change is queued on the Swing event thread instead of running in the caller's
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// tabs: File, Edit, Tools, Vault (when the profile allows it), Help
				int idx = (tab == FormsApplet.SelectTab.HELP && !hasVaultTab()) ? 3 : tab.ordinal();
				// The ordinal is the index. Without a Vault tab, HELP maps to index 3 and VAULT
				// selects nothing; an index past the tab count is ignored.
				if ((tab != FormsApplet.SelectTab.VAULT || hasVaultTab()) && idx < _tabPanelRibbonBar.getTabCount())
					_tabPanelRibbonBar.setSelectedIndex(idx);
			}
		});
	}

	/** The documents of the agent the page switched to. */
	public void setDocsTab() {
		selectTab(FormsApplet.SelectTab.VAULT);
	}

	public void reloadProfile() {
		new CheckForExpiredAndUpdates(true).start();
	}

	public void reloadLibsCombo(String newLibsOrder) {
		fillComboLibraries();
	}

	public void destroy() {
		closeTransaction(false);
		finalizeAutoSave();
	}
}
