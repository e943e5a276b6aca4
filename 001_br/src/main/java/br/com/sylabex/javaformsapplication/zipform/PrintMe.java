package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Font;
import java.awt.print.PrinterException;

import javax.swing.text.JTextComponent;

/**
 * Prints a text (the amortization table) through the print dialog.
 */
public class PrintMe {

	private String _text;

	public PrintMe(String text) {
		_text = text;
	}

	/**
	 * Prints the text in the given pane, in a fixed-width font so the columns line up.
	 * @return true when it was sent to the printer
	 */
	public boolean print(JTextComponent pane) {
		pane.setFont(new Font("Monospaced", Font.PLAIN, 10));
		if (pane.getText().trim().length() == 0)
			pane.setText(_text);
		try {
			return pane.print();
		} catch (PrinterException e) {
			e.printStackTrace();
			return false;
		}
	}
}
