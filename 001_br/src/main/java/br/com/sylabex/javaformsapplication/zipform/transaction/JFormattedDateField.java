package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Text field for a date typed into the mask "MM/dd/yyyy" ("_" where no digit
 * is typed yet), checked by DateVerifier.
 */
public class JFormattedDateField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;

	public JFormattedDateField() throws ParseException {
		MaskFormatter mask = new MaskFormatter("##/##/####");
		mask.setPlaceholderCharacter('_');
		setFormatterFactory(new DefaultFormatterFactory(mask));
		setColumns(8);
		setInputVerifier(new DateVerifier("MM/dd/yyyy"));
	}
}
