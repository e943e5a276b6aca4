/*
 * Stand-in for: the Signix e-signature service as the desktop's com.pelvaren.javaforms.ws.signix.SignixService
 * speaks it: POST application/x-www-form-urlencoded "method=<name>&request=<url-encoded XML>" to
 * /signix/sdddc (the signix.api.service.url setting); the answer is the XML <nameRs> with StatusCode
 * (0 = done) and StatusDesc, and the method's values:
 *   SubmitDocument      stores the document set: the submitter, the signers (MemberInfo, numbered 1..n in
 *                       their order), the forms with their PDFs decoded (kept as files under <folder>/<set id>/)
 *                       and answers DocumentSetID, PickupToken, PickupLink, SubmitterToken, SubmitterLink;
 *   QueryDocumentStatus one DocumentSetInfo per stored set of the DocumentSetID, TransactionID or Phase asked;
 *   GetAccessLink       AccessLink: the page of the set.
 * A request that can't be read gets StatusCode 101, an unknown method 103, a missing or wrong value 104
 * (a signature line of an unknown signer, or on a field the PDF hasn't), an unknown set 105, a transaction
 * sent before 205. The sets are kept while the process runs.
 *
 * Pages: GET /signix/set?id=<DocumentSetID> shows a set, its state, signers and forms. A signer signs
 * with POST /signix/sign "set=<DocumentSetID>&signer=<n>" (what Signix's signing pages do): the set goes
 * from "submitted" to "in progress" and, when all have signed, "complete".
 */
package br.com.sylabex.stubs;

import static br.com.sylabex.stubs.AccountService.escape;
import static br.com.sylabex.stubs.AccountService.firstChild;
import static br.com.sylabex.stubs.AccountService.text;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lowagie.text.pdf.PdfReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

public class Signix implements HttpHandler {

	/** one submitted document set */
	private static class DocumentSet {
		String id, transaction, description, submitter, submitted;
		List<String> signers = new ArrayList<String>();
		List<String> signed = new ArrayList<String>();
		List<String> forms = new ArrayList<String>();

		String status() {
			int n = 0;
			for (String s : signed)
				if (s != null)
					n++;
			return n == 0 ? "submitted" : n < signed.size() ? "in progress" : "complete";
		}
	}

	private File _folder;
	private Map<String, DocumentSet> _sets = new LinkedHashMap<String, DocumentSet>();

	public Signix(File folder) {
		_folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("POST"))
			p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		synchronized (this) {
			if (path.endsWith("/set") && _sets.containsKey(p.get("id")))
				send(exchange, 200, "text/html", page(_sets.get(p.get("id"))));
			else if (path.endsWith("/sign") && String.valueOf(p.get("signer")).matches("\\d{1,3}"))
				send(exchange, 200, "text/plain", markSigned(p.get("set"), Integer.parseInt(p.get("signer"))) + "\n");
			else if (path.endsWith("/sdddc") && p.get("method") != null)
				send(exchange, 200, "text/xml; charset=utf-8", answer(p.get("method"), p.get("request"), base(exchange)));
			else
				send(exchange, 404, "text/plain", "Not found\n");
		}
	}

	/** a signer (1 = the first of the set) signs; the new state of the set */
	public synchronized String markSigned(String setId, int signer) {
		DocumentSet set = _sets.get(setId);
		if (set == null || signer < 1 || signer > set.signers.size())
			return "No signer " + signer + " in set " + setId;
		set.signed.set(signer - 1, now());
		return set.signers.get(signer - 1) + " signed; set " + setId + ": " + set.status();
	}

	private String answer(String method, String request, String base) {
		String rs = method.replaceAll("\\W", "") + "Rs";
		StringBuilder sb = new StringBuilder();
		String error;
		try {
			Element data = firstChild(AccountService.parse(new ByteArrayInputStream(
					String.valueOf(request).getBytes(StandardCharsets.UTF_8))).getDocumentElement(), "Data");
			if (data == null)
				error = "104 Data is missing";
			else if (method.equals("SubmitDocument"))
				error = submit(data, base, sb);
			else if (method.equals("QueryDocumentStatus"))
				error = query(data, sb);
			else if (method.equals("GetAccessLink"))
				error = _sets.containsKey(text(firstChild(data, "DocumentSetID")))
						? tag(sb, "AccessLink", base + "set?id=" + text(firstChild(data, "DocumentSetID")))
						: "105 No document set " + text(firstChild(data, "DocumentSetID"));
			else
				error = "103 Unknown method " + method;
		} catch (IOException e) {
			error = "101 The request is not readable: " + e.getMessage();
		}
		String code = error == null ? "0" : error.substring(0, 3);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + rs + " xmlns=\"urn:com:signix:schema:sdddc-1-1\">"
				+ "<StatusCode>" + code + "</StatusCode><StatusDesc>" + escape(error == null ? "OK" : error.substring(4))
				+ "</StatusDesc>" + (error == null ? sb : "") + "</" + rs + ">";
	}

	private String submit(Element data, String base, StringBuilder sb) throws IOException {
		DocumentSet set = new DocumentSet();
		set.transaction = text(firstChild(data, "TransactionID"));
		if (set.transaction.length() == 0)
			return "104 TransactionID is missing";
		for (DocumentSet other : _sets.values())
			if (other.transaction.equals(set.transaction))
				return "205 Transaction " + set.transaction + " was submitted before as " + other.id;
		set.description = text(firstChild(data, "DocSetDescription"));
		set.submitter = text(firstChild(data, "SubmitterName")) + " <" + text(firstChild(data, "SubmitterEmail")) + ">";
		for (Element m : children(data, "MemberInfo")) {
			String email = text(firstChild(m, "Email"));
			if (email.indexOf('@') < 1 || text(firstChild(m, "LastName")).length() == 0)
				return "104 Signer " + (set.signers.size() + 1) + " needs a last name and an e-mail address";
			set.signers.add(text(firstChild(m, "FirstName")) + " " + text(firstChild(m, "LastName")) + " <" + email
					+ "> (" + text(firstChild(m, "RefID")) + ")");
			set.signed.add(null);
		}
		List<Element> forms = children(data, "Form");
		if (set.signers.isEmpty() || forms.isEmpty())
			return "104 A document set needs signers (MemberInfo) and forms (Form)";
		set.id = Long.toHexString(System.currentTimeMillis()) + "-" + (_sets.size() + 1);
		File folder = new File(_folder, set.id);
		for (Element form : forms) {
			String file = new File(text(firstChild(form, "FileName"))).getName();
			byte[] pdf = Base64.getMimeDecoder().decode(text(firstChild(form, "Data")));
			if (!String.valueOf(pdf.length).equals(text(firstChild(form, "Length"))))
				return "104 " + file + ": Length " + text(firstChild(form, "Length")) + ", data " + pdf.length + " bytes";
			PdfReader reader;
			try {
				reader = new PdfReader(pdf);
			} catch (IOException e) {
				return "104 " + file + " is not a PDF: " + e.getMessage();
			}
			List<Element> lines = children(form, "SignatureLine");
			lines.addAll(children(form, "InitialLine"));
			for (Element line : lines) {
				String field = text(firstChild(line, "SignField"));
				String member = text(firstChild(line, "MemberInfoNumber"));
				if (!member.matches("\\d+") || Integer.parseInt(member) < 1 || Integer.parseInt(member) > set.signers.size())
					return "104 " + file + ": signature line " + field + " of unknown signer " + member;
				if (!reader.getAcroFields().getFields().containsKey(field))
					return "104 " + file + " has no field " + field + " for its signature line";
			}
			set.forms.add(file + " (" + reader.getNumberOfPages() + " pages, " + pdf.length + " bytes, "
					+ lines.size() + " signature lines)");
			folder.mkdirs();
			Files.write(new File(folder, file).toPath(), pdf);
		}
		set.submitted = now();
		_sets.put(set.id, set);
		tag(sb, "DocumentSetID", set.id);
		tag(sb, "PickupToken", UUID.randomUUID().toString());
		tag(sb, "PickupLink", base + "set?id=" + set.id);
		tag(sb, "SubmitterToken", UUID.randomUUID().toString());
		tag(sb, "SubmitterLink", base + "set?id=" + set.id);
		return null;
	}

	private String query(Element data, StringBuilder sb) {
		String id = text(firstChild(data, "DocumentSetID"));
		String trans = text(firstChild(data, "TransactionID"));
		String phase = text(firstChild(data, "Phase"));
		if (id.length() + trans.length() + phase.length() == 0)
			return "104 DocumentSetID, TransactionID or Phase is needed";
		for (DocumentSet set : _sets.values()) {
			if (set.id.equals(id) || set.transaction.equals(trans) || set.status().equalsIgnoreCase(phase)) {
				int signed = 0;
				for (String s : set.signed)
					signed += s == null ? 0 : 1;
				sb.append("<DocumentSetInfo>");
				tag(sb, "DocumentSetID", set.id);
				tag(sb, "TransactionID", set.transaction);
				tag(sb, "DocSetDescription", set.description);
				tag(sb, "Submitted", set.submitted);
				tag(sb, "Status", set.status());
				tag(sb, "Signed", signed + " of " + set.signers.size());
				sb.append("</DocumentSetInfo>");
			}
		}
		return sb.length() == 0 && phase.length() == 0 ? "105 No document set " + id + trans : null;
	}

	private static String page(DocumentSet set) {
		StringBuilder sb = new StringBuilder("<html><head><title>Document set " + set.id + "</title></head><body>");
		sb.append("<h1>" + escape(set.description) + "</h1><p>Document set " + set.id + ", transaction "
				+ escape(set.transaction) + "<br>Sent by " + escape(set.submitter) + " on " + set.submitted
				+ "<br>Status: <b>" + set.status() + "</b></p><h2>Signers</h2><ol>");
		for (int i = 0; i < set.signers.size(); i++)
			sb.append("<li>" + escape(set.signers.get(i)) + ": "
					+ (set.signed.get(i) == null ? "not signed yet" : "signed on " + set.signed.get(i)) + "</li>");
		sb.append("</ol><h2>Forms</h2><ul>");
		for (String form : set.forms)
			sb.append("<li>" + escape(form) + "</li>");
		return sb.append("</ul></body></html>").toString();
	}

	private static String tag(StringBuilder sb, String name, String value) {
		sb.append("<" + name + ">" + escape(value) + "</" + name + ">");
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagNameNS("*", name);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return map;
	}

	private static String base(HttpExchange exchange) {
		return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host")
				+ StandIns.SIGNIX_PATH;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		exchange.close();
	}
}
