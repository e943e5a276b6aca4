/*
 * Tabbed pane that, when asked at construction, installs a ZipFormTabPopupUI as mouse and motion
 * listener and paints it over the tabs. The tab icons are static, loaded once and shared by all
 * instances.
 */
package br.com.sylabex.ui;

import br.com.sylabex.components.Resources;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

public class RibbonTabbedPane extends JTabbedPane {

	private static ImageIcon activeIcon = null;
	private static ImageIcon inactiveIcon = null;

	private ZipFormTabPopupUI tabPopupUI;

	public RibbonTabbedPane(boolean createUpPopupMenu) {
		if (createUpPopupMenu)
			setUpPopupMenu();
	}

	private void setUpPopupMenu() {
		createPopupIcon();

		tabPopupUI = new ZipFormTabPopupUI(this, activeIcon, inactiveIcon);
		addMouseMotionListener(tabPopupUI);
		addMouseListener(tabPopupUI);
	}

	/**
	 * The tab at idx must hold a RibbonBar; disabled tabs open nothing.
	 */
	public void showPopupMenu(Point pos, int idx) {
		if (isEnabledAt(idx)) {
			RibbonBar bar = (RibbonBar) getComponentAt(idx);
			bar.showPopup(pos);
		}

	}

	/**
	 * Registers the tab with its key before adding it under the resolved title.
	 */
	public void addGlobal(String titleKey, Component comp) {
		Resources.addTabGlobal(this, titleKey, comp);
		String title = Resources.global.getString(titleKey);
		add(title, comp);
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (tabPopupUI != null)
			tabPopupUI.paint(g);
	}

	/**
	 * Loads each icon only while it is still null, so later instances reuse the first ones.
	 */
	public void createPopupIcon() {
		if (activeIcon == null)
			activeIcon = Resources.getImageResource(this, "images/tabiconActive.png");

		if (inactiveIcon == null)
			inactiveIcon = Resources.getImageResource(this, "images/tabiconInactive.png");

	}

}
