/*
 * Flat, non-focusable JButton that swaps between two classpath icons on mouse enter and exit. When
 * marked as a popup, it draws a small black downward triangle at its bottom center. It also holds
 * a focus color that RibbonOptionPanel reads and replaces, and an accelerator key stroke whose
 * only effect is a property change event.
 */
package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

public class RibbonButton extends JButton {
	/**
	 * Starts at RGB 255,255,133; RibbonOptionPanel uses it as the dialog's initial color.
	 */
	private Color focusColor = new Color(255,255,0x85);

	/**
	 * Empty names leave the icon unchanged on rollover.
	 */
	protected String _imageMain = "";
	protected String _imageOver = "";
	protected boolean _isPopup;

	public RibbonButton() {
		this(null, null);
	}

	public RibbonButton(ImageIcon imageResource) {
		this(null, imageResource);
	}

	public RibbonButton(String text, ImageIcon imageResource) {
		super(text, imageResource);
		setBorder(new EmptyBorder(5, 10, 5, 10));
		setContentAreaFilled(false);
		setFocusPainted(false);
		// Not focusable, so clicks never move keyboard focus to it.
		setFocusable(false);

		setOpaque(false);
		addMouseListener(new RolloverListener());
	}

	public Color getFocusColor() {
		return focusColor;
	}

	public void setFocusColor(Color newColor) {
		focusColor = newColor;
	}

	public void setImageMain(String imageMain) {
		_imageMain = imageMain;
	}

	public void setImageOver(String imageOver) {
		_imageOver = imageOver;
	}

	public void setEnablePopup(boolean isPopup) {
		_isPopup = isPopup;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (_isPopup) {
			Dimension size = getSize();
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.black);

			// For a 40x60 button, start is (20,58) and the triangle's corners are (20,61), (16,54)
			// and (24,54).
			Point start = new Point(size.width / 2, size.height - 2);
			Polygon pol = new Polygon();

			pol.addPoint(start.x, start.y + 3);
			pol.addPoint(start.x - 4, start.y - 4);
			pol.addPoint(start.x + 4, start.y - 4);
			g2.fill(pol);
		}

	}

	private final class RolloverListener extends MouseInputAdapter {
		@Override
		public void mouseEntered(MouseEvent e) {
			// Loads /images/<name>.png from the classpath root anew on each mouse event.
			if (_imageOver.length() > 0)
				setIcon(new ImageIcon(getClass().getResource("/images/" + _imageOver + ".png")));
			repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (_imageMain.length() > 0)
				setIcon(new ImageIcon(getClass().getResource("/images/" + _imageMain + ".png")));
			repaint();
		}
	}

	private KeyStroke accelerator;

	/**
	 * Fires "accelerator" with the old and new values; nothing here binds the key.
	 */
	public void setAccelerator(final KeyStroke keyStroke) {
		final KeyStroke oldAccelerator = accelerator;
		accelerator = keyStroke;
		firePropertyChange("accelerator", oldAccelerator, accelerator);
	}

}
