/*
 * Edits an inline field inside a Spyglass container. The container's dialog mode decides whether
 * the editor is a plain JTextField or a styled JInlineTextPane. getStringFromEditorToI32 and
 * removeEditor read the same dialogMode flag, so the mode recorded at creation governs later reads
 * and removal.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.Rect;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.TextBlock;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class JInlineTarget extends JBaseField {

	private static final long serialVersionUID = 5517565614666165596L;

	private boolean dialogMode = false;

	public JInlineTarget(FieldObject field) {
		super(field);
	}

	@Override
	public boolean createFieldEditor() {

		// Creates an editor only when none exists and returns false otherwise. The parent must
		// already be a Spyglass, or the cast throws.
		if (_editor == null) {
			Spyglass spy = (Spyglass) getParent();
			dialogMode = spy.isDialogMode();
			if (dialogMode) {
				return createDialogEditor();
			}
			else {
				return createFullEditor();
			}
		}
		return false;
	}

	private boolean createDialogEditor() {

		JTextField newEditor = new JTextField();
		// Calls the base class version explicitly. The override below casts the editor to
		// JInlineTextPane, which a JTextField is not.
		super.addFieldEditor(newEditor);

		return true;
	}

	private boolean createFullEditor() {

		JInlineTextPane newEditor = new JInlineTextPane(dataField);
		newEditor.getDocument().putProperty("i18n", Boolean.FALSE);
		addFieldEditor(newEditor);

		Document doc = newEditor.getDocument();
		// True only when the document's class is FieldStyledDocument or one of its supertypes.
		if (doc.getClass().isAssignableFrom(FieldStyledDocument.class)) {
			FieldStyledDocument fsDoc = (FieldStyledDocument) doc;

			fsDoc.adjustParagraph();

			int align = dataField.getTextBlock().getTextAlign();

			SimpleAttributeSet sas = new SimpleAttributeSet();
			// Horizontal alignment is used only when the offset bit is clear and a horizontal
			// position bit is set. Center wins over right.
			if ((align & TextBlock.AL_OFFSET) == 0 && (align & TextBlock.AL_POSHORZ) > 0) {
				if ((align & TextBlock.AL_POSCENTER) > 0) {
					StyleConstants.setAlignment(sas, StyleConstants.ALIGN_CENTER);
				}
				else if ((align & TextBlock.AL_POSRIGHT) > 0) {
					StyleConstants.setAlignment(sas, StyleConstants.ALIGN_RIGHT);
				}
			}
			// Justify is applied only when no position bits are set. It then replaces any
			// alignment chosen above.
			if ((align & TextBlock.AL_POSITION) == 0 && (align & TextBlock.AL_JUSTIFY) > 0) {
				StyleConstants.setAlignment(sas, StyleConstants.ALIGN_JUSTIFIED);
			}
			// False merges the alignment into the existing paragraph attributes across the whole
			// document instead of replacing them.
			fsDoc.setParagraphAttributes(0, fsDoc.getLength(), sas, false);

			dataField.getTextBlock().getFontMap().applyStyles(fsDoc, ZFEditorKit.ZOOM_FACTOR);
		}

		return true;
	}

	@Override
	public void addFieldEditor(JTextComponent editor) {

		_editor = editor;
		_editor.setForeground(Spyglass.localUser.getActiveTextColor());

		_lastField = this;
		getParent().add(editor, null);

		Rect r = dataField.getTextBlock().getUpdateArea();
		// Places the editor in the parent's coordinates using the text block's update area.
		editor.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
		editor.setOpaque(false);
		editor.setBorder(null);
		editor.addKeyListener(this);
		editor.addFocusListener(new FocusListener() {
			/*
			 * Marca o campo como não salvo ao ganhar o foco
			 * @param e
			 */
			public void focusGained(FocusEvent e) {
				isSaved = false;
			}
			public void focusLost(FocusEvent e) {
				editorFocusLost(e);
			}
		});

		if (dataField.getDatum() != null && dataField.getDatum().m_hint != null) {
			editor.setToolTipText(dataField.getDatum().m_hint);
		}
		// The old value is captured before the content is loaded into the editor.
		_strOldValue = dataField.getValue();

		// The casts below require a JInlineTextPane, so only the full editor path may reach this
		// override.
		setEditorFont();
		((JInlineTextPane) editor).setDocument();
		((JInlineTextPane) editor).setContent(dataField.getTextBlock().getText());
		editor.grabFocus();
	}

	@Override
	public void removeEditor() {

		if (_editor != null) {
			// In dialog mode the editor is removed from this component, otherwise from the parent.
			Container parent = dialogMode ? this : getParent();
			parent.remove(_editor);
			_editor.removeKeyListener(this);
			_editor.removeMouseListener(this);
			_editor = null;
			Spyglass spy = (Spyglass) getParent();
			if (spy != null) {
				spy.removeHelpButton();
			}
			parent.repaint();
		}
	}

	@Override
	protected String getStringFromEditorToI32() {

		// With no editor the result is empty. The dialog editor gives its raw text, and the full
		// editor gives its getData result.
		if (_editor != null) {
			if (dialogMode) {
				return _editor.getText();
			}
			else {
				JInlineTextPane editor = (JInlineTextPane) _editor;
				return editor.getData();
			}
		}
		else {
			return "";
		}
	}
}
