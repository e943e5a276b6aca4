package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ZFTextComponentSpellChecker;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.swabunga.spell.engine.SpellDictionaryHashMap;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Spell check of forms: the text fields whose datum asks for it (FieldObject.isSpell), each in
 * its own editor on the page, with jazzy's dialog, the main dictionary and the user's words.usr.
 */
public class SpellChecker  {

	/** Shows the forms in turn and checks their fields, until the user cancels; then shows the first form again. */
	public static void checkForms(SpyglassPanel panel, List<ClsFormDetail> forms) {
		ZFTextComponentSpellChecker sc = new ZFTextComponentSpellChecker(MainPanel.loadDictionary());
		try {
			// If words.usr cannot be loaded, nothing is checked and the shown form stays as it is.
			sc.setUserDictionary(new SpellDictionaryHashMap(new File(MainPanel._strUserPath, "words.usr")));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Saves pending editor text before forms are switched.
		JBaseField.saveLastEditorChange();
		ClsFormDetail shown = panel.getCurrentForm();
		// A datum shared by several fields or forms is offered once. add runs only after the
		// earlier conditions pass, and returns false for a repeat.
		Set<Object> checked = new HashSet<Object>();
		forms:
		for (ClsFormDetail form : forms) {
			panel.setActiveForm(form, Spyglass.MODE_EDIT);
			// A form still without a lan form after activation is skipped.
			if (form.getLanForm() == null)
				continue;
			for (JLanPage page : form.getLanForm().getPages())
				for (FieldObject field : page.getFieldObjects())
					if (field.isSpell() && field.isEditable() && field.getTarget() instanceof JBaseField
							&& field.getValue().trim().length() > 0 && checked.add(field.getDatum())
							&& checkField(sc, (JBaseField) field.getTarget()) == com.swabunga.spell.event.SpellChecker.SPELLCHECK_CANCEL)
						break forms;
		}
		// Also reached after a cancel, so the first form is shown again either way.
		panel.setActiveForm(shown, Spyglass.MODE_EDIT);
	}

	/** Opens the field's editor, checks it (corrections go into the field's data) and closes it. */
	private static int checkField(ZFTextComponentSpellChecker sc, JBaseField target) {
		JBaseField.autoRemoveLastEditor();
		target.createFieldEditor();
		target.scrollRectToVisible(new java.awt.Rectangle(target.getSize()));
		// Checks the active editor, which is why createFieldEditor must come first.
		int result = sc.spellCheck(JBaseField.getActiveEditor());
		JBaseField.saveLastEditorChange();
		target.removeEditor();
		return result;
	}
}
