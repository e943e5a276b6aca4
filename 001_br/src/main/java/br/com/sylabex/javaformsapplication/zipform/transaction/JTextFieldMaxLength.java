package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.javaformsapplication.zipform.JTextFieldLimit;

import javax.swing.JTextField;

/**
 * Text field that takes at most maxLength characters and is maxLength
 * columns wide.
 */
public class JTextFieldMaxLength extends JTextField {

	private static final long serialVersionUID = 1L;

	public JTextFieldMaxLength(int maxLength) {
		this(null, maxLength);
	}

	public JTextFieldMaxLength(String text, int maxLength) {
		super(new JTextFieldLimit(maxLength), text, maxLength);
	}
}
