/*
 * Stores one form field's value as text in a ZipPlainDocument and links it to CffDataProperties
 * definitions. The first linked definition sets the data type that drives normalisation. Text
 * comes in through setValue, which replaces tabs and turns type-3 input into "1" or "0". It goes
 * out through getValue, which converts by type unless free-text mode is on. With no definition
 * linked the type reads as 0, so text passes through both ways unconverted.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffScript;
import br.com.sylabex.components.i32.IDatum;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClsData implements IDatum {

	public int _intDataId = 0;
	public ZipPlainDocument datumDoc;
	public String _strGuId = "";
	public int _intPage = 0;
	private ArrayList<CffDataProperties> datums = new ArrayList<CffDataProperties>();
	/**
	 * Shared by every instance, because the field is static.
	 */
	static NumberFormat NbFormater = NumberFormat.getNumberInstance(Locale.US);
	public boolean isImported;
	
	public ClsData() {
		datumDoc = new ZipPlainDocument();
	}
	
	/**
	 * Writes the normalised value as a "d" child with the data id as attribute, e.g. <d id="12">;
	 * the page is not written.
	 */
	public void saveXml(Element dataNode, Document doc) {
		Element node = doc.createElement("d");
		String value = getDatumValue();
		// checked boolean values are stored as "-1"
		if (getDataType() == 3 && !value.equals("0")) {
			value = "-1";
		}
		node.setTextContent(value);
		node.setAttribute("id", "" + _intDataId);
		dataNode.appendChild(node);
	}

	public void addDatum(CffDataProperties datum) {
		datums.add(datum);
		datum.setData(this);
		// Only plain-text definitions set the length limit, and each one added overwrites it, so
		// the last plain one wins.
		if (!datum.IsTextMask() && !datum.IsDate() && !datum.IsTime() && !datum.IsNumeric() && !datum.m_bIsVirtual)
			datumDoc.setMaxLength(datum.m_sDataLength);
		// A boolean read back as "-1", the form saveXml writes, is restored to "1". This runs only
		// for the first definition, because the type comes from datums.get(0).
		if (datums.size() == 1 && datum.m_sDataType == 3 && getValue().equals("-1"))
			setValue("1");
	}

	public CffDataProperties getDatum() {
		if (datums.size() > 0)
			return datums.get(0);
		return null;
	}

	@Override
	public String toString() {
		return Key(_intDataId, _intPage);
	}

	/**
	 * Lookup key, e.g. data id 12 on page 3 gives "12-3".
	 */
	public static String Key(int dataId, int page) {
		return dataId + "-" + page;
	}

	private void setDatumValue(String value) {
		try {
			if (value.contains("\t"))
				value = value.replaceAll("\t", "    ");
			CffDataProperties dataProp = getDatum();
			if (dataProp != null) {
				switch (dataProp.getDataType()) {
				case 3:
					// "true" and "false" match in any case; other text is parsed and truncated, so
					// "2.7" gives "1", "0.4" gives "0" and "yes" gives "0".
					if (value.equalsIgnoreCase("true"))
						value = "1";
					else if (value.equalsIgnoreCase("false"))
						value = "0";
					else
						try {
							int b = (int)Double.parseDouble(value);
							value = b != 0 ? "1" : "0";
						}	catch (Exception e) {
							value = "0";
						}
					break;
				}
			}
			// Replaces the whole content; on BadLocationException the previous text stays.
			datumDoc.replace(0, datumDoc.getLength(), value, null);
		} catch (BadLocationException e) {
		} finally {
		}
	}

	public String getDatumValueRaw() {
		String data = "";
		try {
			data = datumDoc.getText(0, datumDoc.getLength());
		} catch (BadLocationException e) {
		}
		return data;
	}
	
	private String getDatumValue() {
		String data = "";
		try {
			data = datumDoc.getText(0, datumDoc.getLength());
		} catch (BadLocationException e) {
		}
		CffDataProperties oDatum = getDatum();
		// In free-text mode the typed text is returned as is, skipping every conversion below.
		if (oDatum != null && oDatum.AcceptFreeText() && oDatum.getFreeTextMode())
			return data;
		try {
			switch (getDataType()) {
			case 3:
				if (data.equals(""))
					data = "0";
				break;
			case 6: {
				// Parsed with the default-locale date format into epoch milliseconds; if the parse
				// fails the text stays unchanged.
				DateFormat dateForm = DateFormat.getDateInstance();
				try {
					if (data.length() > 0)
						data = String.valueOf(dateForm.parse(data).getTime());
				} catch (Exception e) {
				} finally {
				}
				break;
			}
			case 2: {
				try {
				if (data.length() > 0) {
					
				}
				} catch (Exception e) {
				} finally {
				}
				break;
			}
			case 4:
				if (data.length() > 0) {
					// US grouping, so "1,234.5" gives "1234.5"; text that does not parse at its
					// start falls to the outer catch and yields "".
					NbFormater = NumberFormat.getNumberInstance(Locale.US);
					Number n = NbFormater.parse(data);
					data = String.valueOf(n.doubleValue());
				}
				break;
			case 5:
				if (data.length() > 0) {
					try {
						double value = Double.parseDouble(data);
						// Six decimals, so "3.5" gives "3.500000"; unparsable text gives "0".
						data = String.format(Locale.US, "%f", value);
					} catch (Exception e) {
						data = "0";
					}
				}
				break;
			}
			return data;
		} catch (Exception e) {
			return "";
		}
	}

	public Document getDatumDocument() {
		return (Document)datumDoc;
	}

	@Override
	public short getDataType() {
		CffDataProperties dataProp = getDatum();
		if (dataProp != null)
			return dataProp.getDataType();
		return 0;
	}

	@Override
	public boolean getBool() {
		return ("0").equals(getDatumValue());
	}

	@Override
	public double getDouble() {
		return Double.parseDouble(getDatumValue());
	}

	@Override
	public int getInt() {
		// Truncates, so "3.9" gives 3; an empty value throws NumberFormatException.
		return (int) Double.parseDouble(getDatumValue());
	}

	@Override
	public String getValue() {
		return getDatumValue();
	}

	@Override
	public void setValue(String value) {
		setDatumValue(value);
	}

	public CffScript getDatumCalculationCode() {
		// Returns the first definition, in the order added, whose calculation has code.
		for (CffDataProperties dp : datums)
			if (dp.m_Calculation.getCode() != null)
				return dp.m_Calculation;
		return null;
	}

	public void unlink(CffDataProperties datum) {
		datums.remove(datum);
	}

	/**
	 * Counts linked definitions, not the value; isEmptyValue checks the text.
	 */
	public boolean isEmpty() {
		return datums.size() == 0;
	}

	public boolean isEmptyValue() {
		String val = getDatumValue();
		return val.length() == 0;
	}
	
	@Override
	public boolean isOverride() {
		return getDatum().isOverride();
	}
}
