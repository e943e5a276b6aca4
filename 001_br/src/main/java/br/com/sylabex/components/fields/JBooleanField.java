/*
 * A check-style field that displays "X" when its stored value is non-empty and not "0", and that
 * flips the value between "1" and "0" on a mouse click or the space key. Switching on follows the
 * datum's mutex group. A plain group name sets the value and calls setExclusiveDataBack on this
 * page and on matching fields of every other page. A "N;..." group sets the value only while fewer
 * than N fields in the group are set, as counted by countMultiMutex. Each change that goes through
 * adds an undo entry, notifies the page's Spyglass component and runs the field's smart script
 * with "true" or "false".
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.DocumentEvent;

public class JBooleanField extends JBaseField {
	private static final long serialVersionUID = 1L;

	public JBooleanField(FieldObject dataField) {
		super(dataField);
	}

	/**
	 * The value "" or "0" maps to ""; any other value, such as "1" or "yes", maps to "X".
	 */
	public String getFormattedString() {
		String txt = super.getFormattedString();
		if (txt.equals("0") || txt.length() == 0) {
			txt = "";
		}
		else {
			txt = "X";
		}

		return txt;
	}

	@Override
	public void baseFieldfocusGained(FocusEvent e) {
		if (this._lastField != null) {
			this._lastField.removeEditor();
		}

		this.dataField.focusGained(new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
		this.repaint();
	}

	@Override
	public boolean createFieldEditor() {
		return false;
	}

	@Override
	public void setDocument(ZipPlainDocument document) {
		return;
	}

	@Override
	public boolean isEditing() {
		return this.isFocusOwner();
	}

	@Override
	public boolean isAutoDraw() {
		return false;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		return;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		this.toggleValue();
	}

	/**
	 * Only a field that is both editable and displayable changes; the repaint at the end runs in
	 * every case.
	 */
	private void toggleValue() {
		FieldObject tmpData = null;
		if (this.dataField.isEditable() && this.dataField.isDisplayable()) {
			String txt = this.getFormattedString();
			boolean changed = true;
			String newValue;
			// An empty display means the field is currently off, so this click turns it on.
			if (txt.length() == 0) {
				newValue = "1";
				int max = mutexMax();
				// With a limit above 1, the value is set only while the group is under its limit;
				// otherwise changed stays false and no undo entry, notification or script follows.
				// For example, group "3;x" with three fields already set leaves this field off.
				if (max > 1) {
					changed = checkMultiMutex(max);
				}
				else {
					// A limit of 0 (no group) or 1 (a group without ';') sets the value directly;
					// only a non-empty group then pushes exclusivity back, and the FieldObject it
					// returns is kept for the undo entry.
					this.dataField.getDatum().getData().setValue(newValue);

					if (this.dataField.getDatum().m_MutexGroup.length() > 0) {
						tmpData = this.dataField.getImage().setExclusiveDataBack(this.dataField);
						this.setExclusiveDataPages();
					}
				}
			}
			else {
				// Switching off never consults the mutex group and always counts as a change.
				newValue = "0";
				this.dataField.getDatum().getData().setValue(newValue);
			}

			if (this.activeUndo && changed) {
				// The old value is always the opposite of newValue, because a toggle only moves
				// between "0" and "1".
				this._strOldValue = newValue.equals("0") ? "1" : "0";
				if (tmpData == null) {
					ClsXmlDocument.addUndo(this.dataField, this._strOldValue, newValue);
				}
				else {
					ClsXmlDocument.addUndo(this.dataField, this._strOldValue, newValue, tmpData);
				}
			}

			if (changed) {
				JLanPage page = (JLanPage) this.dataField.getImage();

				if (page != null) {
					Spyglass spy = page.get_Component();
					spy.dataChangedBoolean(this.dataField.getDatum().getData());
				}
				this.dataField.actOnSmartScript(this, newValue.equals("0") ? "false" : "true", page.getPageNumber());
			}
		}

		this.repaint();
	}

	/**
	 * Returns silently if the page, the form or the datum is missing; the current page is skipped
	 * by its page number.
	 */
	private void setExclusiveDataPages() {
		JLanPage page = (JLanPage) this.dataField.getImage();
		if (page == null) {
			return;
		}

		JLanForm lanForm = page.getForm();
		if (lanForm == null) {
			return;
		}

		CffDataProperties datum = this.dataField.getDatum();
		if (datum == null) {
			return;
		}

		for (JLanPage opage : lanForm.getPages()) {
			if (opage.getPageNumber() == page.getPageNumber()) {
				continue;
			}

			// setExclusiveDataBack is called once for every matching field, so a page holding two
			// fields from the same group receives two calls.
			for (FieldObject field : opage.getFieldObjects()) {
				CffDataProperties odatum = field.getDatum();
				if (odatum == null) {
					continue;
				}

				if (odatum.m_MutexGroup.equals(datum.m_MutexGroup)) {
					opage.setExclusiveDataBack(this.dataField);
				}
			}
		}
	}

	/**
	 * Reads the group limit: "" gives 0, "name" gives 1, and "2;name" gives 2 from the text before
	 * the first ';'; a non-numeric prefix throws NumberFormatException.
	 */
	private int mutexMax() {
		int max = 0;
		String groupName = this.dataField.getDatum().m_MutexGroup;
		if (groupName.length() > 0) {
			if (groupName.contains(";")) {
				String[] parts = groupName.split(";");
				max = Integer.parseInt(parts[0]);
			}
			else
				max = 1;
		}

		return max;
	}

	private boolean checkMultiMutex(int max) {
		int total = this.dataField.getImage().countMultiMutex(this.dataField);
		if (total < max) {
			this.dataField.getDatum().getData().setValue("1");
			return true;
		}
		return false;
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Enter only moves focus on, while space toggles the value first and then moves focus on.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			this.transferFocus();
		}
		else if (e.getKeyChar() == KeyEvent.VK_SPACE) {
			this.toggleValue();
			this.transferFocus();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		this.onDatumChanged(false);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		this.onDatumChanged(false);
	}

	/**
	 * A removal passes true to onDatumChanged, while an insert or a change passes false.
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		this.onDatumChanged(true);
	}

	@Override
	protected void baseFieldFocusLost(FocusEvent e) {
		// The parent must be a Spyglass or null, or the cast throws ClassCastException.
		Spyglass spy = (Spyglass) this.getParent();
		if (spy != null) {
			spy.removeHelpButton();
		}
		super.baseFieldFocusLost(e);
	}
}
