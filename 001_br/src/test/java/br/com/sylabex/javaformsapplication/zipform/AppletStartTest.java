/*
 * Starts a FormsApplet inside a JFrame the way a web page does, through AppletHost parameters, and
 * checks what the started MainPanel then holds or does. Before each test, the private static
 * config bundle of ZipFormServices is swapped for a copy whose SERVER_URL keys point at StandIns.
 * user.home moves to a temporary folder, and MainPanel.instance is cleared so the applet builds a
 * new panel. After each test, the start's subscription-check threads are joined and every static
 * touched is put back before StandIns stops.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static br.com.sylabex.javaformsapplication.zipform.MainPanelTest.all;
import static br.com.sylabex.javaformsapplication.zipform.MainPanelTest.answer;
import static br.com.sylabex.javaformsapplication.zipform.MainPanelTest.optionPane;
import static br.com.sylabex.javaformsapplication.zipform.MainPanelTest.part;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.online.AppletHost;
import br.com.sylabex.javaformsapplication.online.FormsApplet;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.stubs.StandIns;
import com.swabunga.spell.swing.JSpellDialog;
import com.swabunga.spell.swing.JSpellForm;

/** The web start: FormsApplet started by its host page signs in by member GUID and opens the page's transaction. */
class AppletStartTest {

	/**
	 * GUIDs passed unchanged as page parameters; the first two are member ids, the third a
	 * transaction that StandIns serves.
	 */
	static final String AGENT = "{5B0E7A52-3C1D-4E8F-9A61-2D7C4F0B1A01}", BROKER = "{5B0E7A52-3C1D-4E8F-9A61-2D7C4F0B1A02}",
			OAK_LANE = "{7C1E2D3F-4A5B-4C6D-8E9F-0A1B2C3D4E01}";

	/**
	 * Static, so one folder is shared by all tests of the class.
	 */
	@TempDir
	static File home;

	StandIns standIns;
	Field config;
	ResourceBundle shipped;
	String userHome = System.getProperty("user.home");
	MainPanel before = MainPanel.instance;
	ZipFormServices beforeWs = MainPanel.get_webService();
	UsersManager beforeUsers = MainPanel.userManager;
	MainPanel panel;
	JFrame frame = new JFrame();

	@BeforeEach
	void standIns() throws Exception {
		standIns = new StandIns(0, 0, home, new File(home, "outbox"));
		// Both accounts are marked paid before any start.
		standIns.getAccountService().setSubscriptionPaid("agent", true);
		standIns.getAccountService().setSubscriptionPaid("broker", true);
		config = ZipFormServices.class.getDeclaredField("config");
		config.setAccessible(true);
		shipped = (ResourceBundle) config.get(null);
		StringBuilder props = new StringBuilder();
		// Every key is copied; only keys ending in SERVER_URL get the StandIns URL in place of the
		// shipped value.
		for (String key : shipped.keySet())
			props.append(key).append('=').append(key.endsWith("SERVER_URL") ? standIns.getHttpUrl() : shipped.getString(key)).append('\n');
		config.set(null, new PropertyResourceBundle(new StringReader(props.toString())));
		System.setProperty("user.home", home.getPath());
		// With no instance, MainPanel.getInstance in start() returns the panel the applet creates.
		MainPanel.instance = null;
	}

	@AfterEach
	void restore() throws Exception {
		frame.dispose();
		// Each CheckForExpiredAndUpdates thread gets up to 10 seconds to finish before StandIns,
		// which it calls, is stopped.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof CheckForExpiredAndUpdates)
				t.join(10000); // the start's subscription check, on the page's member
		// panel stays null if start() was never reached, and only then is the web service not put
		// back.
		if (panel != null)
			panel.set_webService(beforeWs);
		config.set(null, shipped);
		System.setProperty("user.home", userHome);
		MainPanel.instance = before;
		MainPanel.userManager = beforeUsers;
		MainPanel._FromApplet = false;
		standIns.stop();
	}

	/** The page starts the applet; @return it once the member's profile and libraries are read. */
	private FormsApplet start(String member, String... transaction) throws Exception {
		FormsApplet applet = new FormsApplet();
		// The user parameter follows the member GUID: broker for BROKER, agent for any other.
		String user = member.equals(BROKER) ? "broker" : "agent";
		// GuidTransaction is sent only when a transaction is given, so start(member) alone opens
		// no transaction.
		new AppletHost(applet, transaction.length == 0 ? Map.of("User", user, "UserId", member, "Lang", "eng")
				: Map.of("User", user, "UserId", member, "GuidTransaction", transaction[0], "Lang", "eng"));
		frame.getContentPane().add(applet);
		applet.init();
		applet.start();
		panel = MainPanel.getInstance();
		// Polls at most 200 times 50 ms, about 10 seconds, until the current user has libraries
		// and, when a transaction was asked for, a document is open.
		for (int i = 0; i < 200 && (panel.currentUser == null || panel.currentUser.libraries.isEmpty()
				|| transaction.length > 0 && panel._Document == null); i++)
			Thread.sleep(50);
		javax.swing.SwingUtilities.invokeAndWait(() -> {}); // the open under way has ended
		return applet;
	}

	@Test
	void appletOpensThePagesTransaction() throws Exception {
		start(AGENT, OAK_LANE);
		assertEquals("Alice Agent", panel.currentUser.userProfile._strDisplayName);
		assertEquals("Oak Lane Purchase", panel._Document.oTransDetail._strName);
		assertEquals("12 Oak Lane", panel._Document.oHeader.Address._strAddress);
	}

	@Test
	void thePagesEmailCallMailsTheTransactionItNames() throws Exception {
		FormsApplet applet = start(AGENT);
		List<String> named = new CopyOnWriteArrayList<String>();
		// When FormSend appears, its transaction name is recorded and the window hidden so the
		// test can go on.
		answer(w -> w instanceof FormSend, w -> {
			named.add(((FormSend) w)._transactionName);
			w.setVisible(false);
		});
		applet.sendEmail(OAK_LANE);
		// The mail window comes up asynchronously, so the test polls up to about 10 seconds for
		// the name.
		for (int i = 0; i < 200 && named.isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(List.of("Oak Lane Purchase"), named);
	}

	@Test
	void spellCheckAndTheESignaturesProfileWorkInTheWebStart() throws Exception {
		start(AGENT, OAK_LANE);
		// Adds the first form of the first library so that field 101 exists to take a misspelled
		// word.
		panel.addTransactionForm(panel.currentUser.libraries.get(0)._forms.get(0), false);
		panel._spyglassPanel.getCurrentForm().getPage(0).getFieldsFromId(101).get(0).setValue("Jonh Smith");
		List<String> seen = new CopyOnWriteArrayList<String>();
		answer(w -> w instanceof JSpellDialog, w -> {
			// Records the first suggestion of the spell dialog's list, then presses its cancel
			// button.
			seen.add(String.valueOf(((JList<?>) all(w).stream().filter(c -> c instanceof JList).findFirst().get()).getModel().getElementAt(0)));
			all(w).stream().filter(c -> c instanceof javax.swing.JButton && JSpellForm.CANCEL_CMD.equals(((javax.swing.JButton) c).getActionCommand()))
					.forEach(c -> ((javax.swing.JButton) c).doClick());
		});
		command("spellCheck");
		// Registered only after the spell check has returned, so this reaction cannot catch the
		// spell dialog.
		answer(w -> optionPane(w) != null, w -> {
			seen.add(((javax.swing.JDialog) w).getTitle());
			optionPane(w).setValue(JOptionPane.CANCEL_OPTION);
		});
		command("esignaturesProfile");
		// The list holds both windows in the order they opened: the spell suggestion first, then
		// the profile dialog title.
		assertEquals(List.of("John", Resources.global.getString("ESIGNATURES_PROFILE_TITLE")), seen);
	}

	@Test
	void loadArchiveOpensTheArchivedTransactionAndRestoresItsDocuments() throws Exception {
		start(BROKER);
		// The document manager comes up after the start, so it is polled for up to about 10
		// seconds.
		for (int i = 0; i < 200 && panel.getDocManager() == null; i++)
			Thread.sleep(50);
		// The document manager's private static bundle is swapped by reflection so its server URL
		// points at StandIns; the shipped object is restored in finally.
		Field vault = com.norralix.docmanager.Resources.class.getDeclaredField("RESOURCE_BUNDLE");
		vault.setAccessible(true);
		Object vaultShipped = vault.get(null);
		ClsXmlDocument doc = new ClsXmlDocument(null);
		doc.oTransDetail._strName = "Archived";
		doc.oTransDetail._strGuId = "{1A2B3C4D-0000-4000-8000-000000000033}";
		// saveTransactionPath sets _strFileToSavePath, whose bytes become the zip's transaction
		// entry.
		assertTrue(doc.saveTransactionPath(home.getPath(), "", false));
		File zip = new File(home, "archive.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("Archived.xzfx"));
			out.write(Files.readAllBytes(new File(doc._strFileToSavePath).toPath()));
			out.putNextEntry(new ZipEntry("deed.pdf"));
			out.write("%PDF deed".getBytes());
		}
		try {
			vault.set(null, MainPanelTest.bundle("/resources/docmanager/messages.properties", "WebServices.ServerUrl", standIns.getHttpUrl()));
			// The window holding a JFileChooser gets the archive selected and approved.
			answer(w -> all(w).stream().anyMatch(c -> c instanceof JFileChooser), w -> {
				JFileChooser chooser = (JFileChooser) all(w).stream().filter(c -> c instanceof JFileChooser).findFirst().get();
				chooser.setSelectedFile(zip);
				chooser.approveSelection();
			});
			javax.swing.Action load = part(panel.getDocManager(), "loadArchiveAction");
			// Run on the event thread and waited for, so the archive is loaded before the
			// assertions.
			javax.swing.SwingUtilities.invokeAndWait(() -> load.actionPerformed(null)); // Vault > Archive > Load Archive
			assertEquals("Archived", panel._Document.oTransDetail._strName);
			TreeNode root = (TreeNode) panel.getDocManager().getTreeModel().getRoot();
			// The archived document shows up in the tree asynchronously; its node is named after
			// the pdf entry without its extension.
			for (int i = 0; i < 200 && root.getChildCount() == 0; i++)
				Thread.sleep(50);
			assertEquals("deed", root.getChildAt(0).toString());
		} finally {
			vault.set(null, vaultShipped);
		}
	}

	private void command(String cmd) {
		// Sends the command string to the panel as a menu or toolbar action would.
		panel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
	}
}
