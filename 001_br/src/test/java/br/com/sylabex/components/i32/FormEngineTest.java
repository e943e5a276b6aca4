/*
 * Tests the form engine through ClsFormDetail as the program uses it: the sample library is copied
 * into a form's cache file under a temporary home directory, then opened, laid out, typed into,
 * painted and checked pixel by pixel. A damaged copy of the library checks that a bad page image
 * shows an error message while the other pages still load. Lower-level readers get small direct
 * checks: zero-terminated strings, run-length bitmap lines and a page header with only a paper
 * code. The static helpers sampleLibrary, type and inkIn are also used by FieldKindsTest.
 */
package br.com.sylabex.components.i32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The form engine as the program joins it: the sample library (served by the account stand-in)
 * is the downloaded cache file of a ClsFormDetail, which opens it with JLanyard.
 */
public class FormEngineTest {

	/**
	 * GUID of the purchase form SMP-101 in the sample library, whose name the second test reads
	 * back.
	 */
	static final String GUID = "{6F1D2C3B-4A59-4E78-8B9A-0C1D2E3F4A51}";

	@TempDir
	Path home;

	/**
	 * Looks from the parent directory first and falls back to the module-relative path, so the
	 * test runs from either working directory.
	 */
	static File sampleLibrary() {
		File f = new File("../stubs/src/main/resources/stubdata/forms/sample-library.zfx");
		return f.exists() ? f : new File("stubs/src/main/resources/stubdata/forms/sample-library.zfx");
	}

	String zipForm;

	@BeforeEach
	void user() {
		// Each test gets a new local user and its own temporary home directory; the old home is
		// restored afterwards.
		Spyglass.localUser = new LocalUser();
		zipForm = MainPanel._strZipForm;
		MainPanel._strZipForm = home.toString();
	}

	@AfterEach
	void restore() {
		MainPanel._strZipForm = zipForm;
	}

	/** the form as a download leaves it: the library file in the form cache */
	ClsFormDetail downloadedForm(File library) throws Exception {
		ClsFormDetail form = new ClsFormDetail(new ClsXmlDocument(null));
		form._strGuId = GUID;
		form._strNumber = "SMP-101";
		// GUID and number are set before getCacheFile is asked for the path, and the library is
		// copied there as a download would leave it.
		File cache = form.getCacheFile();
		cache.getParentFile().mkdirs();
		Files.copy(library.toPath(), cache.toPath());
		return form;
	}

	FieldObject field(JLanPage page, int dataId) {
		// The first field bound to the data id on that page.
		return page.getFieldsFromId(dataId).get(0);
	}

	@Test
	void libraryOpensAndListsItsForms() {
		JLanyard lanyard = new JLanyard();
		assertTrue(lanyard.Open(sampleLibrary()));
		// Four forms; SMP-101 has two pages and SMP-102 one, read without opening the pages.
		assertEquals(4, lanyard._formList.size());
		assertEquals(2, lanyard._formList.get("SMP-101").getPageCountWithoutOpen());
		assertEquals(1, lanyard._formList.get("SMP-102").getPageCountWithoutOpen());
		assertTrue(lanyard.loadLibraryInfoColl().containsKey("SAMPLE"));
		lanyard.Close();
	}

	@Test
	void formLoadsThroughClsFormDetailWithPagesAndFields() throws Exception {
		ClsFormDetail form = downloadedForm(sampleLibrary());
		// getLanForm opens the cached library and fills the form's name, library version and page
		// count from it.
		JLanForm lan = form.getLanForm();
		assertNotNull(lan);
		assertEquals("Sample Purchase Agreement", form._strName);
		assertEquals(GUID, form._strGuId);
		assertEquals("1.0", form._strLibraryVersion);
		assertEquals(2, form.getPagesCount());

		// Pages are loaded before their fields are counted.
		lan.loadPages(true);
		JLanPage page1 = form.getPage(0);
		assertEquals(7, page1.getFieldObjects().size());
		assertEquals(2, field(page1, 102).getDatum().getDataType()); // date
		assertEquals(3, field(page1, 106).getDatum().getDataType()); // check box
		assertTrue(field(page1, 105).getDatum().Calculated());
		assertEquals(4, form.getPage(1).getFieldObjects().size()); // two fields, two signatures
	}

	@Test
	void pageDrawsItsStaticText() throws Exception {
		ClsFormDetail form = downloadedForm(sampleLibrary());
		JLanPage page = form.getPage(0);
		Spyglass spy = new Spyglass(null, form.getLanForm(), page, 1, 0);
		assertEquals(612, spy.getPreferredSize().width); // 8.5 in at 72 dpi

		BufferedImage img = new BufferedImage(spy.getWidth(), spy.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		spy.paint(g);
		g.dispose();
		// the title text: (1000,500)-(7500,800) in 1/1000 inch
		assertTrue(inkIn(img, 72, 36, 540, 58) > 20);
		// below the last field the page is blank (inside the border)
		assertEquals(0, inkIn(img, 60, 400, 560, 700));
	}

	/**
	 * Counts pixels whose red component is below 128 in the half-open box [x0, x1) × [y0, y1); on
	 * a white page this is the ink drawn there.
	 */
	static int inkIn(BufferedImage img, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (new Color(img.getRGB(x, y)).getRed() < 128)
					n++;
		return n;
	}

	/** types text into the field's editor as the user does, then leaves it */
	static void type(FieldObject field, String text) {
		// setText replaces the whole content, and the change is saved before the editor is removed
		// so the datum gets the value.
		JBaseField target = (JBaseField) field.getTarget();
		target.createFieldEditor();
		JTextComponent editor = JBaseField.getActiveEditor();
		editor.setText(text);
		JBaseField.saveLastEditorChange();
		target.removeEditor();
	}

	@Test
	void typingStoresTheValueAndTheCalculatedFieldFollows() throws Exception {
		ClsFormDetail form = downloadedForm(sampleLibrary());
		JLanPage page = form.getPage(0);
		// The page is laid out in a Spyglass before its fields are typed into, as the form view
		// does.
		new Spyglass(null, form.getLanForm(), page, 1, 0);

		type(field(page, 101), "Jane Doe");
		assertEquals("Jane Doe", form.getData(101, 0).getValue());
		// the same datum on page 2 shows it
		new Spyglass(null, form.getLanForm(), form.getPage(1), 2, 0);
		assertEquals("Jane Doe", field(form.getPage(1), 101).getTextBlock().getText());

		type(field(page, 103), "1000");
		type(field(page, 104), "250.50");
		assertEquals(1000.0, Double.parseDouble(form.getData(103, 1).getValue()));
		// The calculated field 105 follows as 1000 + 250.50 = 1250.5.
		assertEquals(1250.5, Double.parseDouble(form.getData(105, 1).getValue()), 1e-9);
	}

	@Test
	void aDamagedPageImageIsReportedNotACrash() throws Exception {
		// the first page's image stream cut short
		File damaged = home.resolve("damaged.zfx").toFile();
		try (POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(sampleLibrary()))) {
			org.apache.poi.poifs.filesystem.DirectoryNode embedded = (org.apache.poi.poifs.filesystem.DirectoryNode) fs.getRoot().getEntry(JLanyard.EMBEDDED_STORAGE);
			embedded.createOrUpdateDocument("F1P1IMG", new java.io.ByteArrayInputStream(new byte[] { 0x45, 0x64, 7, 0, 0, 0, 0 }));
			try (FileOutputStream out = new FileOutputStream(damaged)) {
				fs.writeFilesystem(out);
			}
		}
		ClsFormDetail form = downloadedForm(damaged);
		Map<String, Object> seen = new HashMap<String, Object>();
		// Loading runs on its own thread so this thread can find the error dialog, read its
		// message and close it; any Throwable is kept to show whether the load crashed.
		Thread load = new Thread(() -> {
			try {
				form.getLanForm().loadPages(true);
			} catch (Throwable t) {
				seen.put("crash", t);
			}
		});
		load.start();
		String message = null;
		// Polls every 100 ms for up to 100 rounds, about 10 seconds, until a showing dialog is
		// found.
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					message = String.valueOf(pane.getMessage());
					w.dispose();
				}
			}
		}
		// Waits up to 10 seconds for the load to end before checking.
		load.join(10000);
		assertEquals(Resources.global.getString("CANT_LOAD_UFF"), message);
		assertFalse(seen.containsKey("crash"));
		// The damaged page loads with no fields, while page 2 still loads all four.
		assertEquals(0, form.getPage(0).getFieldObjects().size());
		assertEquals(4, form.getPage(1).getFieldObjects().size()); // two fields, two signatures

		// A plain directory is not a library, so Open returns false.
		assertFalse(new JLanyard().Open(new File(home.toFile(), "forms"))); // not a library
	}

	@Test
	void stringsAndRunsReadOneAfterAnother() throws Exception {
		// a heap of zero-terminated strings, as readHeapTex reads it
		JSource heap = new JSource(new byte[] { 'a', 'b', 0, 'c', 0 });
		// Each read stops at a zero byte and moves past it, so the next read starts at c.
		assertEquals("ab", heap.ReadCString());
		assertEquals("c", heap.ReadCString());
		// bitmap lines from packed runs: a no-op byte, a run of four 7s over two lines, a literal pair
		JRleSource bits = new JRleSource(new JSource(new byte[] { (byte) 0x80, (byte) 0xFD, 7, 1, 'a', 'b' }), true);
		assertEquals("[7, 7]", java.util.Arrays.toString(bits.Read(2).array()));
		assertEquals("[7, 7]", java.util.Arrays.toString(bits.Read(2).array()));
		assertEquals("[97, 98]", java.util.Arrays.toString(bits.Read(2).array()));
	}

	@Test
	void aPaperCodeWithoutSizeIsLetter() throws Exception {
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader("<page papersize=\"2\"><layers><layer units=\"1000\"/></layers></page>")));
		ImageHeader header = new ImageHeader();
		header.read(new XSource(doc.getDocumentElement()));
		// Paper code 2 with no size gives letter, 8.5 × 11 inches in the layer's 1/1000 inch
		// units: 8500 by 11000.
		assertEquals(8500, header.width);
		assertEquals(11000, header.height);
	}
}
