/*
 * Holds one row of buyer default settings as seven strings and exposes it through the Reportable
 * interface in two ways: getFieldValue looks a value up by its localized header text, and
 * setValueAt writes a value by column index. The header names are loaded from Resources once, when
 * the class is initialised, so later lookups compare against the text loaded at that time.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;

public class ClsBuyerDefaults implements Reportable
{
	public String _strName = "";
	public String _strConv = "";
	public String _strVA = "";
	public String _strFNA = "";
	public String _strASSM = "";
	public String _strOwner = "";
	public String _strCash = "";
	private static final String FIELD_ITEM=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM");
	private static final String FIELD_CONV=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV");
	private static final String FIELD_VA=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA");
	private static final String FIELD_FNA=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA");
	private static final String FIELD_ASSM=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM");
	private static final String FIELD_OWNER=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER");
	private static final String FIELD_CASH=Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH");
	
	@Override
	public String getFieldValue(String fieldName)
	{
		// Matching ignores case and an unknown header gives null; if two headers localize to the
		// same text, the first test in this chain wins.
		if (fieldName.equalsIgnoreCase(FIELD_ITEM))
		{
			return _strName;
		}
		else if (fieldName.equalsIgnoreCase(FIELD_CONV))
		{
			return _strConv;
		}
		else if (fieldName.equalsIgnoreCase(FIELD_VA))
		{
			return _strVA;
		}
		else if (fieldName.equalsIgnoreCase(FIELD_FNA))
		{
			return _strFNA;
		}
		else if (fieldName.equalsIgnoreCase(FIELD_ASSM))
		{
			return _strASSM;
		}
		else if (fieldName.equalsIgnoreCase(FIELD_OWNER))
		{
			return _strOwner;
		}
		else if (fieldName.equalsIgnoreCase(FIELD_CASH))
		{
			return _strCash;
		}

		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// value must be a String or null, or this cast throws ClassCastException; row is ignored.
		String newValue = (String) value;
		// Columns 0 to 6 follow the same order as the headers in getFieldValue (item, conv, VA,
		// FNA, ASSM, owner, cash); any other index changes nothing.
		switch(col)
		{
			case 0:
				_strName = newValue;
				break;
			case 1:
				_strConv = newValue;
				break;
			case 2:
				_strVA = newValue;
				break;
			case 3:
				_strFNA = newValue;
				break;
			case 4:
				_strASSM = newValue;
				break;
			case 5:
				_strOwner = newValue;
				break;
			case 6:
				_strCash = newValue;
				break;
		}
	}
}
