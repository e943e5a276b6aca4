/*
 * Swing action that, fired from a JOptionPane, sets that pane's value to CLOSED_OPTION.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public final class CloseAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e)
	{
		// The event source must be the JOptionPane itself, or this cast throws ClassCastException.
		JOptionPane optionPane=(JOptionPane) e.getSource();
		optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
	}
}
