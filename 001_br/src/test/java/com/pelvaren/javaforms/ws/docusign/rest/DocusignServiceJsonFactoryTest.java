/*
 * Builds an envelope with one document, one recipient and two signing tabs, passes it to
 * DocusignServiceJsonFactory, and parses the JSON file it returns. MainPanel._strZipForm is
 * pointed at a temporary folder before the envelope is written. The checks show that only the
 * active tab's role becomes a signer, that a child date tab is listed among that signer's date
 * tabs, and that numbers come out as strings.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.docusign.Document;
import com.pelvaren.javaforms.ws.docusign.Envelope;
import com.pelvaren.javaforms.ws.docusign.Recipient;
import com.pelvaren.javaforms.ws.docusign.SignTab;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The envelope JSON of a DocuSign send, with the signer's tabs as SignTab writes them. */
class DocusignServiceJsonFactoryTest {

	/**
	 * Each tab is a 120 by 20 area at (x, y) on document 1, parsed from a role and type string and
	 * marked included.
	 */
	private static SignTab tab(String params, int x, int y) {
		SignTab tab = new SignTab(1);
		tab.initialize(params);
		tab.setArea(new Rectangle(x, y, 120, 20));
		tab.setIncluded(true);
		tab.setDocumentID(1);
		return tab;
	}

	@Test
	void signerGetsSignatureAndDateTabs(@TempDir Path dir) throws Exception {
		MainPanel._strZipForm = dir.toString();
		SignTab sign = tab("role=buyer one;type=signature", 100, 600);
		SignTab date = tab("role=buyer one;type=date", 300, 600);
		// The date tab is a child of the signature tab rather than an entry in the envelope's tab
		// list, yet it still appears under the signer.
		sign.addChild(date);
		SignTab other = tab("role=seller one;type=signature", 100, 700);
		// An inactive tab, so the seller role yields no signer.
		other.setActive(false);

		Recipient rec = new Recipient();
		rec.setRole("buyer one");
		rec.setId(1);
		rec.setEmail("ann@example.com");
		rec.setFullName("Ann B Agent");
		rec.addSignField(sign);
		// The link runs both ways: the recipient holds the tab, and the tab names the recipient.
		sign.setRecipient(rec);

		Envelope envelope = new Envelope();
		// The quotes in the subject must survive JSON escaping and come back unchanged.
		envelope.setSubject("123 Main \"St\"");
		Document doc = new Document();
		doc.setID(1);
		doc.setName("SMP-101 - Purchase");
		envelope.getDocuments().add(doc);
		List<SignField> tabs = new ArrayList<SignField>();
		tabs.add(sign);
		tabs.add(other);
		envelope.setTabs(tabs);
		List<RecipientBase> recs = new ArrayList<RecipientBase>();
		recs.add(rec);
		envelope.setRecipients(recs);

		File file = new DocusignServiceJsonFactory().getCreateAndSendEnvelopeSoap(envelope);
		JSONObject json;
		try (FileReader reader = new FileReader(file)) {
			json = (JSONObject) new JSONParser().parse(reader);
		}
		assertEquals("sent", json.get("status"));
		assertEquals("123 Main \"St\"", json.get("emailSubject"));
		JSONArray signers = (JSONArray) ((JSONObject) json.get("recipients")).get("signers");
		// One signer, since the inactive seller tab adds none.
		assertEquals(1, signers.size());
		JSONObject signer = (JSONObject) signers.get(0);
		assertEquals("Ann B Agent", signer.get("name"));
		JSONObject signerTabs = (JSONObject) signer.get("tabs");
		JSONObject here = (JSONObject) ((JSONArray) signerTabs.get("signHereTabs")).get(0);
		assertEquals("1", here.get("documentId"));
		assertEquals("1", here.get("recipientId"));
		assertEquals("1", here.get("pageNumber"));
		// Positions are the area's x and y, written as strings.
		assertEquals("100", here.get("xPosition"));
		assertEquals("600", here.get("yPosition"));
		JSONArray dates = (JSONArray) signerTabs.get("dateSignedTabs");
		assertEquals(1, dates.size());
		assertEquals("300", ((JSONObject) dates.get(0)).get("xPosition"));
		// No initials tab was given, so the key is left out rather than written empty.
		assertNull(signerTabs.get("initialHereTabs"));
	}
}
