/*
 * Stand-in for: DocuSign, as the desktop's DocuSign clients (com.pelvaren.javaforms.ws.docusign) speak it,
 * under /docusign/ of the HTTPS port (the docusign.* settings of service-config):
 *   SOAP (DocusignServiceImp), POST text/xml, the call is the element in the SOAP body:
 *     Login (api/3.0/credential.asmx): Email "[integrator key]e-mail", Password -> Success and the user's
 *       Accounts (AccountID, AccountName, UserID, UserName, Email, BaseUrl);
 *     with a wsse UsernameToken "[integrator key]user id" and password (BaseUrl + api/3.0/dsapi.asmx):
 *       Ping, GetAccountMembershipFeaturesList, CreateEnvelope (Status Created), CreateAndSendEnvelope
 *       (Status Sent) -> EnvelopeID, GetAuthenticationToken(GoToEnvelopeID) -> the envelope's sender view URL.
 *     A refusal is a SOAP fault whose faultstring says why.
 *   OAuth (DocusignOauth, DocusignServiceRest):
 *     oauth/auth?client_id=<integrator key>&response_type=code&state&redirect_uri: the sign-in page; with the
 *       user's email and password (POST, or in the query) -> 302 to redirect_uri?code=..&state=..
 *     POST oauth/token (Basic integrator key:secret) grant_type=authorization_code&code= or
 *       grant_type=refresh_token&refresh_token= -> {access_token, token_type, expires_in, refresh_token}
 *     GET oauth/userinfo (Bearer) -> {sub, name, email, accounts:[{account_id, is_default, account_name, base_uri}]}
 *   REST (DocusignServiceRest), Bearer, under restapi/v2/accounts/<account id>/:
 *     POST envelopes, multipart: the envelope JSON part, then one application/pdf part per document
 *       (documentid=n) -> 201 {envelopeId, status}
 *     POST envelopes/<id>/views/sender {returnUrl} -> 201 {url}
 *     A refusal is {errorCode, message} with status 400, 401 or 404.
 *   GET envelope?id=..[&returnUrl=..]: the sender view, the envelope as received; its Send link sends a draft
 *     and returns to returnUrl?event=Send.
 * Each envelope is checked (the account is the user's, signers have a name and an e-mail address, documents
 * are PDFs, tabs sit on a signer and on a page of a document) and kept under <folder>/<envelope id>/:
 * envelope.txt (account, sender, subject, status, recipients, tabs, documents) and the decoded PDFs.
 * Users, accounts and the integration: stubdata/docusign.xml. Envelopes and tokens last while the process runs.
 *
 * proxy() is the OAuth proxy of the forms vendor's account service (WS_SERVER_URL +
 * docusign.auth.proxy.path, registered on the HTTP port): DocuSign sends the browser there with the code,
 * the proxy exchanges it with its client secret and sends the browser on to the address in state
 * (base64; the program's LocalServer) with access_token, expires_in and refresh_token; asked with
 * ?refresh_token=, it answers the new tokens as JSON.
 */
package br.com.sylabex.stubs;

import static br.com.sylabex.stubs.AccountService.escape;
import static br.com.sylabex.stubs.AccountService.firstChild;
import static br.com.sylabex.stubs.AccountService.localName;
import static br.com.sylabex.stubs.AccountService.text;
import static br.com.sylabex.stubs.Signix.children;
import static br.com.sylabex.stubs.Signix.form;
import static br.com.sylabex.stubs.Signix.send;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lowagie.text.pdf.PdfReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

@SuppressWarnings("unchecked")
public class DocuSign implements HttpHandler {

	/** lifetime of an access token, seconds */
	public static final int ACCESS_SECONDS = 3600;

	private static class User {
		String id, name, email, password;
		Map<String, String> accounts = new LinkedHashMap<String, String>();
	}

	private static class Envelope {
		String id, account, sender, subject, status, via;
		Map<String, String> recipients = new LinkedHashMap<String, String>();
		Map<String, Integer> pages = new HashMap<String, Integer>();
		Map<String, byte[]> pdfs = new LinkedHashMap<String, byte[]>();
		List<String> tabs = new ArrayList<String>(), documents = new ArrayList<String>();

		public String toString() {
			return "Envelope " + id + " (" + via + ")\nAccount: " + account + "\nSender: " + sender + "\nSubject: "
					+ subject + "\nStatus: " + status + "\nRecipients:\n  " + String.join("\n  ", recipients.values())
					+ "\nTabs:\n  " + String.join("\n  ", tabs) + "\nDocuments:\n  " + String.join("\n  ", documents) + "\n";
		}
	}

	/** why a request is refused: HTTP status, DocuSign error code, message */
	private static class Refusal extends Exception {
		int status;
		String code;

		Refusal(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private File _folder;
	private String _key, _secret;
	private List<User> _users = new ArrayList<User>();
	private Map<String, Envelope> _envelopes = new LinkedHashMap<String, Envelope>();
	private Map<String, User> _codes = new HashMap<String, User>(), _refresh = new HashMap<String, User>(),
			_access = new HashMap<String, User>();
	private Map<String, Long> _expires = new HashMap<String, Long>();

	public DocuSign(File folder) throws IOException {
		_folder = folder;
		Element root = AccountService.parse(AccountService.resource("/stubdata/docusign.xml")).getDocumentElement();
		_key = root.getAttribute("integratorKey");
		_secret = root.getAttribute("secret");
		for (Element u : children(root, "User")) {
			User user = new User();
			user.id = u.getAttribute("id");
			user.name = u.getAttribute("name");
			user.email = u.getAttribute("email");
			user.password = u.getAttribute("password");
			for (Element a : children(u, "Account"))
				user.accounts.put(a.getAttribute("id"), a.getAttribute("name"));
			_users.add(user);
		}
	}

	/** what each envelope received holds, in the order received */
	public synchronized List<String> getEnvelopes() {
		List<String> list = new ArrayList<String>();
		for (Envelope env : _envelopes.values())
			list.add(env.toString());
		return list;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(StandIns.DOCUSIGN_PATH.length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("oauth/"))
			p.putAll(form(new String(body, StandardCharsets.UTF_8)));
		synchronized (this) {
			if (path.startsWith("api/"))
				soap(exchange, body);
			else if (path.equals("oauth/auth"))
				authorize(exchange, p);
			else if (path.equals("oauth/token"))
				json(exchange, token(exchange, p));
			else if (path.equals("oauth/userinfo") || path.startsWith("restapi/v2/accounts/"))
				rest(exchange, path, body);
			else if (path.equals("envelope") && _envelopes.containsKey(p.get("id")))
				senderView(exchange, _envelopes.get(p.get("id")), p);
			else
				send(exchange, 404, "text/plain", "Not found\n");
		}
	}

	// ------------------------------------------------------------------ SOAP

	private void soap(HttpExchange exchange, byte[] body) throws IOException {
		try {
			Document request = AccountService.parse(new ByteArrayInputStream(body));
			Element call = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
			String method = call == null ? "" : localName(call);
			StringBuilder sb = new StringBuilder();
			String ns = "http://www.docusign.net/API/3.0";
			if (method.equals("Login")) {
				ns = "http://www.docusign.net/API/Credential";
				User user = signIn(text(firstChild(call, "Email")), text(firstChild(call, "Password")));
				sb.append("<LoginResult><Success>true</Success><ErrorCode>Success</ErrorCode><Accounts>");
				for (Map.Entry<String, String> a : user.accounts.entrySet())
					sb.append("<Account>" + tag("AccountID", a.getKey()) + tag("AccountName", a.getValue())
							+ tag("UserID", user.id) + tag("UserName", user.name) + tag("Email", user.email)
							+ tag("BaseUrl", base(exchange)) + "</Account>");
				sb.append("</Accounts></LoginResult>");
			} else {
				User user = null;
				String name = text(one(request, "Username"));
				for (User u : _users)
					if (name.equals("[" + _key + "]" + u.id) && u.password.equals(text(one(request, "Password"))))
						user = u;
				if (user == null)
					throw new Refusal(401, "USER_AUTHENTICATION_FAILED", "The user name or password of the security header is not correct.");
				// For GetAccountMembershipFeaturesList this stub gives EmailSubject as just
				// whether the account belongs to the user, and EnableSignerAttachments as always
				// false. DocuSign instead reports the account's own settings.
				if (method.equals("Ping"))
					sb.append(tag("PingResult", "true"));
				else if (method.equals("GetAccountMembershipFeaturesList"))
					sb.append("<GetAccountMembershipFeaturesListResult>" + tag("EmailSubject", String.valueOf(
							account(user, text(firstChild(call, "AccountId"))) != null)) + tag("EnableSignerAttachments", "false")
							+ "</GetAccountMembershipFeaturesListResult>");
				else if (method.equals("CreateEnvelope") || method.equals("CreateAndSendEnvelope")) {
					Envelope env = soapEnvelope(user, firstChild(call, "Envelope"), method.equals("CreateEnvelope") ? "created" : "sent");
					sb.append("<" + method + "Result>" + tag("EnvelopeID", env.id)
							+ tag("Status", env.status.equals("sent") ? "Sent" : "Created") + "</" + method + "Result>");
				} else if (method.equals("GetAuthenticationToken"))
					sb.append(tag("GetAuthenticationTokenResult",
							base(exchange) + "/envelope?id=" + envelope(user, text(firstChild(call, "GoToEnvelopeID")), null).id));
				else
					throw new Refusal(400, "INVALID_REQUEST", "Unknown call " + method);
			}
			AccountService.send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method + "Response xmlns=\"" + ns + "\">"
					+ sb + "</" + method + "Response></soap:Body></soap:Envelope>");
		} catch (Refusal r) {
			AccountService.fault(exchange, "soap:Client", r.getMessage());
		}
	}

	private Envelope soapEnvelope(User user, Element e, String status) throws Refusal, IOException {
		if (e == null)
			throw new Refusal(400, "INVALID_REQUEST", "The call has no Envelope.");
		Envelope env = envelope(user, text(firstChild(e, "AccountId")), text(firstChild(e, "Subject")), status, "SOAP");
		for (Element d : children(e, "Document"))
			document(env, text(firstChild(d, "ID")), text(firstChild(d, "Name")),
					Base64.getMimeDecoder().decode(text(firstChild(d, "PDFBytes"))));
		for (Element r : children(e, "Recipient"))
			recipient(env, text(firstChild(r, "ID")), text(firstChild(r, "UserName")), text(firstChild(r, "Email")),
					text(firstChild(r, "RoleName")), text(firstChild(r, "RoutingOrder")));
		for (Element t : children(e, "Tab"))
			tab(env, text(firstChild(t, "Type")), text(firstChild(t, "RecipientID")), text(firstChild(t, "DocumentID")),
					text(firstChild(t, "PageNumber")), text(firstChild(t, "XPosition")), text(firstChild(t, "YPosition")));
		return store(env);
	}

	// ------------------------------------------------------------------ OAuth

	private User signIn(String email, String password) throws Refusal {
		if (!email.startsWith("[" + _key + "]"))
			throw new Refusal(400, "PARTNER_AUTHENTICATION_FAILED", "The integrator key was not found or is disabled.");
		for (User u : _users)
			if (u.email.equalsIgnoreCase(email.substring(_key.length() + 2)) && u.password.equals(password))
				return u;
		throw new Refusal(401, "USER_AUTHENTICATION_FAILED", "The user name or password is not correct.");
	}

	private void authorize(HttpExchange exchange, Map<String, String> p) throws IOException {
		String redirect = p.get("redirect_uri");
		if (!_key.equals(p.get("client_id")) || !"code".equals(p.get("response_type")) || redirect == null) {
			send(exchange, 400, "text/plain", "invalid_request: unknown client_id, or no response_type=code or redirect_uri\n");
			return;
		}
		try {
			User user = signIn("[" + _key + "]" + p.get("email"), p.get("password"));
			String code = UUID.randomUUID().toString();
			_codes.put(code, user);
			redirect(exchange, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
					+ (p.get("state") == null ? "" : "&state=" + enc(p.get("state"))));
		} catch (Refusal r) {
			StringBuilder sb = new StringBuilder("<html><head><title>DocuSign sign-in</title></head><body><h1>DocuSign</h1>"
					+ (p.containsKey("email") ? "<p>" + r.getMessage() + "</p>" : "") + "<form method=\"post\" action=\"auth\">");
			for (String name : new String[] { "client_id", "response_type", "scope", "state", "redirect_uri" })
				if (p.get(name) != null)
					sb.append("<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(p.get(name)) + "\">");
			sb.append("<p>E-mail <input name=\"email\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
					+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
			send(exchange, 200, "text/html; charset=utf-8", sb.toString());
		}
	}

	private JSONObject token(HttpExchange exchange, Map<String, String> p) {
		String client = "Basic " + Base64.getEncoder().encodeToString((_key + ":" + _secret).getBytes(StandardCharsets.UTF_8));
		if (!client.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			return error(401, "invalid_client");
		return token(p.get("grant_type"), p.get("refresh_token".equals(p.get("grant_type")) ? "refresh_token" : "code"));
	}

	/** a code (grant authorization_code) or a refresh token (grant refresh_token), used once, for new tokens */
	private synchronized JSONObject token(String grant, String value) {
		Map<String, User> from = "authorization_code".equals(grant) ? _codes : "refresh_token".equals(grant) ? _refresh : null;
		User user = from == null ? null : from.remove(value);
		if (user == null)
			return error(400, "invalid_grant");
		JSONObject o = new JSONObject();
		o.put("access_token", UUID.randomUUID().toString());
		o.put("token_type", "Bearer");
		// Access tokens from this stub last 3600 seconds; DocuSign's authorization code grant
		// issues tokens that last eight hours (expires_in 28800).
		o.put("expires_in", ACCESS_SECONDS);
		o.put("refresh_token", UUID.randomUUID().toString());
		_access.put((String) o.get("access_token"), user);
		_expires.put((String) o.get("access_token"), System.currentTimeMillis() + ACCESS_SECONDS * 1000L);
		_refresh.put((String) o.get("refresh_token"), user);
		return o;
	}

	/** the account service's OAuth proxy: the browser's stop after oauth/auth, and the refresh of tokens */
	public synchronized void proxy(HttpExchange exchange) throws IOException {
		Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
		if (p.containsKey("refresh_token")) {
			json(exchange, token("refresh_token", p.get("refresh_token")));
			return;
		}
		JSONObject t = token("authorization_code", p.get("code"));
		String target = p.get("state") == null ? "" : new String(Base64.getDecoder().decode(p.get("state")), StandardCharsets.UTF_8);
		if (t.containsKey("error") || !target.startsWith("http"))
			send(exchange, 400, "text/plain", "The sign-in can't be completed: " + t.get("error") + ", return address " + target + "\n");
		else
			redirect(exchange, target + (target.contains("?") ? "&" : "?") + "access_token=" + enc((String) t.get("access_token"))
					+ "&expires_in=" + t.get("expires_in") + "&refresh_token=" + enc((String) t.get("refresh_token")));
	}

	// ------------------------------------------------------------------ REST

	private void rest(HttpExchange exchange, String path, byte[] body) throws IOException {
		try {
			String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
			if (_expires.getOrDefault(token, 0L) < System.currentTimeMillis())
				throw new Refusal(401, "AUTHORIZATION_INVALID_TOKEN", "The access token provided is expired, revoked or malformed.");
			User user = _access.get(token);
			String[] p = path.split("/");
			if (path.equals("oauth/userinfo")) {
				JSONObject o = new JSONObject();
				o.put("sub", user.id);
				o.put("name", user.name);
				o.put("email", user.email);
				JSONArray accounts = new JSONArray();
				for (Map.Entry<String, String> a : user.accounts.entrySet()) {
					JSONObject acc = new JSONObject();
					acc.put("account_id", a.getKey());
					acc.put("is_default", accounts.isEmpty());
					acc.put("account_name", a.getValue());
					acc.put("base_uri", base(exchange));
					accounts.add(acc);
				}
				o.put("accounts", accounts);
				json(exchange, o);
			} else if (p.length == 5 && p[4].equals("envelopes")) {
				Envelope env = restEnvelope(user, p[3], exchange.getRequestHeaders().getFirst("Content-Type"), body);
				JSONObject o = new JSONObject();
				// The reply holds only envelopeId and status; DocuSign's also carries uri and
				// statusDateTime.
				o.put("envelopeId", env.id);
				o.put("status", env.status);
				o.put("status_code", 201);
				json(exchange, o);
			} else if (p.length == 8 && p[4].equals("envelopes") && p[6].equals("views") && p[7].equals("sender")) {
				Envelope env = envelope(user, p[5], p[3]);
				Object back = ((JSONObject) new JSONParser().parse(new String(body, StandardCharsets.UTF_8))).get("returnUrl");
				JSONObject o = new JSONObject();
				o.put("url", base(exchange) + "/envelope?id=" + env.id + (back == null ? "" : "&returnUrl=" + enc(back.toString())));
				o.put("status_code", 201);
				json(exchange, o);
			} else
				throw new Refusal(404, "INVALID_REQUEST_PARAMETER", "No DocuSign resource at " + path);
		} catch (Refusal r) {
			JSONObject o = new JSONObject();
			o.put("errorCode", r.code);
			o.put("message", r.getMessage());
			o.put("status_code", r.status);
			json(exchange, o);
		} catch (org.json.simple.parser.ParseException | ClassCastException e) {
			// A body that is not the expected JSON gets an "error" key here, not the errorCode and
			// message DocuSign uses for its REST errors.
			json(exchange, error(400, "The request body is not the JSON expected: " + e));
		}
	}

	private Envelope restEnvelope(User user, String account, String type, byte[] body) throws Refusal, IOException,
			org.json.simple.parser.ParseException {
		Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(type));
		if (!boundary.find())
			throw new Refusal(400, "INVALID_MULTI_PART_REQUEST", "The request is not multipart/form-data with a boundary.");
		JSONObject json = null;
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("\r\n--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || head < 0)
				continue;
			Matcher id = Pattern.compile("documentid=(\\d+)").matcher(part.substring(0, head));
			String content = part.substring(head + 4);
			if (part.substring(0, head).contains("application/json"))
				json = (JSONObject) new JSONParser().parse(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			else if (id.find())
				files.put(id.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		if (json == null)
			throw new Refusal(400, "INVALID_MULTI_PART_REQUEST", "The envelope definition (the application/json part) is missing.");
		Envelope env = envelope(user, account, str(json, "emailSubject"), str(json, "status"), "REST");
		for (Object o : list(json, "documents")) {
			String id = str((JSONObject) o, "documentId");
			if (!files.containsKey(id))
				throw new Refusal(400, "INVALID_MULTI_PART_REQUEST", "Document " + id + " has no PDF part.");
			document(env, id, str((JSONObject) o, "name"), files.get(id));
		}
		JSONObject recipients = (JSONObject) json.get("recipients");
		List<Object> signers = recipients == null ? new ArrayList<Object>() : list(recipients, "signers");
		for (Object o : signers) {
			JSONObject s = (JSONObject) o;
			recipient(env, str(s, "recipientId"), str(s, "name"), str(s, "email"), str(s, "roleName"), str(s, "routingOrder"));
		}
		for (Object o : signers) {
			JSONObject tabs = (JSONObject) ((JSONObject) o).get("tabs");
			for (Object kind : tabs == null ? new ArrayList<Object>() : tabs.keySet())
				for (Object t : list(tabs, (String) kind)) {
					JSONObject group = (JSONObject) t;
					for (Object r : group.containsKey("radios") ? list(group, "radios") : List.of(group)) {
						JSONObject tab = (JSONObject) r;
						tab(env, kind.toString().replace("Tabs", ""), str(tab.containsKey("recipientId") ? tab : group, "recipientId"),
								str(tab.containsKey("documentId") ? tab : group, "documentId"), str(tab, "pageNumber"),
								str(tab, "xPosition"), str(tab, "yPosition"));
					}
				}
		}
		return store(env);
	}

	// ------------------------------------------------------------------ envelopes

	private Envelope envelope(User user, String account, String subject, String status, String via) throws Refusal {
		Envelope env = new Envelope();
		env.account = account + " (" + account(user, account) + ")";
		env.sender = user.name + " <" + user.email + ">";
		env.subject = subject;
		env.status = status;
		env.via = via;
		if (!status.equals("created") && !status.equals("sent"))
			throw new Refusal(400, "INVALID_ENVELOPE_STATUS", "An envelope is created or sent, not " + status + ".");
		return env;
	}

	/** an envelope of the user (of that account when given) */
	private Envelope envelope(User user, String id, String account) throws Refusal {
		Envelope env = _envelopes.get(id);
		if (env == null || !env.sender.equals(user.name + " <" + user.email + ">") || account != null && !env.account.startsWith(account + " "))
			throw new Refusal(404, "ENVELOPE_DOES_NOT_EXIST", "The envelope " + id + " does not exist.");
		return env;
	}

	private String account(User user, String account) throws Refusal {
		if (!user.accounts.containsKey(account))
			throw new Refusal(400, "USER_LACKS_MEMBERSHIP", user.email + " is not a member of account " + account + ".");
		return user.accounts.get(account);
	}

	private void document(Envelope env, String id, String name, byte[] pdf) throws Refusal {
		try {
			// Only what iText opens as a PDF is taken, while DocuSign also accepts other document
			// types, such as Word files, and converts them.
			int pages = new PdfReader(pdf).getNumberOfPages();
			String file = id + "-" + name.replaceAll("[^\\w .()-]", "_") + ".pdf";
			env.pages.put(id, pages);
			env.pdfs.put(file, pdf);
			env.documents.add(id + " " + name + " (" + pages + " pages, " + pdf.length + " bytes): " + file);
		} catch (IOException e) {
			throw new Refusal(400, "INVALID_DOCUMENT", "Document " + id + " (" + name + ") is not a PDF: " + e.getMessage());
		}
	}

	private void recipient(Envelope env, String id, String name, String email, String role, String order) throws Refusal {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Refusal(400, "INVALID_EMAIL_ADDRESS_FOR_RECIPIENT", "The email address of recipient " + id + " (" + role + ") is invalid: " + email);
		if (name.trim().length() == 0 || env.recipients.containsKey(id))
			throw new Refusal(400, "INVALID_RECIPIENT", "Recipient " + id + " (" + role + ") needs a name and an ID of its own.");
		env.recipients.put(id, id + " " + role + ": " + name + " <" + email + ">, routing order " + order);
	}

	private void tab(Envelope env, String type, String recipient, String document, String page, String x, String y) throws Refusal {
		Integer pages = env.pages.get(document);
		if (!env.recipients.containsKey(recipient) || pages == null || !page.matches("\\d+") || Integer.parseInt(page) < 1
				|| Integer.parseInt(page) > pages)
			throw new Refusal(400, "INVALID_TAB", type + " tab of recipient " + recipient + " on document " + document + ", page "
					+ page + ": there is no such recipient, document or page.");
		env.tabs.add(type + ": recipient " + recipient + ", document " + document + ", page " + page + " at " + x + "," + y);
	}

	private Envelope store(Envelope env) throws Refusal, IOException {
		if (env.pdfs.isEmpty() || env.status.equals("sent") && env.recipients.isEmpty())
			throw new Refusal(400, "ENVELOPE_IS_INCOMPLETE", "An envelope needs documents, and signers to be sent.");
		env.id = UUID.randomUUID().toString();
		File dir = new File(_folder, env.id);
		dir.mkdirs();
		for (Map.Entry<String, byte[]> pdf : env.pdfs.entrySet())
			Files.write(new File(dir, pdf.getKey()).toPath(), pdf.getValue());
		Files.write(new File(dir, "envelope.txt").toPath(), env.toString().getBytes(StandardCharsets.UTF_8));
		_envelopes.put(env.id, env);
		return env;
	}

	/** the sender view: the envelope as received; Send sends a draft and goes back to the program */
	private void senderView(HttpExchange exchange, Envelope env, Map<String, String> p) throws IOException {
		String back = p.get("returnUrl");
		if (p.containsKey("send")) {
			env.status = "sent";
			Files.write(new File(new File(_folder, env.id), "envelope.txt").toPath(), env.toString().getBytes(StandardCharsets.UTF_8));
			if (back != null) {
				redirect(exchange, back + (back.contains("?") ? "&" : "?") + "event=Send");
				return;
			}
		}
		send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + escape(env.subject) + "</title></head><body><pre>"
				+ escape(env.toString()) + "</pre>" + (env.status.equals("created") ? "<p><a href=\"envelope?id=" + env.id + "&send=1"
				+ (back == null ? "" : "&returnUrl=" + enc(back)) + "\">Send</a></p>" : "") + "</body></html>");
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject error(int status, String error) {
		JSONObject o = new JSONObject();
		o.put("error", error);
		o.put("status_code", status);
		return o;
	}

	/** answers the object; its status_code entry (default 200) is the HTTP status */
	private static void json(HttpExchange exchange, JSONObject o) throws IOException {
		Object status = o.remove("status_code");
		send(exchange, status == null ? 200 : (Integer) status, "application/json; charset=utf-8", o.toJSONString());
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "text/plain", "See " + location + "\n");
	}

	private static String base(HttpExchange exchange) {
		return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host")
				+ StandIns.DOCUSIGN_PATH.substring(0, StandIns.DOCUSIGN_PATH.length() - 1);
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String str(JSONObject o, String key) {
		return o.get(key) == null ? "" : o.get(key).toString();
	}

	private static List<Object> list(JSONObject o, String key) {
		return o.get(key) instanceof JSONArray ? (List<Object>) o.get(key) : new ArrayList<Object>();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static Element one(Document doc, String name) {
		NodeList list = doc.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}
}
