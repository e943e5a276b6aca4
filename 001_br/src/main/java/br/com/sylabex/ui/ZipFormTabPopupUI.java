/*
 * Paints an icon at the right edge of each tab of a RibbonTabbedPane and opens that tab's popup
 * menu when the icon is clicked. Mouse motion keeps rolloverTab up to date, and paint uses it to
 * draw the hovered, enabled tab with activeIcon. getIconBounds serves both drawing and hit
 * testing, so drawing and clicking use the same rectangles.
 */
package br.com.sylabex.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Draws a popup icon on the right side of each tab of a RibbonTabbedPane.
 * The icon under the mouse is drawn active; a click on it opens the popup
 * menu of the tab's ribbon bar below the tab.
 */
public class ZipFormTabPopupUI implements MouseListener, MouseMotionListener {

	private RibbonTabbedPane tabPane;
	private ImageIcon activeIcon;
	private ImageIcon inactiveIcon;
	/**
	 * Index of the tab whose icon is under the mouse, or -1 for none.
	 */
	private int rolloverTab = -1;

	public ZipFormTabPopupUI(RibbonTabbedPane tabPane, ImageIcon activeIcon, ImageIcon inactiveIcon) {
		this.tabPane = tabPane;
		this.activeIcon = activeIcon;
		this.inactiveIcon = inactiveIcon;
	}

	public void paint(Graphics g) {
		for (int i = 0; i < tabPane.getTabCount(); i++) {
			ImageIcon icon = (i == rolloverTab && tabPane.isEnabledAt(i)) ? activeIcon : inactiveIcon;
			Rectangle r = getIconBounds(i);
			if (icon != null && r != null)
				icon.paintIcon(tabPane, g, r.x, r.y);
		}
	}

	/**
	 * The icon sits 4 pixels in from the tab's right edge and is centred vertically: a tab at x
	 * 100, width 80, height 24 with a 16x16 icon gives x 160, y tab.y+4. Without inactiveIcon
	 * nothing is drawn or hit.
	 */
	private Rectangle getIconBounds(int idx) {
		if (inactiveIcon == null)
			return null;
		Rectangle tab = tabPane.getBoundsAt(idx);
		if (tab == null)
			return null;
		int w = inactiveIcon.getIconWidth();
		int h = inactiveIcon.getIconHeight();
		return new Rectangle(tab.x + tab.width - w - 4, tab.y + (tab.height - h) / 2, w, h);
	}

	private int iconAt(Point p) {
		for (int i = 0; i < tabPane.getTabCount(); i++) {
			Rectangle r = getIconBounds(i);
			if (r != null && r.contains(p))
				return i;
		}
		return -1;
	}

	public void mouseClicked(MouseEvent e) {
		int idx = iconAt(e.getPoint());
		if (idx < 0)
			return;
		Rectangle tab = tabPane.getBoundsAt(idx);
		Component bar = tabPane.getComponentAt(idx);
		// An unselected tab's bar is not showing, so the tab is selected and validated first. This
		// gives the bar a place before the tab's lower-left corner is converted into its
		// coordinates.
		if (!bar.isShowing() && tabPane.isEnabledAt(idx)) {
			tabPane.setSelectedIndex(idx);
			tabPane.validate();
		}
		Point pos = SwingUtilities.convertPoint(tabPane, tab.x, tab.y + tab.height, bar);
		tabPane.showPopupMenu(pos, idx);
	}

	public void mouseMoved(MouseEvent e) {
		int idx = iconAt(e.getPoint());
		if (idx != rolloverTab) {
			rolloverTab = idx;
			tabPane.repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
		if (rolloverTab != -1) {
			rolloverTab = -1;
			tabPane.repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}
}
