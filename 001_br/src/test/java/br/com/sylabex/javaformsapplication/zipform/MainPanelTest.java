package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.desktop.DesktopPanel;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ContactsManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;
import br.com.sylabex.stubs.StandIns;
import br.com.sylabex.ui.RibbonPopupMenu;

/**
 * The transaction jobs of the main window, driven as DesktopPanel drives them (ribbon commands),
 * with the dialogs answered as a user would.
 */
class MainPanelTest {

	@TempDir
	static File home;

	private static StandIns standIns;
	private static DesktopPanel main;
	private static String userHome;

	@BeforeAll
	static void start() throws Exception {
		standIns = new StandIns(0, 0, home);
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		SwingUtilities.invokeAndWait(() -> {
			main = DesktopPanel.getDesktopPanelInstance();
			main._FrameOwner = new JFrame();
			main.Initialize();
			MainPanel.jFilePopup = new RibbonPopupMenu(main);
			MainPanel.jEditPopup = new RibbonPopupMenu(main);
			MainPanel.jToolsPopup = new RibbonPopupMenu(main);
			MainPanel.jHelpPopup = new RibbonPopupMenu(main);
			MainPanel.jSavePopup = new RibbonPopupMenu(main);
			MainPanel.jNotePopup = new RibbonPopupMenu(main);
			MainPanel.jPrintPopup = new RibbonPopupMenu(main);
			MainPanel.jSignaturePopup = new RibbonPopupMenu(main);
			MainPanel.jTemplatePopup = new RibbonPopupMenu(main);
			MainPanel.jSpellCheckPopup = new RibbonPopupMenu(main);
		});
		((MainPanel) main).initWorkingDirectory("");
		main._recentFiles = new RecentFiles(main);
		jFilePopupRecent();
		ZipFormServices ws = new ZipFormServices(null);
		ws.setServerUrl(standIns.getHttpUrl());
		main.set_webService(ws);
		MainPanel.userManager = new UsersManager(null, MainPanel._strUserPath);
		LocalUser user = new LocalUser("Maria");
		user._autoSaveMinutes = 0;
		MainPanel.userManager.localUsers.add(user);
		MainPanel.userManager.setCurrentUser(user);
		assertTrue(MainPanel.userManager.signIn(user, "agent", "agent123"));
		main.currentUser = user;
		main.fillComboLibraries();
	}

	private static void jFilePopupRecent() {
		MainPanel.jFilePopup.AddGlobal(main._recentFiles.getRecentFiles(), "POPUP_ITEM_RECENT");
	}

	@AfterAll
	static void stop() {
		standIns.stop();
		System.setProperty("user.home", userHome);
	}

	@BeforeEach
	void noTransaction() {
		assertTrue(main.closeTransaction(false));
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	void newTransactionFromTheHeaderDialog() {
		newTransaction("Smith Purchase");
		assertNotNull(main._Document);
		assertFalse(main._Document.isDummy);
		assertFalse(main._Document.isTransactionTemplate());
		assertEquals("Smith Purchase", main._Document.oTransDetail._strName);
		assertEquals("Smith Purchase", main._treeTransaction.getModel().getRoot().toString());
	}

	@Test
	void addFormFromTheLibrary() {
		newTransaction("With Forms");
		ClsFormDetail libForm = main.currentUser.libraries.get(0)._forms.get(0);
		main.addTransactionForm(libForm, false);
		assertEquals(1, main._Document.data_forms.size());
		ClsFormDetail form = main._Document.data_forms.get(0);
		assertSame(main._Document, form.getDocument());
		assertTrue(form.getPagesCount() > 0);
		assertEquals(form.getPagesCount(), ((javax.swing.tree.TreeNode) main._treeTransaction.getModel().getRoot()).getChildAt(0).getChildCount());
	}

	@Test
	void saveAndReopenKeepsTheValues() {
		newTransaction("Jones");
		setValue(401, "12 Main St");
		main._Document.setModified(true);
		command("save32");
		File file = new File(main._Document._strFileToSavePath);
		assertTrue(file.exists());
		assertEquals(new File(MainPanel._strLocalPath), file.getParentFile());

		assertTrue(main.closeTransaction());
		assertNull(main._Document);
		command("recent_0");
		assertNotNull(main._Document);
		assertEquals("Jones", main._Document.oTransDetail._strName);
		assertEquals("12 Main St", main._Document.getDatumValue(401));
	}

	@Test
	void templateIsSavedAndApplied() {
		newTransaction("Base");
		setValue(500, "From the template");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		main._Document.data_forms.get(0).getData(101, 0).setValue("Buyer from the template");
		answerOptionPane(pane -> {
			pane.setInputValue("My Template");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		command("saveAsTemplate");
		assertFalse(main._Document.isTransactionTemplate(), "the open transaction stays a transaction");
		File[] templates = new File(MainPanel._strTemplatePath).listFiles((d, n) -> n.startsWith("My Template__"));
		assertEquals(1, templates.length);

		main.closeTransaction(false);
		newTransaction("Other");
		ClsXmlDocument template = new ClsXmlDocument(null);
		assertTrue(template.loadXmlDocument(templates[0]));
		assertTrue(template.isTransactionTemplate());
		main.ApplyTemplate(template, false);
		main.populatePages(false);
		assertEquals("From the template", main._Document.getDatumValue(500));
		assertEquals(1, main._Document.data_forms.size());
		assertEquals("Buyer from the template", main._Document.data_forms.get(0).getData(101, 0).getValue());
		assertEquals("Other", main._Document.oTransDetail._strName);
	}

	@Test
	void lockedTransactionAsksItsPassword() {
		newTransaction("Locked");
		answerPassword("s3cret");
		command("lockUnlock");
		File file = new File(main._Document._strFileToSavePath);
		assertTrue(main.IsLockedTXN(file));

		assertTrue(main.closeTransaction());
		answerPassword("s3cret");
		main.OnOpenXZFX(file);
		assertNotNull(main._Document);
		assertTrue(main._Document.oSystemDetail._isLocked);
	}

	// ------------------------------------------------------------------ the branches they rest on

	@Test
	void dummyDocumentIsNamedThroughEditTransactionBeforeSaving() {
		main._Document = new ClsXmlDocument(main);
		main._Document.StartDocument();
		main._Document.isDummy = true;
		answerHeader("Named Later");
		command("save32");
		assertFalse(main._Document.isDummy);
		assertEquals("Named Later", main._Document.oTransDetail._strName);
		assertTrue(new File(main._Document._strFileToSavePath).exists());
	}

	@Test
	void cancelOnSaveOpenKeepsTheTransaction() {
		newTransaction("Keep Me");
		ClsXmlDocument open = main._Document;
		open.setModified(true);
		answerOptionPane(pane -> pane.setValue(JOptionPane.CANCEL_OPTION));
		assertFalse(main.saveOpen());
		assertSame(open, main._Document);
		assertTrue(open.isModified());
	}

	// ------------------------------------------------------------------ contacts, transaction info, search, cost sheets

	@Test
	void contactsImportedFromCsvAreListedDecoded() throws Exception {
		File csv = new File(home, "people.csv");
		Files.writeString(csv.toPath(), "First Name,Last Name,Company,E-mail Address\nJohn,Smith,Acme & Sons,john@acme.test\n");
		List<List<String>> rows = new ArrayList<List<String>>();
		answer(w -> w instanceof FormContacts, w -> click(w, "BTN_IMPORT_CONTACTS"));
		answer(w -> find(w, JFileChooser.class) != null, w -> {
			find(w, JFileChooser.class).setSelectedFiles(new File[] { csv });
			find(w, JFileChooser.class).approveSelection();
		});
		answerOptionPane(pane -> { // the import is done: the list shows the contact
			Window contacts = open(FormContacts.class);
			JTable table = find(contacts, JTable.class);
			for (int row = 0; row < table.getRowCount(); row++)
				rows.add(List.of(table.getValueAt(row, 0), table.getValueAt(row, 1), table.getValueAt(row, 2)).stream()
						.map(String::valueOf).toList());
			pane.setValue(JOptionPane.OK_OPTION);
			click(contacts, "BTN_SYNC_CONTACTS");
		});
		command("contacts_main");
		assertTrue(rows.contains(List.of("John  Smith", "Acme & Sons", "john@acme.test")), rows.toString());
		assertTrue(new File(MainPanel._strUserPath, ContactsManager.CONTACTS_FILE).exists());
		// the second tab of the contacts picker: the account's service providers, used by their ID
		assertEquals(3, new ContactsManager(main).loadServiceProvidersContacts(new clsContact(), false).size());
		clsContact provider = new clsContact();
		provider.ID = 900001;
		assertEquals("Springfield Title Co.", ((clsContact) new ContactsManager(main).loadContacts(provider, true).get(0))._strCompanyName);
	}

	@Test
	void editContactRefusesAMissingLastNameAndAsksBeforeADuplicate() {
		clsContact ann = new clsContact();
		ann._strFirstName = "Ann";
		ann._strLastName = "Duplicate";
		assertTrue(new ContactsManager(main).saveContact(new ArrayList<Reportable>(List.of(ann))));
		List<String> asked = new ArrayList<String>();
		answer(w -> w instanceof FormContacts, w -> {
			click(w, "BTN_ADD_CONTACT");
			click(w, "BTN_SYNC_CONTACTS");
		});
		answer(w -> w instanceof FormEditContact, w -> {
			field(w, "EDIT_FIRST_NAME").setText("Ann");
			click(w, "BTN_SAVE_CONTACT");
			field(w, "EDIT_LAST_NAME").setText("Duplicate");
			click(w, "BTN_SAVE_CONTACT");
			w.setVisible(false);
		});
		answerOptionPane("MISSING_CONTACT_MANDATORY_DATA", asked, JOptionPane.OK_OPTION);
		answerOptionPane("DUPLICATE_ERROR", asked, JOptionPane.CANCEL_OPTION);
		command("contacts_main");
		assertEquals(List.of("MISSING_CONTACT_MANDATORY_DATA", "DUPLICATE_ERROR"), asked);
		clsContact like = new clsContact();
		like.ID = ann.ID;
		assertEquals(1, new ContactsManager(main).loadContacts(like, true).size());
	}

	@Test
	void transactionInfoFillsTheHeaderThatTheSearchFinds() {
		newTransaction("Info");
		Map<String, String> values = Map.of("b1fname", "Ann", "b1lname", "Byer", "s1lname", "Sellwood", "propstreet", "12 Oak Lane");
		answer(w -> w instanceof frmTransactionContacts, w -> {
			for (Component c : all((Container) w))
				if (c instanceof JTextField && c.getName() != null && values.containsKey(c.getName()))
					((JTextField) c).setText(values.get(c.getName()));
			click(w, "ID_TXCONTACTSSAVE");
		});
		List<String> asked = new ArrayList<String>();
		answerOptionPane(pane -> { // new people: offered to the address book, declined
			asked.add(String.valueOf(pane.getMessage()));
			pane.setValue(pane.getOptions()[3]);
		});
		command("TXContact_main");
		assertEquals(List.of(Resources.global.getString("TX_ADDRESS_BOOK_CHANGED")), asked);
		command("save32");
		String file = new File(main._Document._strFileToSavePath).getName();
		assertEquals(List.of(file), search(0, "oak lane"));
		assertEquals(List.of(file), search(1, "byer"));
		assertEquals(List.of(file), search(2, "sellwood"));
		assertEquals(List.of(file), search(3, "sellwood"));
		assertEquals(List.of(), search(1, "sellwood"));
		assertEquals("Ann", main._Document.oHeader.Buyer1._strFirstName);
	}

	@Test
	void costSheetChangeSurvivesSaveAndReloadAndIsRestored() {
		Object[] seen = new Object[2];
		answer(w -> w instanceof FormBuyerDefaults, w -> {
			find(w, JTable.class).setValueAt("525", 0, 1);
			click(w, "IDSAVE");
			click(w, "IDCLOSE");
		});
		command("buyerDefaults");
		answer(w -> w instanceof FormBuyerDefaults, w -> {
			seen[0] = find(w, JTable.class).getValueAt(0, 1);
			click(w, "IDRESTORE");
			seen[1] = find(w, JTable.class).getValueAt(0, 1);
			click(w, "IDSAVE");
			click(w, "IDCLOSE");
		});
		command("buyerDefaults");
		assertEquals("525", seen[0]);
		assertEquals("450.00", seen[1]);
	}

	/** Finds transactions by criterion (0 address, 1 buyer, 2 seller, 3 buyer or seller) in the search dialog. */
	private List<String> search(int criterion, String text) {
		List<String> found = new ArrayList<String>();
		answer(w -> w instanceof FormTransactionSearchOption, w -> {
			all((Container) w).stream().filter(c -> c instanceof JRadioButton).skip(criterion).findFirst()
					.ifPresent(c -> ((JRadioButton) c).setSelected(true));
			find(w, JTextField.class).setText(text);
			click(w, "IDSTART_SEARCH");
			ListModel<?> model = find(w, JList.class).getModel();
			for (int i = 0; i < model.getSize(); i++)
				found.add(String.valueOf(model.getElementAt(i)));
			w.setVisible(false);
		});
		command("searchTransactions");
		return found;
	}

	// ------------------------------------------------------------------ helpers

	/** A value as the transaction info dialog or an import puts it, kept without a form using it. */
	private void setValue(int id, String value) {
		main._Document.getData(id).setValue(value);
		main._Document.getData(id).isImported = true;
	}

	private void newTransaction(String name) {
		answerHeader(name);
		command("new32");
	}

	private void command(String cmd) {
		main.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
	}

	private void answerHeader(String name) {
		answer(w -> w instanceof FormTransactionHeader, w -> {
			FormTransactionHeader frm = (FormTransactionHeader) w;
			frm.getTextField().setText(name);
			frm.getRootPane().getDefaultButton().doClick();
		});
	}

	private void answerPassword(String password) {
		answer(w -> w instanceof FormPassword, w -> {
			for (Component c : all((Container) w))
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText(password);
			for (Component c : all((Container) w))
				if (c instanceof JButton && Resources.global.getString("IDOK").equals(((JButton) c).getText()))
					((JButton) c).doClick();
		});
	}

	private void answerOptionPane(Consumer<JOptionPane> action) {
		answer(w -> optionPane(w) != null, w -> action.accept(optionPane(w)));
	}

	/** Answers the message of this bundle key (a format's text up to its first argument) and notes its key. */
	private void answerOptionPane(String key, List<String> asked, int value) {
		String text = Resources.global.getString(key).split("\\{")[0];
		answer(w -> optionPane(w) != null && String.valueOf(optionPane(w).getMessage()).startsWith(text), w -> {
			asked.add(key);
			optionPane(w).setValue(value);
		});
	}

	private static void click(Window w, String key) {
		for (Component c : all((Container) w))
			if (c instanceof JButton && Resources.global.getString(key).equals(((JButton) c).getText())) {
				((JButton) c).doClick();
				return;
			}
		fail("no button " + key);
	}

	private static <T> T find(Window w, Class<T> type) {
		for (Component c : all((Container) w))
			if (type.isInstance(c))
				return type.cast(c);
		return null;
	}

	/** The text field that follows the label of this bundle key. */
	private static JTextField field(Window w, String labelKey) {
		for (Component c : all((Container) w))
			if (c instanceof JLabel && Resources.global.getString(labelKey).equals(((JLabel) c).getText())) {
				List<Component> siblings = List.of(c.getParent().getComponents());
				return (JTextField) siblings.get(siblings.indexOf(c) + 1);
			}
		return null;
	}

	private static Window open(Class<?> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	private static JOptionPane optionPane(Window w) {
		for (Component c : all((Container) w))
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
		return null;
	}

	private static java.util.List<Component> all(Container c) {
		java.util.List<Component> list = new java.util.ArrayList<Component>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container)
				list.addAll(all((Container) child));
		}
		return list;
	}

	/** Waits, in the background, for a modal dialog the user would answer, and answers it. */
	private static void answer(Predicate<Window> match, Consumer<Window> action) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && match.test(w)) {
						try {
							Thread.sleep(100); // until the dialog's modal loop runs: hidden before it, it never returns
							SwingUtilities.invokeAndWait(() -> action.accept(w));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
