/*
 * Binds a page field to a single in-place text editor that is shared across all fields. On focus,
 * a field removes any other field's editor and creates or reuses its own. Its datum document is
 * attached to the editor. On losing focus, the typed value is compared with the old one, stored,
 * added to undo, and handed back to the field object. Changes to the datum document redraw the
 * field's value on the page.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.components.i32.TextBlock;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Format;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Base of the in-place field editors. The panel covers the field's box on the page; while the
 * field has the focus it holds the one active editor (_editor), bound to the datum's document.
 * The value is committed to the datum when the editor loses the focus.
 */
public abstract class JBaseField extends JPanel implements KeyListener, MouseListener, DocumentListener {

	private static final long serialVersionUID = 1L;

	/** fill of the fields the user can edit */
	protected static final Color FIELD_FILL = new Color(0xE8, 0xF0, 0xFF);

	/**
	 * Static on purpose: at most one editor exists among all fields, and _lastField names its
	 * owner.
	 */
	protected static JTextComponent _editor;
	protected static JBaseField _lastField;

	protected FieldObject dataField;
	/**
	 * The value when editing started, kept for change detection and for the undo entry.
	 */
	protected String _strOldValue = "";
	protected boolean activeUndo = true;
	/**
	 * Set false when the editor gains focus. editorFocusLost commits only while it is false, so
	 * one edit is never committed twice.
	 */
	protected boolean isSaved = true;
	protected Format _format;
	public boolean isEditingBySC = false;
	/**
	 * A one-shot flag that editorFocusLost clears after removing the editor.
	 */
	private boolean removeEditorOnFocusLost = false;
	/**
	 * Created lazily by calculateSpell and reused afterwards.
	 */
	private SpellOutDocument _spellOut;

	public JBaseField(FieldObject field) {
		super(new BorderLayout());
		dataField = field;
		setOpaque(false);
		// Fields without properties stay focusable; the others only when editable.
		setFocusable(field.getProperties() == null || field.isEditable());
		addMouseListener(this);
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				baseFieldfocusGained(e);
			}

			public void focusLost(FocusEvent e) {
				baseFieldFocusLost(e);
			}
		});
		// The field follows changes to the datum's document made from anywhere, not only from its
		// own editor.
		CffDataProperties datum = field.getDatum();
		if (datum != null && datum.getData() != null)
			datum.getData().datumDoc.addDocumentListener(this);
	}

	public static JBaseField getLastField() {
		return _lastField;
	}

	public static JTextComponent getActiveEditor() {
		return _editor;
	}

	/** removes the active editor (the page then draws the value) */
	public static void autoRemoveLastEditor() {
		if (_lastField != null)
			_lastField.removeEditor();
	}

	/** commits what is typed in the active editor to its datum */
	public static void saveLastEditorChange() {
		if (_lastField != null && _editor != null) {
			// Clearing isSaved forces a commit, even if the editor never reported gaining focus.
			_lastField.isSaved = false;
			_lastField.editorFocusLost(new FocusEvent(_editor, FocusEvent.FOCUS_LOST, true));
		}
	}

	public JTextComponent getEditor() {
		// Fields that do not own the shared editor get null.
		return _lastField == this ? _editor : null;
	}

	public FieldObject getDataField() {
		return dataField;
	}

	public void setRemoveEditorOnFocusLost(boolean remove) {
		removeEditorOnFocusLost = remove;
	}

	/**
	 * creates the editor of a single-line text field
	 */
	public boolean createFieldEditor() {
		// Returns false and creates nothing while any field still holds the editor.
		if (_editor == null) {
			JTextField editor = new JTextField();
			editor.setHorizontalAlignment(getFieldHorizontalAlignment());
			addFieldEditor(editor);
			return true;
		}
		return false;
	}

	public void addFieldEditor(JTextComponent editor) {
		// The statics are set first because setDocument and the colour and font steps read
		// _editor.
		_editor = editor;
		_lastField = this;
		editor.setForeground(Spyglass.localUser.getActiveTextColor());
		add(editor, BorderLayout.CENTER);
		editor.setOpaque(false);
		editor.setBorder(null);
		editor.addKeyListener(this);
		editor.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				isSaved = false;
			}

			public void focusLost(FocusEvent e) {
				editorFocusLost(e);
			}
		});
		// getDatum must be non-null here, since it is dereferenced without a check.
		setPopupMenu(editor, dataField.getDatum().IsText());

		CffDataProperties datum = dataField.getDatum();
		if (datum.m_hint != null)
			editor.setToolTipText(datum.m_hint);
		// The old value is captured before the editor is bound, so the commit compares against the
		// value from before editing.
		_strOldValue = datum.getValue();
		if (datum.getData() != null) {
			ZipPlainDocument datumDoc = datum.getData().datumDoc;
			datumDoc.setField(dataField);
			setDocument(datumDoc);
		}
		setEditorFont();
		updateEditorColor();
		revalidate();
		editor.requestFocusInWindow();
	}

	public void removeEditor() {
		if (_lastField == this && _editor != null) {
			remove(_editor);
			_editor.removeKeyListener(this);
			_editor.removeMouseListener(this);
			_editor = null;
			Spyglass spy = getParent() instanceof Spyglass ? (Spyglass) getParent() : null;
			if (spy != null)
				spy.removeHelpButton();
			// After the editor is gone, the page takes back the formatted value to draw.
			onDatumChanged(false);
			revalidate();
			repaint();
		}
		// _lastField is cleared even when this field no longer held an editor.
		if (_lastField == this)
			_lastField = null;
	}

	/**
	 * binds the editor to the datum's document
	 */
	protected void setDocument(ZipPlainDocument datumDoc) {
		Document doc = _editor.getDocument();
		// A styled, multi-line editor gets a copy of the value. A plain editor shares the datum
		// document itself, so typing changes the datum as it happens.
		if (doc instanceof FieldStyledDocument) {
			FieldStyledDocument fsDoc = (FieldStyledDocument) doc;
			fsDoc.install(dataField);
			fsDoc._zipPlainDocument = datumDoc;
			_editor.setText(getStringToEdit());
		} else {
			_editor.setDocument(datumDoc);
		}
	}

	protected String getStringFromEditorToI32() {
		return _editor != null ? _editor.getText() : null;
	}

	/** the value as the page shows it */
	public String getFormattedString() {
		CffDataProperties datum = dataField.getDatum();
		if (datum == null)
			return "";
		return calculateSpell(datum.getValue());
	}

	/** display form of a stored value: the words of an amount whose field asks for them; date fields format it */
	protected String calculateSpell(String strIn) {
		CffDataProperties datum = dataField.getDatum();
		CffFieldProperties props = dataField.getProperties();
		// Returns the stored text unchanged unless the field asks for a spelled-out amount and the
		// datum is numeric; empty text also stays empty.
		if (strIn.length() == 0 || props == null || props.m_sFormatOpt.number_spelledOut() != 1 || !datum.IsNumeric())
			return strIn;
		// The changedUpdate call fills the new document from the datum before it is first read.
		if (_spellOut == null) {
			_spellOut = new SpellOutDocument(datum.getData().datumDoc, dataField);
			_spellOut.changedUpdate(null);
		}
		try {
			return _spellOut.getText(0, _spellOut.getLength());
		} catch (BadLocationException e) {
			return strIn;
		}
	}

	/** the value as the editor shows it */
	public String getStringToEdit() {
		CffDataProperties datum = dataField.getDatum();
		return datum == null ? "" : datum.getValue();
	}

	public void baseFieldfocusGained(FocusEvent e) {
		// Another field's editor is removed even when this field turns out to be read-only.
		if (_lastField != null && _lastField != this)
			_lastField.removeEditor();
		if (!dataField.isEditable())
			return;
		createFieldEditor();
		dataField.focusGained(new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
		repaint();
	}

	protected void baseFieldFocusLost(FocusEvent e) {
		repaint();
	}

	/**
	 * commits the editor's value to the datum and lets the page recalculate
	 */
	protected void editorFocusLost(FocusEvent e) {
		// Only the owner of the current editor may commit.
		if (_editor == null || _lastField != this)
			return;
		if (!isSaved) {
			isSaved = true;
			String value = getStringFromEditorToI32();
			CffDataProperties datum = dataField.getDatum();
			// For example, with an old value of "10" and a typed "12": the datum is set, an undo
			// entry from 10 to 12 is recorded, and "12" becomes the old value for the next commit.
			boolean changed = value != null && !value.equals(_strOldValue);
			if (changed) {
				// With a shared plain document the datum may already hold the typed text, so it is
				// not set again, but the undo entry is still recorded.
				if (!value.equals(datum.getValue()))
					datum.setValue(value);
				if (activeUndo)
					ClsXmlDocument.addUndo(dataField, _strOldValue, value);
				_strOldValue = value;
			}
			// The field object is told about every commit, with the changed flag saying whether
			// the value differs.
			dataField.focusLost(e, changed);
		}
		if (removeEditorOnFocusLost) {
			removeEditorOnFocusLost = false;
			removeEditor();
		}
	}

	public boolean isEditing() {
		return _lastField == this && _editor != null;
	}

	/** true while the field shows its value itself (in its editor) */
	public boolean isAutoDraw() {
		return isEditing();
	}

	/** the datum's value changed: the page shows the new value */
	public void onDatumChanged(boolean bDataDeleted) {
		if (dataField.getDatum() == null)
			return;
		dataField.setData(getFormattedString());
		repaint();
		if (getParent() != null)
			getParent().repaint(getX(), getY(), getWidth(), getHeight());
	}

	public void onClosingSubform(int state) {
		onDatumChanged(false);
		// CLOSING moves focus on to the next component. CLOSING_NO_TRANFER returns focus to this
		// field's editor if it still has one.
		if (state == SubForm.CLOSING)
			transferFocus();
		else if (state == SubForm.CLOSING_NO_TRANFER && _editor != null && _lastField == this)
			_editor.requestFocusInWindow();
	}

	public boolean isOverride() {
		CffDataProperties datum = dataField.getDatum();
		return datum != null && datum.AcceptFreeText() && datum.getFreeTextMode();
	}

	/**
	 * the space key turns a masked, number or date field to free text
	 */
	void checkOverride(boolean activate, KeyEvent e) {
		CffDataProperties datum = dataField.getDatum();
		// Nothing happens for data that refuse free text or are already in the requested mode.
		if (datum == null || !datum.AcceptFreeText() || datum.getFreeTextMode() == activate)
			return;
		datum.setFreeTextMode(activate);
		setToAllForms(activate);
		// The input mask is disabled while free text is on and enabled again when it is turned
		// off.
		if (_editor instanceof JMaskedTextField)
			((JMaskedTextField) _editor).enableMask(!activate);
		updateEditorColor();
	}

	/** sets the free text mode of the same datum in every form of the document */
	protected void setToAllForms(boolean freeText) {
		JLanPage page = (JLanPage) dataField.getImage();
		if (page == null || page.getForm() == null)
			return;
		ClsFormDetail container = page.getForm().get_container();
		// Without a container document, only the page's own form is updated. Otherwise every
		// loaded form of the document is.
		if (container == null || container.getDocument() == null) {
			setToForm(page.getForm(), freeText);
			return;
		}
		for (ClsFormDetail form : container.getDocument().data_forms) {
			if (form.getLanForm() != null)
				setToForm(form.getLanForm(), freeText);
		}
	}

	private void setToForm(JLanForm form, boolean freeText) {
		for (JLanPage page : form.getPages()) {
			for (FieldObject field : page.getFieldObjects()) {
				// Fields are matched by data id, so every field showing the same datum switches
				// mode together.
				if (field.getDataId() == dataField.getDataId() && field.getDatum() != null)
					field.getDatum().setFreeTextMode(freeText);
			}
		}
	}

	protected void updateEditorColor() {
		// Free text is shown in the field's own colour; normal input uses the user's active text
		// colour.
		if (_editor != null && _lastField == this)
			_editor.setForeground(isOverride() ? dataField.getTextColor() : Spyglass.localUser.getActiveTextColor());
	}

	/** the editor's right-click menu: the clipboard and case items, and the field's text colour */
	protected void setPopupMenu(final JTextComponent editor, boolean addCaseItems) {
		JPopupMenu menu = new JBaseFieldPopUpMenu(editor, addCaseItems).getClipBoardMenu();
		JMenuItem color = new JMenuItem(Resources.global.getString("POPUP_ITEM_TEXT_COLOR"));
		color.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, Resources.global.getString("CHOOSE_COLOR"), dataField.getTextColor());
			// A cancelled chooser returns null and changes nothing. A chosen colour goes to the
			// field and to the editor, and marks the page as modified.
			if (c != null) {
				dataField.changeTextColor(c);
				editor.setForeground(c);
				if (getParent() instanceof Spyglass)
					((Spyglass) getParent()).setModified(true);
			}
		});
		menu.addSeparator();
		menu.add(color);
		editor.setComponentPopupMenu(menu);
	}

	protected int getFieldHorizontalAlignment() {
		int align = dataField.getAlignment();
		// An offset alignment, or a field without the horizontal position bit, falls back to left.
		// When both centre and right bits are set, centre wins.
		if ((align & TextBlock.AL_OFFSET) == 0 && (align & TextBlock.AL_POSHORZ) > 0) {
			if ((align & TextBlock.AL_POSCENTER) > 0)
				return SwingConstants.CENTER;
			if ((align & TextBlock.AL_POSRIGHT) > 0)
				return SwingConstants.RIGHT;
		}
		return SwingConstants.LEFT;
	}

	protected void setEditorFont() {
		if (_editor != null) {
			Font font = dataField.getFont().getFont();
			// The editor font follows the zoom, e.g. 10 points at a zoom of 1.5 gives 15.
			_editor.setFont(font.deriveFont(dataField.getFont().getPointSize() * ZFEditorKit.ZOOM_FACTOR));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (dataField.getProperties() != null && dataField.isEditable() && dataField.isDisplayable()) {
			// The fill is painted before super, so the editor and any other children draw on top
			// of it.
			g.setColor(FIELD_FILL);
			dataField.fillArea((Graphics2D) g);
		}
		super.paintComponent(g);
	}

	// KeyListener of the editor
	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	// MouseListener: a click gives the field the focus
	public void mouseClicked(MouseEvent e) {
		// A click on a field that is not already editing requests focus, which leads to
		// baseFieldfocusGained and creates the editor.
		if (isFocusable() && !isEditing())
			requestFocusInWindow();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	// DocumentListener of the datum's document
	public void changedUpdate(DocumentEvent e) {
		// Every kind of change to the datum document refreshes the value shown on the page.
		onDatumChanged(false);
	}

	public void insertUpdate(DocumentEvent e) {
		onDatumChanged(false);
	}

	public void removeUpdate(DocumentEvent e) {
		// A removal passes true for deleted data.
		onDatumChanged(true);
	}

}
