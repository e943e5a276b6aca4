/*
 * Numeric entry field that shows a stored number formatted, lets the user edit it in plain form,
 * and converts the edited text back for storage. The constructor picks `_format` from the datum's
 * data type. `getFormattedString` then formats the base text with it, adds any currency symbol and
 * may blank zero. `getStringToEdit` strips that formatting again through `removeFormatting`, and
 * `setDocument` loads the result into `_editor`. `keyTyped` filters keystrokes against the datum's
 * decimals and length, and `getStringFromEditorToI32` turns the editor text back into a plain
 * number string. Free-text mode, which `detectOverrideOnInit` switches on for padded or
 * non-numeric raw values, bypasses all of this formatting.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.FieldObject;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;

public class NumericField  extends JBaseField {


	private static final long serialVersionUID = -3287414956851607441L;

	public NumericField(FieldObject data) {
		super(data);
		
		
		// Types 1 and 4 use the field's own formatter, and type 5 uses a US percent format with
		// exactly m_sDecimalPlaces fraction digits, so 0.125 with one place shows as "12.5%".
		// Other types leave `_format` untouched here.
		switch (dataField.getDatum().m_sDataType) {
		case 1:
		case 4:
			_format = dataField.createFormatter();
			break;
		case 5:
			NumberFormat format = NumberFormat.getPercentInstance(Locale.US);
			format.setMaximumFractionDigits(dataField.getDatum().m_sDecimalPlaces);
			format.setMinimumFractionDigits(dataField.getDatum().m_sDecimalPlaces);	
			
			_format = format;
			break;
		default:
			break;
		}
		
		// Runs after `_format` is chosen so the datum may already be in free-text mode before the
		// first display.
		this.detectOverrideOnInit();
		
	}


	
	/**
	 * Options 1 and 2 put the symbol before the text, without or with a space, and 3 and 4 put it
	 * after; any other option returns the text unchanged. For example, with symbol "$" and option
	 * 2, "1,234.50" becomes "$ 1,234.50".
	 */
	public String setCurrencySymbol(String text) {

		String sCurrencySymbol = dataField.getProperties().m_formatAddInfo;
		String ss = text;
		switch (dataField.getProperties().m_sFormatOpt.digit_currencySymbol()) {
		case 1:
			ss = sCurrencySymbol + ss ;
			break;
		case 2:
			ss = sCurrencySymbol + " " + ss ;
			break;
		case 3:
			ss = ss + sCurrencySymbol;
			break;
		case 4:
			ss = ss + " " + sCurrencySymbol;
			break;
		default:
			break;
		}
		return ss;
	}

	@Override
	public String getFormattedString() {

		String text = super.getFormattedString();


		// Free-text values are returned as stored, but only when non-empty; empty text still goes
		// through the numeric path below.
		if (text.length() > 0 && dataField.getProperties() != null && 
				dataField.getDatum().AcceptFreeText() && dataField.getDatum().getFreeTextMode()) {
			return text;

		}
		CffDataProperties dataProp = null;
		if (dataField.getDatum().getData() != null)
			dataProp = dataField.getDatum().getData().getDatum();
		if (dataProp == null) {
			return "";
		}

		double dValue = 0;
		switch (dataProp.getDataType()) {
		case 1:
		case 4:
			NumberFormat nf = (NumberFormat) _format;
			try {
				// Unparseable text becomes "", and `dValue` then stays 0.
				dValue = Double.parseDouble(text);
				text = nf.format(dValue);
				if (dataField.getProperties().m_formatAddInfo != null) {
					text = setCurrencySymbol(text);	
				}
			} catch (NumberFormatException ex) {
				text = "";
			}
			break;
		// Percent values are shown without a currency symbol, so a stored "0.25" with no decimal
		// places displays as "25%".
		case 5:
			nf = (NumberFormat) _format;
			try {
				dValue = Double.parseDouble(text);
				text = nf.format(dValue);
			} catch (NumberFormatException ex) {
				text = "";
			}
			break;
		default:
			break;
		}

		// TODO Figure out a better way to handle this.
		if (dValue == 0) {
			// `dValue` is still 0 when parsing failed or the type was not 1, 4 or 5. With
			// blank-if-zero set, those cases also yield "".
			short nBlank = dataField.getProperties().m_sFormatOpt.number_blankIfZero();
			if (nBlank > 0)
				text = "";
		}
		return text;

	}

	@Override
	protected String getStringFromEditorToI32() {

		String value = null;

		if (_editor != null) {
			CffDataProperties oDatum = dataField.getDatum();
			if (oDatum != null) {

				if (oDatum.AcceptFreeText() && oDatum.getFreeTextMode()) {
					value = _editor.getText();
				} else {
					// Returns null when there is no editor or no datum. Otherwise it returns raw
					// text in free-text mode, or a plain numeric string, or "" if that string does
					// not parse.
					value = removeFormatting(_editor.getText(),  dataField.getProperties());
					// TODO see if there is a better way to check if value numeric.
					try {
						if (oDatum.m_sDataType == 5) {
							// Percent entry is stored as a fraction: "12.5%" loses the sign, and
							// moving the point two places left gives "0.125". A non-numeric value
							// makes `BigDecimal` throw, which is caught below.
							value = new BigDecimal(value.replace("%", "").trim()).movePointLeft(2).toPlainString();
						}
						// The parse only validates, and its result is discarded.
						Double.parseDouble(value);
					} catch (NumberFormatException ex) {
						value = "";
					}
				}
			}
		}
		return value;
	}

	@Override
	public String getStringToEdit() {
		String text = getFormattedString();
		CffDataProperties oDatum = dataField.getDatum();
		if (oDatum != null && !oDatum.getFreeTextMode()) {
			// `removeFormatting` does not strip "%", so a percent field edits as "25%";
			// `getStringFromEditorToI32` removes the sign later.
			text = removeFormatting(text,  dataField.getProperties());
		}
		return text;
	}

	@Override
	protected void setDocument(ZipPlainDocument datumDoc) {
		// The passed document is ignored; the editor is simply refilled with the editable text.
		_editor.setText(getStringToEdit());
	}

	@Override
	public void keyTyped(KeyEvent e) {


		if (e.getKeyChar() == KeyEvent.VK_SPACE && !isOverride()) {
			checkOverride(true, e);
		}
		
		// Enter only moves focus and is not checked as a character.
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			// remove all handling
			((JComponent)e.getSource()).transferFocus();
			return;
		}

		CffDataProperties datum = dataField.getDatum();
		if (datum == null)
			return;
		short dec = datum.m_sDecimalPlaces;

		String text = _editor.getText();
		int currentPos = _editor.getCaretPosition();

		if (datum.AcceptFreeText() && datum.getFreeTextMode()) {

			// Allow everything to be typed.
			return;
		}

		int isDot = text.indexOf(".");
		int isNeg = text.indexOf("-");
		// The only keys accepted are a digit, a "." when none exists and decimals are allowed, or
		// a "-" when none exists and the caret is at position 0; every other key is consumed.
		if (!(e.getKeyChar() == '.' && isDot == -1 && dec > 0)
				&& !Character.isDigit(e.getKeyChar()) 
				&& !(e.getKeyChar() == '-' && isNeg == -1 && currentPos == 0)) {
			e.consume();
			return;
		}

		// The candidate text gets a minus prepended and any other key appended at the end,
		// whatever the caret position.
		if (e.getKeyChar() == '-' && isNeg == -1) {
			text = e.getKeyChar() + text;
		} else {
			text = text + e.getKeyChar();
		}

		try {
			double d = 0;
			String plainText = NumericField.removeFormatting(text,  dataField.getProperties()).trim();
			String firstChar = plainText.length() > 0 ? plainText.substring(0,1) : plainText;
			boolean isNegative = firstChar.equals("-");
			
			// A lone "-" is allowed as a partial entry and skips the length check.
			if (isNegative && plainText.length() == 1)
				return;
			
			d = Double.parseDouble(plainText);
			
			// The candidate is reformatted and stripped so the length limit applies to what the
			// field would finally show. Text that does not parse is rejected.
			text = _format.format(d);
			text = NumericField.removeFormatting(text,  dataField.getProperties());
			
		} catch (NumberFormatException ex) {
			e.consume();
		}

		if (text.length() > datum.m_sDataLength) {
			e.consume();
		}



	}

	/**
	 * Commas are dropped, "(" becomes "-", ")" is dropped, and then the currency symbol is removed
	 * with a trim. For example, "($1,234.50)" with "$" becomes "-1234.50". A "%" sign survives,
	 * and nothing is trimmed when there is no symbol or the text is blank.
	 */
	public static String removeFormatting(String value,  CffFieldProperties fieldProperties) {


		String result = value;

		result = result.replaceAll(",", "");
		result = result.replace(")", "");
		result = result.replace("(", "-");

		String sCurrencySymbol = fieldProperties.m_formatAddInfo;
		if (sCurrencySymbol != null && result.trim().length() > 0)
			result = result.replace(sCurrencySymbol, "").trim();

		return result;
	}


	/**
	 * Any failure reading the raw value counts as empty and leaves the mode alone. A value with
	 * leading or trailing blanks, or one that does not parse as a double, switches the datum to
	 * free-text mode.
	 */
	private void detectOverrideOnInit()  {

		String value = "";
		try {
			value = dataField.getDatum().getData().getDatumValueRaw();
		} catch (Exception e) { }
		if (value == null || value.length() <= 0)
			return;
		try {
			int nlen = value.length();

			String sValue = value;

			// Padded values are treated as free text; otherwise the value must parse as a number.
			if (nlen != value.trim().length()) {
				dataField.getDatum().setFreeTextMode(true);
			} else {
				Double.parseDouble(sValue);				
			}

		} catch (NumberFormatException ex) {
			dataField.getDatum().setFreeTextMode(true);
		}

	}
}
