/*
 * Tab painting that fills each tab with a vertical gradient and can give every tab one fixed
 * width.
 */
package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane look with gradient tabs; a fixed tab width can be set with
 * setUserTabWidth (0 = width of the title).
 */
public class PlasticTabbedPaneUI extends BasicTabbedPaneUI {

	/**
	 * Values of 0 or below leave the width to the title, through the superclass.
	 */
	private int userTabWidth = 0;

	private static final Color TAB_LIGHT = new Color(255, 255, 255);
	private static final Color TAB_DARK = new Color(214, 222, 236);
	private static final Color TAB_SELECTED = new Color(255, 239, 173);

	public PlasticTabbedPaneUI() {
		super();
	}

	public void setUserTabWidth(int width) {
		userTabWidth = width;
	}

	public int getUserTabWidth() {
		return userTabWidth;
	}

	protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		if (userTabWidth > 0)
			return userTabWidth;
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		Graphics2D g2 = (Graphics2D) g;
		Color top = isSelected ? TAB_SELECTED : TAB_LIGHT;
		// Selected tabs fade from light yellow at the top to white; unselected tabs fade from
		// white to a pale blue-gray.
		g2.setPaint(new GradientPaint(x, y, top, x, y + h, isSelected ? TAB_LIGHT : TAB_DARK));
		// Inset one pixel at the left, right and top, so the fill leaves the tab's border edge
		// unpainted.
		g2.fillRect(x + 1, y + 1, w - 2, h - 1);
	}
}
