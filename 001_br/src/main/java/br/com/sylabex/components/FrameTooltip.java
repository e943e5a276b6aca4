package br.com.sylabex.components;

import javax.swing.JWindow;

/**
 * Undecorated window used as a tool tip by FormMortgageCalculator, which
 * only hides and disposes it.
 */
public class FrameTooltip extends JWindow {

	private static final long serialVersionUID = 1L;
}
