/*
 * A Swing InputVerifier for JFormattedDateField that accepts an empty mask or a strict MM/dd/yyyy
 * date. It turns the text red and rejects the input when the date fails to parse, and turns the
 * text black and accepts it otherwise. Any other exception, such as a component of the wrong type
 * failing the cast, also rejects the input.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class DateVerifier extends InputVerifier {

	private static final Color INVALID_COLOR = Color.red;

	private static final Color VALID_COLOR = Color.black;

	SimpleDateFormat sdf = null;

	public DateVerifier() {
		sdf = new SimpleDateFormat();
	}

	public DateVerifier(String mask) {
		sdf = new SimpleDateFormat(mask);
	}

	@Override
	public boolean verify(JComponent jc) {
		JFormattedDateField fdf = (JFormattedDateField) jc;
		try {
			String strDate = fdf.getText();
			// Removing slashes and underscores leaves only what the user actually typed into the
			// mask. Blank input then takes the else branch, which clears the value and accepts it.
			String clearStr = strDate.replaceAll("/", "");
			clearStr = clearStr.replaceAll("_", "");
			if (clearStr.trim().length() > 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
				// Strict parsing rejects out-of-range parts such as month 13 instead of rolling
				// them over into the next year.
				dateFormat.setLenient(false);
				try {
					// The whole trimmed text is parsed, but DateFormat.parse stops after a full
					// match, so extra trailing characters would not cause a rejection.
					dateFormat.parse(strDate.trim());
				} catch (ParseException pe) {
					jc.setForeground(INVALID_COLOR);
					return false;
				}
			} else {
				fdf.setValue("");
			}
			jc.setForeground(VALID_COLOR);
			return true;
		} catch (Exception e) {
			jc.setForeground(INVALID_COLOR);
			return false;
		}
	}
}
