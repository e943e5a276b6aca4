/*
 * Puts one component in a CardLayout next to an empty label, so the component can be hidden and
 * shown again while the layout keeps room for the larger of the two cards.
 */
package br.com.sylabex.ui;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Placeholder extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final String visible = "visible";
	private static final String hidden = "hidden";
	private CardLayout cardLayout_ = new CardLayout();
	
	public Placeholder(JComponent component) {
		setLayout(cardLayout_);
		add(component, visible);
		add(new JLabel(), hidden);
	}

	public void showComponent() {
		cardLayout_.show(this, visible);
	}

	public void hideComponent() {
		cardLayout_.show(this, hidden);
	}
}
