/*
 * Splits the tip text at each LF or CRLF and paints the lines from top to bottom. getPreferredSize
 * sizes the tip from the widest line and the line count, so both methods rely on the same split.
 */
package br.com.sylabex.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip UI that shows the tip text over several lines, one per '\n'.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	private String[] getLines(JComponent c) {
		String text = ((JToolTip) c).getTipText();
		// A null tip produces no lines.
		return text == null ? new String[0] : text.split("\r?\n");
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		FontMetrics fm = c.getFontMetrics(c.getFont());
		Insets in = c.getInsets();
		g.setColor(c.getForeground());
		int y = in.top + fm.getAscent();
		for (String line : getLines(c)) {
			g.drawString(line, in.left + 2, y);
			y += fm.getHeight();
		}
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		FontMetrics fm = c.getFontMetrics(c.getFont());
		Insets in = c.getInsets();
		String[] lines = getLines(c);
		int width = 0;
		for (String line : lines)
			width = Math.max(width, fm.stringWidth(line));
		// The tip is at least one line tall even when empty. The extra 6 and 2 pixels pad around
		// text that is drawn 2 pixels in from the left.
		return new Dimension(width + in.left + in.right + 6, fm.getHeight() * Math.max(1, lines.length) + in.top + in.bottom + 2);
	}
}
