/*
 * Turns one contact row, given as a map from Outlook column header to value, into a clsContact,
 * and turns a clsContact into a fixed-position array of 92 strings. convertFromOutlook reads every
 * value through getFromOutLook, so absent columns become empty strings, and XML-encodes each value
 * before storing it. Where several columns could fill one field, it takes the first non-blank one
 * in a fixed order. formatContactAsString puts each non-blank field at its own index and fills
 * every other slot with null, while addDelimitedValue, isEmptySpace and getFormattedString are
 * standalone helpers for building delimited text.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static members and keeps no state between calls, so its methods may be called in any
 * order.
 */
public class ContactsUtil {

    /**
     * These keys must match the map's keys exactly, including spaces and the apostrophe in
     * "Assistant's Phone", because getFromOutLook does a plain Map.get; the name prefix is read
     * from the column called Title.
     */
    private static final String OUTLOOK_FIELD_PREFIX            = "Title";

    private static final String OUTLOOK_FIELD_SUFFIX            = "Suffix";//suffix

    private static final String OUTLOOK_FIELD_WEBPAGE           = "Web Page"; //webPage

    private static final String OUTLOOK_FIELD_FNAME             = "First Name";
    private static final String OUTLOOK_FIELD_MNAME             = "Middle Name";
    private static final String OUTLOOK_FIELD_LNAME             = "Last Name";

    private static final String OUTLOOK_FIELD_COMPANY           = "Company";

    private static final String OUTLOOK_FIELD_BUSINESS_STREET   = "Business Street";
    private static final String OUTLOOK_FIELD_BUSINESS_STREET_2  = "Business Street 2";
    private static final String OUTLOOK_FIELD_BUSINESS_STREET_3  = "Business Street 3";
    private static final String OUTLOOK_FIELD_BUSINESS_PO_BOX   = "Business Address PO Box";
    private static final String OUTLOOK_FIELD_BUSINESS_CITY     = "Business City";
    private static final String OUTLOOK_FIELD_BUSINESS_STATE    = "Business State";
    private static final String OUTLOOK_FIELD_BUSINESS_COUNTRY  = "Business Country";

    private static final String OUTLOOK_FIELD_BUSINESS_ZIP      = "Business Postal Code";
    private static final String OUTLOOK_FIELD_BUSINESS_PHONE    = "Business Phone";
    private static final String OUTLOOK_FIELD_BUSINESS_PHONE_2  = "Business Phone 2";
    private static final String OUTLOOK_FIELD_BUSINESS_FAX      = "Business Fax";

    private static final String OUTLOOK_FIELD_HOME_STREET       = "Home Street";
    private static final String OUTLOOK_FIELD_HOME_STREET_2     = "Home Street 2";
    private static final String OUTLOOK_FIELD_HOME_STREET_3     = "Home Street 3";
    private static final String OUTLOOK_FIELD_HOME_PO_BOX       = "Home Address PO Box";

    private static final String OUTLOOK_FIELD_HOME_CITY         = "Home City";
    private static final String OUTLOOK_FIELD_HOME_STATE        = "Home State";
    private static final String OUTLOOK_FIELD_HOME_COUNTRY      = "Home Country";

    private static final String OUTLOOK_FIELD_HOME_ZIP          = "Home Postal Code";
    private static final String OUTLOOK_FIELD_HOME_PHONE        = "Home Phone";
    private static final String OUTLOOK_FIELD_HOME_PHONE_2      = "Home Phone 2";
    private static final String OUTLOOK_FIELD_HOME_FAX          = "Home Fax";

    private static final String OUTLOOK_FIELD_OTHER_STREET      = "Other Street";
    private static final String OUTLOOK_FIELD_OTHER_STREET_2    = "Other Street 2";
    private static final String OUTLOOK_FIELD_OTHER_STREET_3    = "Other Street 3";
    private static final String OUTLOOK_FIELD_OTHER_PO_BOX      = "Other Address PO Box";

    private static final String OUTLOOK_FIELD_OTHER_CITY        = "Other City";
    private static final String OUTLOOK_FIELD_OTHER_STATE       = "Other State";
    private static final String OUTLOOK_FIELD_OTHER_COUNTRY     = "Other Country";
    private static final String OUTLOOK_FIELD_OTHER_ZIP         = "Other Postal Code";
    private static final String OUTLOOK_FIELD_OTHER_PHONE       = "Other Phone";
    private static final String OUTLOOK_FIELD_OTHER_FAX         = "Other Fax";

    private static final String OUTLOOK_FIELD_MOBILE_PHONE      = "Mobile Phone";
    private static final String OUTLOOK_FIELD_CAR_PHONE         = "Car Phone";
    private static final String OUTLOOK_FIELD_PRIMARY_PHONE     = "Primary Phone";
    private static final String OUTLOOK_FIELD_PAGER             = "Pager";
    private static final String OUTLOOK_FIELD_ASSISTANTS_PHONE  = "Assistant's Phone";

    private static final String OUTLOOK_FIELD_EMAIL             = "E-mail Address";
    private static final String OUTLOOK_FIELD_EMAIL_DISPLAY     = "E-mail Display Name";
    private static final String OUTLOOK_FIELD_EMAIL_2           = "E-mail 2 Address";
    private static final String OUTLOOK_FIELD_EMAIL_3           = "E-mail 3 Address";

    private static final String OUTLOOK_FIELD_NOTES             = "Notes";
    private static final String OUTLOOK_FIELD_CATEGORIES        = "Categories";

    /**
     * Every template after VCARD_BEGIN starts with a newline, so joining them in order gives one
     * property per line; the {n} markers are positional placeholders.
     */
    private static final String VCARD_BEGIN      = "BEGIN:VCARD\nVERSION:2.1";
    private static final String VCARD_FN         = "\nFN:{0}";
    private static final String VCARD_N          = "\nN:{0};{1};{2}";
    private static final String VCARD_COMPANY    = "\nORG:{0}";
    private static final String VCARD_ADDR       = "\nADR;CHARSET=UTF-8;WORK:;;{0};{1};{2};{3};{4}";
    private static final String VCARD_ADDR_LABEL = "\nLABEL;CHARSET=UTF-8;WORK;ENCODING=QUOTED-PRINTABLE:{0}";
    private static final String VCARD_BUS_PHONE  = "\nTEL;WORK;VOICE:{0}";
    private static final String VCARD_HOME_PHONE = "\nTEL;HOME;VOICE:{0}";
    private static final String VCARD_CELL_PHONE = "\nTEL;CELL;VOICE:{0}";
    private static final String VCARD_FAX        = "\nTEL;WORK;FAX:{0}";
    private static final String VCARD_EMAIL      = "\nEMAIL;PREF;INTERNET:{0}";
    private static final String VCARD_EMAIL_2    = "\nEMAIL;INTERNET:{0}";
    private static final String VCARD_NOTE       = "\nNOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:{0}";
    private static final String VCARD_END        = "\nEND:VCARD";
    private static final String VCARD_LINE_BREAK = "=0D=0A";

    //Java Forms Limits
    private final static int MAX_NAME_LENGTH = 100;
    private final static int MAX_ADDR_LENGTH = 100;
    private final static int MAX_CITY_LENGTH = 100;
    private final static int MAX_STATE_LENGTH = 30;
    private final static int MAX_ZIP_LENGTH = 30;
    private final static int MAX_PHONE_LENGTH = 100;
    private final static int MAX_EMAIL_LENGTH = 100;
    private final static int MAX_NOTES_LENGTH= 2000;

    /**
     * Placeholder {0} takes the rejected value and {1} the field name.
     */
    private static final String INVALID_FIELD_MSG = "RELAY AUTOMATED IMPORT WARNING: The value \"{0}\" in field \"{1}\" is invalid and has been removed.";



/**
 * Safe method to return the value Object. It should be a string or empty string (if null)
 */
private static String getFromOutLook(Map<String, String> outlookContact, String search) {
	// Map.get returns null both for an absent key and for a key stored with a null value; both
	// come back as "", so callers can trim the result without a null check.
	String nRet = outlookContact.get(search);
	return (nRet == null ? "" : nRet);
} //getFromOutLook()

/**
 * Builds a new clsContact from one row and only reads the map. Name, company, notes and category
 * are filled first, then address, phones, fax, email and web page. _strEmail is the one field that
 * may be left unassigned here.
 */
public static clsContact convertFromOutlook(Map<String, String> outlookContact) {

	clsContact tmpCont = new clsContact();

	// Each value is fetched and then passed to XmlUtil.xmlEncode with true before it is stored, so
	// the trimmed-length checks below test the encoded text.
	tmpCont._strPrefix      = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_PREFIX), true);
	tmpCont._strSuffix      = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_SUFFIX), true);
	tmpCont._strFirstName   = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_FNAME), true);
	tmpCont._strMiddleName  = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_MNAME), true);
	tmpCont._strLastName    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_LNAME), true);

	tmpCont._strCompanyName = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_COMPANY), true);	
	tmpCont._strNotes       = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_NOTES), true);
	tmpCont._strCategory   = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_CATEGORIES), true);
	
	
	//BIZZNESS ADRESS
	tmpCont._strAddress1    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_STREET), true);
	// PO box, street 2 and street 3 are joined with single spaces before encoding, so a row with
	// only street 3 = "Suite 4" gives "  Suite 4" with two leading spaces, and the joined input is
	// never shorter than two characters.
	tmpCont._strAddress2    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_PO_BOX) + " " + getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_STREET_2) + " " + getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_STREET_3), true);
	tmpCont._strCity        = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_CITY), true);
	tmpCont._strState       = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_STATE), true);
	tmpCont._strZipCode     = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_ZIP), true);
	tmpCont._strCountry     = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_COUNTRY), true);


	// The business block is kept unless all six fields are blank after trimming; the trim is what
	// lets Address2's two joining spaces count as empty. The choice is all-or-nothing: a row with
	// only Business City set keeps the business block and ignores a full home address.
	if (tmpCont._strAddress1.trim().length() == 0 &&
		tmpCont._strAddress2.trim().length() == 0 &&
		tmpCont._strCity.trim().length() == 0 &&
		tmpCont._strState.trim().length() == 0 &&
		tmpCont._strZipCode.trim().length() == 0 &&
		tmpCont._strCountry.trim().length() == 0) {
		
		//Home ADRESS
		tmpCont._strAddress1    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_STREET), true);
		tmpCont._strAddress2    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_PO_BOX) + " " + getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_STREET_2) + " " + getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_STREET_3), true);
		tmpCont._strCity        = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_CITY), true);
		tmpCont._strState       = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_STATE), true);
		tmpCont._strZipCode     = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_ZIP), true);
		tmpCont._strCountry     = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_COUNTRY), true);

		// Same all-blank test on the home block; only then is the Other block used, and its values
		// are stored even if they too are blank.
		if (tmpCont._strAddress1.trim().length() == 0 &&
		tmpCont._strAddress2.trim().length() == 0 &&
		tmpCont._strCity.trim().length() == 0 &&
		tmpCont._strState.trim().length() == 0 &&
		tmpCont._strZipCode.trim().length() == 0 &&
		tmpCont._strCountry.trim().length() == 0) {
			//OTHER ADRESS
			tmpCont._strAddress1    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_STREET), true);
			tmpCont._strAddress2    = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_PO_BOX) + " " + getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_STREET_2) + " " + getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_STREET_3), true);
			tmpCont._strCity        = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_CITY), true);
			tmpCont._strState       = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_STATE), true);
			tmpCont._strZipCode     = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_ZIP), true);
			tmpCont._strCountry     = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_COUNTRY), true);			
		}
	
	}

	//PHONE NUMBERS

	tmpCont._strBusinessPhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_PHONE), true);
	// Business phone takes the first non-blank of Business Phone, Business Phone 2, Assistant's
	// Phone and Primary Phone, tried in that order; with only Primary Phone filled, three lookups
	// come back blank and the fourth is stored.
	if (tmpCont._strBusinessPhone.trim().length() == 0) {
		tmpCont._strBusinessPhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_PHONE_2), true);
		if (tmpCont._strBusinessPhone.trim().length() == 0) {
			tmpCont._strBusinessPhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_ASSISTANTS_PHONE), true);
			
			if (tmpCont._strBusinessPhone.trim().length() == 0) {
				tmpCont._strBusinessPhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_PRIMARY_PHONE), true);
			}
		}
	}
	// Home phone falls back from Home Phone to Home Phone 2, then Other Phone.
	tmpCont._strHomePhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_PHONE), true);
	if (tmpCont._strHomePhone.trim().length() == 0) {
		tmpCont._strHomePhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_PHONE_2), true);	
		
		if (tmpCont._strHomePhone.trim().length() == 0) {
			tmpCont._strHomePhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_PHONE), true);	
		}
	}

	// Mobile falls back to Car Phone, then Pager.
	tmpCont._strMobilePhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_MOBILE_PHONE), true);
	if (tmpCont._strMobilePhone.trim().length() == 0) {
		tmpCont._strMobilePhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_CAR_PHONE), true);	
		
		if (tmpCont._strMobilePhone.trim().length() == 0) {
			tmpCont._strMobilePhone = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_PAGER), true);	
		}
	}

	// Home Fax has no fallback; Business Fax takes the Other Fax value when it is blank after
	// trimming.
	tmpCont._strBusinessFax = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_BUSINESS_FAX), true);
	tmpCont._strHomeFax = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_HOME_FAX), true);
	
	String fax = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_OTHER_FAX), true);
	if (tmpCont._strBusinessFax.trim().length() == 0) {
		tmpCont._strBusinessFax = fax;
	}		
	
	//Email
	String email = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL), true);
	// When the display name holds a '(', everything up to and including the first '(' is dropped
	// and every ')' is removed, so "Sales (desk)" becomes "desk" and "A (b) c" becomes "b c"; a
	// name without '(' is kept whole.
	String emailDispName = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL_DISPLAY), true);
	if (emailDispName.trim().length() > 0) {
		if (emailDispName.indexOf("(") > -1) {
			emailDispName = emailDispName.substring(emailDispName.indexOf("(") + 1);
			emailDispName = emailDispName.replace(")", "");
		}
	}

	// Primary email is the first non-blank of E-mail, E-mail 2 and E-mail 3. secEmail starts as
	// E-mail 2 and switches to E-mail 3 when E-mail 2 was promoted to primary or is blank. Trace:
	// E-mail blank, E-mail 2 = X, E-mail 3 = Y gives email X and secEmail Y.
	String secEmail = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL_2), true);
	if (email.trim().length() == 0) {
		email = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL_2), true);
		
		if (email.trim().length() == 0) {
			email = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL_3), true);
		}
		else {
			secEmail = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL_3), true);
		}
	}
	else {
		if (secEmail.trim().length() == 0) {
			secEmail = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_EMAIL_3), true);
		}
	}

	// The parsed display name is used only when all three address columns are blank; if the
	// display name is blank too, _strEmail is not assigned and keeps whatever value the new
	// clsContact started with.
	if (email.trim().length() > 0) {
		tmpCont._strEmail = email;
	}
	else if (emailDispName.trim().length() > 0) {
		tmpCont._strEmail = emailDispName;
	}

	
	tmpCont._strWebPage = XmlUtil.xmlEncode(getFromOutLook(outlookContact, OUTLOOK_FIELD_WEBPAGE), true);
	
	
	
	return tmpCont;

} //convertFromOutlook()
		
/**
 * Appends value to target, preceded by delimiter unless target is still empty. With addIfEmpty
 * false, null, empty and whitespace-only values are skipped; with true they are appended, null as
 * "". Example: target "a", delimiter ",", value null, addIfEmpty true gives "a,". Since the
 * delimiter depends on target length, empty values added to an empty target leave no trace: ""
 * then "x" gives "x", not ",x".
 */
public static void addDelimitedValue(StringBuilder target, String delimiter, String value, boolean addIfEmpty) {
	boolean add = true;
	
	if (!addIfEmpty) {
		add = !isEmptySpace(value);
	}
		
	if (add == true) {
		if (target.length() > 0) {
			target.append(delimiter);
		}
		
		target.append(getFormattedString(value));
	}
}


/**
 * True for null, "" and whitespace-only strings; the null test must come first so length is never
 * called on null.
 */
public static boolean isEmptySpace(String s) {
	return s == null || s.length() == 0 || s.trim().length() == 0;
}
	
//Check for null
public static String getFormattedString(String inputStr) {
	// Returns "" for null and any other string unchanged, so addDelimitedValue never appends the
	// text "null", which StringBuilder.append would write for a null String.
	if (inputStr == null) {
		inputStr = "";
	}
	
	return inputStr;
}



public static String[] formatContactAsString(clsContact tmsContact) {
	String[] nRet = null;
	ArrayList<String> tokensOnThisLine = new ArrayList<String>();
	//TITLE
	if (tmsContact._strPrefix.trim().length() > 0) tokensOnThisLine.add(tmsContact._strPrefix);
	else tokensOnThisLine.add(null);
	//FIRST NAME
	if (tmsContact._strFirstName.trim().length() > 0) tokensOnThisLine.add(tmsContact._strFirstName);
	else tokensOnThisLine.add(null);
	//MIDDEL NAME
	if (tmsContact._strMiddleName.trim().length() > 0) tokensOnThisLine.add(tmsContact._strMiddleName);
	else tokensOnThisLine.add(null);
	//LAST NAME
	if (tmsContact._strLastName.trim().length() > 0) tokensOnThisLine.add(tmsContact._strLastName);
	else tokensOnThisLine.add(null);
	//SUFFIX
	if (tmsContact._strSuffix.trim().length() > 0) tokensOnThisLine.add(tmsContact._strSuffix);
	else tokensOnThisLine.add(null);	
	//COMPANY 
	if (tmsContact._strCompanyName.trim().length() > 0) tokensOnThisLine.add(tmsContact._strCompanyName);
	else tokensOnThisLine.add(null);	
	// Slots 6 and 7 are always null; every later index depends on these placeholders, so adding or
	// removing one shifts all fields after it.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	//BIZ ADRESS1
	if (tmsContact._strAddress1.trim().length() > 0) tokensOnThisLine.add(tmsContact._strAddress1);
	else tokensOnThisLine.add(null);	
	//BIZ_ADRESS2
	if (tmsContact._strAddress2.trim().length() > 0) tokensOnThisLine.add(tmsContact._strAddress2);
	else tokensOnThisLine.add(null);			
	tokensOnThisLine.add(null);
	//CITY
	if (tmsContact._strCity.trim().length() > 0) tokensOnThisLine.add(tmsContact._strCity);
	else tokensOnThisLine.add(null);
	//STATE
	if (tmsContact._strState.trim().length() > 0) tokensOnThisLine.add(tmsContact._strState);
	else tokensOnThisLine.add(null);
	//ZIP CODE
	if (tmsContact._strZipCode.trim().length() > 0) tokensOnThisLine.add(tmsContact._strZipCode);
	else tokensOnThisLine.add(null);
	//COUNTRY
	if (tmsContact._strCountry.trim().length() > 0) tokensOnThisLine.add(tmsContact._strCountry);
	else tokensOnThisLine.add(null);
	// Fifteen null slots, 15 to 29, come before business fax at 30.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	//BUS FAX
	if (tmsContact._strBusinessFax.trim().length() > 0) tokensOnThisLine.add(tmsContact._strBusinessFax);
	else tokensOnThisLine.add(null);	
	//BUS PHONE
	if (tmsContact._strBusinessPhone.trim().length() > 0) tokensOnThisLine.add(tmsContact._strBusinessPhone);
	else tokensOnThisLine.add(null);	
	// Slots 32 to 35 are null, putting home fax at 36.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	//HOME FAX
	if (tmsContact._strHomeFax.trim().length() > 0) tokensOnThisLine.add(tmsContact._strHomeFax);
	else tokensOnThisLine.add(null);	
	//HOME PHONE
	if (tmsContact._strHomePhone.trim().length() > 0) tokensOnThisLine.add(tmsContact._strHomePhone);
	else tokensOnThisLine.add(null);	
	// Slots 38 and 39 are null, putting mobile at 40.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	//MOBILE
	if (tmsContact._strMobilePhone.trim().length() > 0) tokensOnThisLine.add(tmsContact._strMobilePhone);
	else tokensOnThisLine.add(null);	
	// Slots 41 to 53 are null; category lands at 54.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	//CATEGORY
	if (tmsContact._strCategory.trim().length() > 0) tokensOnThisLine.add(tmsContact._strCategory);
	else tokensOnThisLine.add(null);	
	// Slots 55 and 56 are null, putting email at 57.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	
	//EMAIL
	if (tmsContact._strEmail.trim().length() > 0) tokensOnThisLine.add(tmsContact._strEmail);
	else tokensOnThisLine.add(null);		
	// Slots 58 to 76 are null, putting notes at 77, where each "\n" is replaced with "\r\n".
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	
	//NOTES
	if (tmsContact._strNotes.trim().length() > 0) tokensOnThisLine.add(tmsContact._strNotes.replaceAll("\n", "\r\n"));
	else tokensOnThisLine.add(null);
	
	
	// Slots 78 to 90 are null, so the web page is the last element, at index 91.
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	tokensOnThisLine.add(null);
	//URL
	if (tmsContact._strWebPage.trim().length() > 0) tokensOnThisLine.add(tmsContact._strWebPage);
	else tokensOnThisLine.add(null);		
	
	// toArray with an array of exactly the list's size fills and returns that array, so the result
	// length is 92.
	nRet = (String[]) tokensOnThisLine.toArray(new String[tokensOnThisLine.size()]);
	
	
	
	return nRet;
}//end FormatContactAsString()



}
