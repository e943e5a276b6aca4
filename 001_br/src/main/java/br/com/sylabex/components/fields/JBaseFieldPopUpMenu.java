/*
 * Builds a popup menu for one text component with cut, copy and paste items and, when requested,
 * upper-case, lower-case and capitalize items. The same instance listens to every item it wires
 * up, and actionPerformed tells them apart by comparing the event source with each item field.
 * Every action works on the editor given at construction and does nothing when that editor is
 * null.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class JBaseFieldPopUpMenu implements ActionListener {
	final JPopupMenu					clipboardMenu			= new JPopupMenu();
	JMenuItem							cutMenuItem				= new JMenuItem(Resources.global.getString("POPUP_ITEM_CUT"));
	JMenuItem							copyMenuItem			= new JMenuItem(Resources.global.getString("POPUP_ITEM_COPY"));
	JMenuItem							pasteMenuItem			= new JMenuItem(Resources.global.getString("POPUP_ITEM_PASTE"));
	JMenuItem							upperCaseMenuItem		= new JMenuItem(Resources.global.getString("POPUP_ITEM_UPPER_CASE"));
	JMenuItem							lowerCaseMenuItem		= new JMenuItem(Resources.global.getString("POPUP_ITEM_LOWER_CASE"));
	JMenuItem							capitalizeCaseMenuItem	= new JMenuItem(Resources.global.getString("POPUP_ITEM_CAPITALIZE"));

	private JTextComponent				_editor					= null;

	/**
	 * When addCaseItems is false the three case items are still created, but they get no listener
	 * and are never added, so they neither appear nor fire.
	 */
	public JBaseFieldPopUpMenu(JTextComponent editor, boolean addCaseItems) {
		this.cutMenuItem.addActionListener(this);
		this.copyMenuItem.addActionListener(this);
		this.pasteMenuItem.addActionListener(this);

		this.clipboardMenu.add(this.cutMenuItem);
		this.clipboardMenu.add(this.copyMenuItem);
		this.clipboardMenu.add(this.pasteMenuItem);

		if (addCaseItems) {
			this.upperCaseMenuItem.addActionListener(this);
			this.lowerCaseMenuItem.addActionListener(this);
			this.capitalizeCaseMenuItem.addActionListener(this);

			this.clipboardMenu.addSeparator();
			this.clipboardMenu.add(this.upperCaseMenuItem);
			this.clipboardMenu.add(this.lowerCaseMenuItem);
			this.clipboardMenu.add(this.capitalizeCaseMenuItem);
		}

		this._editor = editor;
	}

	public JPopupMenu getClipBoardMenu() {
		return this.clipboardMenu;
	}

	/**
	 * Each branch matches the source by identity and ends by writing the whole text back through
	 * setText.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == this.upperCaseMenuItem) {
			if (this._editor != null) {
				this._editor.setText(this._editor.getText().toUpperCase());
			}
		}
		else if (e.getSource() == this.lowerCaseMenuItem) {
			if (this._editor != null) {
				this._editor.setText(this._editor.getText().toLowerCase());
			}
		}
		else if (e.getSource() == this.capitalizeCaseMenuItem) {
			if (this._editor != null) {
				String content = this._editor.getText();
				// Upper-cases the first non-space character after the start or after a space, and
				// lower-cases every other non-space character; only the space character resets the
				// flag, so "hELLO wORLD" becomes "Hello World" while "o'BRIEN-smith" becomes
				// "O'brien-smith".
				String caracter = "";
				String newContent = "";
				boolean isFirstCaracter = true;
				for (int ix = 0; ix < content.length(); ix++) {
					caracter = content.charAt(ix) + "";

					if (" ".equals(caracter) == false) {
						if (isFirstCaracter) {
							caracter = caracter.toUpperCase();
							isFirstCaracter = false;
						}
						else {
							caracter = caracter.toLowerCase();
						}
					}
					else {
						isFirstCaracter = true;
					}
					newContent += caracter;
				}
				this._editor.setText(newContent);
			}
		}
		else if (e.getSource() == this.cutMenuItem) {
			if (this._editor != null) {
				// cut moves the selection to the clipboard; the setText that follows writes back
				// the text as it stands after the cut.
				this._editor.cut();
				this._editor.setText(this._editor.getText());
			}
		}
		else if (e.getSource() == this.copyMenuItem) {
			if (this._editor != null) {
				this._editor.copy();
				this._editor.setText(this._editor.getText());
			}
		}
		else if (e.getSource() == this.pasteMenuItem) {
			if (this._editor != null) {
				this._editor.paste();
				this._editor.setText(this._editor.getText());
			}
		}
	}
}
