/*
 * Phone-number input that takes ten digits into a fixed "(###) ###-####" pattern.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Text field for a phone number, typed into the mask "(###) ###-####".
 */
public class JFormattedPhoneField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;

	public JFormattedPhoneField() throws ParseException {
		MaskFormatter mask = new MaskFormatter("(###) ###-####");
		// Digits not yet typed show as "_", so an empty field reads "(___) ___-____".
		mask.setPlaceholderCharacter('_');
		setFormatterFactory(new DefaultFormatterFactory(mask));
		setColumns(10);
	}
}
