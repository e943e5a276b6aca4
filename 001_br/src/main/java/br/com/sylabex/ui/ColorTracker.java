package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * OK listener of a color chooser dialog: keeps the chosen color.
 * getColor() returns null when the dialog was cancelled.
 */
public class ColorTracker implements ActionListener {

	private JColorChooser chooser;
	private Color color = null;

	public ColorTracker(JColorChooser chooser) {
		this.chooser = chooser;
	}

	public void actionPerformed(ActionEvent e) {
		color = chooser.getColor();
	}

	public Color getColor() {
		return color;
	}
}
