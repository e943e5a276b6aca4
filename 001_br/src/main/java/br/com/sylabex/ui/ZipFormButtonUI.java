package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Look of the ribbon buttons: flat, with a rounded highlight while the mouse
 * is over the button and a darker one while it is pressed.
 */
public class ZipFormButtonUI extends BasicButtonUI {

	private static final Color BORDER_COLOR = new Color(194, 169, 120);
	private static final Color DEFAULT_FOCUS = new Color(255, 255, 0x85);

	public void installUI(JComponent c) {
		super.installUI(c);
		((AbstractButton) c).setRolloverEnabled(true);
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();

		if (b.isEnabled() && (model.isRollover() || model.isArmed())) {
			Color color = (b instanceof RibbonButton) ? ((RibbonButton) b).getFocusColor() : DEFAULT_FOCUS;
			if (model.isArmed() && model.isPressed())
				color = color.darker();

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 8, 8);
			g2.setColor(BORDER_COLOR);
			g2.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 8, 8);
			g2.dispose();
		}
		super.paint(g, c);
	}

	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		// the pressed state is drawn in paint()
	}
}
