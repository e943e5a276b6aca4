/*
 * A text pane that edits one inline field inside a larger text. It keeps an editable span
 * [m_curBegin, m_curEnd) of the pane text, first read from the GInline field base, and holds the
 * caret inside it. setContent loads the text without moving the span. setDocument adds the pane as
 * a listener on a FieldStyledDocument. From then on, each insert or removal moves the span end and
 * sends the span text to the FieldObject. Tab and shift-Tab move focus instead of being typed.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.GInline;

import java.awt.AWTKeyStroke;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.util.HashSet;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

public class JInlineTextPane extends JTextPane implements CaretListener,
		DocumentListener {

	private static final long serialVersionUID = -8960648773114105877L;

	/**
	 * Static and shared, so every pane returns this same kit from both getEditorKit and
	 * createDefaultEditorKit.
	 */
	protected static FieldEditorKit editorKit = new FieldEditorKit();

	private FieldObject dataField;
	/**
	 * The begin offset is inclusive and the end is exclusive, as getData passes them straight to
	 * substring.
	 */
	private int m_curBegin, m_curEnd;

	public JInlineTextPane(FieldObject data) {
		super();
		
		// make tab transfer focus from component rather than storing it in this component.
		@SuppressWarnings("unchecked")
		HashSet<AWTKeyStroke> s = new HashSet<AWTKeyStroke>( this.getFocusTraversalKeys( 
		KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS ));					
		s.add(KeyStroke.getKeyStroke("TAB"));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s);
		// The same set is emptied and reused, so the backward keys hold only shift-Tab.
		s.clear();
		
		s.add(KeyStroke.getKeyStroke("shift pressed TAB"));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s);
		
		this.dataField = data;
		GInline inl = (GInline) dataField.queryFieldBase();
		// queryField returns the position and length through one-element arrays; for example, pos
		// 4 and len 3 give the span 4..7.
		short[] pos = new short[1];
		short[] len = new short[1];
		inl.queryField(dataField, pos, len);
		m_curBegin = pos[0];
		m_curEnd = pos[0] + len[0];
		addCaretListener(this);
	}

	/**
	 * Only a FieldStyledDocument gets the field installed and this pane registered. Any other
	 * document adds no listener, and the assertion fails when assertions are enabled.
	 */
	protected void setDocument() {
		Document doc = this.getDocument();
		if (doc instanceof FieldStyledDocument) {
			((FieldStyledDocument) doc).install(dataField);
			doc.addDocumentListener(this);
		}
		else
			assert(false);
	}

	public void setContent(String str) {
		int cur;
		// Each tab is removed one at a time and the span is shifted to match. For example, "a\tbc"
		// with span 2..4 has a tab at 1, which is before the span, so the span becomes 1..3 over
		// "abc". A tab exactly at m_curBegin shortens the span by one.
		while ((cur = str.indexOf('\t')) >= 0) {
			str = str.substring(0, cur) + str.substring(cur + 1);
			if (cur == m_curBegin)
				m_curEnd--;
			if (cur < m_curBegin) {
				m_curBegin--;
				m_curEnd--;
			}
		}

		// The flag keeps insertUpdate and removeUpdate from resizing the span or pushing data
		// while the whole text is replaced.
		settingText = true;
		this.setText(str);
		settingText = false;

		// A one-character span is left selected, so the first typed key replaces it.
		if (m_curEnd - m_curBegin == 1) {
			this.getCaret().setDot(m_curBegin);
			this.getCaret().moveDot(m_curEnd);
		}
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g);
	}

	/**
	 * Fetch the editor kit to use for some content type.
	 * 
	 * @return the editor kit
	 */
	public EditorKit getEditorKit() {
		return editorKit;
	}

	/**
	 * Create the default EditorKit.
	 * 
	 * @return an EditorKit
	 */
	protected EditorKit createDefaultEditorKit() {
		return editorKit;
	}

	@Override
	public boolean contains(int x, int y) {
		// Hit testing uses the field's own area, not the pane's bounds.
		return dataField.contains(x, y);
	}

	public Container getTarget() {
		return dataField.getTarget();
	}

	public String getData() {
		// A span holding only the GInline.STR_PREFIX_SHOW marker counts as empty data.
		String str = getText().substring(m_curBegin, m_curEnd);
		if (GInline.STR_PREFIX_SHOW.equals(str))
			return "";
		return str;
	}

	public void caretUpdate(CaretEvent ce) {
		// setCaretPosition fires a new caret event, which then falls inside the span and changes
		// nothing.
		if (ce.getDot() < m_curBegin) {
			setCaretPosition(m_curBegin);
		}
		if (ce.getDot() > m_curEnd) {
			setCaretPosition(m_curEnd);
		}
	}

	public void onDatumChanged() {

		String sValue = getData();

		dataField.setData(sValue);

		// revalidate the parent form
		dataField.getTarget().invalidate();
		dataField.getTarget().repaint();
	}

	private boolean settingText = false;

	public void changedUpdate(DocumentEvent e) {

	}

	public void insertUpdate(DocumentEvent e) {

		if (!settingText) {
			// Only the end moves, so inserts are taken to fall inside the span; for example,
			// typing 2 characters into span 4..7 gives 4..9.
			m_curEnd += e.getLength();
			onDatumChanged();
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (!settingText) {
			m_curEnd -= e.getLength();
			onDatumChanged();
		}
	}
}
