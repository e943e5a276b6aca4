/*
 * Drives the main window's transaction jobs end to end. A single DesktopPanel, built once on the
 * event thread with user.home pointed at a temporary folder, receives ribbon command strings
 * through actionPerformed. Meanwhile, background threads started by answer poll for the modal
 * dialogs those commands open and fill them as a user would. Each answer must be registered before
 * its command, because the command returns only after its dialogs close. The StandIns object
 * started in start gives the HTTP and HTTPS URLs and the outbox folder that the web service, the
 * e-signature clients and the MLS search are pointed at. Tests share the panel, its signed-in user
 * and the files under home, so each one begins by closing any open transaction.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.GText;
import br.com.sylabex.components.i32.Rect;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.TextBlock;
import br.com.sylabex.components.i32.UnitTransform;
import br.com.sylabex.components.i32.sticker.AddendumDialog;
import br.com.sylabex.components.i32.sticker.AddendumItem;
import br.com.sylabex.components.i32.sticker.StickerItem;
import br.com.sylabex.javaformsapplication.desktop.DesktopPanel;
import br.com.sylabex.javaformsapplication.desktop.FormNewUser;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;
import br.com.sylabex.javaformsapplication.zipform.transaction.ContactsManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.RadioBtnDialogPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;
import br.com.sylabex.stubs.StandIns;
import br.com.sylabex.ui.RibbonPopupMenu;
import com.swabunga.spell.swing.JSpellDialog;
import com.swabunga.spell.swing.JSpellForm;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PRStream;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.preview.FormCreateField;
import com.pelvaren.javaforms.esignatures.preview.LegendItem;
import com.pelvaren.javaforms.esignatures.preview.SignixFormPreview;
import com.pelvaren.javaforms.esignatures.preview.TabPanel;
import com.pelvaren.javaforms.util.Authorizer;
import com.pelvaren.javaforms.ws.docusign.Account;
import com.pelvaren.javaforms.ws.docusign.DocusignServiceException;
import com.pelvaren.javaforms.ws.docusign.DocusignServiceRest;
import com.pelvaren.javaforms.ws.docusign.Envelope;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;
import com.pelvaren.javaforms.ws.docusign.SimpleDocusignClientImp;
import com.pelvaren.javaforms.ws.signix.DocumentStatus;
import com.pelvaren.javaforms.ws.signix.SignixService;
import com.pelvaren.javaforms.ws.signix.SignixServiceException;
import com.pelvaren.javaforms.ws.signix.SubmissionStatusCode;
import com.pelvaren.javaforms.ws.signix.http.SignixErrorHandler;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;
import com.pelvaren.javaforms.mlsconnect.FormMlsConnect;
import com.pelvaren.javaforms.mlsconnect.MlsConfig;

/**
 * The transaction jobs of the main window, driven as DesktopPanel drives them (ribbon commands),
 * with the dialogs answered as a user would.
 */
class MainPanelTest {

	/**
	 * JUnit fills a static TempDir field before BeforeAll methods run, so start can already use it
	 * as user.home and as the root of every file the tests write.
	 */
	@TempDir
	static File home;

	/**
	 * Started once for the class and stopped in stop; its HTTP URL, HTTPS port and outbox folder
	 * are what the panel's services and the tests' assertions point at.
	 */
	private static StandIns standIns;
	/**
	 * The one panel every test drives, shared across tests, so state left by one test is seen by
	 * the next.
	 */
	private static DesktopPanel main;
	/**
	 * The user.home value in effect before start, put back by stop.
	 */
	private static String userHome;

	@BeforeAll
	static void start() throws Exception {
		// StandIns gets home and an outbox folder under it; send and the outbox checks later read
		// that folder through getOutbox.
		standIns = new StandIns(0, 0, home, new File(home, "outbox"));
		userHome = System.getProperty("user.home");
		// Set before the panel is built, so anything derived from user.home during start lands in
		// the temporary folder rather than the real home.
		System.setProperty("user.home", home.getPath());
		// Building the panel and its ribbon popups is Swing work, so it runs on the event thread;
		// invokeAndWait blocks until it is done, so the steps after it see the finished panel.
		SwingUtilities.invokeAndWait(() -> {
			main = DesktopPanel.getDesktopPanelInstance();
			main._FrameOwner = new JFrame();
			main.Initialize();
			// The static popup menus are created for this panel; jFilePopupRecent later adds the
			// recent files to jFilePopup once _recentFiles exists.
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
		// RecentFiles needs the panel, and it must exist before jFilePopupRecent reads its list.
		main._recentFiles = new RecentFiles(main);
		jFilePopupRecent();
		// The client is pointed at the StandIns HTTP URL, so sign-in, library and update calls
		// made in these tests go there.
		ZipFormServices ws = new ZipFormServices(null);
		ws.setServerUrl(standIns.getHttpUrl());
		main.set_webService(ws);
		// The single local user is added by hand rather than through the New User dialog, and is
		// made current before signing in.
		MainPanel.userManager = new UsersManager(null, MainPanel._strUserPath);
		LocalUser user = new LocalUser("Maria");
		user._autoSaveMinutes = 0;
		MainPanel.userManager.localUsers.add(user);
		MainPanel.userManager.setCurrentUser(user);
		// Sign-in goes through the web service set above; if it failed, every later test would run
		// without libraries, so start fails here instead.
		assertTrue(MainPanel.userManager.signIn(user, "agent", "agent123"));
		// Set on the panel as well as in the user manager, because the tests read libraries and
		// settings through main.currentUser.
		main.currentUser = user;
		// Loads the user's libraries; the tests take forms by index from libraries.get(0)._forms,
		// at indexes 0, 1 and 2.
		main.fillComboLibraries();
	}

	/**
	 * Adds the recent files to the File popup under POPUP_ITEM_RECENT; the reopen tests then send
	 * recent_0 to open the file saved last.
	 */
	private static void jFilePopupRecent() {
		MainPanel.jFilePopup.AddGlobal(main._recentFiles.getRecentFiles(), "POPUP_ITEM_RECENT");
	}

	@AfterAll
	static void stop() throws Exception {
		// Restores the bundle only when serviceConfig replaced it; otherwise the field was never
		// changed and is left as it is.
		if (shippedServiceConfig != null) {
			java.lang.reflect.Field bundle = ServiceConfig.class.getDeclaredField("resources");
			bundle.setAccessible(true);
			bundle.set(null, shippedServiceConfig);
		}
		// Drops the cached zfows-config bundle that docusign loaded through a custom Control, so
		// later loads in the JVM read the shipped file again.
		ResourceBundle.clearCache();
		standIns.stop();
		System.setProperty("user.home", userHome);
	}

	@BeforeEach
	void noTransaction() {
		// Each test starts with no transaction open; if one is left open and cannot be closed, the
		// next test fails here instead of running on leftovers.
		assertTrue(main.closeTransaction(false));
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	void newTransactionFromTheHeaderDialog() {
		// newTransaction answers the header dialog with the name, then sends new32.
		newTransaction("Smith Purchase");
		assertNotNull(main._Document);
		assertFalse(main._Document.isDummy);
		assertFalse(main._Document.isTransactionTemplate());
		assertEquals("Smith Purchase", main._Document.oTransDetail._strName);
		// The root of the transaction tree is labelled with the transaction name.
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
		// The first child of the tree root stands for the added form, and its children are its
		// pages, so the two counts must match.
		assertEquals(form.getPagesCount(), ((javax.swing.tree.TreeNode) main._treeTransaction.getModel().getRoot()).getChildAt(0).getChildCount());
	}

	@Test
	void updateLibrariesFetchesARevisedFormAndTheFormAddedAfterwardsIsTheNewVersion() {
		newTransaction("Notice");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(1), false); // SMP-102, cached
		assertEquals("1.0", main._Document.data_forms.get(0)._strVersion);
		// Both are set before the command: a newer revision of SMP-102 on the account service and
		// a paid subscription for the agent account.
		standIns.getAccountService().publishRevision("SMP-102");
		standIns.getAccountService().setSubscriptionPaid("agent", true);
		// The paid flag is reset in finally, so a failed wait does not leave later tests with a
		// paid subscription.
		try {
			command("updateLibrary32");
			// The update runs on background threads. waitFor polls until no
			// CheckForExpiredAndUpdates thread and no thread of an UpdateLibrary nested class
			// remains; it returns main only as a non-null signal to stop.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof CheckForExpiredAndUpdates
					|| t.getClass().getName().startsWith(UpdateLibrary.class.getName() + "$")) ? null : main);
		} finally {
			standIns.getAccountService().setSubscriptionPaid("agent", false);
		}
		// Read again from the library list after the update; the entry at index 1 must now have a
		// cache file on disk.
		ClsFormDetail revised = main.currentUser.libraries.get(0)._forms.get(1);
		assertTrue(revised.getCacheFile().exists());
		assertTrue(main.closeTransaction(false));
		// A fresh transaction shows that a form added after the update takes the version written
		// in the revised file, not the 1.0 seen earlier.
		newTransaction("Revised notice");
		main.addTransactionForm(revised, false);
		assertEquals("2.0", main._Document.data_forms.get(0)._strVersion); // the version the form file says
	}

	@Test
	void saveAndReopenKeepsTheValues() {
		newTransaction("Jones");
		// setValue writes the datum directly, so the document is marked modified by hand before
		// save32 is sent.
		setValue(401, "12 Main St");
		main._Document.setModified(true);
		command("save32");
		File file = new File(main._Document._strFileToSavePath);
		assertTrue(file.exists());
		// New transactions are saved directly into _strLocalPath.
		assertEquals(new File(MainPanel._strLocalPath), file.getParentFile());

		// The document was just saved, so closeTransaction shows no save prompt and none is
		// answered.
		assertTrue(main.closeTransaction());
		assertNull(main._Document);
		// recent_0 is the first entry of the recent files, here the file just saved and closed.
		command("recent_0");
		assertNotNull(main._Document);
		assertEquals("Jones", main._Document.oTransDetail._strName);
		assertEquals("12 Main St", main._Document.getDatumValue(401));
	}

	@Test
	void aValueTypedIntoAReopenedTransactionIsOfferedForSavingOnClose() {
		formField("Typed", 103);
		command("save32");
		assertTrue(main.closeTransaction());
		command("recent_0");
		assertFalse(main._Document.isModified(), "opened untouched");
		// The value is typed through the field's own editor, as a user would, rather than set on
		// the datum; the test checks that editing alone makes closing ask to save.
		FieldObject price = main._spyglassPanel.getCurrentForm().getPage(0).getFieldsFromId(103).get(0);
		((JBaseField) price.getTarget()).createFieldEditor();
		JBaseField.getActiveEditor().setText("420000");
		List<String> asked = new ArrayList<String>();
		// Registered before closeTransaction, which shows the prompt and returns only after YES is
		// chosen; asked records that exactly that prompt appeared.
		answerOptionPane("DO_YOU_WANT_SAVE_CHANGES", asked, JOptionPane.YES_OPTION);
		assertTrue(main.closeTransaction());
		assertEquals(List.of("DO_YOU_WANT_SAVE_CHANGES"), asked);
		command("recent_0");
		// Compared after parsing, so only the numeric value has to survive saving and reopening,
		// not the way it was formatted.
		assertEquals(420000.0, Double.parseDouble(main._Document.data_forms.get(0).getData(103, 1).getValue()));
	}

	@Test
	void templateIsSavedAndApplied() {
		newTransaction("Base");
		setValue(500, "From the template");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		main._Document.data_forms.get(0).getData(101, 0).setValue("Buyer from the template");
		// The input pane asks for the template name; setting the input value and then OK closes it
		// with My Template as the name.
		answerOptionPane(pane -> {
			pane.setInputValue("My Template");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		command("saveAsTemplate");
		assertFalse(main._Document.isTransactionTemplate(), "the open transaction stays a transaction");
		// Template files start with the given name followed by two underscores; exactly one must
		// match.
		File[] templates = new File(MainPanel._strTemplatePath).listFiles((d, n) -> n.startsWith("My Template__"));
		assertEquals(1, templates.length);

		main.closeTransaction(false);
		newTransaction("Other");
		// Loaded from the file with no panel, so the checks are on what was written, not on the
		// open document.
		ClsXmlDocument template = new ClsXmlDocument(null);
		assertTrue(template.loadXmlDocument(templates[0]));
		assertTrue(template.isTransactionTemplate());
		// ApplyTemplate followed by populatePages copies the template's datum and its form with
		// its value into the open transaction, while the transaction keeps its own new name.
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
		// lockUnlock opens the password dialog; answerPassword types the password into each
		// password field and presses OK.
		answerPassword("s3cret");
		command("lockUnlock");
		File file = new File(main._Document._strFileToSavePath);
		assertTrue(main.IsLockedTXN(file));

		assertTrue(main.closeTransaction());
		// Opening the locked file asks for the password again, so the answer is registered before
		// OnOpenXZFX blocks on the dialog.
		answerPassword("s3cret");
		main.OnOpenXZFX(file);
		assertNotNull(main._Document);
		assertTrue(main._Document.oSystemDetail._isLocked);
	}

	@Test
	void calculatorPastesThePaymentIntoTheFieldBeingEdited() {
		FieldObject price = formField("Loan", 103);
		((JBaseField) price.getTarget()).createFieldEditor();
		// Filled inside the dialog's answer on the event thread and checked after command returns,
		// once the calculator has closed.
		String[] seen = new String[4];
		answer(w -> w instanceof FormMortgageCalculator, w -> {
			JTextField rate = part(w, "jTextFieldInterestRate");
			rate.replaceSelection("a"); // typed letters are refused
			seen[0] = rate.getText();
			part(w, "jTextFieldLoanAmount", JTextField.class).setText("200,000");
			rate.setText("5");
			part(w, "jTextFieldLoanTerms", JTextField.class).setText("360");
			part(w, "jTextFieldTaxesM", JTextField.class).setText("250");
			part(w, "jTextFieldHazardM", JTextField.class).setText("100");
			// A loan of 200,000 at 5 over 360 terms gives a monthly payment of 1,073.64; with 250
			// taxes and 100 hazard a month, the total is 1,073.64 + 250 + 100 = 1,423.64.
			part(w, "jButtonCalculate", JButton.class).doClick();
			seen[1] = part(w, "jTextFieldMonthlyPayment", JTextField.class).getText();
			seen[2] = part(w, "jTextFieldtotal", JTextField.class).getText();
			seen[3] = part(w, "jTextAreaTotalMonthlyPayment", JTextField.class).getText();
			// Pasting writes the payment into the active field; the field keeps it as 1073.64,
			// without the thousands separator, as the last assertion checks.
			part(w, "jButtonPasteMonthlyPay", JButton.class).doClick();
		});
		command("calculator32");
		assertArrayEquals(new String[] { "", "1,073.64", "$186,512.00", "1,423.64" }, seen);
		assertEquals("1073.64", price.getValue());
	}

	@Test
	void spellCheckCorrectsTheFieldAndAcceptsTheUsersWords() throws Exception {
		FieldObject buyer = formField("Spelling", 101); // the sample's Buyer checks spelling
		buyer.setValue("Jonh Smiht");
		// Written before the check so that Smiht counts as a known word; the test then expects
		// Jonh to be the only word queried.
		Files.writeString(new File(MainPanel._strUserPath, "words.usr").toPath(), "Smiht\n");
		java.util.List<String> suggested = new java.util.ArrayList<String>();
		// An anonymous class rather than a lambda, because the handler registers itself again
		// through this for any following dialog.
		answer(w -> w instanceof JSpellDialog, new Consumer<Window>() {
			public void accept(Window w) {
				JList<?> list = (JList<?>) all(w).stream().filter(c -> c instanceof JList).findFirst().get();
				suggested.add(String.valueOf(list.getModel().getElementAt(0)));
				// The first dialog takes the top suggestion with Replace. Any further dialog is
				// cancelled, but its suggestion is still recorded, which makes the list assertion
				// fail.
				String cmd = suggested.size() == 1 ? JSpellForm.REPLACE_CMD : JSpellForm.CANCEL_CMD;
				all(w).stream().filter(c -> c instanceof JButton && cmd.equals(((JButton) c).getActionCommand()))
						.forEach(c -> ((JButton) c).doClick());
				answer(x -> x instanceof JSpellDialog, this); // a second word would be a fault
			}
		});
		command("spellCheck");
		assertEquals(java.util.List.of("John"), suggested);
		assertEquals("John Smiht", buyer.getValue());
		// Both the field value and the text block drawn on the page must carry the correction.
		assertEquals("John Smiht", buyer.getTextBlock().getText());
	}

	@Test
	void notesStrikeOutsAndAddendaAreSavedReopenedAndExported() throws Exception {
		formField("Notes", 101);
		Spyglass spy = main._spyglassPanel.getSpyglassList().get(0);
		// NewNote adds a StickerItem as a direct child of the first spyglass; strikeout is sent
		// before the mouse drag below.
		command("NewNote");
		children(spy, StickerItem.class).get(0).setComment("Call the buyer");
		command("strikeout");
		// Painted once off-screen before the text block's area is read; image type 1 is
		// BufferedImage.TYPE_INT_RGB.
		spy.paint(new java.awt.image.BufferedImage(spy.getWidth(), spy.getHeight(), 1).createGraphics()); // the page as seen
		Rect r = part(spy.getPage().getTexts().get(0), "textBlock", TextBlock.class).getBlockarea();
		UnitTransform t = spy.getPage().getTransform();
		// The block area is in logical units; logicalToDevice and ZOOM_FACTOR turn its vertical
		// middle into the component's pixel row.
		int y = (int) (t.logicalToDevice((r.top + r.bottom) / 2) * ZFEditorKit.ZOOM_FACTOR);
		// Press 2 units inside the left edge, then drag and release 2 units inside the right edge,
		// so the stroke spans the text without leaving its block.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
			spy.dispatchEvent(new MouseEvent(spy, id, 0, 0, (int) (t.logicalToDevice(id == MouseEvent.MOUSE_PRESSED
					? r.left + 2 : r.right - 2) * ZFEditorKit.ZOOM_FACTOR), y, 1, false, MouseEvent.BUTTON1));
		addendum("Inspection", "Within 10 days.");
		command("save32");
		assertTrue(main.closeTransaction());
		command("recent_0");

		spy = main._spyglassPanel.getSpyglassList().get(0);
		assertEquals("Call the buyer", children(spy, StickerItem.class).get(0).getComment());
		assertNotNull(((GText) spy.getPage().getTexts().get(0)).getStrikeouts());
		assertEquals(1, children(spy, AddendumItem.class).size());
		// The static flag is on only for this export, so the PDF gets the notes as annotations; it
		// is switched off right after because other tests share it.
		SpyglassPanel._printWithStickerNotes = true;
		File[] pdf = main._spyglassPanel.exportToPDFForEmail(new TransactionFormsSelector("Notes", main._Document.data_forms,
				true).getSelectedForms(), null, "Notes");
		SpyglassPanel._printWithStickerNotes = false;
		// The first annotation on page 1 must carry the note's comment as its Contents entry.
		PdfReader reader = new PdfReader(pdf[0].getPath());
		PdfArray notes = reader.getPageN(1).getAsArray(PdfName.ANNOTS);
		assertEquals("Call the buyer", ((PdfDictionary) PdfReader.getPdfObject(notes.getPdfObject(0))).getAsString(PdfName.CONTENTS).toUnicodeString());
	}

	@Test
	void savedPdfEndsWithTheAddendumPage() throws Exception {
		formField("Addendum PDF", 101);
		addendum("Inspection", "Within 10 days.");
		File saved = new File(home, "Addendum PDF.pdf");
		// The file chooser's dialog is matched by containing a JFileChooser; selecting the file
		// and approving it closes the dialog.
		answer(w -> find(w, JFileChooser.class) != null, w -> {
			find(w, JFileChooser.class).setSelectedFile(saved);
			find(w, JFileChooser.class).approveSelection();
		});
		command("exportToPdf");
		PdfReader pdf = new PdfReader(saved.getPath());
		// One PDF page per form page, plus one for the addendum.
		assertEquals(main._Document.data_forms.get(0).getPagesCount() + 1, pdf.getNumberOfPages());
		// the page is drawn into a form XObject: its text operators
		PdfDictionary xobjects = pdf.getPageN(pdf.getNumberOfPages()).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// The first XObject in the last page's resources is taken as the drawn page, and its
		// content stream bytes are read as Cp1252 text.
		PRStream page = (PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) xobjects.getKeys().iterator().next()));
		String text = new String(PdfReader.getStreamBytes(page), "Cp1252");
		// Tj shows a literal string, inside which the parentheses of (1) are escaped with
		// backslashes.
		assertTrue(text.contains("(\\(1\\) Inspection: Within 10 days.)Tj"), text);
	}

	@Test
	void emailSendsTheFormAsPdfToTheRecipients() throws Exception {
		ClsFormDetail form = newTransactionWithForm("Mail");
		File sent = send("mail32", frm -> {
			// The To field is the first JTextField in the dialog's top panel; two addresses are
			// typed, separated by a semicolon.
			JTextField to = (JTextField) all(frm.jPanelTop).stream().filter(c -> c instanceof JTextField).findFirst().get();
			to.setText("buyer@example.com;seller@example.org");
		});
		String text = Files.readString(new File(sent, "message.txt").toPath());
		// The semicolon typed between the two addresses becomes a comma in the To line of the
		// message.
		assertTrue(text.contains("To: buyer@example.com,seller@example.org\nCc: alice.agent@example.com\n"), text);
		assertTrue(text.contains("Fax: no"), text);
		// The attachment is named after the form's toString and holds every page of the form.
		assertEquals(form.getPagesCount(), new PdfReader(new File(sent, form + ".pdf").getPath()).getNumberOfPages());
	}

	@Test
	void stickyNotesOfAnEmailStayOutOfTheNextPdf() throws Exception {
		formField("Private", 101);
		ClsFormDetail form = main._Document.data_forms.get(0);
		command("NewNote");
		children(main._spyglassPanel.getSpyglassList().get(0), StickerItem.class).get(0).setComment("Call the buyer");
		File sent = send("mail32", frm -> {
			((JTextField) all(frm.jPanelTop).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText("buyer@example.com");
			part(frm, "jCheckBoxStickerNote", JCheckBox.class).setSelected(true); // Include sticky notes
		});
		// The emailed PDF has annotations on page 1, while the later Save as PDF must have none,
		// so the choice made in the email dialog does not carry over.
		assertNotNull(new PdfReader(new File(sent, form + ".pdf").getPath()).getPageN(1).getAsArray(PdfName.ANNOTS));
		File pdf = new File(home, "Private.pdf");
		answer(w -> find(w, JFileChooser.class) != null, w -> {
			find(w, JFileChooser.class).setSelectedFile(pdf);
			find(w, JFileChooser.class).approveSelection();
		});
		command("exportToPdf32"); // Save as PDF
		assertNull(new PdfReader(pdf.getPath()).getPageN(1).getAsArray(PdfName.ANNOTS));
	}

	@Test
	void faxSendsToTheNumber() throws Exception {
		newTransactionWithForm("Fax");
		File sent = send("fax32", frm -> {
			assertTrue(frm instanceof FormSendFax);
			((JTextField) all(frm.jPanelTop).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText("(555)010-2000");
		});
		String text = Files.readString(new File(sent, "message.txt").toPath());
		assertTrue(text.contains("To: 5550102000\n") && text.contains("Fax: yes"), text);
		// The folder holds exactly two entries: the message text and a single PDF.
		assertEquals(2, sent.list().length, "message and one PDF");
	}

	@Test
	void emailWithAnEmptyRequiredFieldSendsNothingAndShowsItsForm() throws Exception {
		ClsFormDetail purchase = newTransactionWithForm("Required");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(2), false); // SMP-103, its Start date empty
		// The purchase form is made active again, so the last assertion shows that the failed send
		// moved the view to the form with the empty field.
		main._spyglassPanel.setActiveForm(purchase, 0);
		File outbox = standIns.getOutbox().getFolder();
		// The outbox may not exist yet, in which case zero entries are counted.
		int before = outbox.exists() ? outbox.list().length : 0;
		// Only the send dialog is answered and no message pane is, so a message that was sent
		// anyway would change the outbox count.
		answer(w -> w instanceof FormSend, w -> {
			FormSend frm = (FormSend) w;
			((JTextField) all(frm.jPanelTop).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText("buyer@example.com");
			frm.jPanelTop.jCheckSpellCheck.setSelected(false);
			frm.jButtonEmail.doClick();
		});
		command("mail32");
		assertEquals(before, outbox.exists() ? outbox.list().length : 0);
		assertSame(main._Document.data_forms.get(1), main._spyglassPanel.getCurrentForm());
	}

	@Test
	void attachmentsPastTheLimitMustBeUncheckedBeforeSending() throws Exception {
		// Two files of 600 KiB, 614,400 bytes each, against a limit of 1024 × 1024 = 1,048,576:
		// together they make 1,228,800 and are over the limit, while one alone is under it.
		File[] pdfs = { new File(home, "a.pdf"), new File(home, "b.pdf") };
		for (File pdf : pdfs)
			Files.write(pdf.toPath(), new byte[600 * 1024]);
		// Built with no owner; showDialog blocks until the answer thread closes the dialog.
		AttachTooBig dialog = new AttachTooBig(null, 1024 * 1024);
		dialog.addPdfs(pdfs);
		dialog.addDocs(new java.util.ArrayList<clsOtherDocument>());
		answer(w -> w == dialog, w -> {
			// OK stays disabled while the checked files exceed the limit, and becomes enabled once
			// row 1, column 2 is set to false.
			JButton ok = button(w, "IDOK");
			assertFalse(ok.isEnabled());
			((JTable) all((Container) w).stream().filter(c -> c instanceof JTable).findFirst().get()).setValueAt(false, 1, 2);
			assertTrue(ok.isEnabled());
			ok.doClick();
		});
		assertTrue(dialog.showDialog());
		assertEquals(1, dialog.getPdfs().length);
	}

	@Test
	void printAllPrintsEachPageOfEachForm() {
		newTransaction("Printed");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(1), false);
		main._Document.data_forms.get(0).getData(101, 0).setValue("Ann Buyer");
		ClsFormDetail notice = main._Document.data_forms.get(1);
		// The notice's field is reached through the data id of the first field object on its first
		// page, not through a fixed id.
		notice.getData(notice.getPage(0).getFieldObjects().get(0).getDataId(), 0).setValue("Bob Notified");
		List<BufferedImage> pages = printAll();
		// The two forms give three pages in all; each page must show blue value pixels and differ
		// from every earlier page.
		assertEquals(3, pages.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(count(pages.get(i), VALUE) > 0, "page " + i + " shows its filled value");
			for (int j = 0; j < i; j++)
				assertFalse(Arrays.equals(pixels(pages.get(i)), pixels(pages.get(j))), "pages " + j + " and " + i);
		}
		// Printing to a service that reports 600 by 300 dpi shows FormPleaseNote, whose checkbox
		// printAll clicks, so the user now ignores the resolution warning.
		assertTrue(main.currentUser.ignorePrintRez());
	}

	@Test
	void printAllEndsWithTheAddendumPage() throws Exception {
		formField("Addendum printed", 101);
		addendum("Inspection", "Within 10 days.");
		List<BufferedImage> pages = printAll();
		assertEquals(main._Document.data_forms.get(0).getPagesCount() + 1, pages.size());
		assertTrue(count(pages.get(pages.size() - 1), VALUE) > 0, "the addendum page shows the addendum's text");
	}

	@Test
	void blankFormPrintsWithoutValuesAndSampleWithTheMark() {
		newTransaction("Blank");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		List<ClsFormDetail> forms = main._Document.data_forms;
		forms.get(0).getData(101, 0).setValue("Ann Buyer");
		// Both blank and sample print the same two-page form with its value filled; the blank
		// print must show no value pixels.
		List<BufferedImage> blank = print(() -> main.PrintSampleOrBlank(false, forms));
		List<BufferedImage> sample = print(() -> main.PrintSampleOrBlank(true, forms));
		assertEquals(2, blank.size());
		assertEquals(2, sample.size());
		assertEquals(0, count(blank.get(0), VALUE));
		assertTrue(count(sample.get(0), VALUE) > 0);
		// the sample mark crosses the middle of the page
		assertEquals(0, count(blank.get(0).getSubimage(150, 380, 310, 40), INK));
		assertTrue(count(sample.get(0).getSubimage(150, 380, 310, 40), INK) > 100);
	}

	@Test
	void signixSendsTheFormForSigningAndRecordsTheSubmission() throws Exception {
		ClsFormDetail form = newTransactionWithSigners("Signed");
		main.currentUser._signEngine = LocalUser.SignEngine.SIGNIX;
		// signixAt points the service config at the given path under the HTTPS port and returns
		// the client used for the status queries below.
		SignixService signix = signixAt("sdddc");
		answer(w -> w instanceof FrameSign, w -> button(w, "RECIPIENT_SEND").doClick());
		command("signature");
		List<SignixSubmission> subs = main._Document.getSubmissions();
		// Polled up to 200 times at 50 ms, 10 s in all, since the submission may be recorded after
		// command returns.
		for (int i = 0; i < 200 && subs.isEmpty(); i++)
			Thread.sleep(50);
		// The signers are joined as role name=address pairs separated by semicolons.
		assertEquals("buyer one=bill@example.com;seller one=sally@example.com", subs.get(0).getSigningData());
		assertFalse(main._Document.oTransDetail._strGuId.isEmpty(), "the new transaction is saved before it is signed");
		assertEquals(main._Document.oTransDetail._strGuId, subs.get(0).get(SignixSubmission.Names.TRANS));
		assertTrue(main._Document.oTransDetail.hasSubmissionStatus());
		String set = subs.get(0).get(SignixSubmission.Names.DOC);
		// The set id in DOC locates the uploaded PDF under home/signix; it must have two pages and
		// exactly the fields Field1 and Field2.
		PdfReader pdf = new PdfReader(new File(home, "signix/" + set + "/" + form + ".pdf").getPath());
		assertEquals(2, pdf.getNumberOfPages());
		assertEquals(java.util.Set.of("Field1", "Field2"), pdf.getAcroFields().getFields().keySet());
		// the state the service answers, before and after a signer signs
		assertEquals("submitted", status(signix.queryDocumentStatus(null, set, null)));
		standIns.getSignix().markSigned(set, 1);
		// This query goes by transaction id instead of set id: the GUID with its dashes and braces
		// removed, and a fixed suffix added.
		assertEquals("in progress", status(signix.queryDocumentStatus(null, null, subs.get(0).get(SignixSubmission.Names.TRANS)
				.replaceAll("[-{}]", "") + "1000")));
	}

	@Test
	void signixPreviewShowsTheSignatureLinesAndCancelUndoesALegendChange() throws Exception {
		newTransactionWithSigners("Previewed");
		main.currentUser._signEngine = LocalUser.SignEngine.SIGNIX;
		List<Object> seen = new ArrayList<Object>();
		answer(w -> w instanceof FormCreateField, w -> { // the signer's first name changed
			// The field dialog opened from the legend's menu gets a new first name, and its
			// default button confirms it.
			part(w, "jTextFieldFName", JTextField.class).setText("Billy");
			((FormCreateField) w).getRootPane().getDefaultButton().doClick();
		});
		answer(w -> w instanceof SignixFormPreview, w -> { // page 2, the first signer edited in the legend, then Cancel
			// Every > button is pressed to move to the next page; the signature lines counted are
			// the TabPanel children of the preview's Spyglass.
			all((Container) w).stream().filter(c -> c instanceof JButton && ">".equals(((JButton) c).getText()))
					.forEach(c -> ((JButton) c).doClick());
			seen.add(children(find(w, Spyglass.class), TabPanel.class).size());
			LegendItem legend = find(w, LegendItem.class);
			RecipientBase signer = part(legend, "recipient");
			((JMenuItem) ((JPopupMenu) part(legend, "menu")).getComponent(1)).doClick();
			seen.add(signer.getFullName());
			// The recipient object itself is kept, so its name can be read again after Cancel.
			seen.add(signer);
			click(w, "IDCANCEL");
		});
		answer(w -> w instanceof FrameSign, w -> {
			try {
				button(w, "RECIPIENT_PREVIEW").doClick();
			} finally {
				click(w, "IDCANCEL");
			}
		});
		command("signature");
		assertEquals(List.of(2, "Billy Buyer"), seen.subList(0, 2), "the page's signature lines, the signer edited");
		assertEquals("Bill Buyer", ((RecipientBase) seen.get(2)).getFullName(), "Cancel undoes it");
	}

	@Test
	void signixRefusalsReachTheUserAsTheirMessages() throws Exception {
		newTransaction("Unknown set");
		DocumentStatus unknown = signixAt("sdddc").queryDocumentStatus(null, "no-such-set", null);
		assertEquals(SubmissionStatusCode.SC_NOT_FOUND, unknown.getStatus());
		assertEquals("No document set no-such-set", unknown.getStatusDesc());
		assertEquals(0, unknown.getRowCount());
		// Nothing is served at the none path, so the client must raise its service-unavailable
		// message.
		SignixService wrongPath = signixAt("none");
		SignixServiceException e = assertThrows(SignixServiceException.class, () -> wrongPath.queryDocumentStatus(null, "x", null));
		assertEquals(SignixErrorHandler.getServiceUnavailableMessage(), e.getMessage());
	}

	@Test
	void docusignSendsTheSignersAndTheFormOverSoap() throws Exception {
		newTransactionWithSigners("DocuSigned");
		DocusignLogin login = docusign();
		// With OAuth removed, the login uses the e-mail and password, and the envelope text shows
		// the SOAP interface was used.
		login.removeOauth();
		login.setEmail("alice.agent@example.com");
		login.setPassword("docusign123");
		String envelope = sendThroughFrameSign();
		assertTrue(envelope.contains("(SOAP)\nAccount: 10001 (Example Realty)\nSender: Alice Agent <alice.agent@example.com>\n"
				+ "Subject: DocuSigned\nStatus: sent\nRecipients:\n  1 Buyer One: Bill Buyer <bill@example.com>, routing order 1\n"
				+ "  2 Seller One: Sally Seller <sally@example.com>, routing order 1\nTabs:\n  SignHere: recipient 1, document 1, page 2"), envelope);
		// Each signer gets a SignHere tab on page 2 of the two-page document.
		assertTrue(envelope.contains("SignHere: recipient 2, document 1, page 2") && envelope.contains("(2 pages, "), envelope);
	}

	@Test
	void docusignSignsInByOauthSendsOverRestAndRefreshesTheTokenThroughTheProxy() throws Exception {
		newTransactionWithSigners("DocuSigned by REST");
		docusign();
		// the browser's part of the sign-in, as the README tells: the sign-in page with e-mail and password
		Authorizer auth = new Authorizer() {
			public void browse(String url) {
				try {
					url += "&email=alice.agent%40example.com&password=docusign123";
					// Exactly three requests: two 302 redirects, each giving the next URL in its
					// Location header, then a 200. Automatic redirects are off so each response
					// code can be checked.
					for (int i = 0; i < 3; i++) {
						HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
						c.setInstanceFollowRedirects(false);
						assertEquals(i < 2 ? 302 : 200, c.getResponseCode());
						url = c.getHeaderField("Location");
					}
				} catch (java.io.IOException e) {
					// Wrapped in AssertionError because browse declares no checked exception.
					throw new AssertionError(e);
				}
			}
		};
		// The auth URL, client id and proxy path come from the service config replaced by
		// docusign(); the redirect goes to the proxy path on the StandIns HTTP URL.
		auth.setAuthUrl(ServiceConfig.getProperty("docusign.auth.url") + "oauth/auth");
		auth.setResponseTypes(List.of("code"));
		auth.setScopes(List.of("signature"));
		auth.setClientId(ServiceConfig.getProperty("docusign.auth.clientid"));
		auth.setRedirectUri(standIns.getHttpUrl() + ServiceConfig.getProperty("docusign.auth.proxy.path"));
		// The tokens obtained are set on the user before sending, so the send goes over REST.
		DocusignLogin tokens = auth.authorize();
		main.currentUser.setDocusignLogin(tokens);
		String envelope = sendThroughFrameSign();
		assertTrue(envelope.contains("(REST)\nAccount: 10001 (Example Realty)\n"), envelope);
		assertTrue(envelope.contains("Recipients:\n  1 buyer one: Bill Buyer <bill@example.com>, routing order 1\n  2 seller one: Sally Seller"
				+ " <sally@example.com>, routing order 1\nTabs:\n  signHere: recipient 1, document 1, page 2"), envelope);

		// an expired token is refreshed through the account service's proxy; a refresh token serves once
		DocusignLogin old = new DocusignLogin(tokens);
		tokens.setExpiration(System.currentTimeMillis());
		assertTrue(sendThroughFrameSign().contains("(REST)"));
		// After the refresh, getExpiresIn is above 3000 and the refresh token is a new one.
		assertTrue(tokens.getExpiresIn() > 3000);
		assertNotEquals(old.getRefreshToken(), tokens.getRefreshToken());
		// The old refresh token is refused once it has been used: login returns null and the login
		// object drops its OAuth data.
		old.setExpiration(System.currentTimeMillis());
		assertNull(new DocusignServiceRest().login(old));
		assertFalse(old.hasOauth());
	}

	@Test
	void docusignRefusalsReachTheUserAsTheirMessages() throws Exception {
		docusign();
		DocusignLogin wrong = new DocusignLogin();
		wrong.setEmail("alice.agent@example.com");
		wrong.setPassword("wrong");
		assertEquals("The user name or password is not correct.", assertThrows(DocusignServiceException.class,
				() -> new SimpleDocusignClientImp().getApiCredentials(wrong)).getMessage());
		Account account = new Account();
		account.setAccountID("10001");
		// A base URL on the HTTPS port with no access token set, so the REST call is refused with
		// the expired, revoked or malformed message.
		account.setBaseUrl("https://127.0.0.1:" + standIns.getHttpsPort() + "/docusign");
		DocusignServiceRest rest = new DocusignServiceRest();
		rest.setCredentials(new DocusignCredentials(account));
		Envelope envelope = new Envelope();
		envelope.setTabs(new ArrayList<>());
		assertEquals("The access token provided is expired, revoked or malformed.",
				assertThrows(DocusignServiceException.class, () -> rest.createAndSendEnvelope(envelope)).getMessage());
	}

	@Test
	void mlsListingIsImportedIntoTheTransaction() throws Exception {
		newTransaction("Evergreen");
		// The .mls file for Springfield must already exist, written when the user profile was set
		// up.
		assertNotNull(MlsConfig.load("Springfield"), "the .mls file that UserProfile wrote");
		main.currentUser.userProfile.mlsSearchServiceUrl = standIns.getHttpUrl() + StandIns.MLS_PATH + "search";
		List<Object> said = new ArrayList<Object>();
		// The MLS dialog blocks the command, so the user's steps run on a separate thread that
		// collects each outcome, or any Throwable, in said.
		Thread user = new Thread(() -> {
			try {
				FormMlsConnect frm = (FormMlsConnect) waitFor(() -> showing(w -> w instanceof FormMlsConnect));
				said.add(findListing(frm, "wrong", "SP1001"));
				said.add(findListing(frm, "Listings2026", "SP9999"));
				said.add(findListing(frm, "Listings2026", "SP1001"));
				// Import is clicked on the event thread; its two message panes are then answered
				// in turn.
				SwingUtilities.invokeLater(() -> ((JButton) field(frm, "importBtn")).doClick());
				said.add(waitFor(() -> shownMessage(JOptionPane.YES_OPTION))); // replace the data already there?
				said.add(waitFor(() -> shownMessage(JOptionPane.OK_OPTION)));
			} catch (Throwable e) {
				said.add(e);
			} finally { // nothing left open to block the command
				// Hides every dialog still open, so command returns even when a step failed.
				for (Window w : Window.getWindows())
					if (w instanceof Dialog)
						SwingUtilities.invokeLater(() -> w.setVisible(false));
			}
		});
		user.start();
		command("mlsconnect32");
		// Joined with a bound of 20 s. Five entries are expected: refused, no listing, found, the
		// replace prompt and the success message.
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
	void aDeletedNoteStaysDeletedAndAddendaAreNumberedInPageOrder() throws Exception {
		formField("Removed", 101);
		command("NewNote");
		addendum("Lower", "b");
		Spyglass spy = main._spyglassPanel.getSpyglassList().get(0);
		// The first addendum is moved down the page and the second is added after it, so page
		// order differs from creation order.
		children(spy, AddendumItem.class).get(0).setLocation(50, 400);
		addendum("Upper", "a");
		command("save32");
		// DeleteAll is saved between two saves; after reopening, no sticker may remain.
		command("DeleteAll");
		command("save32");
		assertTrue(main.closeTransaction());
		command("recent_0");
		spy = main._spyglassPanel.getSpyglassList().get(0);
		assertEquals(0, children(spy, StickerItem.class).size());
		java.util.List<java.util.List<String>> overflows = new java.util.ArrayList<java.util.List<String>>();
		// After sort, addOverflows fills the lists that formatOverflows numbers; Upper, added
		// later but placed higher, must come first.
		spy.getAddendumManager().sort();
		spy.getAddendumManager().addOverflows(overflows);
		assertEquals("(1) Upper: a\n\n(2) Lower: b", SpyglassPanel.formatOverflows(overflows));
	}

	@Test
	void dummyDocumentIsNamedThroughEditTransactionBeforeSaving() {
		// A dummy document is built directly; save32 must first ask for a header, which is
		// answered with Named Later.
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
	void aChangedTransactionDeletedInManageFilesIsClosedWithoutBeingSavedAgain() throws Exception {
		newTransactionWithForm("Deleted");
		command("save32");
		File file = new File(main._Document._strFileToSavePath);
		setValue(401, "12 Changed St");
		main._Document.setModified(true);
		// Walks the local transactions of the manager; the row with the open transaction's GUID is
		// marked DELETE_ALL and synced.
		for (Reportable rep : new ClsTransactionManager(main).includeOnlineTransactions(false)) {
			ClsSyncTransaction row = (ClsSyncTransaction) rep;
			if (row.localTransaction._strGuId.equals(main._Document.oTransDetail._strGuId)) {
				row.setDelete(ClsSyncTransaction.DELETE_ALL); // Manage Files > Delete, Both
				row.Sync();
			}
		}
		main.syncDelWH(); // as Manage Files does after the delete
		assertNull(main._Document);
		assertFalse(file.exists());
	}

	@Test
	void cancelOnSaveOpenKeepsTheTransaction() {
		newTransaction("Keep Me");
		ClsXmlDocument open = main._Document;
		open.setModified(true);
		// Cancel in the save prompt makes saveOpen return false and leaves the same document open
		// and still modified.
		answerOptionPane(pane -> pane.setValue(JOptionPane.CANCEL_OPTION));
		assertFalse(main.saveOpen());
		assertSame(open, main._Document);
		assertTrue(open.isModified());
	}

	@Test
	void useClauseOpenedFromManageFilesPutsItOnTheClipboard() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard is seeded with known text, so the final check sees the clause replace it.
		clipboard.setContents(new StringSelection("before"), null);
		// Two answers for FormSync: the first switches to the third tab, and the second waits
		// until that tab's table has rows before opening the first row.
		answer(w -> w instanceof FormSync, w -> part(w, "jTabbedPane", JTabbedPane.class).setSelectedIndex(2));
		answer(w -> w instanceof FormSync && clauses(w).getRowCount() > 0, w -> {
			clauses(w).setRowSelectionInterval(0, 0);
			click(w, "IDOPEN");
		});
		String[] shown = new String[1];
		// Matches only once the editor has loaded a non-empty clause.
		answer(w -> w instanceof FormClauseEditor && ((FormClauseEditor) w).getClause().length() > 0, w -> {
			String clause = ((FormClauseEditor) w).getClause();
			click(w, "IDUSE_CLAUSE");
			shown[0] = clause;
		});
		command("manageFiles"); // returns as Manage Files closes, the clause open
		waitFor(() -> shown[0]);
		// An empty task run with invokeAndWait returns only after the events queued before it,
		// including the Use Clause work, have run.
		SwingUtilities.invokeAndWait(() -> { }); // until the clause is used
		assertEquals(shown[0], clipboard.getData(DataFlavor.stringFlavor));
	}

	private static JTable clauses(Window manageFiles) {
		// The clause table sits in the jPanelClauses field of the Manage Files dialog, reached by
		// reflection.
		return part(part(manageFiles, "jPanelClauses"), "jTableClauses", JTable.class);
	}

	@Test
	void newUserThenCancelInTheUserProfileKeepsTheSignedInUser() {
		LocalUser before = main.currentUser;
		// The New User dialog types temp and confirms. The profile dialog is then cancelled, which
		// must drop temp and keep the signed-in user.
		answer(w -> w instanceof FormNewUser, w -> {
			find(w, JTextField.class).setText("temp");
			click(w, "IDOK");
		});
		// The profile dialog is matched by its title; clicking USER_PROFILE_NEW_USER opens the
		// FormNewUser answered above.
		answer(w -> Resources.global.getString("FORM_USER_PROFILE_TITLE").equals(((Dialog) w).getTitle()), w -> {
			click(w, "USER_PROFILE_NEW_USER");
			click(w, "IDCANCEL");
		});
		command("usersManager32");
		assertSame(before, main.currentUser);
		assertSame(before, MainPanel.userManager.localUsers.get(0));
		assertEquals(List.of("Maria"), MainPanel.userManager.localUsers.stream().map(u -> u._strName).toList());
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
		// The done message is answered while the contacts dialog is still open: its table rows are
		// read first, then OK and sync close it.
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
		// The first column joins first and last name with two spaces, and the ampersand is shown
		// as typed, not escaped.
		assertTrue(rows.contains(List.of("John  Smith", "Acme & Sons", "john@acme.test")), rows.toString());
		assertTrue(new File(MainPanel._strUserPath, ContactsManager.CONTACTS_FILE).exists());
		// the second tab of the contacts picker: the account's service providers, used by their ID
		assertEquals(3, new ContactsManager(main).loadServiceProvidersContacts(new clsContact(), false).size());
		clsContact provider = new clsContact();
		provider.ID = 900001;
		assertEquals("Springfield Title Co.", ((clsContact) new ContactsManager(main).loadContacts(provider, true).get(0))._strCompanyName);
	}

	@Test
	void aVCardImportedTwiceIsAddedOnce() throws Exception {
		File vcf = new File(home, "jose.vcf");
		// The vCard has accented letters and an ampersand; importing it twice must leave exactly
		// one contact with that company.
		Files.writeString(vcf.toPath(), "BEGIN:VCARD\nVERSION:2.1\nN:Muñoz;José\nORG:José Muñoz & Co\nEND:VCARD\n");
		for (int i = 0; i < 2; i++) {
			// Each round registers its own answers, because an answer thread handles one dialog
			// and then ends.
			answer(w -> w instanceof FormContacts, w -> click(w, "BTN_IMPORT_CONTACTS"));
			answer(w -> find(w, JFileChooser.class) != null, w -> {
				find(w, JFileChooser.class).setSelectedFiles(new File[] { vcf });
				find(w, JFileChooser.class).approveSelection();
			});
			answerOptionPane(pane -> { // the import is done
				pane.setValue(JOptionPane.OK_OPTION);
				click(open(FormContacts.class), "BTN_SYNC_CONTACTS");
			});
			command("contacts_main");
		}
		assertEquals(1, new ContactsManager(main).loadContacts(new clsContact(), true).stream()
				.filter(c -> ((clsContact) c)._strCompanyName.equals("José Muñoz & Co")).count());
	}

	@Test
	void editContactRefusesAMissingLastNameAndAsksBeforeADuplicate() {
		clsContact ann = new clsContact();
		ann._strFirstName = "Ann";
		ann._strLastName = "Duplicate";
		// A stored contact with the same names the dialog will type, so the second save meets a
		// duplicate.
		assertTrue(new ContactsManager(main).saveContact(new ArrayList<Reportable>(List.of(ann))));
		List<String> asked = new ArrayList<String>();
		answer(w -> w instanceof FormContacts, w -> {
			click(w, "BTN_ADD_CONTACT");
			click(w, "BTN_SYNC_CONTACTS");
		});
		answer(w -> w instanceof FormEditContact, w -> {
			// The first save, with the last name empty, raises the mandatory-data message. The
			// second save, with the last name typed, raises the duplicate prompt, which is
			// cancelled.
			labelledField(w, "EDIT_FIRST_NAME").setText("Ann");
			click(w, "BTN_SAVE_CONTACT");
			labelledField(w, "EDIT_LAST_NAME").setText("Duplicate");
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
		// The keys are the component names of Transaction Info's text fields.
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
			// The fourth option of the address-book prompt is chosen, and its message is recorded.
			pane.setValue(pane.getOptions()[3]);
		});
		command("TXContact_main");
		assertEquals(List.of(Resources.global.getString("TX_ADDRESS_BOOK_CHANGED")), asked);
		command("save32");
		String file = new File(main._Document._strFileToSavePath).getName();
		// Criteria run from 0 to 3; the seller's name is found under seller and under
		// buyer-or-seller, but not under buyer.
		assertEquals(List.of(file), search(0, "oak lane"));
		assertEquals(List.of(file), search(1, "byer"));
		assertEquals(List.of(file), search(1, "ann byer"));
		assertEquals(List.of(file), search(2, "sellwood"));
		assertEquals(List.of(file), search(3, "sellwood"));
		assertEquals(List.of(), search(1, "sellwood"));
		assertEquals("Ann", main._Document.oHeader.Buyer1._strFirstName);
	}

	/** The contact typed in Transaction Info, paired with the stored one by name, or picked with Use Contact. */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void transactionInfoUpdatesAContactKeepingWhatItDoesNotHold(boolean picked) {
		clsContact nora = new clsContact();
		nora._strFirstName = "Nora";
		nora._strLastName = picked ? "Picked" : "Keeper";
		nora._strEmail = "nora@old.test";
		nora._strNotes = "Met at the open house";
		nora._strCategory = "Buyers";
		assertTrue(new ContactsManager(main).saveContact(new ArrayList<Reportable>(List.of(nora))));
		newTransaction(nora._strLastName);
		// When picked, only the e-mail is typed after Use Contact fills the names; otherwise the
		// names are typed and the contact is paired with the stored one by name.
		Map<String, String> values = picked ? Map.of("b1email", "nora@new.test")
				: Map.of("b1fname", "Nora", "b1lname", "Keeper", "b1email", "nora@new.test");
		answer(w -> w instanceof frmTransactionContacts, w -> {
			if (picked) {
				// Registered inside the Transaction Info answer, before the b1Btn click opens the
				// picker.
				answer(u -> u instanceof formUseContacts, u -> {
					JTable table = find(u, JTable.class);
					for (int r = 0; r < table.getRowCount(); r++)
						for (int c = 0; c < table.getColumnCount(); c++)
							if (String.valueOf(table.getValueAt(r, c)).contains("Picked"))
								table.setRowSelectionInterval(r, r);
					click(u, "BTN_USE_CONTACT");
				});
				all((Container) w).stream().filter(c -> "b1Btn".equals(c.getName())).findFirst().ifPresent(c -> ((JButton) c).doClick());
			}
			for (Component c : all((Container) w))
				if (c instanceof JTextField && c.getName() != null && values.containsKey(c.getName()))
					((JTextField) c).setText(values.get(c.getName()));
			click(w, "ID_TXCONTACTSSAVE");
		});
		answer(w -> optionPane(w) != null && Resources.global.getString("TX_ADDRESS_BOOK_CHANGED").equals(optionPane(w).getMessage()),
				w -> optionPane(w).setValue(optionPane(w).getOptions()[1])); // Yes to all
		answer(w -> optionPane(w) != null && optionPane(w).getMessage() instanceof RadioBtnDialogPanel,
				w -> optionPane(w).setValue(JOptionPane.OK_OPTION)); // the existing contact updated
		List<String> asked = new ArrayList<String>();
		answerOptionPane("TX_CONTACTS_SUCCESSFUL", asked, JOptionPane.OK_OPTION);
		command("TXContact_main");
		assertEquals(List.of("TX_CONTACTS_SUCCESSFUL"), asked);
		clsContact like = new clsContact();
		like.ID = nora.ID;
		clsContact saved = (clsContact) new ContactsManager(main).loadContacts(like, true).get(0);
		// The new e-mail is stored, while notes and category, which were not typed in the dialog,
		// are kept.
		assertEquals(List.of("nora@new.test", "Met at the open house", "Buyers"), List.of(saved._strEmail, saved._strNotes, saved._strCategory));
	}

	@Test
	void costSheetChangeSurvivesSaveAndReloadAndIsRestored() {
		Object[] seen = new Object[2];
		answer(w -> w instanceof FormBuyerDefaults, w -> {
			// The first session types 525 into row 0, column 1 and saves; the second reads it
			// back, restores the defaults and saves again.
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
		// Restore puts back 450.00, read right after IDRESTORE; saving it leaves the sheet as
		// later tests expect.
		assertEquals("450.00", seen[1]);
	}

	@Test
	void sellerCostSheetValueTypedWithoutEnterIsSaved() {
		Object[] seen = new Object[1];
		answer(w -> w instanceof FormSellerDefaults, w -> {
			JTable table = find(w, JTable.class);
			// editCellAt leaves the cell editor open with 525 typed and no Enter pressed; IDSAVE
			// must still commit it.
			table.editCellAt(0, 1);
			((JTextField) table.getEditorComponent()).setText("525");
			click(w, "IDSAVE");
			click(w, "IDCLOSE");
		});
		command("sellerDefaults");
		answer(w -> w instanceof FormSellerDefaults, w -> {
			seen[0] = find(w, JTable.class).getValueAt(0, 1);
			click(w, "IDRESTORE");
			click(w, "IDSAVE");
			click(w, "IDCLOSE");
		});
		command("sellerDefaults");
		assertEquals("525", seen[0]);
	}

	/** Finds transactions by criterion (0 address, 1 buyer, 2 seller, 3 buyer or seller) in the search dialog. */
	private List<String> search(int criterion, String text) {
		List<String> found = new ArrayList<String>();
		answer(w -> w instanceof FormTransactionSearchOption, w -> {
			// Selects the radio button at the criterion's position among the dialog's
			// JRadioButtons, in the order all lists them.
			all((Container) w).stream().filter(c -> c instanceof JRadioButton).skip(criterion).findFirst()
					.ifPresent(c -> ((JRadioButton) c).setSelected(true));
			find(w, JTextField.class).setText(text);
			click(w, "IDSTART_SEARCH");
			ListModel<?> model = find(w, JList.class).getModel();
			for (int i = 0; i < model.getSize(); i++)
				found.add(String.valueOf(model.getElementAt(i)));
			// Hiding the dialog ends its modal loop, so searchTransactions returns.
			w.setVisible(false);
		});
		command("searchTransactions");
		return found;
	}

	// ------------------------------------------------------------------ helpers

	private static Object shippedServiceConfig;

	/**
	 * A Signix client at the given path of the stand-in's HTTPS port (the service-config bundle pointed
	 * there), trusting the stand-in's certificate as InstallCert makes the program do.
	 */
	private static SignixService signixAt(String path) throws Exception {
		serviceConfig("signix.api.service.url", "https://127.0.0.1:" + standIns.getHttpsPort() + StandIns.SIGNIX_PATH + path);
		return new SignixService(new SignixServiceHtmlFactory());
	}

	/**
	 * The DocuSign settings pointed at the stand-in's free ports (the OAuth proxy through WS_SERVER_URL),
	 * DocuSign chosen in the user's profile; @return the user's DocuSign login
	 */
	private static DocusignLogin docusign() throws Exception {
		String url = "https://127.0.0.1:" + standIns.getHttpsPort() + StandIns.DOCUSIGN_PATH;
		serviceConfig("docusign.credentials.service.url", url + "api/3.0/credential.asmx", "docusign.api.service.url",
				url + "api/3.0/dsapi.asmx", "docusign.auth.url", url);
		ResourceBundle.clearCache();
		// Loaded through a Control whose newBundle returns the changed properties; the bundle then
		// cached under that name carries the WS_SERVER_URL override until stop clears the cache.
		ResourceBundle.getBundle("resources/zfows-config", new ResourceBundle.Control() {
			public ResourceBundle newBundle(String name, java.util.Locale l, String f, ClassLoader c, boolean r) throws java.io.IOException {
				return bundle("/resources/zfows-config.properties", "WS_SERVER_URL", standIns.getHttpUrl());
			}
		});
		main.currentUser._signEngine = LocalUser.SignEngine.DOCUSIGN;
		return main.currentUser.getDocusignLogin();
	}

	/** E-Signature > Send; @return the envelope the DocuSign stand-in received */
	private String sendThroughFrameSign() throws Exception {
		// The envelope count is taken before sending; then the code polls up to 10 s for one more
		// envelope and returns it by its index.
		int before = standIns.getDocuSign().getEnvelopes().size();
		answer(w -> w instanceof FrameSign, w -> button(w, "RECIPIENT_SEND").doClick());
		command("signature");
		for (int i = 0; i < 200 && standIns.getDocuSign().getEnvelopes().size() == before; i++)
			Thread.sleep(50);
		return standIns.getDocuSign().getEnvelopes().get(before);
	}

	/** a shipped bundle with some values changed */
	static PropertyResourceBundle bundle(String resource, String... keyValues) throws java.io.IOException {
		Properties p = new Properties();
		try (InputStream in = ServiceConfig.class.getResourceAsStream(resource)) {
			p.load(in);
		}
		// keyValues alternates key and value; an odd count throws when the last key has no value.
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		// Written out and parsed back, because PropertyResourceBundle is built only from a stream
		// or a reader.
		StringWriter w = new StringWriter();
		p.store(w, null);
		return new PropertyResourceBundle(new StringReader(w.toString()));
	}

	/** the service-config bundle with the values given, the stand-in's certificate trusted as InstallCert does */
	private static void serviceConfig(String... keyValues) throws Exception {
		java.lang.reflect.Field bundle = ServiceConfig.class.getDeclaredField("resources");
		bundle.setAccessible(true);
		// The shipped bundle is saved only on the first replacement, so stop restores it however
		// many tests replace it.
		if (shippedServiceConfig == null)
			shippedServiceConfig = bundle.get(null);
		bundle.set(null, bundle("/resources/service-config.properties", keyValues));
		// A trust store loaded from the PKCS12 file in stubdata backs the default SSL socket
		// factory of every HttpsURLConnection opened later in the JVM.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandIns.class.getResourceAsStream("/stubdata/standin.p12")) {
			ks.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/** the Status column of the only document set */
	private static Object status(DocumentStatus s) {
		assertEquals(1, s.getRowCount());
		for (int c = 0; c < s.getColumnCount(); c++)
			if (s.getColumnName(c).equals("Status"))
				return s.getValueAt(0, c);
		// Returns null when no column is named Status.
		return null;
	}

	/** a new transaction with SMP-101, buyer one and seller one with their names and e-mail addresses */
	private ClsFormDetail newTransactionWithSigners(String name) {
		ClsFormDetail form = newTransactionWithForm(name);
		setValue(200, "Bill Buyer");
		setValue(25010, "bill@example.com");
		setValue(300, "Sally Seller");
		setValue(25110, "sally@example.com");
		return form;
	}

	private ClsFormDetail newTransactionWithForm(String name) {
		newTransaction(name);
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		return main._Document.data_forms.get(0);
	}

	/** Sends through the ribbon's dialog, filled by the caller; @return the outbox folder of the message */
	private File send(String cmd, Consumer<FormSend> fill) throws Exception {
		File outbox = standIns.getOutbox().getFolder();
		int before = outbox.exists() ? outbox.list().length : 0;
		answer(w -> w instanceof FormSend, w -> {
			FormSend frm = (FormSend) w;
			fill.accept(frm);
			// Spell checking is switched off so no spell dialog interrupts the send.
			frm.jPanelTop.jCheckSpellCheck.setSelected(false);
			frm.jButtonEmail.doClick();
		});
		// OK for the message shown once the send is done.
		answerOptionPane(pane -> pane.setValue(JOptionPane.OK_OPTION));
		command(cmd);
		// Waits up to 200 times 50 ms, until SendEmail.isProcessing clears and a new outbox entry
		// appears.
		for (int i = 0; i < 200 && (SendEmail.isProcessing || !outbox.exists() || outbox.list().length == before); i++)
			Thread.sleep(50);
		File[] sent = outbox.listFiles();
		assertEquals(before + 1, sent.length);
		// The entries are sorted by name and the last one is taken as the new message folder.
		java.util.Arrays.sort(sent);
		return sent[sent.length - 1];
	}

	private static JButton button(Window w, String key) {
		// Returns the first JButton whose text equals the bundle's string for key, or null when
		// there is none.
		for (Component c : all((Container) w))
			if (c instanceof JButton && Resources.global.getString(key).equals(((JButton) c).getText()))
				return (JButton) c;
		return null;
	}

	private static List<BufferedImage> printed;
	private static PrintService capture;

	/** File > Print, all forms, as the user goes through its dialogs */
	private List<BufferedImage> printAll() {
		answer(w -> w instanceof FramePrint, w -> ((FramePrint) w).jGoButton.doClick());
		// the capture printer has different X and Y resolutions: the note is answered "don't show again"
		answer(w -> w instanceof FormPleaseNote, w -> {
			// Clicks every checkbox and the OK button in the note.
			for (Component c : all((Container) w))
				if (c instanceof JCheckBox || c instanceof JButton && Resources.global.getString("IDOK").equals(((JButton) c).getText()))
					((AbstractButton) c).doClick();
		});
		return print(() -> command("printAll"));
	}

	/**
	 * Runs action with a print service that renders each page of the job's Pageable into an image
	 * (as a printer would), chosen in the JDK's print dialog; answers the "sent to the printer" message.
	 */
	private List<BufferedImage> print(Runnable action) {
		// A fresh list for each call; the job proxy adds pages to whichever list the static field
		// holds at print time.
		printed = new ArrayList<BufferedImage>();
		// The capture service is built and registered only once, because PrintServiceLookup keeps
		// registered services for the life of the JVM.
		if (capture == null) {
			DocPrintJob job = proxy(DocPrintJob.class, (m, a) -> {
				if (m.equals("print")) {
					Pageable book = (Pageable) ((Doc) a[0]).getPrintData();
					for (int i = 0; i < book.getNumberOfPages(); i++) {
						PageFormat pf = book.getPageFormat(i);
						// The page size comes from the PageFormat in points; the image is filled
						// white so unpainted areas count as no ink.
						BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
						Graphics2D g = img.createGraphics();
						g.setColor(Color.WHITE);
						g.fillRect(0, 0, img.getWidth(), img.getHeight());
						if (book.getPrintable(i).print(g, pf, i) == Printable.NO_SUCH_PAGE)
							break; // as the JDK's printer jobs do
						printed.add(img);
					}
				}
				// getPrintService returns capture; any other call gets null, which proxy turns
				// into false for boolean methods.
				return m.equals("getPrintService") ? capture : null;
			});
			// Answers its name, the print job and a resolution of 600 by 300 dpi; every other call
			// gets null from the handler.
			capture = proxy(PrintService.class, (m, a) -> m.equals("getName") ? "Capture"
					: m.equals("createPrintJob") ? job
					: m.equals("getSupportedAttributeValues") && a[0] == PrinterResolution.class
							? new PrinterResolution[] { new PrinterResolution(600, 300, PrinterResolution.DPI) } : null);
			PrintServiceLookup.registerService(capture);
		}
		// The JDK print dialog, matched by class name: Capture is chosen in every combo box, then
		// Print is pressed.
		answer(w -> w.getClass().getName().equals("sun.print.ServiceDialog"), w -> {
			for (Component c : all((Container) w))
				if (c instanceof JComboBox)
					((JComboBox<?>) c).setSelectedItem("Capture");
			for (Component c : all((Container) w))
				if (c instanceof JButton && "Print".equals(((JButton) c).getText()))
					((JButton) c).doClick();
		});
		// OK for the message saying the job went to the printer.
		answerOptionPane(pane -> pane.setValue(JOptionPane.OK_OPTION));
		action.run();
		return printed;
	}

	private interface Handler {
		/**
		 * Gets the method name and its arguments and returns the result; proxy's invocation
		 * handler delegates to it.
		 */
		Object call(String method, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// equals and hashCode go by identity, so the proxies can be compared and kept in
			// collections.
			if (m.getName().equals("equals"))
				return p == a[0];
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(p);
			Object r = handler.call(m.getName(), a);
			// A proxy cannot return null for a primitive boolean, so boolean methods get false,
			// except isDocFlavorSupported, which gets true.
			return r == null && m.getReturnType() == boolean.class ? m.getName().equals("isDocFlavorSupported") : r;
		});
	}

	/** the colour filled values print in (blue), and any ink */
	private static final IntPredicate VALUE = rgb -> (rgb & 0xff) - (rgb >> 16 & 0xff) > 100, INK = rgb -> (rgb & 0xff) < 250;

	/**
	 * VALUE passes when the blue byte minus the red byte exceeds 100: pure blue 0x0000ff gives 255
	 * − 0 = 255, white gives 0. INK passes when the blue byte is below 250, so white's 255 is not
	 * ink.
	 */
	private static long count(BufferedImage img, IntPredicate colour) {
		return Arrays.stream(pixels(img)).filter(colour).count();
	}

	private static int[] pixels(BufferedImage img) {
		// getRGB returns packed ARGB ints, row by row, with a scan width equal to the image width.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	/** A value as the transaction info dialog or an import puts it, kept without a form using it. */
	private void setValue(int id, String value) {
		// Goes through the document's own datum, so the value exists whether or not any form shows
		// it.
		main._Document.getData(id).setValue(value);
		main._Document.getData(id).isImported = true;
	}

	/** a new transaction with the first library form shown, and one of its fields */
	private FieldObject formField(String transaction, int id) {
		// The static Spyglass.localUser is set before the form is shown.
		Spyglass.localUser = main.currentUser;
		newTransaction(transaction);
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		return main._spyglassPanel.getCurrentForm().getPage(0).getFieldsFromId(id).get(0);
	}

	/** a new addendum on the page shown, as the user fills and saves its dialog */
	private void addendum(String title, String content) throws Exception {
		answer(w -> w instanceof AddendumDialog, w -> {
			part(w, "textFieldTitle", JTextField.class).setText(title);
			part(w, "textAreaContent", javax.swing.JTextArea.class).setText(content);
			all(w).stream().filter(c -> c instanceof JButton && Resources.global.getString("IDSAVE").equals(((JButton) c).getText()))
					.forEach(c -> ((JButton) c).doClick());
		});
		Spyglass spy = main._spyglassPanel.getSpyglassList().get(0);
		int before = children(spy, AddendumItem.class).size();
		command("NewAddendum");
		// Waits up to 200 times 25 ms for one more AddendumItem child.
		for (int i = 0; i < 200 && children(spy, AddendumItem.class).size() == before; i++)
			Thread.sleep(25);
	}

	private static <T> java.util.List<T> children(Container c, Class<T> type) {
		// Direct children only, unlike all.
		java.util.List<T> list = new java.util.ArrayList<T>();
		for (Component child : c.getComponents())
			if (type.isInstance(child))
				list.add(type.cast(child));
		return list;
	}

	@SuppressWarnings("unchecked")
	static <T> T part(Object o, String name, Class<T>... type) {
		// The varargs type only fixes T at the call site and is never read. getDeclaredField sees
		// the object's own class, not inherited fields, and a missing field fails the test.
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void newTransaction(String name) {
		// The header answer is registered first, because new32 blocks on that dialog.
		answerHeader(name);
		command("new32");
	}

	private void command(String cmd) {
		// Called on the test thread; a command that opens a modal dialog returns only after an
		// answer thread closes the dialog.
		main.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
	}

	private void answerHeader(String name) {
		answer(w -> w instanceof FormTransactionHeader, w -> {
			FormTransactionHeader frm = (FormTransactionHeader) w;
			frm.getTextField().setText(name);
			// The default button confirms the header with the typed name.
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
		// Answers the first showing dialog that holds a JOptionPane, whatever its message.
		answer(w -> optionPane(w) != null, w -> action.accept(optionPane(w)));
	}

	/** Answers the message of this bundle key (a format's text up to its first argument) and notes its key. */
	private void answerOptionPane(String key, List<String> asked, int value) {
		// Keeps the text before the first { of a MessageFormat pattern: for Delete {0}? the prefix
		// is Delete and a space, matched with startsWith against the shown message.
		String text = Resources.global.getString(key).split("\\{")[0];
		answer(w -> optionPane(w) != null && String.valueOf(optionPane(w).getMessage()).startsWith(text), w -> {
			asked.add(key);
			optionPane(w).setValue(value);
		});
	}

	private static void click(Window w, String key) {
		// Clicks the first button with the key's text and stops; if none is found, the test fails.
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
	private static JTextField labelledField(Window w, String labelKey) {
		for (Component c : all((Container) w))
			if (c instanceof JLabel && Resources.global.getString(labelKey).equals(((JLabel) c).getText())) {
				// The component right after the label in its parent must be the field; a label
				// last in its parent throws IndexOutOfBoundsException.
				List<Component> siblings = List.of(c.getParent().getComponents());
				return (JTextField) siblings.get(siblings.indexOf(c) + 1);
			}
		return null;
	}

	private static Window open(Class<?> type) {
		// Returns the first showing window of the type, or null.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	static JOptionPane optionPane(Window w) {
		// Returns the first JOptionPane anywhere in the window's tree, or null.
		for (Component c : all((Container) w))
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
		return null;
	}

	/** types the MLS user, password and listing ID, presses Find; "found" or the message shown */
	private static Object findListing(FormMlsConnect frm, String password, String listingId) throws Exception {
		// Returns frm only as a non-null signal, once no thread of a FormMlsConnect nested class
		// is running.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream() // the last search has ended
				.anyMatch(t -> t.getClass().getName().startsWith(FormMlsConnect.class.getName() + "$")) ? null : frm);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) field(frm, "userIdInp")).setText("AAGENT");
			((JPasswordField) field(frm, "pwdInp")).setText(password);
			((JTextField) field(frm, "listingIdInp")).setText(listingId);
			((JButton) field(frm, "findBtn")).doClick();
		});
		JButton importBtn = (JButton) field(frm, "importBtn");
		// A found listing enables Import; otherwise the message shown is answered OK and returned.
		return waitFor(() -> importBtn.isEnabled() ? "found" : shownMessage(JOptionPane.OK_OPTION));
	}

	/** the message of the option pane showing (closed with that value), null while none shows */
	private static Object shownMessage(Object value) {
		// Only a pane whose value is still UNINITIALIZED_VALUE qualifies, so a pane already
		// answered but not yet hidden is not answered twice.
		Window w = showing(d -> optionPane(d) != null && optionPane(d).getValue() == JOptionPane.UNINITIALIZED_VALUE);
		if (w == null) // none, or only one already answered and closing
			return null;
		JOptionPane pane = optionPane(w);
		try {
			SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return pane.getMessage();
	}

	private static Window showing(Predicate<Window> match) {
		// Only showing dialogs are tested; other windows are skipped.
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && match.test(w))
				return w;
		return null;
	}

	private static <T> T waitFor(Supplier<T> what) {
		// 300 tries 50 ms apart, about 15 s; an interruption stops early and then fails like a
		// timeout.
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
		// Unlike part, failures here are thrown as RuntimeException; in the MLS user thread they
		// land in said.
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static java.util.List<Component> all(Container c) {
		// Depth-first, each component listed before its descendants; every Swing component is a
		// Container, so every level is searched.
		java.util.List<Component> list = new java.util.ArrayList<Component>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container)
				list.addAll(all((Container) child));
		}
		return list;
	}

	/** Waits, in the background, for a modal dialog the user would answer, and answers it. */
	static void answer(Predicate<Window> match, Consumer<Window> action) {
		// 1200 rounds 50 ms apart, about 60 s; the thread handles the first showing dialog that
		// matches and then ends.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 1200; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && match.test(w)) {
						try {
							Thread.sleep(100); // until the dialog's modal loop runs: hidden before it, it never returns
							// The action runs on the event thread; its exceptions are printed, not
							// rethrown, so a failed answer shows only through the test's own
							// assertions.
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
		// A daemon thread, so an answer whose dialog never comes does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}
}
