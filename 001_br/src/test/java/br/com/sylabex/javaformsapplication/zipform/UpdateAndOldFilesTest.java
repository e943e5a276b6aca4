package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.components.i32.dtx.DataContext;
import br.com.sylabex.components.i32.dtx.SeareachApp;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.stubs.StandIns;

/** The program's update through the profile's metadata, and the import of an earlier version's files. */
class UpdateAndOldFilesTest {

	/**
	 * Static, so every test of the class shares one folder, and it already exists when start runs.
	 */
	@TempDir
	static File home;

	private static StandIns standIns;
	private static String userHome;

	@BeforeAll
	static void start() throws Exception {
		standIns = new StandIns(0, 0, home, new File(home, "outbox"));
		// The real user.home is kept so stop can put it back; until then anything resolved from
		// user.home lands in the temporary folder.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
	}

	@AfterAll
	static void stop() {
		standIns.stop();
		System.setProperty("user.home", userHome);
	}

	private static UserProfile profile(ZipFormServices ws, String user) throws Exception {
		ws.setServerUrl(standIns.getHttpUrl());
		ws.authenticateZFOUser(user, user + "123", "");
		UserProfile profile = new UserProfile();
		profile.loadProfile(ws.getZFOUserProfile());
		ws.setZFMemberId(profile._strMemberId); // as DesktopPanel.CheckUpdates
		return profile;
	}

	@Test
	void newerBuildStartsTheUpdater() throws Exception {
		ZipFormServices ws = new ZipFormServices(null);
		UserProfile broker = profile(ws, "broker");
		broker.pcProductUpdateUrls = broker.macProductUpdateUrls = null; // the URLs the service answers
		String[] cmd = CheckForExpiredAndUpdates.getUpdaterCommand(broker, ws, "/opt/forms/");
		// Element 0 is left out of the comparison. The rest is the updater jar under the given
		// install folder, the argument 1, the HTTP and HTTPS download URLs joined by a comma, and
		// the install folder again.
		assertEquals(Arrays.asList("-jar", "/opt/forms/updater.jar", "1",
				"http://127.0.0.1:8090/files/forms-desktop.jar,https://127.0.0.1:8443/files/forms-desktop.jar", "/opt/forms/"),
				Arrays.asList(cmd).subList(1, 6));
		// A minimum build equal to the service's product version means nothing newer is required,
		// so no command is built.
		broker.minimumBuildNumber = ws.getMetadata().getProductVersion();
		assertNull(CheckForExpiredAndUpdates.getUpdaterCommand(broker, ws, "/opt/forms/"), "same build: no update");
		ZipFormServices agentWs = new ZipFormServices(null);
		// The agent's profile, loaded through its own services object, yields no command either.
		assertNull(CheckForExpiredAndUpdates.getUpdaterCommand(profile(agentWs, "agent"), agentWs, "/opt/forms/"));
	}

	@Test
	void earlierVersionsTransactionIsImportedOnce() throws Exception {
		// These paths are static and shared with other tests, so they are saved here and put back
		// in the finally block whatever the outcome.
		String[] paths = { MainPanel._strZipForm, MainPanel._strLocalPath, MainPanel._strUserPath };
		try {
			MainPanel._strZipForm = new File(home, "FormsDesktop").getPath();
			MainPanel._strLocalPath = new File(MainPanel._strZipForm, "Transactions").getPath();
			MainPanel._strUserPath = new File(MainPanel._strZipForm, "Users").getPath();
			new File(MainPanel._strLocalPath).mkdirs();
			// The earlier version's folder is created so the old file can be written into it.
			File old = OldFilesImport.getOldFolder();
			old.mkdirs();
			File zfx = new File(old, "Elm Street.zfx");
			// the sample library's forms with the values typed into SMP-101 in the data storage
			// (SMP-101's form scope 101 and page 2's 107), as DTX data of version 4; the first value
			// also holds a signature and a signature-engine block, which are skipped
			ByteBuffer dtx = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
			// Header: the DTX signature and version constants, then a zero short and a zero int.
			dtx.putShort(SeareachApp.DTASIG).putShort(SeareachApp.DTAVERLNG).putShort((short) 0).putInt(0);
			// Form scope with scope id 0 for value 101, carrying the two extra blocks that the
			// import has to step over to reach the text.
			putValue(dtx, SeareachApp.datascope_form, 0, 101, "Ann Buyer", DataContext.datacontent_signature,
					DataContext.dataattrib_sigengine);
			putValue(dtx, SeareachApp.datascope_page, 2, 107, "page two note");
			// Three zero shorts follow the last group.
			dtx.putShort((short) 0).putShort((short) 0).putShort((short) 0);
			// Starts from the sample library's compound file and adds the DTX data as OLDDTX
			// inside the embedded storage, plus an Image document under Camber/SMP-101. The result
			// is written out as the old transaction file.
			try (InputStream in = StandIns.class.getResourceAsStream("/stubdata/forms/sample-library.zfx");
					POIFSFileSystem fs = new POIFSFileSystem(in); FileOutputStream out = new FileOutputStream(zfx)) {
				((DirectoryEntry) fs.getRoot().getEntry(JLanyard.EMBEDDED_STORAGE)).createDocument("OLDDTX",
						new ByteArrayInputStream(dtx.array(), 0, dtx.position()));
				fs.getRoot().createDirectory("Camber").createDirectory("SMP-101").createDocument("Image",
						new ByteArrayInputStream(new byte[] { 6, 0, 'O', 'L', 'D', 'D', 'T', 'X' }));
				fs.writeFilesystem(out);
			}
			// One tab-separated index row naming the file; the assertions below read its address,
			// the second of the two names as the first buyer's last name, and transaction type 1
			// from it.
			Files.write(new File(old, "Transactions.idx").toPath(),
					(zfx.getPath() + "\t1\t0\t12 Elm Street\tJones\tSmith\t03/15/09\n").getBytes());
			// The offer dialog gets its OK button clicked, and any other window that appears, such
			// as the success message, is disposed.
			MainPanelTest.answer(w -> w instanceof FormActionOldFiles, w -> click(w, Resources.global.getString("IDOK")));
			MainPanelTest.answer(w -> !(w instanceof FormActionOldFiles), w -> w.dispose()); // "Import successful"
			OldFilesImport.offer(null);

			File[] imported = new File(MainPanel._strLocalPath).listFiles();
			assertEquals(1, imported.length);
			// The imported file keeps the old file's base name, followed by a double underscore.
			assertTrue(imported[0].getName().startsWith("Elm Street__"), imported[0].getName());
			ClsXmlDocument doc = new ClsXmlDocument(null);
			doc.loadXmlDocument(imported[0]);
			assertEquals("12 Elm Street", doc.oHeader.Address._strAddress);
			assertEquals("Smith", doc.oHeader.Buyer1._strLastName);
			assertEquals(1, doc.oHeader._intTransactiontype);
			// All four forms of the sample library come across, not only the one holding values.
			assertEquals(4, doc.data_forms.size());
			ClsFormDetail form = doc.data_forms.stream().filter(f -> f._strNumber.equals("SMP-101")).findFirst().get();
			// Value 101 is read with scope id 0 and value 107 with page 2, matching how they were
			// written.
			assertEquals("Ann Buyer", form.getData(101, 0).getValue());
			assertEquals("page two note", form.getData(107, 2).getValue());

			// With the import removed, a second import would show up as a new file.
			imported[0].delete();
			OldFilesImport.offer(null); // offered once: no dialog, nothing imported again
			assertEquals(0, new File(MainPanel._strLocalPath).listFiles().length);
		} finally {
			MainPanel._strZipForm = paths[0];
			MainPanel._strLocalPath = paths[1];
			MainPanel._strUserPath = paths[2];
		}
	}

	/**
	 * a group of one string value: scope, scope id, count; data id, access, contents, elements; content type, length,
	 * text; then a block of 4 bytes for each other content type
	 */
	private static void putValue(ByteBuffer dtx, int scope, int scopeId, int dataId, String value, short... blocks) {
		// The contents word has the string bit set plus one bit for each extra block, so a reader
		// knows which blocks follow the text.
		short contents = DataContext.datacontent_string;
		for (short block : blocks)
			contents |= block;
		// Scope, scope id and a count of 1, so each call writes exactly one value.
		dtx.putShort((short) scope).putShort((short) scopeId).putShort((short) 1);
		dtx.putInt(dataId).putShort((short) 0).putShort(contents).putShort((short) 0);
		// The length counts the terminating zero byte: "page two note" has 13 characters and is
		// written with length 14.
		dtx.putShort(DataContext.datacontent_string).putInt(value.length() + 1).put(value.getBytes()).put((byte) 0);
		// Each extra block is its type, length 4 and a four-byte payload.
		for (short block : blocks)
			dtx.putShort(block).putInt(4).putInt(0x01020304);
	}

	/**
	 * Searches depth first and clicks every button whose text matches, not only the first; buttons
	 * with other text are searched inside as containers too.
	 */
	private static void click(Container c, String text) {
		for (Component k : c.getComponents())
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				((AbstractButton) k).doClick();
			else if (k instanceof Container)
				click((Container) k, text);
	}
}
