/*
 * Popup menu whose items all report to one action listener; each item is built either from direct
 * text or from a Resources.global key, and keyed items are registered through Resources.addGlobal.
 * Items can go at the top level or into a JMenu created with AddMenuGlobal. A recent-files submenu
 * gets one item per file, with commands recent_0, recent_1 and so on. SetMenuItemStatus later
 * finds items by action command, so the command each Add overload chooses decides how callers
 * reach the item.
 */
package br.com.sylabex.ui;

import br.com.sylabex.components.Resources;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RibbonPopupMenu extends JPopupMenu {

	private ActionListener listener;

	public RibbonPopupMenu(ActionListener lsnr) {
		listener = lsnr;
	}

	public void SetMenuItemStatus(String name, boolean enabled) {
		SetMenuItemStatus(name, enabled, false);
	}

	/**
	 * Each top-level component is first treated as a JMenu; a failed cast sends non-menus to the
	 * JMenuItem branch, and components that are neither are skipped. With oneItemOnly false, a
	 * matching item enables or disables its whole submenu. A match inside a submenu ends only that
	 * submenu's scan, while a top-level match ends the whole search.
	 */
	public void SetMenuItemStatus(String name, boolean enabled, boolean oneItemOnly) {
		Component[] components = getComponents();
		for (int j = 0; j < components.length; j++) {
			try { // for sub-menu
				JMenu menu = (JMenu) components[j];
				int len = menu.getItemCount();

				for (int k = 0; k < len; k++) {
					JMenuItem item = menu.getItem(k);
					if (item.getActionCommand().equalsIgnoreCase(name)) {
						if (oneItemOnly)
							item.setEnabled(enabled);
						else
							menu.setEnabled(enabled);
						break;
					}
				}
			} catch (Exception e1) {
				try { // for Top-level JMenuItem
					JMenuItem comp = (JMenuItem) components[j];
					if (comp.getActionCommand().equalsIgnoreCase(name)) {
						comp.setEnabled(enabled);
						break;
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
	}

	/**
	 * The text doubles as the action command.
	 */
	public void Add(String text) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(text);

		item.addActionListener(listener);
		this.add(item);
	}

	/**
	 * The action command is iconName even when useIcon is false and no icon is loaded.
	 */
	private JMenuItem Add(String text, String iconName, boolean useIcon) {

		JMenuItem item = null;
		if (useIcon)
			item = new JMenuItem(text, Resources.getImageResource(this, "images/" + iconName + ".png"));
		else
			item = new JMenuItem(text);
		item.setActionCommand(iconName);
		item.addActionListener(listener);
		this.add(item);
		return item;

	}

	public JMenuItem AddGlobal(String key, String iconName, boolean useIcon) {
		String value = Resources.global.getString(key);
		JMenuItem result = Add(value, iconName, useIcon);
		Resources.addGlobal(result, key, null);
		return result;
	}

	private JMenuItem Add(String text, String action, String iconName, boolean useIcon) {

		JMenuItem item = null;
		if (useIcon)
			item = new JMenuItem(text, Resources.getImageResource(this, "images/" + iconName + ".png"));
		else
			item = new JMenuItem(text);

		// With an empty action no command is set, and AbstractButton then reports the item text as
		// its command; action must not be null.
		if (action.length() > 0)
			item.setActionCommand(action);

		item.addActionListener(listener);
		this.add(item);

		return item;
	}

	public JMenuItem AddGlobal(String key, String action, String iconName, boolean useIcon) {
		String title = Resources.global.getString(key);
		JMenuItem result = Add(title, action, iconName, useIcon);
		Resources.addGlobal(result, key, null);
		return result;
	}

	/**
	 * Same as the top-level overload, but the item goes into the given submenu.
	 */
	private JMenuItem Add(String text, String iconName, JMenu menu, boolean useIcon) {

		JMenuItem item = null;
		if (useIcon)
			item = new JMenuItem(text, Resources.getImageResource(this, "images/" + iconName + ".png"));
		else
			item = new JMenuItem(text);

		item.setActionCommand(iconName);
		item.addActionListener(listener);
		menu.add(item);

		return item;
	}

	public JMenuItem AddGlobal(String key, String iconName, JMenu menu, boolean useIcon) {
		String title = Resources.global.getString(key);
		JMenuItem result = Add(title, iconName, menu, useIcon);
		Resources.addGlobal(result, key, null);
		return result;
	}

	private JMenuItem Add(String text, String action, String iconName, JMenu menu, boolean useIcon) {

		JMenuItem item = null;
		if (useIcon)
			item = new JMenuItem(text, Resources.getImageResource(this, "images/" + iconName + ".png"));
		else
			item = new JMenuItem(text);

		item.setActionCommand(action);
		item.addActionListener(listener);
		menu.add(item);

		return item;
	}

	public JMenuItem AddGlobal(String key, String action, String iconName, JMenu menu, boolean useIcon) {
		String title = Resources.global.getString(key);
		JMenuItem result = Add(title, action, iconName, menu, useIcon);
		Resources.addGlobal(result, key, null);
		return result;
	}

	/**
	 * Each element must be a File. The menu shows its absolute path and the command carries its
	 * array index, so the first file yields recent_0.
	 */
	public void Populate(Object[] recentFiles, JMenu menu) {
		for (int i = 0; i < recentFiles.length; i++) {
			// add it to the Recent items menu
			JMenuItem item = new JMenuItem(((File) recentFiles[i]).getAbsolutePath());
			String action = "recent_" + i;
			item.setActionCommand(action);
			item.addActionListener(listener);
			menu.add(item);
		}
	}

	/**
	 * The submenu is registered by key, then filled, then appended at the end of this menu.
	 */
	public void AddGlobal(Object[] recentFiles, String key) {
		String title = Resources.global.getString(key);
		JMenu menu = new JMenu(title);
		Resources.addGlobal(menu, key, null);
		Populate(recentFiles, menu);
		add(menu);
	}

	/**
	 * Returns the new submenu so callers can fill it with the JMenu overloads of AddGlobal.
	 */
	public JMenu AddMenuGlobal(String key) {
		String title = Resources.global.getString(key);
		JMenu result = new JMenu(title);
		Resources.addGlobal(result, key, null);
		add(result);
		return result;
	}

}
