/*
 * Supplies the views and the default document for the field editors. The shared factory maps each
 * element name to its view, and createDefaultDocument gives every editor using this kit a new
 * FieldStyledDocument.
 */
package br.com.sylabex.components.fields;

import javax.swing.text.AbstractDocument;
import javax.swing.text.ComponentView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit of the multi-line field editors: FieldStyledDocument, laid out with the
 * field's fixed line size (FieldParagraphView).
 */
public class FieldEditorKit extends StyledEditorKit {
	private static final long serialVersionUID = 1L;

	/**
	 * One stateless factory serves every kit instance.
	 */
	private static final ViewFactory factory = new ViewFactory() {
		public View create(Element elem) {
			String kind = elem.getName();
			if (AbstractDocument.ContentElementName.equals(kind))
				return new FieldLabelView(elem);
			if (AbstractDocument.ParagraphElementName.equals(kind))
				return new FieldParagraphView(elem);
			if (AbstractDocument.SectionElementName.equals(kind))
				return new FieldBoxView(elem, View.Y_AXIS);
			if (StyleConstants.ComponentElementName.equals(kind))
				return new ComponentView(elem);
			if (StyleConstants.IconElementName.equals(kind))
				return new IconView(elem);
			// Any element name not listed is drawn like text content.
			return new FieldLabelView(elem);
		}
	};

	@Override
	public ViewFactory getViewFactory() {
		return factory;
	}

	@Override
	public Document createDefaultDocument() {
		return new FieldStyledDocument();
	}

}
