/*
 * Keeps an output document filled with the words for the number in a source document. Every
 * insert, remove or change event triggers `calculateSpell`, which reads the whole source text and
 * normalizes it through the field's formatter. It then hands the result to the `SpellOutNumber`
 * routine chosen by the field's spell style and replaces the entire output content.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.SpellOutNumber;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.FieldObject;

import java.text.NumberFormat;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

public class SpellOutWriter implements DocumentListener {

	protected ZipPlainDocument _zipPlainDocument;
	// The document will be any document most descended from an abstract
	// document and will be the receptacle of the spelt out stuff
	protected AbstractDocument outDocument;

	String _strCurrentValue = "";

	FieldObject _field;
	private NumberFormat _format;

	public SpellOutWriter(ZipPlainDocument datumDoc, AbstractDocument outDocument, FieldObject field) {
		_zipPlainDocument = datumDoc;
		_zipPlainDocument.addDocumentListener(this);
		this.outDocument = outDocument;
		try {
			_strCurrentValue = datumDoc.getText(0, datumDoc.getLength());
		} catch (BadLocationException ignored) {
		}
		
		// Formatter used by `calculateSpell` to normalize the number's decimals before spelling.
		_format = field.createFormatter();
		_field = field;
	}

	private void calculateSpell() {

		try {
			String strDoc = _zipPlainDocument.getText(0, _zipPlainDocument.getLength());
			// Empty source text leaves the previous spelled-out text in place.
			if (strDoc.length() == 0)
				return;

			double dValue = 0;
			NumberFormat nf = (NumberFormat) _format;
			try {
				dValue = Double.parseDouble(strDoc);
				// Zero becomes "0.0" through `Double`'s string form. Other values are formatted
				// and get ".0" if they have no point, then lose grouping commas. So 1500 formatted
				// as "1,500" becomes "1500.0".
				if (dValue == 0) {
					strDoc = "" + dValue;
				} else {
					strDoc = nf.format(dValue);
					if (!strDoc.contains("."))
						strDoc += ".0";
				}
				// Remove grouping commas before spelling out the number
				strDoc = strDoc.replace(",", "");


			} catch (NumberFormatException ex) {
				// Unparseable input is still passed on to the speller, as an empty string.
				strDoc = "";
			}

			// A style other than 0, 1 or 2 writes a single space.
			String sSpelled = " ";
			CffFieldProperties fieldProp = _field.getProperties();
			CffDataProperties datumProp = _field.getDatum();
			short style = fieldProp.m_sFormatOpt.spell_Style();
			switch(style) {
				case 0:
					sSpelled = SpellOutNumber.SpelledOutLegal(strDoc, datumProp.m_sDecimalPlaces, fieldProp.m_UnitNameSing, fieldProp.m_UnitNamePlural, false, fieldProp.m_FractionNameSing, fieldProp.m_FractionNamePlural, false, 1);
					break;
				case 1:
					short saveSpace = _field.getProperties().m_sFormatOpt.spell_SaveSpace();
					sSpelled = SpellOutNumber.SpelledOutCheck(strDoc, datumProp.m_sDecimalPlaces, fieldProp.m_UnitNameSing, fieldProp.m_UnitNamePlural, false, 1, saveSpace > 0);
					break;
				case 2:
					sSpelled = SpellOutNumber.SpelledOutIndex(strDoc, datumProp.m_sDecimalPlaces, fieldProp.m_UnitNameSing, fieldProp.m_UnitNamePlural, false, 1);
					break;
			}
			
			// The whole output is replaced. Location or number errors are swallowed, leaving the
			// output as it was.
			outDocument.replace(0, outDocument.getLength(), sSpelled, null);
		} catch (BadLocationException | NumberFormatException ignored) {
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {

		calculateSpell();

	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		calculateSpell();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

}
