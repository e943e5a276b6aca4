/*
 * Adapts a ClsLibraryDetail and a days-left count to Reportable rows, answering column lookups by
 * localized header names.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class clsExipredlibraries implements Reportable {

	/**
	 * Header names are read from Resources.global once, when the class loads, and every lookup
	 * compares against that text ignoring case.
	 */
	private static final String FIELD_Name = Resources.global.getString("LIB_NAME");
	private static final String FIELD_Title = Resources.global.getString("LIB_TITLE");
	private static final String FIELD_LibExp = Resources.global.getString("LIB_EXPIRED");
	private static final String FIELD_DAYS = Resources.global.getString("DAYS_LEFT");

	public ClsLibraryDetail _library = null;
	public int DaysToExpired = 0;

	public clsExipredlibraries() {
	}

	public String getFieldValue(String fieldName) {
		// _library must be set before any of the first three keys is asked for.
		if (fieldName.equalsIgnoreCase(FIELD_Name)) {
			return _library._strName;
		} else if (fieldName.equalsIgnoreCase(FIELD_Title)) {
			return _library._strDescription;
		} else if (fieldName.equalsIgnoreCase(FIELD_LibExp)) {
			String tmpStr = _library._strExpiredDate;
			// Converts a year-month-day string to month/day/year; if parsing fails the stack trace
			// is printed and the unconverted text is returned.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			try {
				Date date = formatter.parse(tmpStr);
				tmpStr = formatter1.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return tmpStr;
		} else if (fieldName.equalsIgnoreCase(FIELD_DAYS)) {
			String strDay = String.valueOf(DaysToExpired);
			// Only -1 is shown as "Expired"; any other count, other negatives included, is shown
			// as its number.
			if (DaysToExpired == -1)
				strDay = "Expired";
			return strDay;
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	}

}
