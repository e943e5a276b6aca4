/*
 * Writes the JSON body of a DocuSign envelope-creation request by hand into a temporary file: the
 * envelope status and subject, a documents array and then, when recipients exist, a signers array.
 * Each signer's tabs come from a DocusignRestTabManager built from the envelope's fields. String
 * values are escaped through JSONValue.escape. Commas come from the two-argument createProperty
 * forms and from trailing separators that a fixed closing member absorbs, so the order of the
 * print calls forms the JSON syntax.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.ws.docusign.Document;
import com.pelvaren.javaforms.ws.docusign.Envelope;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

import org.json.simple.JSONValue;

public class DocusignServiceJsonFactory
{
	/**
	 * Integer values are quoted as well, so document ID 3 is written as "documentId":"3".
	 */
	private static final String PROP_TEMPLATE_STR = "\"%s\":\"%s\"";
	private static final String PROP_TEMPLATE_INT = "\"%s\":\"%d\"";
	public static final String ENVELOPES_ENDPOINT = "envelopes";
	/**
	 * Formatted with an envelope ID, "abc" gives envelopes/abc/views/sender.
	 */
	public static final String SENDER_ENDPOINT = ENVELOPES_ENDPOINT.concat("/%s/views/sender");
	
	public File getCreateEnvelopeJson(Envelope envelope) throws IOException
	{
		return getEnvelopeJson(envelope, "created"); 
	}
	
	public File getCreateAndSendEnvelopeSoap(Envelope envelope) throws IOException{
		return getEnvelopeJson(envelope, "sent");
	}
	
	/**
	 * In the DocuSign envelope API, the status "created" saves the envelope as a draft and "sent"
	 * sends it at once.
	 */
	private File getEnvelopeJson(Envelope envelope, String status) throws IOException
	{
		// Every call writes the same createEnvelope.json under a tmpjson folder, replacing the
		// previous body. The result of mkdir is ignored because the folder may already exist.
		String tmpJsonPath = MainPanel._strZipForm + File.separator + "tmpjson";
		File jsonDir = new File(tmpJsonPath);
		jsonDir.mkdir();
		File jsonFile = new File(tmpJsonPath + File.separator + "createEnvelope.json");
		PrintWriter pw = new PrintWriter(jsonFile);
		pw.print("{");
		pw.print(createProperty("status",status));
		pw.print(createProperty("emailSubject", envelope.getSubject()));
		writeDocuments(envelope, pw);
		pw.print("}");
		pw.close();
		return jsonFile;
	}

	/**
	 * Writes the documents array and, after it, the recipients member with its leading comma. The
	 * opening brace, status and subject are written beforehand by getEnvelopeJson.
	 */
	private void writeDocuments(Envelope envelope, PrintWriter pw)
	{
		List<Document> docs = envelope.getDocuments();
		pw.print("\"documents\": [");
		boolean first = true;
		for (Document doc : docs) {
			if (!first) {
				pw.print(",");
			}
			first = false;
			pw.print("{");
			pw.print(createProperty("documentId",doc.getID()));
			pw.print(createProperty("name",doc.getName()));
			// Uses the comma-less form because this is the last property of the document object.
			pw.print(createProperty("fileExtension","pdf", true));
			pw.print("}");
		}
		pw.print("]");
		DocusignRestTabManager tabMan = new DocusignRestTabManager(envelope.getTabs()); 
		List<RecipientBase> recs = envelope.getRecipients();
		if (recs != null) {
			pw.print(",\"recipients\":{");
			pw.print("\"signers\":[");
			first = true;
			for (RecipientBase rec : recs) {
				// Inactive recipients are skipped before the first flag changes, so no stray comma
				// is printed for them.
				if(!rec.isActive()){
					continue;
				}
				if (!first) {
					pw.print(",");
				}
				first = false;
				pw.print("{");
				pw.print(createProperty("email",rec.getEmail()));
				pw.print(createProperty("name",rec.getFullName()));				
				pw.print(createProperty("recipientId",rec.getId()));
				pw.print(createProperty("routingOrder",rec.getRoutingOrder()));
				pw.print(createProperty("roleName",rec.getRole()));
				pw.print("\"tabs\":{");
				// Each call writes "name":[…] followed by a comma, and only when the recipient has
				// fields of that raw type; types with no fields are left out.
				writeTabs(pw, tabMan.get(rec.getId(), "signature"), "signHereTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "initials"), "initialHereTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "date"), "dateSignedTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "text"), "textTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "checkbox"), "checkboxTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "name"), "fullNameTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "company"), "companyTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "title"), "titleTabs");
				writeTabs(pw, tabMan.get(rec.getId(), "envelopeid"), "envelopeIdTabs");
				Collection<DocusignRestTabManager.TabCollection> radioGroups = tabMan.getRadioGroups(rec.getId());
				if (radioGroups != null && radioGroups.size() > 0) {
					pw.print("\"radioGroupTabs\":[");
					// Groups are first buffered with a comma after each so the final comma can be
					// cut off. For two groups this gives {…},{…} inside the brackets.
					StringWriter sw = new StringWriter();
					for (DocusignRestTabManager.TabCollection tabColl : radioGroups) {
						tabColl.writeTabs(sw);
						sw.append(',');
					}
					String strTabs = sw.toString();
					if (strTabs.length() > 0) {
						pw.print(strTabs.substring(0,strTabs.length()-1));
					}
					pw.print("],");
				}
				// approveTabs is always written last, without a trailing comma, so it absorbs the
				// comma left by the arrays before it; the braces then close the tabs object and
				// the signer.
				pw.print("\"approveTabs\":[]}}");
			}
			// Closes the signers array and the recipients object.
			pw.print("]}");
		}
	}

	private void writeTabs(PrintWriter pw, DocusignRestTabManager.TabCollection tabs, String name)
	{
		if (tabs != null) {
			pw.print("\"" + name + "\":[");
			tabs.writeTabs(pw);
			pw.print("],");
		}
	}

	/**
	 * Adds the comma that separates this property from the next, so a property written this way
	 * must be followed by another.
	 */
	private String createProperty(String name, String value)
	{
		return createProperty(name,value,true) + ",";
	}

	private String createProperty(String name, int value)
	{
		return createProperty(name,value,true) + ",";
	}
	
	private String createProperty(String name, String value, boolean last)
	{
		return String.format(PROP_TEMPLATE_STR,name, JSONValue.escape(value));
	}
	
	private String createProperty(String name, int value, boolean last)
	{
		return String.format(PROP_TEMPLATE_INT,name, value);
	}		
}
