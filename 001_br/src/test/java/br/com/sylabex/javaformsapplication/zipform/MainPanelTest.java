package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.desktop.DesktopPanel;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.stubs.StandIns;
import br.com.sylabex.ui.RibbonPopupMenu;
import com.pelvaren.javaforms.mlsconnect.FormMlsConnect;
import com.pelvaren.javaforms.mlsconnect.MlsConfig;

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

	@Test
	void mlsListingIsImportedIntoTheTransaction() throws Exception {
		newTransaction("Evergreen");
		assertNotNull(MlsConfig.load("Springfield"), "the .mls file that UserProfile wrote");
		main.currentUser.userProfile.mlsSearchServiceUrl = standIns.getHttpUrl() + StandIns.MLS_PATH + "search";
		List<Object> said = new ArrayList<Object>();
		Thread user = new Thread(() -> {
			try {
				FormMlsConnect frm = (FormMlsConnect) waitFor(() -> showing(w -> w instanceof FormMlsConnect));
				said.add(findListing(frm, "wrong", "SP1001"));
				said.add(findListing(frm, "Listings2026", "SP9999"));
				said.add(findListing(frm, "Listings2026", "SP1001"));
				SwingUtilities.invokeLater(() -> ((JButton) field(frm, "importBtn")).doClick());
				said.add(waitFor(() -> shownMessage(JOptionPane.YES_OPTION))); // replace the data already there?
				said.add(waitFor(() -> shownMessage(JOptionPane.OK_OPTION)));
			} catch (Throwable e) {
				said.add(e);
			} finally { // nothing left open to block the command
				for (Window w : Window.getWindows())
					if (w instanceof Dialog)
						SwingUtilities.invokeLater(() -> w.setVisible(false));
			}
		});
		user.start();
		command("mlsconnect32");
		user.join(20000);
		assertEquals(5, said.size(), said.toString());
		assertTrue(said.get(0).toString().contains("refused"), said.toString());
		assertTrue(said.get(1).toString().contains("no listing SP9999"), said.toString());
		assertEquals(Resources.global.getString("MLS_CONNECT_IMPORT_SUCCESS_MSG"), said.get(4));
		assertEquals("SP1001", main._Document.getDatumValue(400));
		assertEquals("742 Evergreen Terrace", main._Document.getDatumValue(401));
		assertEquals("450000", main._Document.getDatumValue(410));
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

	private static JOptionPane optionPane(Window w) {
		for (Component c : all((Container) w))
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
		return null;
	}

	/** types the MLS user, password and listing ID, presses Find; "found" or the message shown */
	private static Object findListing(FormMlsConnect frm, String password, String listingId) throws Exception {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream() // the last search has ended
				.anyMatch(t -> t.getClass().getName().startsWith(FormMlsConnect.class.getName() + "$")) ? null : frm);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) field(frm, "userIdInp")).setText("AAGENT");
			((JPasswordField) field(frm, "pwdInp")).setText(password);
			((JTextField) field(frm, "listingIdInp")).setText(listingId);
			((JButton) field(frm, "findBtn")).doClick();
		});
		JButton importBtn = (JButton) field(frm, "importBtn");
		return waitFor(() -> importBtn.isEnabled() ? "found" : shownMessage(JOptionPane.OK_OPTION));
	}

	/** the message of the option pane showing (closed with that value), null while none shows */
	private static Object shownMessage(Object value) {
		Window w = showing(d -> optionPane(d) != null);
		if (w == null)
			return null;
		try {
			SwingUtilities.invokeAndWait(() -> optionPane(w).setValue(value));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return optionPane(w).getMessage();
	}

	private static Window showing(Predicate<Window> match) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && match.test(w))
				return w;
		return null;
	}

	private static <T> T waitFor(Supplier<T> what) {
		for (int i = 0; i < 300; i++) {
			T t = what.get();
			if (t != null)
				return t;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("nothing came");
	}

	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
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
