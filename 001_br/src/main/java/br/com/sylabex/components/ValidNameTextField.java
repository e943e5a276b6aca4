package br.com.sylabex.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field for names that become file names (transactions, templates):
 * the characters a file name cannot hold are not taken.
 */
public class ValidNameTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/** The characters ClsTransactionDetail.decodeTransactionName takes out. */
	public static final String INVALID_CHARS = "/\\:*?\"<>|";

	public ValidNameTextField() {
		super();
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null)
					return;
				StringBuilder sb = new StringBuilder();
				for (char c : str.toCharArray())
					if (INVALID_CHARS.indexOf(c) < 0)
						sb.append(c);
				super.insertString(offs, sb.toString(), a);
			}
		});
	}
}
