package br.com.sylabex.components;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

/**
 * Spell checker of text components (jazzy's dialog checker) with the main
 * dictionary of the application; a user dictionary is set with
 * setUserDictionary before spellCheck(JTextComponent).
 */
public class ZFTextComponentSpellChecker extends JTextComponentSpellChecker {

	public ZFTextComponentSpellChecker(SpellDictionary dictionary) {
		super(dictionary);
	}
}
