/*
 * Provides a label that acts as a hyperlink. It draws its own underline under the text and shows a
 * hand cursor. A click switches the text to the visited colour and opens the stored URL through
 * DesktopBrowserLauncher.
 */
package br.com.sylabex.javaformsapplication.zipform;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

public class URLLabel extends JLabel implements MouseListener {
	private static final long serialVersionUID = 1L;

	private String url;
	private Color unvisitedURL = Color.BLUE;
	private Color visitedURL = Color.MAGENTA;

	public URLLabel(String url, String text) {
		super(text);
		this.setForeground(unvisitedURL);
		try {
			this.url = url;

			this.addMouseListener(this);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		Dimension d = getSize();
		FontMetrics fm = getFontMetrics(getFont());
		// The underline sits one font descent above the bottom edge and spans the text width from
		// x = 0, whatever the label's alignment.
		int y = d.height - fm.getDescent();
		int x = fm.stringWidth(getText());
		g.drawLine(0, y, x, y);
	}

	/**
	 * Neither colour setter repaints; the unvisited colour is applied only in the constructor, and
	 * the visited colour on the next click.
	 */
	public void setUnvisitedURLColor(Color c) {
		unvisitedURL = c;
	}

	public void setVisitedURLColor(Color c) {
		visitedURL = c;
	}

	public void mouseClicked(MouseEvent e) {
		this.setForeground(this.visitedURL);
		DesktopBrowserLauncher.openUrl(url);
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}
}
