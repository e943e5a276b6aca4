/*
 * Caps how many characters a Swing text document holds; a limit of zero or less means no cap and a
 * null insert is ignored.
 */
package br.com.sylabex.javaformsapplication.zipform;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that takes at most a given number of characters
 * (0 = no limit).
 */
public class JTextFieldLimit extends PlainDocument {

	private static final long serialVersionUID = 1L;
	private int limit;

	public JTextFieldLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null)
			return;
		if (limit <= 0) {
			super.insertString(offset, str, attr);
			return;
		}
		// This is the room left. For example, limit 5 with 3 characters held gives 2, so pasting
		// "abcd" keeps "ab", and a full document drops the insert.
		int capacity = limit - getLength();
		if (capacity <= 0)
			return;
		if (str.length() > capacity)
			str = str.substring(0, capacity);
		super.insertString(offset, str, attr);
	}
}
