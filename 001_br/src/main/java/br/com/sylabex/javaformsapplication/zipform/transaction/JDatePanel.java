package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A date entry of the transaction contacts: a date field "MM/dd/yyyy" named
 * fieldName and, for any other text, a free-text field named fieldName + "t".
 * Space in the date field switches to free text, Escape in the free text back.
 */
public class JDatePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public JDatePanel(String fieldName, String mmddyyyy, boolean inFreeText) {
		setName(fieldName + "pnl");
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);

		final JTextFieldMaxLength freeText = ExpandingPanels.createOverWriteInput(fieldName, 20, 4, inFreeText ? mmddyyyy : "", "");
		freeText.setVisible(inFreeText);
		try {
			final JFormattedDateField date = new JFormattedDateField();
			date.setName(fieldName);
			if (!inFreeText)
				date.setText(mmddyyyy);
			date.setVisible(!inFreeText);
			date.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_SPACE) {
						date.setVisible(false);
						freeText.setVisible(true);
						freeText.requestFocus();
						revalidate();
					}
				}
			});
			add(date);
		} catch (ParseException e) {
			freeText.setVisible(true);
		}
		add(freeText);
	}
}
