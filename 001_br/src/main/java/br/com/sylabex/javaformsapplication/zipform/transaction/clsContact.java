/*
 * Holds one address-book contact as public string fields plus id and flag values, and renders it
 * three ways: toString gives a display name, save writes a Contact element into a DOM tree, and
 * getFieldValue builds the Name, Company, Address, Email and Phone column values for Reportable
 * tables. The Phone column goes through the private mask helpers declared after getFieldValue.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.TextMask;

import com.pelvaren.javaforms.util.MaskUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clsContact implements Reportable {

	public String _strFirstName = "";
	public String _strLastName = "";
	public String _strCompanyName = "";
	public String _strEmail = "";
	public String _strBusinessPhone = "";
	public String _strMobilePhone = "";
	public String _strHomePhone = "";
	public String _strHomeFax = "";
	public String _strBusinessFax = "";
	public String _strWebPage = "";
	public String _strAddress1 = "";
	public String _strAddress2 = "";
	public String _strCity = "";
	public String _strState = "";
	public String _strZipCode = "";
	public String _strNotes = "";
	public String _strCategory = "";
	public String _strSuffix = "";
	public String _strPrefix = "";
	public String _strMiddleName = "";
	public String _strCountry = "";
	public String _strMemberID = "";
	public String _strFullName = "";
	public String _strFullAddress = "";
	public int ID = -1;
	public boolean splitAddress = false;
	public boolean splitName = false;
	public boolean markForDelete = false;
	public long fullfieldId = -1;

	@Override
	public String toString() {
		// A personal name is used when first or last name has text; a contact with only a middle
		// name falls back to the company. Example: "Ann", "B", "Lee" gives "Ann B Lee".
		if (_strFirstName.trim().length() > 0 || _strLastName.trim().length() > 0) {
			return (_strFirstName.trim() + " " + _strMiddleName.trim() + " " + _strLastName.trim()).trim();
		} else {
			return _strCompanyName.trim();
		}
	}

	/**
	 * Writes 19 child elements in a fixed order; category, country, member id, the full-name and
	 * full-address fields, ID and the flags are not written.
	 */
	public void save(Element object, Document doc) {
		Element zfoClause = doc.createElement("Contact");
		object.appendChild(zfoClause);

		Element tmpEl = doc.createElement("FirstName");
		tmpEl.setTextContent(_strFirstName);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("LastName");
		tmpEl.setTextContent(_strLastName);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("CompanyName");
		tmpEl.setTextContent(_strCompanyName);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("Email");
		tmpEl.setTextContent(_strEmail);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("BusinessPhone");
		tmpEl.setTextContent(_strBusinessPhone);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("BusinessFax");
		tmpEl.setTextContent(_strBusinessFax);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("HomePhone");
		tmpEl.setTextContent(_strHomePhone);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("HomeFax");
		tmpEl.setTextContent(_strHomeFax);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("WebPage");
		tmpEl.setTextContent(_strWebPage);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("MobilePhone");
		tmpEl.setTextContent(_strMobilePhone);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("Address1");
		tmpEl.setTextContent(_strAddress1);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("Address2");
		tmpEl.setTextContent(_strAddress2);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("City");
		tmpEl.setTextContent(_strCity);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("State");
		tmpEl.setTextContent(_strState);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("ZipCode");
		tmpEl.setTextContent(_strZipCode);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("Notes");
		tmpEl.setTextContent(_strNotes);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("MiddleName");
		tmpEl.setTextContent(_strMiddleName);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("Suffix");
		tmpEl.setTextContent(_strSuffix);
		zfoClause.appendChild(tmpEl);

		tmpEl = doc.createElement("Prefix");
		tmpEl.setTextContent(_strPrefix);
		zfoClause.appendChild(tmpEl);

	}

	public String getFieldValue(String fieldName) {
		String ss = "";
		// Each key is matched ignoring case, either as the literal English name or as the header
		// text from Resources.global, so localized headers resolve too; Address and Phone accept
		// only the literal names.
		if (fieldName.equalsIgnoreCase("Name") || fieldName.equalsIgnoreCase(Resources.global.getString("CONTACTS_HEADER_NAME"))) {
			ss = _strFirstName.trim() + " " + _strMiddleName.trim() + " " + _strLastName.trim();
			return ss.trim();
		} else if (fieldName.equalsIgnoreCase("Company") || fieldName.equalsIgnoreCase(Resources.global.getString("CONTACTS_HEADER_COMPANY"))) {
			return _strCompanyName.trim();
		} else if (fieldName.equalsIgnoreCase("Address")) {
			// A comma is appended whenever the text built so far is non-empty. Example: "1 Main",
			// "", "Reno", "NV", "89501" gives "1 Main ,Reno,NV 89501"; all-empty fields give "".
			ss = _strAddress1.trim() + " " + _strAddress2.trim();
			if (ss.trim().length() > 0)
				ss += ",";
			ss = ss.trim() + _strCity.trim();
			if (ss.trim().length() > 0)
				ss += ",";
			ss = ss.trim() + _strState.trim();
			ss = ss.trim() + " " + _strZipCode.trim();
			return ss.trim();
		} else if (fieldName.equalsIgnoreCase("Email") || fieldName.equalsIgnoreCase(Resources.global.getString("CONTACTS_HEADER_EMAIL"))) {
			return _strEmail.trim();
		} else if (fieldName.equalsIgnoreCase("Phone")) {
			// first non-empty of business, home and mobile phone
			String sss = MaskUtil.removeMask(_strBusinessPhone, _maskRemove);
			// The emptiness test runs on the value after MaskUtil.removeMask with _maskRemove, but
			// the stored, unstripped field is what gets chosen.
			if (sss.trim().length() > 0)
				ss = _strBusinessPhone;
			else {
				sss = MaskUtil.removeMask(_strHomePhone, _maskRemove);
				if (sss.trim().length() > 0)
					ss = _strHomePhone;
				else {
					sss = MaskUtil.removeMask(_strMobilePhone, _maskRemove);
					if (sss.trim().length() > 0)
						ss = _strMobilePhone;
				}
			}
			// When no phone qualifies ss is still "" and applyMask returns it unchanged.
			ss = applyMask(ss);
			return ss;
		}
		return null;
	}

	/**
	 * Pattern passed to MaskUtil.removeMask in the Phone lookup; it differs from the pattern used
	 * to build mask below.
	 */
	private String _maskRemove = "'('NNN')'NNN'-'NNNNXXXXXX";

	/**
	 * Formatter for the Phone column, built for each contact instance from the pattern converted
	 * by MaskUtil.I32MaskToJavaMask.
	 */
	private TextMask mask = new TextMask(MaskUtil.I32MaskToJavaMask("'('NNN')'NNN'-'NNNNXXXXXXXXX"));

	private String applyMask(String t) {
		String newText = t;
		// Empty text is returned as is, without calling the mask.
		if (t.length() > 0)
			newText = mask.apply(t.toCharArray());
		return newText;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	}
}
