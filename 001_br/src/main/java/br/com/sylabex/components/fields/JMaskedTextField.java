package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Reapplies its TextMask after each edit. When given a ZipPlainDocument it keeps its own document
 * and mirrors the unmasked value into the zip document.
 */
public class JMaskedTextField extends JTextField {

	private static final long serialVersionUID = -7043861753133840836L;
	private TextMask mask;
	private boolean enableMask = true;
	private int maxLength;

	private MaskedTextDocumentHandler docHandler;

	public JMaskedTextField() {}

	public JMaskedTextField(TextMask m) {
		this();
		mask = m;
	}

	public TextMask getMask() {
		return mask;
	}

	public void setMask(TextMask mask) {
		this.mask = mask;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setDocument(Document document) {
		if (document instanceof ZipPlainDocument) {
			ZipPlainDocument zipDoc = (ZipPlainDocument)document;
			
			docHandler = new MaskedTextDocumentHandler(zipDoc);
		}
		else
			super.setDocument(document);
	}

	@Override
	protected void processKeyEvent(KeyEvent e) {
		// Runs on key release so the typed character is already in the text. Modifier, Enter and
		// Tab releases leave the text alone.
		if ((e.getID() == KeyEvent.KEY_RELEASED)
				&& (!e.isActionKey())) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_ALT:
				case KeyEvent.VK_CONTROL:
				case KeyEvent.VK_SHIFT:
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_TAB: {
					break;
				}
			
				default: {
					//*** make sure to normlise the mask and apply it (or its lack of) to the text
					String currText = getText();
					setText(currText);
					break;
				}
			}

		}

		super.processKeyEvent(e);
	}

	@Override
	public void cut() {
		super.cut();
		//*** make sure to normlise the mask and apply it (or its lack of) to the text
		String currText = getText();
		setText(currText);
	}

	@Override
	public void paste() {
		super.paste();
		//*** make sure to normlise the mask and apply it (or its lack of) to the text
		String currText = getText();
		setText(currText);
	}

	/**
	 * Applying the mask first matters: with masking enabled, updateDocument writes the mask's
	 * unmasked value from this apply, not the text passed in.
	 */
	public void setText(String t) {
		String newText = applyMask(t);
		
		if (docHandler != null) {
			docHandler.updateDocument(newText);
		}

		super.setText(newText);
	}

	/**
	 * Skips the zip document so the listener does not write back into the document that raised the
	 * event.
	 */
	protected void setTextInternal(String t) {
		String newText = applyMask(t);
		super.setText(newText);
	}
	
	private String applyMask(String t) {
		String newText = t;
		
		// Empty text stays empty and clears the mask state.
		if (t.length() > 0 ) {
		
			if (enableMask) {
				newText = mask.apply(t.toCharArray());
			}
			else {
				// mask is not enabled, see has max length restriction
				if (maxLength != 0 && t.length() > maxLength ) {
					newText = t.substring(0, maxLength);
				}
			}
		}
		else {
			if (enableMask) {
				mask.reset();
			}
		}
		
		return newText;
	}

	public void enableMask(boolean enable) {
		enableMask = enable;

		// make sure to reset the mask if disabling it
		if (!enable)
			mask.reset();
	}
	
	public boolean isMaskEnabled() {
		return enableMask;
	}
	

	private class MaskedTextDocumentHandler implements DocumentListener {
		private ZipPlainDocument doc;
		private boolean ignoreInsert;
		private boolean ignoreRemove;

		public MaskedTextDocumentHandler(ZipPlainDocument zipDoc) {
			doc = zipDoc;

			doc.addDocumentListener(this);

			ignoreInsert = false;
			ignoreRemove = false;
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// do nothing..
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			if (!ignoreInsert) {
				String sValue = "";
				try {
					sValue = doc.getText(0, doc.getLength());
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}

				// update the unmasked part of the text
				if (enableMask) {
					// Once the document holds a value that fails the mask, masking stays off until
					// enableMask(true) is called.
					enableMask = mask.validateUnmaskedValue(sValue);
				}

				setTextInternal(sValue);
			}
			ignoreInsert = false;
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (!ignoreRemove) {
				// A removal is handled like an insert: the whole document is reread.
				insertUpdate(e);
			}
			ignoreRemove = false;
		}

		protected void updateDocument(String text) {
			if (enableMask)
				text = mask.getUnmaskedValue();

			// temporarily stop this class from listening to
			// document changes/updates
			try {
				// replace() can raise both remove and insert events, so both are ignored. The
				// flags are reset on both the success and failure paths.
				ignoreRemove = true;
				ignoreInsert = true;

				doc.replace(0, doc.getLength(), text, null);
				ignoreRemove = false;
				ignoreInsert = false;

			} catch (BadLocationException e) {
				ignoreRemove = false;
				ignoreInsert = false;

				e.printStackTrace();
			}
		}
	}
}
