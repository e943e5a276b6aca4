package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.DocumentEvent;

/**
 * Drawn field with no editor component. It holds m_valueToStore when checked and "" when
 * unchecked.
 */
public class JRadioField extends JBaseField {

	private static final long serialVersionUID = 1L;
	String m_valueToStore;

	public JRadioField(FieldObject data) {
		super(data);

		// Only radio-button mode sets m_valueToStore. In other modes it stays null and the field
		// always draws empty.
		short mode = (data.getProperties()).m_sEditModeAndOptions.mode();
		if (mode == CffFieldProperties.CFF_EM_RADIOBUTTON) {
			m_valueToStore = (data.getProperties()).m_formatAddInfo;
		}
	}

	public String getFormattedString() {
		String text = super.getFormattedString();

		// A checked field draws as "X". Any other stored value draws as unchecked.
		if (text.equals(m_valueToStore)) {
			text = "X";
		} else {
			text = "";
		}
		return text;
	}

	/* (non-Javadoc)
	 * @see br.com.sylabex.components.fields.JBaseField#baseFieldfocusGained(java.awt.event.FocusEvent)
	 */
	public void baseFieldfocusGained(FocusEvent te) {
		// this field has been selected to be edited,
		// need to remove the editor for other field (if any)
		if (_lastField != null) {
			_lastField.removeEditor();
		}

		// notify data field (as well as image) to highlight the selected
		// control
		dataField.focusGained(new FocusEvent(
				this, te.getID(), te.isTemporary(), te.getOppositeComponent()));

		repaint();
	}

	public boolean createFieldEditor() {
		return false;
	}

	/*
	 * We do not need an editor component for checkbox field.
	 */
	public void setDocument(ZipPlainDocument datumDoc) {
		// this method is suppose to be empty
	}

	public boolean isEditing() {
		return isFocusOwner();

	}

	public boolean isAutoDraw() {
		return false;
	}

	/**
	 * Invoked when a key has been pressed. See the class description for
	 * {@link KeyEvent} for a definition of a key pressed event.
	 */
	public void keyPressed(KeyEvent e) {
		// do nothing
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released)
	 * on a component.
	 */
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		toggleValue();
	}

	private void toggleValue() {
		// cancel toggle if field is restricted
		FieldObject tmpData = null;

		// Toggles only when the field is editable and displayable, but always repaints.
		if (dataField.isEditable() && dataField.isDisplayable()) {
			String txt = getFormattedString();
			String newValue = "";
			boolean changed = true;
			if (txt.length() == 0) {
				newValue = m_valueToStore;
				dataField.getDatum().getData().setValue(newValue);
				//
				// check if checkbox has mutually exclusive setting
				if (dataField.getDatum().m_MutexGroup.length() > 0) {
					// The returned field is kept so the undo entry includes the cleared mutex
					// partner.
					tmpData = (dataField.getImage()).setExclusiveDataBack(
							dataField);
					setExclusiveDataPages();
				}
			} else {
				newValue = "";
				dataField.getDatum().getData().setValue(newValue);
			}
			if (activeUndo && changed) {
				// The old value is the opposite state. Checking records "" as old; unchecking
				// records m_valueToStore.
				_strOldValue = newValue.equals(m_valueToStore) ? "" : 
																m_valueToStore;
				if (tmpData == null) {
					ClsXmlDocument.addUndo(dataField, _strOldValue,
							newValue);
				} else {
					ClsXmlDocument.addUndo(dataField, _strOldValue,
							newValue, tmpData);
				}
			}

			if (changed) {
				JLanPage page = ((JLanPage) dataField.getImage());
				if (page != null) {
					Spyglass spy = page.get_Component();
					spy.dataChangedBoolean(dataField.getDatum().getData());
				}

				// Smart scripts receive "true" when checked and "false" otherwise.
				dataField.actOnSmartScript(this, (newValue
						.equals(m_valueToStore)) ? "true" : "false", page
								.getPageNumber());
			}
		}
		repaint();

	}

	/**
	 * In mutually exlusive checkboxes, when one item is checked, the others
	 * in the set on the other pages of the form are cleared.
	 */
	private void setExclusiveDataPages() {
		JLanPage page = (JLanPage) dataField.getImage();
		if (page == null) {
			return;
		}
		JLanForm lanForm = page.getForm();
		if (lanForm == null) {
			return;
		}
		CffDataProperties datum = dataField.getDatum();
		if (datum == null) {
			return;
		}
		// Runs setExclusiveDataBack on another page once for each field there in the same mutex
		// group. The current page is skipped because it was handled before this call.
		for (final JLanPage opage : lanForm.getPages()) {
			if (opage.getPageNumber() != page.getPageNumber()) {
				for (final FieldObject field : opage.getFieldObjects()) {
					CffDataProperties odatum = field.getDatum();
					if (odatum == null) {
						continue;
					}
					if (odatum.m_MutexGroup.equals(datum.m_MutexGroup)) {
						opage.setExclusiveDataBack(dataField);
					}
				}
			}
		}
	}


	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent e) {
		// do nothing
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	public void mousePressed(MouseEvent e) {
		// do nothing
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 */
	public void mouseReleased(MouseEvent e) {
		// do nothing
	}
	/**
	 * Invoked when a key has been typed. See the class description for
	 * {@link KeyEvent} for a definition of a key typed event.
	 */
	public void keyTyped(KeyEvent e) {
		// Space toggles and then leaves, the same as Enter leaving without a change.
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			transferFocus();
		} else if (e.getKeyChar() == ' ') {
			toggleValue();
			transferFocus();
		}
	}

    /**
     * Gives notification that there was an attribute or set of attributes
     * changed.
     *
     * @param e the document event
     * @see DocumentListener#changedUpdate
     */
    public void changedUpdate(DocumentEvent e) {
    	onDatumChanged(false);
    }

    /**
     * Gives notification that there was an insert into the document.  The
     * range given by the DocumentEvent bounds the freshly inserted region.
     *
     * @param e the document event
     * @see DocumentListener#insertUpdate
     */
    public void insertUpdate(DocumentEvent e) {
    	onDatumChanged(false);
    }

    /**
     * Gives notification that a portion of the document has been
     * removed.  The range is given in terms of what the view last
     * saw (that is, before updating sticky positions).
     *
     * @param e the document event
     * @see DocumentListener#removeUpdate
     */
    public void removeUpdate(DocumentEvent e) {
    	// Only removals report the data as deleted.
    	onDatumChanged(true);
    }
    
	/**
	 * @see br.com.sylabex.components.fields.JBaseField#baseFieldFocusLost(java.awt.event.FocusEvent)
	 */
	protected void baseFieldFocusLost(FocusEvent te) {
		Spyglass spy = (Spyglass)getParent();
		if (spy != null) {
			spy.removeHelpButton();
		}
		super.baseFieldFocusLost(te);
	}
}
