/*
 * Fills each kind of field of the sample addendum through the form view, then checks what is
 * stored, what a reopened copy stores and what its print view draws, and that bad input is
 * refused. Each test builds a fresh transaction of two forms copied from the sample library into a
 * temporary home directory. That directory replaces MainPanel._strZipForm before each test, and
 * the old value is put back after it. Both forms live in one document, so the addendum can take
 * values from the purchase form.
 */
package br.com.sylabex.components.i32;

import static br.com.sylabex.components.i32.FormEngineTest.inkIn;
import static br.com.sylabex.components.i32.FormEngineTest.type;
import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JRadioField;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample addendum (SMP-103) holds one field of each kind: filled through the form view of a
 * transaction that also holds SMP-101, saved, reopened and laid out for print.
 */
class FieldKindsTest {

	/**
	 * Temporary directory used as the form home and as the place the transaction is saved.
	 */
	@TempDir
	Path home;

	String zipForm;
	ClsXmlDocument doc = new ClsXmlDocument(null);
	ClsFormDetail purchase, addendum;
	SpyglassPanel view = new SpyglassPanel(null);

	@BeforeEach
	void transaction() throws Exception {
		Spyglass.localUser = new LocalUser();
		// The old home is kept so restore can put it back for later tests.
		zipForm = MainPanel._strZipForm;
		MainPanel._strZipForm = home.toString();
		doc.oTransDetail._strName = "Fields";
		// The last GUID character picks the library form: '1' the purchase form, '3' the addendum,
		// which setup makes active in edit mode.
		purchase = form(doc, '1');
		addendum = form(doc, '3');
		view.setActiveForm(addendum, Spyglass.MODE_EDIT);
	}

	@AfterEach
	void restore() {
		MainPanel._strZipForm = zipForm;
	}

	static ClsFormDetail form(ClsXmlDocument doc, char n) throws Exception {
		ClsFormDetail form = new ClsFormDetail(doc);
		form._strGuId = "{6F1D2C3B-4A59-4E78-8B9A-0C1D2E3F4A5" + n + "}";
		form._strVersion = "1.0"; // as the library lists it
		form.isInTransaction = true;
		// The library is copied into each form's cache file, where the form loads it from.
		form.getCacheFile().getParentFile().mkdirs();
		Files.copy(FormEngineTest.sampleLibrary().toPath(), form.getCacheFile().toPath());
		doc.data_forms.add(form);
		return form;
	}

	static FieldObject field(ClsFormDetail form, int id, int n) {
		// n picks among fields that share a data id, e.g. 1 is the second radio button of 301 and
		// the words field of 306.
		return form.getPage(0).getFieldsFromId(id).get(n);
	}

	static void typeInline(FieldObject field, String text) {
		// Unlike type, which replaces the whole text, replaceSelection inserts at the caret and
		// keeps the paragraph's own words around it.
		JBaseField target = (JBaseField) field.getTarget();
		target.createFieldEditor();
		JBaseField.getActiveEditor().replaceSelection(text); // the caret stands in the field's part of the paragraph
		JBaseField.saveLastEditorChange();
		target.removeEditor();
	}

	/**
	 * Twelve data ids, in the order of the stored and shown arrays below.
	 */
	static final int[] IDS = { 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312 };

	@Test
	void everyKindTypedInTheFormViewIsKeptAndShownAfterReopening() throws Exception {
		view.setActiveForm(purchase, Spyglass.MODE_EDIT);
		type(field(purchase, 101, 0), "Jane Doe");
		view.setActiveForm(addendum, Spyglass.MODE_EDIT);
		// Shown again after the purchase form, the addendum copies the buyer into datum 311.
		assertEquals("Jane Doe", addendum.getData(311, 1).getValue()); // copied from SMP-101 when the addendum is shown
		JRadioField tenant = (JRadioField) field(addendum, 301, 1).getTarget();
		// A click on the second button of 301 stores Tenant.
		tenant.mouseClicked(new MouseEvent(tenant, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		type(field(addendum, 302, 0), "Condominium");
		type(field(addendum, 303, 0), "5555550100");
		type(field(addendum, 304, 0), "one\ntwo\nthree");
		typeInline(field(addendum, 305, 0), "fix the roof");
		type(field(addendum, 306, 0), "1250.50");
		type(field(addendum, 308, 0), "01/01/2027");
		type(field(addendum, 309, 0), "01/31/2027");
		// the scripts: an if, a date difference, SMP-101's buyer, a text function
		String[] stored = { "Tenant", "Condominium", "5555550100", "one\ntwo\nthree", "fix the roof", "1250.50", "Large",
				"20270101", "20270131", "30.0", "Jane Doe", "555" };
		for (int i = 0; i < IDS.length; i++)
			assertEquals(stored[i], addendum.getData(IDS[i], 1).getValue(), "datum " + IDS[i]);

		// Saved to disk and read back; the addendum is data_forms index 1 because it was added
		// second.
		assertTrue(doc.saveTransactionPath(home.toString(), "", false));
		ClsXmlDocument reopened = new ClsXmlDocument(null);
		assertTrue(reopened.loadXmlDocument(new File(doc._strFileToSavePath)));
		ClsFormDetail again = reopened.data_forms.get(1);
		// the print view, without the form ever shown for editing, puts the values on the page
		new SpyglassPanel(null).setActiveForm(again, Spyglass.MODE_PRINT);
		for (int i = 0; i < IDS.length; i++)
			assertEquals(stored[i], again.getData(IDS[i], 1).getValue(), "datum " + IDS[i]);
		// On the page, values are formatted: the phone is masked, the amount has a thousands
		// separator, dates have two-digit years and 30 has no decimal. Empty entries are checked
		// separately below.
		String[] shown = { "", "Condominium", "(555)555-0100", "one\ntwo\nthree", "", "1,250.50", "Large", "01/01/27",
				"01/31/27", "30", "Jane Doe", "555" };
		for (int i = 0; i < IDS.length; i++)
			if (shown[i].length() > 0)
				assertEquals(shown[i], field(again, IDS[i], 0).getTextBlock().getText(), "field " + IDS[i]);
		assertEquals("X", field(again, 301, 1).getTextBlock().getText());
		assertTrue(field(again, 305, 0).getTextBlock().getText().contains("closing: \tfix the roof Receipts"));
		assertTrue(field(again, 305, 0).getTarget().getWidth() > 50, "the inline field covers its words");
		// The second field of 306 spells the amount in check style, without a unit.
		assertEquals("one thousand, two hundred fifty and 50/100", field(again, 306, 1).getTextBlock().getText());
	}

	@Test
	void lettersInTheMaskAndADateThatDoesNotExistAreRefusedAndTheRequiredDateIsAskedFor() {
		type(field(addendum, 303, 0), "abc5555550100x");
		// Letters are dropped by the mask and only the digits are stored.
		assertEquals("5555550100", addendum.getData(303, 1).getValue());
		type(field(addendum, 308, 0), "02/30/2027");
		// February 30 is refused, leaving the required date empty, so the form is not valid for
		// print until a real date is typed.
		assertEquals("", addendum.getData(308, 1).getValue());
		FormSelection print = new FormSelection(addendum);
		assertFalse(print.isValidForPrint());
		type(field(addendum, 308, 0), "02/28/2027");
		assertTrue(print.isValidForPrint());
		// no amount, no words
		type(field(addendum, 306, 0), "7");
		type(field(addendum, 306, 0), "");
		assertEquals("", field(addendum, 306, 1).getTextBlock().getText());
	}

	@Test
	void theInlineValueIsDrawnInItsParagraphNotOverThePrintedWords() {
		Spyglass page = view.getSpyglassList().get(0);
		// A baseline image before anything is typed.
		BufferedImage empty = paint(page);
		FieldObject repairs = field(addendum, 305, 0);
		((JBaseField) repairs.getTarget()).createFieldEditor();
		JBaseField.getActiveEditor().replaceSelection("fix the roof, paint the fence and replace the broken kitchen window");
		// the words wrap onto the paragraph's second line, in the editor and on the page once it is left
		assertTrue(secondLineInk(paint(page)) > secondLineInk(empty) + 200);
		JBaseField.saveLastEditorChange();
		((JBaseField) repairs.getTarget()).removeEditor();
		BufferedImage filled = paint(page);
		// The text stays wrapped after the value is saved and the editor removed.
		assertTrue(secondLineInk(filled) > secondLineInk(empty) + 200);
		// the first line up to "closing:" is unchanged
		assertEquals(inkIn(empty, 72, 226, 400, 237), inkIn(filled, 72, 226, 400, 237));
	}

	/**
	 * Dark pixels in the band x 72–400, y 237–248, where the paragraph's second line is drawn.
	 */
	static int secondLineInk(BufferedImage img) {
		return inkIn(img, 72, 237, 400, 248);
	}

	/**
	 * Paints the page into an RGB image of its own size for pixel counting.
	 */
	static BufferedImage paint(Spyglass page) {
		BufferedImage img = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		page.paint(g);
		g.dispose();
		return img;
	}
}
