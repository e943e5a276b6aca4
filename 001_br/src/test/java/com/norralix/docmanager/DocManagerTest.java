package com.norralix.docmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import br.com.sylabex.javaformsapplication.zipform.FormFormsOrDocs;
import br.com.sylabex.javaformsapplication.zipform.FormSync;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.stubs.StandIns;

/**
 * The vault's own calls against the document service stand-in, as the Vault tab makes them; the
 * messages the vault shows are answered and kept, its file choosers answered with {@link #chosen}.
 * The Vault tab of the main window (set up as MainPanelTest sets it up, signed in as broker) adds
 * forms and saves and loads archives; Manage Files exports a transaction as an archive.
 */
class DocManagerTest {

	/**
	 * Static, so it exists before start and can be handed to MainPanelTest as its home.
	 */
	@TempDir
	static File folder;

	private static StandIns standIns;
	private static ResourceBundle shipped;
	private static DocManager dm;
	/**
	 * Written by the answering thread and read by the tests, hence a list that allows both at
	 * once.
	 */
	private static List<String> messages = new CopyOnWriteArrayList<String>();
	private static Thread answerer;
	private static Class<?> mainPanelTest;
	private static MainPanel main;
	/**
	 * Read by the answering thread whenever a file chooser shows, so each test sets it before the
	 * click that opens one.
	 */
	private static File chosen;

	@BeforeAll
	static void start() throws Exception {
		// the main window as MainPanelTest sets it up (its start, stop and stand-ins are its package's)
		mainPanelTest = Class.forName("br.com.sylabex.javaformsapplication.zipform.MainPanelTest");
		Field home = mainPanelTest.getDeclaredField("home");
		home.setAccessible(true);
		// The folder is stored before start is called.
		home.set(null, folder);
		call("start");
		Field stands = mainPanelTest.getDeclaredField("standIns");
		stands.setAccessible(true);
		standIns = (StandIns) stands.get(null);
		main = MainPanel.getInstance();
		// All later steps on the main window act as the broker.
		assertTrue(MainPanel.userManager.signIn(main.currentUser, "broker", "broker123"));
		// Component changes run on the event thread; invokeAndWait returns only after the Vault
		// tab is filled.
		SwingUtilities.invokeAndWait(() -> {
			((JFrame) main._FrameOwner).getContentPane().add(main);
			main.fillComboLibraries(); // the Vault tab
		});
		// the shipped bundle, pointed at the stand-in's free port
		Properties p = new Properties();
		try (InputStream in = DocManager.class.getResourceAsStream("/resources/docmanager/messages.properties")) {
			p.load(in);
		}
		// Only the server URL changes; every other shipped message stays as it is.
		p.setProperty("WebServices.ServerUrl", standIns.getHttpUrl());
		StringWriter w = new StringWriter();
		p.store(w, null);
		// This is the docmanager package's Resources, not the components one used by global. Its
		// static bundle is kept in shipped so stop can put it back.
		Field bundle = Resources.class.getDeclaredField("RESOURCE_BUNDLE");
		bundle.setAccessible(true);
		shipped = (ResourceBundle) bundle.get(null);
		bundle.set(null, new java.util.PropertyResourceBundle(new StringReader(w.toString())));
		// The DocManager sits in a panel of a frame that is never shown; asking for its tab panel
		// and document component builds them before any test uses them.
		SwingUtilities.invokeAndWait(() -> {
			JPanel host = new JPanel();
			new JFrame().getContentPane().add(host);
			dm = new DocManager(null, host, new JPanel(), "");
			dm.getTabPanel();
			dm.getDocumentComponent();
		});
		dm.setUser("{B0B}", "Bob Broker", false);
		// Polls every 100 ms for showing dialogs, answering one only if it was already showing on
		// the previous pass. An option pane has its message recorded and OK set, a file chooser
		// gets chosen and is approved, a DocumentNamer takes its default button, and
		// FormFormsOrDocs takes its OK. A dialog still showing after its answer is answered again
		// on the next pass.
		answerer = new Thread(() -> {
			Set<Window> before = new HashSet<Window>();
			while (true) {
				Set<Window> showing = new HashSet<Window>();
				for (Window win : Window.getWindows()) {
					if (!(win instanceof javax.swing.JDialog) || !win.isShowing())
						continue;
					showing.add(win);
					if (!before.contains(win))
						continue; // answered on the next pass, once its modal loop runs: hidden before it, it never returns
					Component c = ((javax.swing.JDialog) win).getContentPane().getComponent(0);
					if (c instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) c;
						messages.add(String.valueOf(pane.getMessage()));
						// Answers go through invokeLater, since Swing components are changed only
						// on the event thread.
						SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
					} else if (c instanceof JFileChooser) {
						SwingUtilities.invokeLater(() -> {
							((JFileChooser) c).setSelectedFile(chosen);
							((JFileChooser) c).approveSelection();
						});
					} else if (win instanceof DocumentNamer) // the names it offers
						SwingUtilities.invokeLater(() -> ((DocumentNamer) win).getRootPane().getDefaultButton().doClick());
					else if (win instanceof FormFormsOrDocs) // forms and documents, as preset
						SwingUtilities.invokeLater(() -> find(win, JButton.class, b -> b.getText().equals(global("IDOK"))).doClick());
				}
				before = showing;
				// Interrupting the sleep is the only way out of the loop; stop relies on it.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive if stop never runs.
		answerer.setDaemon(true);
		answerer.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// The answering thread is stopped and joined before the bundle goes back and
		// MainPanelTest's stop runs.
		answerer.interrupt();
		answerer.join();
		Field bundle = Resources.class.getDeclaredField("RESOURCE_BUNDLE");
		bundle.setAccessible(true);
		bundle.set(null, shipped);
		call("stop");
	}

	/**
	 * Runs a no-argument static method of MainPanelTest by name.
	 */
	private static void call(String method) throws Exception {
		Method m = mainPanelTest.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(null);
	}

	/**
	 * The MIME encoder breaks lines every 76 characters; content read back is decoded with the
	 * MIME decoder to match.
	 */
	private static String b64(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	/** the tree as it shows: name[children], versions as name(v1,v2) */
	private static String tree(DefaultMutableTreeNode node) {
		String s = node.toString();
		DMObject obj = (DMObject) node.getUserObject();
		if (obj instanceof DMFile && obj.getVersionCount() > 1)
			s += "(" + obj.getVersionCount() + ")";
		if (node.getChildCount() > 0 && obj.isFolder()) {
			s += "[";
			for (int i = 0; i < node.getChildCount(); i++)
				s += (i > 0 ? "," : "") + tree((DefaultMutableTreeNode) node.getChildAt(i));
			s += "]";
		}
		return s;
	}

	/**
	 * Looks only among the standalone DocManager's top-level nodes and answers null when no name
	 * matches.
	 */
	private static DefaultMutableTreeNode child(String name) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) dm.getTreeModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i).toString().equals(name))
				return (DefaultMutableTreeNode) root.getChildAt(i);
		return null;
	}

	/** a new transaction saved as name__GUID.xzfx in dir */
	private static File saved(String name, String dir) {
		// The path is read back from the document, since the GUID part of the name is only known
		// after saving.
		ClsXmlDocument doc = new ClsXmlDocument(null);
		doc.StartDocument();
		doc.oTransDetail._strName = name;
		assertTrue(doc.saveTransactionPath(dir, "", false));
		return new File(doc._strFileToSavePath);
	}

	/** a transaction of the transactions folder opened (File > Open) with SMP-101 added and saved */
	private static File open(String name) {
		// The open transaction must close first. The new one gets the first form of the user's
		// first library and is saved before its path is returned.
		assertTrue(main.closeTransaction(false));
		main.OnOpenXZFX(saved(name, MainPanel._strLocalPath));
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(0), false);
		main.saveTransaction(false, false);
		return new File(main._Document._strFileToSavePath);
	}

	/** clicks an item of the Vault tab's menu (Add Forms, Archive > Save Archive, ...) */
	private static void click(String key) {
		// invokeLater returns before the menu item runs, so callers wait for its effects with
		// waitUntil.
		SwingUtilities.invokeLater(() -> item(main.getDocManager().getTabBarPopupMenu(), Resources.getString(key)).doClick());
	}

	private static JMenuItem item(MenuElement menu, String text) {
		// Depth first through submenus; null when no item has the text.
		for (MenuElement e : menu.getSubElements()) {
			JMenuItem found = e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()) ? (JMenuItem) e : item(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> match) {
		// Depth first; the first component of the type that passes the test wins, else null.
		for (Component k : c.getComponents()) {
			T found = type.isInstance(k) && match.test(type.cast(k)) ? type.cast(k)
					: k instanceof Container ? find((Container) k, type, match) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static String global(String key) {
		// The components package's Resources, distinct from the docmanager one swapped in start.
		return br.com.sylabex.components.Resources.global.getString(key);
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms up to 1200 times, about 60 seconds, then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	private static List<String> entries(File zip) {
		// A missing or unfinished zip gives an empty list instead of an exception, so it can be
		// polled while being written.
		try (ZipFile z = new ZipFile(zip)) {
			return z.stream().map(ZipEntry::getName).toList();
		} catch (IOException e) {
			return List.of();
		}
	}

	private static DefaultMutableTreeNode vaultRoot() {
		// The main window's own DocManager, not the standalone one in dm.
		return (DefaultMutableTreeNode) main.getDocManager().getTreeModel().getRoot();
	}

	@Test
	void addFormsAndSaveArchiveLeaveTheTransactionFile() throws Exception {
		File txn = open("VaultA 12 Elm");
		// Add Forms puts the open transaction's form into the vault as one PDF, and the
		// transaction file stays in place.
		click("DocManager.AddForm");
		waitUntil(() -> vaultRoot().getChildCount() == 1);
		assertEquals("pdf", ((DMFile) ((DefaultMutableTreeNode) vaultRoot().getChildAt(0)).getUserObject()).getExtension());
		assertTrue(txn.exists());

		// Set before Save Archive so the answering thread gives this file to the chooser.
		chosen = new File(folder, "vaultA-archive.zip");
		click("DocManager.SaveArchive");
		// the archive written, then the wait panel hidden after the exported files are cleaned up
		waitUntil(() -> entries(chosen).contains("about.txt") && !main.getRootPane().getGlassPane().isVisible());
		assertTrue(txn.exists());
		// The archive carries the transaction and its PDF under Forms/.
		assertTrue(entries(chosen).containsAll(List.of("Forms/" + txn.getName(), "Forms/VaultA 12 Elm.pdf")), entries(chosen).toString());
	}

	@Test
	void manageFilesExportsATransactionKeptOnlyHereAsAnArchive() throws Exception {
		// Saved only in the local transactions folder; the export folder is what the chooser will
		// be given.
		File txn = saved("VaultE 9 Oak", MainPanel._strLocalPath);
		chosen = new File(folder, "export");
		chosen.mkdirs();
		messages.clear();
		SwingUtilities.invokeLater(() -> new FormSync(main._FrameOwner, main));
		// A one-element array lets the polling lambda hand back the window it finds.
		FormSync[] sync = new FormSync[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FormSync && w.isShowing())
					sync[0] = (FormSync) w;
			return sync[0] != null && find(sync[0], JTable.class, t -> t.getRowCount() > 0) != null;
		});
		// The row whose first column is the transaction name is selected, then Export is clicked,
		// all on the event thread.
		SwingUtilities.invokeLater(() -> {
			JTable table = find(sync[0], JTable.class, t -> true);
			for (int row = 0; row < table.getRowCount(); row++)
				if ("VaultE 9 Oak".equals(table.getValueAt(row, 0)))
					table.setRowSelectionInterval(row, row);
			find(sync[0], JButton.class, b -> b.getText().equals(global("IDEXPORT"))).doClick();
		});
		waitUntil(() -> messages.contains(global("EXPORT_SUCCESSFUL")));
		SwingUtilities.invokeAndWait(() -> sync[0].dispose());
		// The export is named after the transaction file, with .zip in place of .xzfx.
		File zip = new File(chosen, txn.getName().replace(".xzfx", ".zip"));
		assertTrue(entries(zip).containsAll(List.of("about.txt", "Forms/" + txn.getName())), entries(zip).toString());
	}

	@Test
	void loadArchiveBringsItsTransactionIntoTheTransactionsFolder() throws Exception {
		// Saved outside the transactions folder, then packed with a PDF at the archive's top
		// level.
		File archived = saved("VaultC 56 Pine", folder.getPath());
		chosen = new File(folder, "vaultC-archive.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(chosen))) {
			out.putNextEntry(new ZipEntry("Forms/" + archived.getName()));
			out.write(Files.readAllBytes(archived.toPath()));
			out.putNextEntry(new ZipEntry("deed.pdf"));
			out.write("%PDF deed".getBytes());
		}
		// Another transaction is open when the archive is loaded; loading replaces it with the
		// archived one.
		open("VaultD 78 Ash");
		click("DocManager.LoadArchive");
		waitUntil(() -> "VaultC 56 Pine".equals(main._Document.oTransDetail._strName));
		File restored = new File(main._Document._strFileToSavePath);
		// The restored transaction is written into the transactions folder, not left where it came
		// from.
		assertEquals(new File(MainPanel._strLocalPath), restored.getParentFile());
		assertTrue(restored.exists());
		// The PDF shows in the vault by its name without extension.
		waitUntil(() -> "VaultC 56 Pine[deed]".equals(tree(vaultRoot())));
	}

	@Test
	void documentsComeBackAsTheTreeShowsThem() throws Exception {
		dm.setTransaction("{TXN-1}", "Smith Purchase", false, "");
		WebServices ws = dm.getWebServices();
		long root = ws.getBaseFolderId();
		byte[] pdf = "%PDF-1.4 report".getBytes();
		// StoreDocument answers the new id, or 0 when it fails with the reason in getMessage; a
		// second notes in the same folder is refused.
		long report = ws.StoreDocument(0, 0, "report", root, b64(pdf), "pdf", pdf.length, 1f, "");
		long notes = ws.StoreDocument(0, 0, "notes", root, b64("n".getBytes()), "txt", 1, 2f, "");
		assertEquals(0, ws.StoreDocument(0, 0, "notes", root, b64("n".getBytes()), "txt", 1, 4f, ""));
		assertTrue(ws.getMessage().contains("duplicate"));
		assertTrue(ws.CreateFolder("Inspections", root, 3f) > 0);
		// Storing with the report's id as the first argument adds a version to it under the new
		// name; the call answers 2.
		assertEquals(2, ws.StoreDocument(report, 0, "report v2", root, b64("v2".getBytes()), "pdf", 2, 1f, ""));
		assertTrue(notes > 0);

		// Setting the transaction again reloads the tree from the service.
		dm.setTransaction("{TXN-1}", "Smith Purchase", false, "");
		assertEquals("Smith Purchase[report v2(2),notes,Inspections]", tree((DefaultMutableTreeNode) dm.getTreeModel().getRoot()));
		DMFile moved = (DMFile) child("report v2").getUserObject();
		// Moves report v2 into Inspections at position 0.
		assertTrue(dm.moveNode(child("report v2"), child("Inspections"), 0));
		assertEquals(DMObject.Status.OK, ((DMObject) child("notes").getUserObject()).delete(ws));
		// Versions come newest first. The older one is then stored as a file of its own in the
		// root, with the original PDF bytes.
		DMFile[] versions = moved.getVersions(ws);
		assertEquals("report v2,report", versions[0] + "," + versions[1]);
		assertEquals(DMObject.Status.OK, versions[1].toFile(ws, root, 5f));
		assertArrayEquals(pdf, Base64.getMimeDecoder().decode(ws.GetDocumentContent(versions[1].getId(), 1)));

		// closed and opened again
		dm.closeTransaction();
		// After closing and opening again, the tree shows the move, notes gone, and the old
		// version as its own file.
		dm.setTransaction("{TXN-1}", "Smith Purchase", false, "");
		assertEquals("Smith Purchase[Inspections[report v2],report]", tree((DefaultMutableTreeNode) dm.getTreeModel().getRoot()));
	}

	@Test
	void coverSheetIsAOnePagePdfOfTheTransaction() throws Exception {
		dm.setTransaction("{TXN-2}", "Jones Listing", false, "");
		// The cover sheet comes as MIME base64 of a PDF; it has one page naming the transaction
		// and the user set in start.
		PdfReader pdf = new PdfReader(Base64.getMimeDecoder().decode(dm.getb64Coversheet()));
		assertEquals(1, pdf.getNumberOfPages());
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text.contains("Jones Listing") && text.contains("Bob Broker"), text);
	}

	@Test
	void freeSpaceCountsTheTransactionsDocumentsOnce() {
		dm.setTransaction("{TXN-3}", "Copy Me", false, "");
		WebServices ws = dm.getWebServices();
		// 20000 bytes is about 19.5 KB, so these documents plus a copy make about 39 KB, past 30
		// KB even before other transactions' documents count; with 1000 KB there is room.
		assertTrue(ws.StoreDocument(0, 0, "plans", ws.getBaseFolderId(), b64(new byte[20000]), "pdf", 20000, 1f, "") > 0);
		standIns.getDocumentService().setQuotaKB(1000);
		// setUser is called after each quota change and before the check.
		dm.setUser("{B0B}", "Bob Broker", false);
		assertTrue(dm.checkFreeSpace("{TXN-3}"));
		// the used space (the documents of every transaction) plus a copy of these: past 30 KB
		standIns.getDocumentService().setQuotaKB(30);
		dm.setUser("{B0B}", "Bob Broker", false);
		assertFalse(dm.checkFreeSpace("{TXN-3}"));
		standIns.getDocumentService().setQuotaKB(100 * 1024);
	}

	@Test
	void checkingAnotherTransactionKeepsTheOpenOnesRootFolder() {
		dm.setTransaction("{TXN-6}", "Other", false, "");
		// TXN-6 gets its own root folder, different from TXN-5's.
		long otherRoot = dm.getWebServices().getBaseFolderId();
		dm.setTransaction("{TXN-5}", "Open", false, "");
		long root = dm.getWebServices().getBaseFolderId();
		dm.setTransaction("{TXN-5}", "Open", false, "");
		assertNotEquals(otherRoot, root);
		// Checking space for TXN-6 must not switch the tree away from the open TXN-5.
		assertTrue(dm.checkFreeSpace("{TXN-6}"));
		// documents added at the top still go to the open transaction's folder
		assertEquals(root, ((DMObject) ((DefaultMutableTreeNode) dm.getTreeModel().getRoot()).getUserObject()).getId());
	}

	@Test
	void documentChooserShowsAndScrollsToEveryRow() throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Many");
		for (int i = 0; i < 60; i++)
			root.add(new DefaultMutableTreeNode("doc " + i));
		// The chooser's tree is private, so it is reached by reflection.
		Field f = DocumentChooser.class.getDeclaredField("tree");
		f.setAccessible(true);
		int[] shownAndLeft = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			DocumentChooser dc = new DocumentChooser(null);
			try {
				JTree tree = (JTree) f.get(dc);
				tree.setModel(new DefaultTreeModel(root));
				dc.pack();
				dc.validate();
				// The root plus 60 children make 61 rows, the last at index 60. The visible part
				// must be over 100 pixels, and the tree must reach below that row's top.
				shownAndLeft[0] = tree.getVisibleRect().height;
				shownAndLeft[1] = tree.getHeight() - tree.getRowBounds(60).y; // room for the last row
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			dc.dispose();
		});
		assertTrue(shownAndLeft[0] > 100 && shownAndLeft[1] > 0, shownAndLeft[0] + ", " + shownAndLeft[1]);
	}

	@Test
	void archiveLeavesOutExcludedTypesAndTooLargeFiles() throws Exception {
		// A user of its own for the archive; the broker is set back at the end.
		dm.setUser("{ARCHIVER}", "Ann", false);
		File zip = new File(folder, "docs.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("deed.pdf"));
			out.write("%PDF deed".getBytes());
			out.putNextEntry(new ZipEntry("setup.exe"));
			out.write("MZ".getBytes());
			out.putNextEntry(new ZipEntry("scan.pdf"));
			// One byte more than 10 × 1024 × 1024.
			out.write(new byte[10485761]);
		}
		messages.clear();
		// Loads the archive straight into TXN-4, then opens it to read the tree. Only deed is
		// kept, and the two refusals come back as messages.
		dm.loadArchive(zip, "{TXN-4}", "");
		dm.setTransaction("{TXN-4}", "Archived", false, "");
		assertEquals("Archived[deed]", tree((DefaultMutableTreeNode) dm.getTreeModel().getRoot()));
		assertTrue(messages.contains("Files of type setup.exe can not be stored."), messages.toString());
		assertTrue(messages.contains("The file scan.pdf is too large to be stored."), messages.toString());
		dm.setUser("{B0B}", "Bob Broker", false);
	}
}
