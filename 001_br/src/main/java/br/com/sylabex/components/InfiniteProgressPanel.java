/*
 * Paints a translucent white veil, a ring of bars whose brightness runs round, and optional
 * centred text below. Showing or hiding the panel starts or stops a Swing timer. Each tick
 * advances step and repaints, so the animation runs only while the panel is visible.
 */
package br.com.sylabex.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Glass pane with a turning ring of bars and a text: shown while a long task runs,
 * it takes the mouse clicks so that nothing under it can be used meanwhile.
 */
public class InfiniteProgressPanel extends JComponent implements ActionListener {

	private static final long serialVersionUID = 1L;

	private String text;
	private int barsCount;
	private int step;
	/**
	 * Field initialisers run before the constructor body, so this timer already exists when the
	 * constructor calls setVisible(false).
	 */
	private Timer timer = new Timer(100, this);

	public InfiniteProgressPanel(String text, int barsCount) {
		this.text = text;
		this.barsCount = barsCount;
		setOpaque(false);
		// An empty listener still makes the panel a mouse target, so clicks land here instead of
		// on the components beneath it.
		addMouseListener(new MouseAdapter() {});
		setVisible(false);
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void start() {
		setVisible(true);
	}

	public void stop() {
		setVisible(false);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			timer.start();
		else
			timer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		// barsCount must be above zero, because both this modulo and the fade calculation divide
		// by it.
		step = (step + 1) % barsCount;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(255, 255, 255, 120));
		g2.fillRect(0, 0, getWidth(), getHeight());
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		g2.translate(cx, cy);
		for (int i = 0; i < barsCount; i++) {
			// A bar k places behind step fades to 255 - 200*k/barsCount. With 12 bars, k=0 gives
			// 255, k=1 gives 239 and k=11 gives 72.
			int alpha = 255 - 200 * ((i - step + barsCount) % barsCount) / barsCount;
			g2.setColor(new Color(60, 60, 60, alpha));
			g2.fillRoundRect(12, -3, 16, 6, 6, 6);
			g2.rotate(2 * Math.PI / barsCount);
		}
		g2.dispose();
		if (text != null && text.length() > 0) {
			g.setColor(Color.DARK_GRAY);
			// The text is drawn with g, not g2, because g2 is translated, rotated and already
			// disposed. Its baseline sits 50 pixels below the centre.
			g.drawString(text, cx - g.getFontMetrics().stringWidth(text) / 2, cy + 50);
		}
	}
}
