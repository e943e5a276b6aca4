/*
 * A combo box linked to a text component, whose contains() rejects points in the blank corners
 * left by a FieldStyledDocument's first-line indent and last-line dedent, so they count as outside
 * the box. For any other document type the standard test applies.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

public class JComboBoxField extends JComboBox {

	JTextComponent field;

	public JComboBoxField(ComboBoxModel aModel, JTextComponent field) {
		super(aModel);
		this.field = field;
	}

	@Override
	public boolean contains(int x, int y) {
		Document doc = this.field.getDocument();
		if (doc instanceof FieldStyledDocument) {
			FieldStyledDocument sdoc = (FieldStyledDocument) doc;
			// The text height is scaled by 72/1000 and then by the zoom factor; for example, a
			// height of 1000 gives 72 times ZOOM_FACTOR, truncated to int.
			int lineHeight = (int) (((sdoc._field.getTextHeight(1) * 72 / 1000)) * ZFEditorKit.ZOOM_FACTOR);
			// Verifica se o elemento esta na primeira linha
			int dedent = 0;
			Element view = sdoc.getParagraphElement(0);
			AttributeSet attr = view.getAttributes();
			float ident = StyleConstants.getFirstLineIndent(attr);
			Float oDedent = (Float) attr.getAttribute(FieldStyledDocument.LastLineIndent);
			if (oDedent != null) {
				dedent = oDedent.intValue();
			}
			if ((x < ident) && (y < lineHeight)) {
				return false;
			}

			// Verifica se o elemento esta na ultima linha
			int lastTop = this.getHeight() - lineHeight;
			if ((x > (this.getWidth() - dedent)) && (y > lastTop)) {
				return false;
			}
		}

		return super.contains(x, y);
	}
}
