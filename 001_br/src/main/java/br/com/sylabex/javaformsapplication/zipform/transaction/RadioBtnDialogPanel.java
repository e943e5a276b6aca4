package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A label and one radio button per choice, shown inside a JOptionPane.
 */
public class RadioBtnDialogPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JRadioButton[] buttons;

	public RadioBtnDialogPanel(String[] buttonTexts, String label, int selectedIndex) {
		setLayout(new GridLayout(0, 1));
		add(new JLabel(label));
		ButtonGroup group = new ButtonGroup();
		buttons = new JRadioButton[buttonTexts.length];
		for (int i = 0; i < buttonTexts.length; i++) {
			buttons[i] = new JRadioButton(buttonTexts[i], i == selectedIndex);
			group.add(buttons[i]);
			add(buttons[i]);
		}
	}

	/**
	 * @return the index of the selected choice, -1 when none is
	 */
	public int getSelectedButtonText() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected())
				return i;
		}
		return -1;
	}
}
