/*
 * Stand-in for: the transactions and templates the forms vendor's account service keeps online
 * for each user (part of the account web service, see AccountService), as ZipFormServices calls it:
 *   GetZFOTransactionList(credentials, filter, guids) -> raw <ZFOTransaction> rows and <TotalCount>
 *   GetZFOXzfx(credentials, guid)                     -> the <transaction> document, escaped
 *   SaveZFOXzfx(credentials, xzfx)                    -> the GUID it is kept under (a new one when empty)
 *   CreateTransactionCopy(credentials, guid, newName) -> the GUID of the copy
 *   RemoveTransaction(credentials, guid)              -> true when it was there
 * Kept in memory, per user, seeded at start from stubdata/online.xml (<account name=".."><transaction>..).
 * A document without a last-modified date is dated when it is stored.
 */
package br.com.sylabex.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class OnlineTransactions {

	/** per user, by GUID: the <transaction> documents */
	private Map<String, Map<String, Element>> _store = new HashMap<String, Map<String, Element>>();

	OnlineTransactions() throws IOException {
		Document seed = AccountService.parse(AccountService.resource("/stubdata/online.xml"));
		AccountService.removeWhitespace(seed.getDocumentElement());
		NodeList users = seed.getElementsByTagName("account");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			NodeList docs = user.getElementsByTagName("transaction");
			for (int j = 0; j < docs.getLength(); j++)
				save(user.getAttribute("name"), (Element) docs.item(j));
		}
	}

	/**
	 * The text of <Method>Result, or null when the method is not one of these.
	 */
	synchronized String answer(String method, String userName, Map<String, String> params) throws Exception {
		if (method.equals("GetZFOTransactionList"))
			return list(userName, params.get("filter"), params.get("guids"));
		if (method.equals("SaveZFOXzfx"))
			return save(userName, read(params.get("xzfx")));
		if (method.equals("GetZFOXzfx"))
			return AccountService.toXml(find(userName, params.get("guid"))).replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;");
		if (method.equals("CreateTransactionCopy")) {
			Element copy = (Element) find(userName, params.get("guid")).cloneNode(true);
			detail(copy, "GUID").setTextContent("");
			detail(copy, "name").setTextContent(params.get("newName"));
			detail(copy, "lastModified").setTextContent("");
			return save(userName, copy);
		}
		if (method.equals("RemoveTransaction"))
			return String.valueOf(transactions(userName).remove(params.get("guid")) != null);
		return null;
	}

	private Map<String, Element> transactions(String userName) {
		Map<String, Element> map = _store.get(userName);
		if (map == null) {
			map = new LinkedHashMap<String, Element>();
			_store.put(userName, map);
		}
		return map;
	}

	private Element find(String userName, String guid) {
		Element doc = transactions(userName).get(guid);
		if (doc == null)
			throw new UnsupportedOperationException("No transaction " + guid);
		return doc;
	}

	private static Element read(String xml) throws Exception {
		Document doc = AccountService.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		AccountService.removeWhitespace(doc.getDocumentElement());
		return doc.getDocumentElement();
	}

	/** the text of the <detail> child of that name */
	private static String get(Element doc, String name) {
		return AccountService.text(AccountService.firstChild(AccountService.firstChild(doc, "detail"), name));
	}

	/** the <detail> child of that name, made when missing */
	private static Element detail(Element doc, String name) {
		Element detail = AccountService.firstChild(doc, "detail");
		if (detail == null)
			detail = (Element) doc.appendChild(doc.getOwnerDocument().createElement("detail"));
		Element child = AccountService.firstChild(detail, name);
		if (child == null)
			child = (Element) detail.appendChild(doc.getOwnerDocument().createElement(name));
		return child;
	}

	private String save(String userName, Element doc) {
		Element guid = detail(doc, "GUID");
		if (AccountService.text(guid).length() == 0)
			guid.setTextContent("{" + UUID.randomUUID().toString().toUpperCase() + "}");
		Element modified = detail(doc, "lastModified");
		if (AccountService.text(modified).length() == 0)
			modified.setTextContent(utc("MM/dd/yyyy hh:mm:ss a").format(new Date()));
		transactions(userName).put(AccountService.text(guid), doc);
		return AccountService.text(guid);
	}

	private static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/**
	 * The rows that pass the filter (status, transaction and property type, since date), in the order
	 * asked, one page of them, and how many passed in all; with guids, only those.
	 */
	private String list(String userName, String filterXml, String guids) throws Exception {
		Element filter = read("<filter>" + (filterXml == null ? "" : filterXml) + "</filter>");
		List<String> wanted = guids == null || guids.trim().length() == 0 ? null : Arrays.asList(guids.split(","));
		Date since = utc("yyyy-MM-dd").parse(value(filter, "SinceDate", "1900-01-01"));
		List<Element> rows = new ArrayList<Element>();
		for (Element doc : transactions(userName).values()) {
			Element header = AccountService.firstChild(doc, "header");
			if ((wanted == null || wanted.contains(get(doc, "GUID")))
					&& passes(filter, "TransactionStatusChoices", get(doc, "status"), "")
					&& passes(filter, "TransactionTypeChoices", header, "transactionType")
					&& passes(filter, "PropertyTypeChoices", header, "propertyType")
					&& !modified(doc).before(since))
				rows.add(doc);
		}
		final boolean byName = value(filter, "OrderBy", "").equalsIgnoreCase("Name");
		Comparator<Element> order = new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return byName ? get(a, "name").compareToIgnoreCase(get(b, "name"))
						: modified(a).compareTo(modified(b));
			}
		};
		Collections.sort(rows, Boolean.parseBoolean(value(filter, "ReverseOrder", "false")) ? Collections.reverseOrder(order) : order);
		int size = Math.max(1, Integer.parseInt(value(filter, "ItemsPerPage", "1000")));
		int from = Math.max(0, Integer.parseInt(value(filter, "PageNumber", "1")) - 1) * size;
		StringBuilder sb = new StringBuilder();
		for (Element doc : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())))
			sb.append(AccountService.toXml(row(doc)));
		return sb.append("<TotalCount>").append(rows.size()).append("</TotalCount>").toString();
	}

	private static String value(Element parent, String name, String defValue) {
		String text = AccountService.text(AccountService.firstChild(parent, name));
		return text.length() == 0 ? defValue : text;
	}

	private static boolean passes(Element filter, String choices, Element header, String name) {
		Element type = AccountService.firstChild(header, name);
		return passes(filter, choices, AccountService.text(type), type == null ? "" : type.getAttribute("code"));
	}

	/** no choices: everything passes; else the value (text or code) must be one of them */
	private static boolean passes(Element filter, String choices, String text, String code) {
		Element list = AccountService.firstChild(filter, choices);
		if (list == null || list.getFirstChild() == null)
			return true;
		for (Element c = AccountService.firstChild(list, null); c != null; c = next(c)) {
			String choice = AccountService.text(c);
			if (choice.equalsIgnoreCase(text) || choice.equals(code))
				return true;
		}
		return false;
	}

	private static Element next(Element e) {
		for (org.w3c.dom.Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static Date modified(Element doc) {
		try {
			return utc("MM/dd/yyyy hh:mm:ss a").parse(get(doc, "lastModified"));
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/** the list row of a document */
	private static Element row(Element doc) {
		Document out = doc.getOwnerDocument();
		Element row = out.createElement("ZFOTransaction");
		Element header = AccountService.firstChild(doc, "header");
		Element property = AccountService.firstChild(header, "property");
		AccountService.appendText(row, "ID", get(doc, "GUID"));
		AccountService.appendText(row, "Name", get(doc, "name"));
		Element prop = out.createElement("property");
		row.appendChild(prop);
		for (String name : new String[] { "Address", "City", "State", "Zip" })
			AccountService.appendText(prop, name, AccountService.text(AccountService.firstChild(property, name.toLowerCase())));
		AccountService.appendText(row, "TransactionType", AccountService.text(AccountService.firstChild(header, "transactionType")));
		AccountService.appendText(row, "PropertyType", AccountService.text(AccountService.firstChild(header, "propertyType")));
		AccountService.appendText(row, "Buyer", person(AccountService.firstChild(header, "buyer1")));
		AccountService.appendText(row, "Seller", person(AccountService.firstChild(header, "seller1")));
		AccountService.appendText(row, "ModifiedDate", utc("yyyy-MM-dd'T'HH:mm:ss").format(modified(doc)));
		AccountService.appendText(row, "ModifiedBy", get(doc, "ModifiedBy"));
		AccountService.appendText(row, "Status", get(doc, "status"));
		AccountService.appendText(row, "hasSignixStatus", String.valueOf(get(doc, "hasSignixStatus").equals("true")));
		AccountService.appendText(row, "hasCyberSecurity", String.valueOf(get(doc, "hasCyberSecurity").equals("true")));
		return row;
	}

	private static String person(Element person) {
		String name = "";
		for (String part : new String[] { "firstName", "middleName", "lastName" }) {
			String text = AccountService.text(AccountService.firstChild(person, part));
			if (text.length() > 0)
				name += (name.length() > 0 ? " " : "") + text;
		}
		return name;
	}
}
