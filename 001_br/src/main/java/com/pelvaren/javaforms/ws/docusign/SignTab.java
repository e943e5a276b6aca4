/*
 * Turns a signature field into a DocuSign tab in two wire forms: an XML Tab element for the SOAP
 * envelope and a JSON object for the REST one. Both forms read the page, position, document, type
 * and optional flag inherited from SignField, and the type string picks the DocuSign tab type.
 * Children added to a tab follow its recipient whenever setRecipient is called on it.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONValue;

/**
 * A DocuSign tab: a place on a document page where a recipient signs, initials or
 * fills a value. Date and other tabs matched to a signature go with it as children.
 * DocuSign places tabs by position, so nothing is drawn into the PDF.
 */
public class SignTab extends SignField {

	public enum TabTypeCode {
		SIGNHERE("SignHere"),
		INITIALHERE("InitialHere"),
		DATESIGNED("DateSigned"),
		FULLNAME("FullName"),
		COMPANY("Company"),
		TITLE("Title"),
		ENVELOPEID("EnvelopeID"),
		CUSTOM("Custom");

		private final String value;

		private TabTypeCode(String v) {
			value = v;
		}

		public String toString() {
			return value;
		}
	}

	/**
	 * Kept in insertion order; the SOAP envelope writer prints them right after this tab's own
	 * XML.
	 */
	private List<SignField> children = new ArrayList<SignField>();
	private boolean added = false;

	public SignTab(int page) {
		super(page);
	}

	/**
	 * Matches the inherited type string exactly and with case. Any other value falls through to
	 * CUSTOM, including null, "checkbox", "text" and "radiobutton".
	 */
	public TabTypeCode getTabType() {
		if ("signature".equals(type))
			return TabTypeCode.SIGNHERE;
		if ("initials".equals(type))
			return TabTypeCode.INITIALHERE;
		if ("date".equals(type))
			return TabTypeCode.DATESIGNED;
		if ("name".equals(type))
			return TabTypeCode.FULLNAME;
		if ("company".equals(type))
			return TabTypeCode.COMPANY;
		if ("title".equals(type))
			return TabTypeCode.TITLE;
		if ("envelopeid".equals(type))
			return TabTypeCode.ENVELOPEID;
		return TabTypeCode.CUSTOM;
	}

	public void addChild(SignField child) {
		children.add(child);
	}

	public List<SignField> getChildren() {
		return children;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean val) {
		added = val;
	}

	/**
	 * Children get the same recipient, so their RecipientID in toXml and recipientId in toJson
	 * match the parent's. A child added after this call keeps whatever recipient it had.
	 */
	public void setRecipient(RecipientBase rec) {
		this.recipient = rec;
		for (SignField child : children)
			child.setRecipient(rec);
	}

	public void renderSignature(PdfWriter writer) {
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<Tab>");
		sb.append("<DocumentID>" + documentID + "</DocumentID>");
		sb.append("<RecipientID>" + getRecipientID() + "</RecipientID>");
		sb.append("<PageNumber>" + pageNumber + "</PageNumber>");
		sb.append("<XPosition>" + xPosition + "</XPosition>");
		sb.append("<YPosition>" + yPosition + "</YPosition>");
		sb.append("<Type>" + getTabType() + "</Type>");
		// For a CUSTOM tab the type picks the custom kind: "checkbox" gives Checkbox,
		// "radiobutton" gives Radio, and any other type, e.g. "text", gives Text.
		if (getTabType() == TabTypeCode.CUSTOM) {
			String custom = "checkbox".equals(type) ? "Checkbox" : "radiobutton".equals(type) ? "Radio" : "Text";
			sb.append("<CustomTabType>" + custom + "</CustomTabType>");
			if (radioGroup != null)
				sb.append("<CustomTabRadioGroupName>" + radioGroup + "</CustomTabRadioGroupName>");
			sb.append("<CustomTabRequired>" + !optional + "</CustomTabRequired>");
		}
		sb.append("</Tab>");
		return sb.toString();
	}

	/**
	 * Every value becomes a JSON string: String.valueOf turns 3 into "3" and null into "null".
	 * JSONValue.escape then escapes quotes, backslashes and control characters.
	 */
	private static String prop(String name, Object value) {
		return "\"" + name + "\":\"" + JSONValue.escape(String.valueOf(value)) + "\"";
	}

	// one tab object followed by ',' (the tab collection drops the last one)
	public String toJson() {
		StringBuilder sb = new StringBuilder("{");
		// A radio button entry carries only its position and flags, with neither documentId nor
		// recipientId.
		if (!"radiobutton".equals(type)) {
			sb.append(prop("documentId", documentID)).append(',');
			sb.append(prop("recipientId", getRecipientID())).append(',');
		}
		sb.append(prop("pageNumber", pageNumber)).append(',');
		sb.append(prop("xPosition", xPosition)).append(',');
		sb.append(prop("yPosition", yPosition));
		// Only text tabs carry a width and height.
		if ("text".equals(type)) {
			sb.append(',').append(prop("width", width));
			sb.append(',').append(prop("height", height));
		}
		// optional appears only when true, while required is written for text, checkbox and radio
		// tabs either way. For example, an optional checkbox gets "optional":"true" and
		// "required":"false".
		if (optional)
			sb.append(',').append(prop("optional", "true"));
		if ("text".equals(type) || "checkbox".equals(type) || "radiobutton".equals(type))
			sb.append(',').append(prop("required", String.valueOf(!optional)));
		sb.append("},");
		return sb.toString();
	}
}
