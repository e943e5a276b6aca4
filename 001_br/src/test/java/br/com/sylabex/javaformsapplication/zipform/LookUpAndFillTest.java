/*
 * Drives look-up lists, Fill Empty Fields, Quick Fill, IntelliCopy and form scope fields through
 * MainPanel commands and the dialogs they open. Results are read from the fields, the document
 * data and the files under _strDatPath. MainPanelTest's start and stop set up and tear down the
 * signed-in panel in the shared temporary home. Most tests open a new transaction with
 * transaction(name, index), type into fields with type(), and answer each dialog through a
 * reaction registered with MainPanelTest.answer before the command that opens it.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

/**
 * Look-up fields, Quick Fill, Fill Empty Fields (N/A) and IntelliCopy, driven as the Edit tab and
 * the Edit Menu drive them, on the sample forms SMP-101 (look-up TitleCompany 110), SMP-102
 * (TitleCompany 111, IntelliFill D110) and SMP-103 (every field kind).
 */
class LookUpAndFillTest {

	@TempDir
	static File home;

	private static MainPanel main;

	@BeforeAll
	static void start() throws Exception {
		// MainPanelTest reads this folder when it starts, so it is set first.
		MainPanelTest.home = home;
		MainPanelTest.start();
		main = MainPanel.getInstance();
		// Spyglass reads the local user from this static.
		Spyglass.localUser = main.currentUser;
	}

	@AfterAll
	static void stop() throws Exception {
		MainPanelTest.stop();
	}

	@Test
	void lookUpEntryOfOneTransactionIsOfferedInTheNextAndALockedOneStays() throws Exception {
		// The value typed in field 110 of the first form is added to the title company look-up
		// list.
		type(field(transaction("First", 0), 110), "Acme Title");
		assertTrue(main.closeTransaction(false));
		FieldObject title = field(transaction("Second", 1), 111);
		CffDataProperties.DatumModel list = title.getDatum().getDataModel();
		// The second form's field 111 uses the same list, and the entry typed in the closed
		// transaction is its last element.
		assertEquals("Acme Title", list.getElementAt(list.getSize() - 1));

		String[] said = new String[1];
		MainPanelTest.answer(w -> w instanceof FormLookupFields, w -> {
			// The lock is turned on before Clear Field, so clearing is refused with a message,
			// which the inner reaction records and dismisses.
			button(w, "jToggleLockButton").doClick();
			MainPanelTest.answer(d -> MainPanelTest.optionPane(d) != null, d -> {
				said[0] = (String) MainPanelTest.optionPane(d).getMessage();
				MainPanelTest.optionPane(d).setValue(JOptionPane.OK_OPTION);
			});
			button(w, "close32").doClick(); // Clear Field
			button(w, "jButtonClose").doClick();
		});
		command("lookUp32");
		assertEquals(Resources.global.getString("CANNOT_CLEAR_LOCKED_FIELD"), said[0]);
		// Typing a new value while the list is locked adds nothing to the file on disk.
		type(title, "Zed Title");
		File dat = new File(MainPanel._strDatPath, "TitleCompany.dat");
		assertEquals("Acme Title", Files.readString(dat.toPath()).trim());
		// The lock is kept as a file beside the list; deleting it unlocks the list for later
		// tests, and the assertion shows the file existed.
		assertTrue(new File(dat.getPath() + ".lock").delete());
	}

	@Test
	void entriesTypedOnTwoLinesOfAnEmptyListAreTwoEntries() throws Exception {
		noLookUpLists();
		CffDataProperties.DatumModel list = field(transaction("Lines", 0), 110).getDatum().getDataModel();
		assertEquals(0, list.getSize());
		MainPanelTest.answer(w -> w instanceof FormLookupFields, w -> {
			// Two lines typed into the empty list's text pane are saved as two entries once the
			// confirmation is answered OK.
			MainPanelTest.part(w, "jTextPane", JTextPane.class).replaceSelection("Omega Title\nGamma Title LLC");
			MainPanelTest.answer(d -> MainPanelTest.optionPane(d) != null, d -> MainPanelTest.optionPane(d).setValue(JOptionPane.OK_OPTION));
			button(w, "save32").doClick();
			button(w, "jButtonClose").doClick();
		});
		command("lookUp32");
		assertEquals(2, list.getSize());
		// Compared as a set, since the test does not fix the order of the entries.
		assertEquals(Set.of("Omega Title", "Gamma Title LLC"), Set.of(list.getElementAt(0), list.getElementAt(1)));
		// Resets again so later tests start without this list.
		noLookUpLists();
	}

	/** as at a start without look-up lists */
	private static void noLookUpLists() throws Exception {
		// Disposes the loaded lists and deletes the file so nothing is read back.
		FieldsLookUpManager.getInstance().disposeAll();
		Files.deleteIfExists(new File(MainPanel._strDatPath, "TitleCompany.dat").toPath());
	}

	@Test
	void fillEmptyFieldsPutsTheTextInTheEmptyTextFieldsAndRemovesItAgain() {
		ClsFormDetail form = transaction("Empty", 2);
		// Field 304 already holds text; the other four fields compared are empty.
		field(form, 304).setValue("See inspection");
		answerNA("IDAPPLY");
		command("fillNA");
		// Applying N/A fills only 305 of the empty fields; 301, 302 and 303 stay empty, and 304
		// keeps its own text.
		assertEquals("See inspection|N/A|||", values(form, 304, 305, 301, 302, 303));
		answerNA("IDREMOVE");
		command("fillNA");
		// Removing takes N/A out of 305 and leaves 304 unchanged.
		assertEquals("See inspection||||", values(form, 304, 305, 301, 302, 303));
	}

	@Test
	void quickFillShowsTheFieldsToFillAndTheirValuesReachTheData() {
		ClsFormDetail form = transaction("Quick", 2);
		// The first dialogView32 turns on dialog mode for the spyglass and its fields.
		command("dialogView32");
		Spyglass spy = main._spyglassPanel.getSpyglassList().get(0);
		FieldObject repairs = field(form, 305), phone = field(form, 303);
		assertTrue(spy.isDialogMode() && repairs.isDialogMode());
		// The two fields share a left edge, with the phone field above repairs.
		assertEquals(repairs.getTarget().getX(), phone.getTarget().getX());
		assertTrue(phone.getTarget().getY() < repairs.getTarget().getY());
		assertFalse(field(form, 307).getTarget().isVisible()); // calculated: not filled by the user
		type(repairs, "Fix the roof");
		assertEquals("Fix the roof", repairs.getValue());

		// The second dialogView32 switches dialog mode off again.
		command("dialogView32");
		assertFalse(main._spyglassPanel.getSpyglassList().get(0).isDialogMode() || repairs.isDialogMode());
		assertTrue(field(form, 307).getTarget().isVisible());
		// The typed value reaches the form's text block, followed by the text that comes after it.
		assertTrue(repairs.getTextBlock().getText().contains("Fix the roof Receipts"));
	}

	@Test
	void intelliCopyFillsTheEmptyFieldsOrOverwritesAsAsked() {
		transaction("Copy", 0);
		main._Document.getData(110).setValue("Acme Title");
		// Field 111 was empty, so with empty-only set IntelliCopy copies 110 into it.
		assertEquals("Acme Title", addIntelliCopied(true));
		main._Document.getData(110).setValue("Best Title");
		// With empty-only set, 111 already holds the earlier value and keeps it, although 110
		// changed.
		assertEquals("Acme Title", addIntelliCopied(true));
		// Without empty-only, 111 is overwritten with the current value of 110.
		assertEquals("Best Title", addIntelliCopied(false));
	}

	@Test
	void aFormScopeValueIsKeptByItsOwnCopyOfTheFormThroughSaveAndReopen() {
		ClsFormDetail first = transaction("Two Addenda", 2);
		type(field(first, 304), "Roof"); // Remarks, a form scope field
		// The same form added again is a second copy with its own form scope data.
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(2), false);
		ClsFormDetail second = main._spyglassPanel.getCurrentForm();
		assertEquals("", field(second, 304).getValue());
		type(field(second, 304), "Windows");
		assertEquals("Roof", field(first, 304).getValue());
		command("save32");
		assertTrue(main.closeTransaction());
		// recent_0 reopens the first entry of the recent list, the transaction just saved.
		command("recent_0");
		// Each copy keeps its own value after the reopen, read through data_forms in the order the
		// copies were added.
		assertEquals("Roof", main._Document.data_forms.get(0).getData(304, 1).getValue());
		assertEquals("Windows", main._Document.data_forms.get(1).getData(304, 1).getValue());
	}

	/** adds SMP-102 again and answers IntelliCopy's question: its title company afterwards */
	private String addIntelliCopied(boolean emptyOnly) {
		// Removes form index 1 by GUID so the add below runs IntelliCopy again; on the first call
		// the form is not yet in the transaction.
		main.removeTransactionForm(main.currentUser.libraries.get(0)._forms.get(1)._strGuId);
		MainPanelTest.answer(w -> w instanceof FormApplyIntelliCopyToEmpty, w -> {
			// The check box chooses empty fields only before Apply is pressed.
			MainPanelTest.part(w, "jCheckBox", JCheckBox.class).setSelected(emptyOnly);
			button(w, "jButtonApply").doClick();
		});
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(1), false);
		return main._Document.getDatumValue(111);
	}

	private void answerNA(String key) {
		// Clicks the FormNA button whose text is the localized string of the key, IDAPPLY or
		// IDREMOVE.
		MainPanelTest.answer(w -> w instanceof FormNA, w -> {
			for (Component c : MainPanelTest.all(w))
				if (c instanceof AbstractButton && Resources.global.getString(key).equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
		});
	}

	/** a new transaction with the sample library's form index */
	private ClsFormDetail transaction(String name, int index) {
		assertTrue(main.closeTransaction(false));
		// The reaction fills in the name in the header dialog that new32 opens and presses its
		// default button.
		MainPanelTest.answer(w -> w instanceof FormTransactionHeader, w -> {
			((FormTransactionHeader) w).getTextField().setText(name);
			((FormTransactionHeader) w).getRootPane().getDefaultButton().doClick();
		});
		command("new32");
		main.addTransactionForm(main.currentUser.libraries.get(0)._forms.get(index), false);
		// The form just added is the current one of the spyglass panel.
		return main._spyglassPanel.getCurrentForm();
	}

	private static FieldObject field(ClsFormDetail form, int id) {
		// The first field with that id on the form's first page.
		return form.getPage(0).getFieldsFromId(id).get(0);
	}

	private static String values(ClsFormDetail form, int... ids) {
		List<String> list = new ArrayList<String>();
		for (int id : ids)
			list.add(field(form, id).getValue());
		// Joined with a bar, so an empty field shows as nothing between two bars.
		return String.join("|", list);
	}

	/** types into the field's editor and leaves it, as the user does */
	private static void type(FieldObject field, String text) {
		((JBaseField) field.getTarget()).createFieldEditor();
		// The change is saved before the editor is removed, so the text reaches the field's data.
		JBaseField.getActiveEditor().setText(text);
		JBaseField.saveLastEditorChange();
		JBaseField.autoRemoveLastEditor();
	}

	private void command(String cmd) {
		// Sends the command string to the panel as a menu or toolbar action would.
		main.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
	}

	/** a button of the dialog by its field name or its action command */
	private static AbstractButton button(Window w, String name) {
		// Matches by action command first and falls back to MainPanelTest.part by field name.
		for (Component c : MainPanelTest.all(w))
			if (c instanceof AbstractButton && name.equals(((AbstractButton) c).getActionCommand()))
				return (AbstractButton) c;
		return MainPanelTest.part(w, name);
	}
}
