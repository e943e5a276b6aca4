/*
 * Stand-in for: the document vault service (SOAP 1.1, the WebServices.* keys of the desktop's
 * resources/docmanager/messages bundle) as com.norralix.docmanager.WebServices speaks it:
 * POST text/xml, parameters as child elements of <Method>, every call carries userId and
 * transactionId; the answer is one <Method>Result: "true" or an error text for the boolean calls,
 * an id/number or an error text for the id calls, raw <Item> elements for the lists, and text.
 *
 * Each user's vault is kept in a folder of its own (<folder>/<user>/): vault.xml holds, per
 * transaction, its root folder (Transaction, Created, Override, Token) with the sub-folders and
 * files beneath it, each file with its versions; the content of each version is the file
 * <fileId>-<version>. Retention: the stand-in has no retention policy, so a transaction's
 * documents expire never ("created/expires/override" with expires = created) unless an override
 * date is set. Storage per user: 100 MB (a test may set another: setQuotaKB).
 */
package br.com.sylabex.stubs;

import static br.com.sylabex.stubs.AccountService.escape;
import static br.com.sylabex.stubs.AccountService.fault;
import static br.com.sylabex.stubs.AccountService.localName;
import static br.com.sylabex.stubs.AccountService.parse;
import static br.com.sylabex.stubs.AccountService.resource;
import static br.com.sylabex.stubs.AccountService.send;
import static br.com.sylabex.stubs.AccountService.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DocumentService implements HttpHandler {

	/** storage of each user, in KB, unless a test's own call sets another */
	private long _quotaKB = 100 * 1024;

	private File _folder;
	private Outbox _outbox;
	private Map<String, Document> _vaults = new HashMap<String, Document>();

	public DocumentService(File folder, Outbox outbox) {
		_folder = folder;
		_outbox = outbox;
	}

	/** a test's own call: the storage of every user */
	public synchronized void setQuotaKB(long kb) {
		_quotaKB = kb;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String method = "";
		try {
			Document request = parse(exchange.getRequestBody());
			Element body = AccountService.firstChild(request.getDocumentElement(), "Body");
			Element call = AccountService.firstChild(body, null);
			if (call == null) {
				fault(exchange, "soap:Client", "No SOAP body");
				return;
			}
			method = localName(call);
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					p.put(localName(n), n.getTextContent());
			String result;
			synchronized (this) {
				result = answer(method, p);
			}
			send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method + "Response xmlns=\""
					+ call.getNamespaceURI() + "\"><" + method + "Result>" + result + "</" + method + "Result></"
					+ method + "Response></soap:Body></soap:Envelope>");
		} catch (UnsupportedOperationException e) {
			fault(exchange, "soap:Client", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			fault(exchange, "soap:Server", "Server was unable to process request. " + method + ": " + e);
		}
	}

	/** The content of a document's version (the latest when none is named): the account service's mail attaches it. */
	public synchronized byte[] getContent(String user, String id, String version) throws Exception {
		Element item = item(vault(user), id);
		return Files.readAllBytes(content(user, item, version(item, Map.of("version", version))).toPath());
	}

	/** The text of <Method>Result: an answer, or the error text the client shows. */
	private String answer(String method, Map<String, String> p) throws Exception {
		String user = p.getOrDefault("userId", "").trim();
		String txn = p.getOrDefault("transactionId", "").trim();
		if (user.length() == 0)
			return "No user";
		Document vault = vault(user);
		if (method.equals("GetUsedSpace"))
			return usedKB(vault) + "/" + _quotaKB;
		if (method.equals("GetNameSuggestions"))
			return suggestions(vault, p.get("ownerId").equals(user) ? null : p.get("ownerId"));
		if (txn.length() == 0)
			return "No transaction";
		Element root = root(vault, txn, false);
		if (method.equals("GetRootTree")) {
			StringBuilder sb = new StringBuilder();
			if (root != null)
				tree(root, sb);
			return sb.toString();
		}
		if (method.equals("CopyDocumentsTree")) {
			Element from = root(vault, p.get("templateId"), false);
			if (from != null)
				for (Element child : children(from, null))
					copy(user, vault, child, root(vault, txn, true));
			return save(user, "true");
		}
		if (method.equals("CheckRootFolder")) {
			if (root == null && !Boolean.parseBoolean(p.get("create")))
				return "The transaction has no documents folder.";
			return save(user, root(vault, txn, true).getAttribute("ID"));
		}
		root = root(vault, txn, true);
		if (method.equals("GetExpiration"))
			return save(user, root.getAttribute("Created") + "/" + root.getAttribute("Created") + "/"
					+ (root.hasAttribute("Override") ? root.getAttribute("Override") : root.getAttribute("Created")));
		if (method.equals("SetExpirationOverride")) {
			root.setAttribute("Override", p.get("date"));
			return save(user, "true");
		}
		if (method.equals("GetDocumentsEmailToken"))
			return save(user, root.getAttribute("Token"));
		if (method.equals("SendDocumentsEmail"))
			return sendToken(root, p);
		if (method.equals("GenerateFaxCoversheet"))
			return Base64.getEncoder().encodeToString(coverSheet(root, p.get("userName"), p.get("transactionName")));
		if (method.equals("StoreDocument"))
			return store(user, vault, p);
		if (method.equals("CreateFolder")) {
			Element parent = item(vault, p.get("parentId"));
			if (p.get("name").trim().length() == 0)
				return "Empty folder name";
			Element folder = newItem(vault, parent, "Folder", p.get("position"));
			folder.setAttribute("Name", p.get("name"));
			return save(user, folder.getAttribute("ID"));
		}
		Element item = item(vault, p.get("id"));
		if (method.equals("GetFileVersions")) {
			StringBuilder sb = new StringBuilder();
			List<Element> versions = children(item, "Version");
			for (int i = versions.size() - 1; i >= 0; i--)
				appendItem(sb, item, versions.get(i), versions.size(), size(versions.get(i)));
			return sb.toString();
		}
		if (method.equals("GetDocumentContent"))
			return Base64.getEncoder().encodeToString(Files.readAllBytes(content(user, item, version(item, p)).toPath()));
		if (method.equals("RenameFile") || method.equals("RenameFolder")) {
			(method.equals("RenameFile") ? version(item, p) : item).setAttribute("Name", p.get("name"));
			return save(user, "true");
		}
		if (method.equals("DeleteFile") || method.equals("DeleteFolder")) {
			if (method.equals("DeleteFile") && !"0".equals(p.get("version")) && children(item, "Version").size() > 1) {
				content(user, item, version(item, p)).delete();
				item.removeChild(version(item, p));
			} else {
				delete(user, item);
			}
			return save(user, "true");
		}
		if (method.equals("ChangeFileOrder") || method.equals("ChangeFolderOrder")) {
			item.setAttribute("Position", p.get("position"));
			return save(user, "true");
		}
		if (method.equals("MoveFile") || method.equals("MoveFolder")) {
			Element parent = item(vault, p.get("parentId"));
			for (Node n = parent; n != null; n = n.getParentNode())
				if (n == item)
					return "A folder can not be moved into itself.";
			parent.appendChild(item);
			item.setAttribute("Position", p.get("position"));
			return save(user, "true");
		}
		if (method.equals("File2Version")) {
			Element ref = item(vault, p.get("refId"));
			Element version = version(item, p);
			String number = String.valueOf(Integer.parseInt(latest(ref).getAttribute("Number")) + 1);
			return save(user, moveVersion(user, item, version, ref, number));
		}
		if (method.equals("Version2File")) {
			Element file = newItem(vault, item(vault, p.get("folderId")), "File", p.get("position"));
			moveVersion(user, item, version(item, p), file, "1");
			return save(user, file.getAttribute("ID"));
		}
		throw new UnsupportedOperationException("The stand-in does not answer " + method);
	}

	private String store(String user, Document vault, Map<String, String> p) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(p.getOrDefault("data", ""));
		String name = p.getOrDefault("name", "").trim();
		if (name.length() == 0 || data.length == 0)
			return "Empty name or file";
		Element file;
		if (Long.parseLong(p.get("docId")) == 0) {
			Element parent = item(vault, p.get("parentId"));
			for (Element other : children(parent, "File"))
				if (latest(other).getAttribute("Name").equalsIgnoreCase(name)
						&& latest(other).getAttribute("Ext").equalsIgnoreCase(p.get("ext")))
					return escape("A document named " + name + " is a duplicate in this folder.");
			file = newItem(vault, parent, "File", p.get("position"));
		} else {
			file = item(vault, p.get("docId"));
		}
		Element version = vault.createElement("Version");
		version.setAttribute("Number", file.hasChildNodes() ? String.valueOf(Integer.parseInt(latest(file).getAttribute("Number")) + 1) : "1");
		version.setAttribute("Name", name);
		version.setAttribute("Ext", p.get("ext"));
		version.setAttribute("Size", String.valueOf(data.length));
		version.setAttribute("Created", now());
		version.setAttribute("LocationId", p.getOrDefault("locationId", ""));
		file.appendChild(version);
		Files.write(content(user, file, version).toPath(), data);
		return save(user, file.getChildNodes().getLength() == 1 ? file.getAttribute("ID") : version.getAttribute("Number"));
	}

	/** moves a version into another file under a new number; a file left without versions goes */
	private String moveVersion(String user, Element from, Element version, Element to, String number) throws IOException {
		File old = content(user, from, version);
		version.setAttribute("Number", number);
		to.appendChild(version);
		Files.move(old.toPath(), content(user, to, version).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (children(from, "Version").isEmpty())
			from.getParentNode().removeChild(from);
		return number;
	}

	private void copy(String user, Document vault, Element item, Element parent) throws IOException {
		Element copy = newItem(vault, parent, item.getTagName(), item.getAttribute("Position"));
		if (item.hasAttribute("Name"))
			copy.setAttribute("Name", item.getAttribute("Name"));
		for (Element version : children(item, "Version")) {
			copy.appendChild(version.cloneNode(false));
			Files.copy(content(user, item, version).toPath(), content(user, copy, version).toPath());
		}
		for (Element child : children(item, null))
			if (!child.getTagName().equals("Version"))
				copy(user, vault, child, copy);
	}

	private void delete(String user, Element item) {
		NodeList versions = item.getElementsByTagName("Version");
		for (int i = 0; i < versions.getLength(); i++)
			content(user, (Element) versions.item(i).getParentNode(), (Element) versions.item(i)).delete();
		item.getParentNode().removeChild(item);
	}

	private String sendToken(Element root, Map<String, String> p) throws IOException {
		String to = p.getOrDefault("address", "").trim();
		if (to.length() == 0)
			return "No address";
		String body = p.get("message") + "\n\nTransaction: " + p.get("transactionName") + "\nAddress: "
				+ p.get("transactionAddress") + "\n\nTo store documents in this transaction, e-mail them with the"
				+ " reference DOCREF:{" + root.getAttribute("Token") + "} in the subject.";
		_outbox.write(to, "", "", member(p.get("userId").trim()), p.get("subject"), body, false,
				new LinkedHashMap<String, byte[]>());
		return "true";
	}

	/** "name <address>" of the member, from the account service's users */
	private static String member(String user) throws IOException {
		NodeList profiles = parse(resource("/stubdata/accounts.xml")).getElementsByTagName("UserProfile");
		for (int i = 0; i < profiles.getLength(); i++) {
			Node profile = profiles.item(i);
			if (text(AccountService.firstChild(profile, "MemberGuid")).equalsIgnoreCase(user))
				return text(AccountService.firstChild(profile, "DisplayName")) + " <"
						+ text(AccountService.firstChild(profile, "Email")) + ">";
		}
		return "";
	}

	/** one page: the transaction, the sender and the reference that files faxed pages in it */
	private static byte[] coverSheet(Element root, String userName, String transactionName) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		com.lowagie.text.Document pdf = new com.lowagie.text.Document();
		PdfWriter.getInstance(pdf, out);
		pdf.addTitle("Fax cover sheet - " + transactionName);
		pdf.open();
		pdf.add(new Paragraph("Fax Cover Sheet", new Font(Font.HELVETICA, 24, Font.BOLD)));
		pdf.add(new Paragraph(" "));
		pdf.add(new Paragraph("Transaction: " + transactionName));
		pdf.add(new Paragraph("From: " + userName));
		pdf.add(new Paragraph("Date: " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date())));
		pdf.add(new Paragraph(" "));
		pdf.add(new Paragraph("Reference: DOCREF:{" + root.getAttribute("Token") + "}"));
		pdf.add(new Paragraph("Place this page in front of the pages you fax: they are stored with the transaction."));
		pdf.close();
		return out.toByteArray();
	}

	private static String suggestions(Document vault, String ownerId) {
		Set<String> names = new LinkedHashSet<String>();
		NodeList versions = vault.getElementsByTagName("Version");
		for (int i = 0; i < versions.getLength(); i++) {
			Element v = (Element) versions.item(i);
			if (ownerId == null || ownerId.equalsIgnoreCase(v.getAttribute("LocationId")))
				names.add(v.getAttribute("Name"));
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append("<Name>").append(escape(name)).append("</Name>");
		return sb.toString();
	}

	private static void tree(Element item, StringBuilder sb) {
		if (item.getTagName().equals("File")) {
			long total = 0;
			for (Element v : children(item, "Version"))
				total += size(v);
			appendItem(sb, item, latest(item), children(item, "Version").size(), total);
			return;
		}
		appendItem(sb, item, null, 0, 0);
		for (Element child : children(item, null))
			tree(child, sb);
	}

	private static void appendItem(StringBuilder sb, Element item, Element version, int count, long total) {
		Element named = version == null ? item : version;
		String parent = ((Element) item.getParentNode()).getAttribute("ID");
		sb.append("<Item><ID>").append(item.getAttribute("ID")).append("</ID><ParentId>")
				.append(parent.length() == 0 ? "0" : parent).append("</ParentId><Name>")
				.append(escape(named.getAttribute("Name"))).append("</Name><Position>")
				.append(item.getAttribute("Position")).append("</Position><ContentType>")
				.append(escape(named.getAttribute("Ext"))).append("</ContentType><Size>")
				.append(version == null ? 0 : size(version)).append("</Size><Version>")
				.append(version == null ? "0" : version.getAttribute("Number")).append("</Version><Created>")
				.append(named.getAttribute("Created")).append("</Created><LastUpdated>")
				.append(named.getAttribute("Created")).append("</LastUpdated><TotalSize>").append(total)
				.append("</TotalSize><VersionsCount>").append(count).append("</VersionsCount><ItemType>")
				.append(version != null ? "File" : parent.length() == 0 ? "Folder" : "Subfolder")
				.append("</ItemType></Item>");
	}

	private static long size(Element version) {
		return Long.parseLong(version.getAttribute("Size"));
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
				list.add((Element) n);
		return list;
	}

	private static Element latest(Element file) {
		List<Element> versions = children(file, "Version");
		return versions.get(versions.size() - 1);
	}

	/** the version the call names ("version"), the latest when it names none of them */
	private static Element version(Element file, Map<String, String> p) {
		for (Element v : children(file, "Version"))
			if (v.getAttribute("Number").equals(p.get("version")))
				return v;
		return latest(file);
	}

	private static Element item(Document vault, String id) {
		NodeList all = vault.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!e.getTagName().equals("Version") && e.getAttribute("ID").equals(id.trim()))
				return e;
		}
		throw new UnsupportedOperationException("No document or folder " + id);
	}

	private static Element newItem(Document vault, Element parent, String tag, String position) {
		Element root = vault.getDocumentElement();
		long id = Long.parseLong(root.getAttribute("NextId"));
		root.setAttribute("NextId", String.valueOf(id + 1));
		Element item = vault.createElement(tag);
		item.setAttribute("ID", String.valueOf(id));
		item.setAttribute("Position", position);
		item.setAttribute("Created", now());
		parent.appendChild(item);
		return item;
	}

	private static Element root(Document vault, String txn, boolean create) {
		for (Element root : children(vault.getDocumentElement(), "Folder"))
			if (root.getAttribute("Transaction").equalsIgnoreCase(txn))
				return root;
		if (!create)
			return null;
		Element root = newItem(vault, vault.getDocumentElement(), "Folder", "0");
		root.setAttribute("Transaction", txn);
		root.setAttribute("Created", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		root.setAttribute("Token", UUID.randomUUID().toString().toUpperCase());
		return root;
	}

	private static double usedKB(Document vault) {
		long bytes = 0;
		NodeList versions = vault.getElementsByTagName("Version");
		for (int i = 0; i < versions.getLength(); i++)
			bytes += size((Element) versions.item(i));
		return bytes / 1024.0;
	}

	private static String now() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date());
	}

	private File userFolder(String user) {
		File folder = new File(_folder, user.replaceAll("[^A-Za-z0-9-]", ""));
		folder.mkdirs();
		return folder;
	}

	private File content(String user, Element file, Element version) {
		return new File(userFolder(user), file.getAttribute("ID") + "-" + version.getAttribute("Number"));
	}

	private Document vault(String user) throws Exception {
		Document vault = _vaults.get(user);
		if (vault == null) {
			File file = new File(userFolder(user), "vault.xml");
			if (file.isFile()) {
				vault = parse(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
			} else {
				vault = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				vault.appendChild(vault.createElement("Vault"));
				vault.getDocumentElement().setAttribute("NextId", "1");
			}
			_vaults.put(user, vault);
		}
		return vault;
	}

	/** writes the user's vault.xml, then answers */
	private String save(String user, String answer) throws Exception {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(_vaults.get(user)),
				new StreamResult(new File(userFolder(user), "vault.xml")));
		return escape(answer);
	}
}
