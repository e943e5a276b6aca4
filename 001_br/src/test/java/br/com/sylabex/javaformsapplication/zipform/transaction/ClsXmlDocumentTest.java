/*
 * Round-trip tests of the transaction document. A transaction saved to an .xzfx file, named after
 * the transaction plus the first eight characters of its GUID, must load back with its header,
 * details, loose data values and form entries. That includes page values kept in the form and a
 * page's strikeout bytes. Other tests cover the GUID assigned on first save, forms imported from
 * an old .zfx file, the system and MLS sections, the XML helpers' answers on missing or bad input,
 * and number parsing under a comma-decimal locale. The static form-cache root on MainPanel is
 * pointed at the temporary folder wherever forms are copied in.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ClsXmlDocumentTest {

	/**
	 * An instance field, so each test gets a fresh folder.
	 */
	@TempDir
	Path dir;

	/**
	 * Tries the path as seen from a sibling module first and falls back to the path from the
	 * project root, so the file is found whichever folder the tests run from.
	 */
	static File sampleLibrary() {
		File f = new File("../stubs/src/main/resources/stubdata/forms/sample-library.zfx");
		return f.exists() ? f : new File("stubs/src/main/resources/stubdata/forms/sample-library.zfx");
	}

	@Test
	void transactionSavedToXzfxLoadsBackEqual() throws Exception {
		ClsXmlDocument doc = new ClsXmlDocument(null);
		// "1" and "6" come back as Purchase and Condominium, per the assertions after loading.
		doc.oHeader.setTransactionType("1");
		doc.oHeader.setPropertyType("6");
		doc.oHeader.Buyer1._strFirstName = "Ann";
		doc.oHeader.Buyer1._strLastName = "Buyer";
		doc.oHeader.Seller1._strFirstName = "Sam";
		doc.oHeader.Seller1._strLastName = "Seller";
		doc.oHeader.Address._strAddress = "12 Main St";
		doc.oHeader.Address._strCity = "Springfield";
		doc.oHeader.Address._strState = "IL";
		doc.oHeader.Address._strZip = "62701";
		doc.oTransDetail._strName = "Main St purchase";
		// The file name takes the first eight characters of this GUID, brace included: "{1A2B3C4",
		// giving "Main St purchase__{1A2B3C4.xzfx".
		doc.oTransDetail._strGuId = "{1A2B3C4D-0000-4000-8000-000000000001}";
		Date modified = new Date(1700000000000L);
		doc.oTransDetail.DateModified = modified;
		doc.oTransDetail.retention = 7;
		doc.oTransDetail.expirationOverride = modified;
		// values no form uses (Transaction Info, MLS import) are kept too
		doc.getData(401).setValue("12 Main St & Co");
		doc.getData(500).setValue("250000");

		// a form entry: the sample library form, downloaded into the form cache
		MainPanel._strZipForm = dir.toString();
		ClsFormDetail form = new ClsFormDetail(doc);
		form._strGuId = "{6F1D2C3B-4A59-4E78-8B9A-0C1D2E3F4A51}";
		form._strLibraryId = "{0B5E7A10-2C3D-4E5F-8A9B-1C2D3E4F5A60}";
		form._strVersion = "1.0"; // as the library lists it
		form.isInTransaction = true;
		// The cache folder must exist before the copy, and the pages then load from the copied
		// file.
		form.getCacheFile().getParentFile().mkdirs();
		Files.copy(sampleLibrary().toPath(), form.getCacheFile().toPath());
		form.getLanForm().loadPages(true);
		// 101 is an application scope value (kept in the document), 107 a page scope one (kept in the form)
		form.getPage(0).getFieldsFromId(101).get(0).getDatum().getData().setValue("Ann Buyer");
		form.getPage(1).getFieldsFromId(107).get(0).getDatum().getData().setValue("page two note");
		// Holds a byte above 127, so the stored bytes must come back exactly as given.
		byte[] strikeout = { 1, 2, 3, 4, 5, (byte) 200 };
		form.setPageStrikeoutStream(2, strikeout);
		doc.data_forms.add(form);

		assertTrue(doc.saveTransactionPath(dir.toString(), "", false));
		File file = dir.resolve("Main St purchase__{1A2B3C4.xzfx").toFile();
		assertTrue(file.exists());
		// Saving records the written path on the transaction details.
		assertEquals(file.getPath(), doc.oTransDetail.getXzfxPath());

		ClsXmlDocument loaded = new ClsXmlDocument(null);
		assertTrue(loaded.loadXmlDocument(file));
		assertEquals(ClsTxHeader.enmTransactionType.Purchase, loaded.oHeader.TransactionType);
		assertEquals(ClsTxHeader.enmPropertyType.Condominium, loaded.oHeader.PropertyType);
		assertEquals("Ann", loaded.oHeader.Buyer1._strFirstName);
		assertEquals("Seller", loaded.oHeader.Seller1._strLastName);
		assertEquals("Springfield", loaded.oHeader.Address._strCity);
		// The loaded details carry the zip that was only set on the header's address.
		assertEquals("62701", loaded.oTransDetail._strZip);
		assertEquals("Main St purchase", loaded.oTransDetail._strName);
		assertEquals(doc.oTransDetail._strGuId, loaded.oTransDetail._strGuId);
		assertEquals(modified, loaded.oTransDetail.DateModified);
		assertEquals(7, loaded.oTransDetail.retention);
		assertEquals(modified, loaded.oTransDetail.expirationOverride);
		assertEquals("12 Main St & Co", loaded.getDatumValue(401));
		assertEquals("250000", loaded.getData(500).getValue());

		assertEquals(1, loaded.data_forms.size());
		ClsFormDetail back = loaded.data_forms.get(0);
		// A form shows as its number, a dash and its name, read from the library file.
		assertEquals("SMP-101 - Sample Purchase Agreement", back.toString());
		assertEquals(form._strGuId, back._strGuId);
		assertEquals(form._strLibraryId, back._strLibraryId);
		assertTrue(back.isInTransaction);
		// The loaded form points back to the document that loaded it.
		assertEquals(loaded, back.getDocument());
		assertArrayEquals(strikeout, back.getPageStrikeoutStream(2));
		back.getLanForm().loadPages(true);
		assertEquals("Ann Buyer", back.getPage(0).getFieldsFromId(101).get(0).getDatum().getData().getValue());
		// The application-scope value is also readable from the document itself, while the
		// page-scope value lives only in the form.
		assertEquals("Ann Buyer", loaded.getDatumValue(101));
		assertEquals("page two note", back.getPage(1).getFieldsFromId(107).get(0).getDatum().getData().getValue());
		back.clear();
		form.clear();
		// The form list is read straight from the saved file, without loading the transaction.
		assertEquals(1, ClsXmlDocument.getFormsName(file).size());
	}

	@Test
	void aNewTransactionHasNoGuidUntilItsFirstSave() {
		ClsXmlDocument doc = new ClsXmlDocument(null);
		doc.StartDocument();
		doc.oTransDetail._strName = "Unsaved 1";
		assertEquals("", doc.oTransDetail._strGuId); // what the vault and the cover sheet read as not saved yet
		// The first save assigns a GUID and builds the file name from its first eight characters.
		assertTrue(doc.saveTransactionPath(dir.toString(), "", true));
		String guid = doc.oTransDetail._strGuId;
		assertTrue(doc._strFileToSavePath.endsWith("Unsaved 1__" + guid.substring(0, 8) + ".xzfx"));
		// A second save keeps the same GUID, so the file name stays stable.
		assertTrue(doc.saveTransactionPath(dir.toString(), "", true));
		assertEquals(guid, doc.oTransDetail._strGuId);
	}

	@Test
	void oldZfxFileImportsItsForms() throws Exception {
		ClsXmlDocument doc = new ClsXmlDocument(null);
		// The sample library holds four forms, all with GUIDs sharing one prefix; SMP-101 has two
		// pages and the rest one each.
		assertTrue(doc.openZFX(sampleLibrary()));
		assertEquals(4, doc.data_forms.size());
		for (ClsFormDetail form : doc.data_forms) {
			assertTrue(form.isLoadedForm());
			assertTrue(form._strGuId.startsWith("{6F1D2C3B"));
			assertEquals(form._strNumber.equals("SMP-101") ? 2 : 1, form.getPagesCount());
		}
		doc.oTransDetail._strName = "old";
		// The imported forms are counted again, this time from the saved file.
		assertTrue(doc.saveTransactionPath(dir.toString(), "", true));
		assertEquals(4, ClsXmlDocument.getFormsName(new File(doc._strFileToSavePath)).size());
		for (ClsFormDetail form : doc.data_forms)
			form.clear();
		// A file that does not exist opens as false instead of throwing.
		assertFalse(new ClsXmlDocument(null).openZFX(dir.resolve("missing.zfx").toFile()));
	}

	@Test
	void systemAndMlsSectionsSurviveRoundTrip() throws Exception {
		ClsXmlDocument doc = new ClsXmlDocument(null);
		doc.oTransDetail._strGuId = "{22222222-0000-4000-8000-000000000002}";
		// Every flag is set true, so reading true back shows that each one was written.
		ClsSystemDetail sys = doc.oSystemDetail;
		sys._strHost = "https://host.example";
		sys._strGetform = "https://host.example/get?form";
		sys._isEnable = true;
		sys._isdemo = true;
		sys._isNetSheets = true;
		sys._isDocusignAllowed = true;
		sys._isReadyOnly = true;
		sys._isXmlImportAllowed = true;
		sys._isLocked = true;
		sys._strPassword = "secret";
		// The one-argument save writes into a sys subfolder of the temporary folder.
		assertTrue(doc.saveTransactionPath(dir.resolve("sys").toString()));

		ClsXmlDocument loaded = new ClsXmlDocument(null);
		assertTrue(loaded.loadXmlDocument(new File(doc._strFileToSavePath)));
		ClsSystemDetail back = loaded.oSystemDetail;
		assertEquals("https://host.example/get?form", back._strGetform);
		assertTrue(back._isEnable);
		assertTrue(back._isdemo);
		assertTrue(back._isNetSheets);
		assertTrue(back._isDocusignAllowed);
		assertTrue(back._isReadyOnly);
		assertTrue(back._isXmlImportAllowed);
		// The lock flag and password set on the system details come back on the transaction
		// details.
		assertTrue(loaded.oTransDetail._Locked);
		assertEquals("secret", loaded.oTransDetail._strPassword);

		// The MLS details are written into a detached element and read back; the login URL holds
		// query characters that must survive attribute escaping.
		Document xml = XmlUtil.getDOMDocument();
		Element mls = xml.createElement("mls");
		ClsMlsDetail mlsDetail = new ClsMlsDetail();
		mlsDetail._strMetaDataVersion = "1.7.2";
		mlsDetail._strLoginUrl = "https://rets.example.com/login?user=ann@example.com&class=RE";
		mlsDetail.saveXml(mls, xml);
		ClsMlsDetail mlsBack = new ClsMlsDetail();
		mlsBack.loadXml(mls, doc);
		assertEquals("1.7.2", mlsBack._strMetaDataVersion);
		assertEquals(mlsDetail._strLoginUrl, mlsBack._strLoginUrl);
	}

	@Test
	void errorPathsCallersRelyOn() throws Exception {
		// Parsed with line breaks and indentation, so the forms element has whitespace text around
		// its form.
		Document xml = XmlUtil.getDOMDocument(new ByteArrayInputStream(
				"<forms>\n  <form GUID=\"{A}\" name=\"One\"/>\n</forms>".getBytes(StandardCharsets.UTF_8)));
		Element forms = xml.getDocumentElement();
		Element form = (Element) forms.getElementsByTagName("form").item(0);

		// Missing attributes and null elements give an empty string, and a null parent gives an
		// empty node list, which callers use without null checks.
		assertEquals("", XmlUtil.getAttribute(form, "missing"));
		assertEquals("", ClsXmlDocument.getNamedAttribute(form, "missing", ""));
		assertEquals("", ClsXmlDocument.getNamedAttribute(null, "name", ""));
		assertEquals("", ClsXmlDocument.getChildValue(null, "name"));
		assertNotNull(XmlUtil.getNodes(null, "form"));
		// A path whose first step matches nothing yields no nodes.
		assertEquals(0, XmlUtil.getNodes(forms, "nothing", "form").size());
		assertEquals(0, ClsXmlDocument.getNodeList(forms, "nothing", "form").size());
		// Only the XSD date-time form parses; a day-first date throws.
		assertThrows(ParseException.class, () -> XmlUtil.parseXsdDateTime("31/12/2024 10:00"));

		// indented library XML: whitespace between the forms is skipped
		ClsLibraryDetail lib = new ClsLibraryDetail();
		Element libNode = xml.createElement("library");
		// appendChild moves the parsed forms element under the new library element.
		libNode.appendChild(forms);
		lib.loadLibAndForms(libNode);
		assertEquals(1, lib._forms.size());
		assertEquals("One", lib._forms.get(0)._strName);

		// a file that is not a transaction loads as nothing, and list rows still get types
		File bad = dir.resolve("bad__{0000000.xzfx").toFile();
		Files.write(bad.toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
		ClsXmlDocument doc = new ClsXmlDocument(null);
		assertFalse(doc.loadXmlDocument(bad));
		File noHeader = dir.resolve("empty__{0000001.xzfx").toFile();
		Files.write(noHeader.toPath(), "<transaction/>".getBytes(StandardCharsets.UTF_8));
		// A bare transaction element still loads, and the header gets a transaction type rather
		// than null.
		assertTrue(doc.loadTransaction(noHeader));
		assertNotNull(doc.oHeader.TransactionType);
		// Listing the forms of the unreadable file gives an empty list.
		assertEquals(0, ClsXmlDocument.getFormsName(bad).size());
	}

	@Test
	void numericValuesReadTheSameOnACommaDecimalMachine() {
		Locale locale = Locale.getDefault();
		// Under the German default the decimal separator is a comma, so "6.5" parsed by the locale
		// would not give 6.5; the default is JVM-wide and is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			ClsData percent = new ClsData();
			percent.addDatum(new CffDataProperties(CffDataProperties.CFF_PERCENT));
			percent.setValue("6.5");
			assertEquals(6.5, percent.getDouble());
			ClsData number = new ClsData();
			number.addDatum(new CffDataProperties(CffDataProperties.CFF_NUMBER));
			number.setValue("12");
			assertEquals(12, number.getInt());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
