/*
 * Stand-in for: the MLS proxy service through which MLS Connect (the desktop's MlsClientProxyImp)
 * searches and updates listings. POST text/xml, the bodies as the desktop's mls-config bundle
 * writes them:
 *   /mls/search  <MlsSearchRequest> mls, user, password, user_agent, class, listing_id
 *                -> <MlsSearchResponse><status>success</status><message/><Field id="D400">..</Field>..
 *   /mls/update  <MlsUpdateRequest> mls, user, password, user_agent, class, <Listing><Field id=..>..
 *                -> <UpdateResponse><status>success</status><message>..</message></UpdateResponse>
 * A wrong user ID or password, or a listing the MLS does not have (by type and ID): status
 * "failure" and a message saying so. An MLS it does not serve: HTTP 404; a body it cannot read:
 * HTTP 400. The MLSs, their members and listings: stubdata/mls.xml; updates are kept in memory.
 */
package br.com.sylabex.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class MlsService implements HttpHandler {

	private Document _data;

	public MlsService() throws IOException {
		_data = AccountService.parse(AccountService.resource("/stubdata/mls.xml"));
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean update = path.endsWith("/update");
		if (!"POST".equals(exchange.getRequestMethod()) || !(update || path.endsWith("/search"))) {
			AccountService.send(exchange, 404, "No MLS service at " + path);
			return;
		}
		Element request;
		try {
			request = AccountService.parse(exchange.getRequestBody()).getDocumentElement();
		} catch (IOException e) {
			AccountService.send(exchange, 400, "Unreadable request: " + e.getMessage());
			return;
		}
		String mlsName = value(request, "mls");
		Element mls = find(_data.getDocumentElement(), "MlsService", "name", mlsName);
		if (mls == null) {
			AccountService.send(exchange, 404, "No MLS service for " + mlsName);
			return;
		}
		String user = value(request, "user");
		Element member = find(mls, "Member", "user", user);
		String root = update ? "UpdateResponse" : "MlsSearchResponse";
		if (member == null || !member.getAttribute("password").equals(value(request, "password"))) {
			reply(exchange, root, "failure", "The " + mlsName + " MLS refused user ID " + user + " or its password.", "");
			return;
		}
		Element sent = AccountService.firstChild(request, "Listing");
		String listingId = update ? field(sent, "D400") : value(request, "listing_id");
		Element listing = null;
		for (Element l : children(mls, "Listing"))
			if (l.getAttribute("class").equals(value(request, "class")) && l.getAttribute("id").equals(listingId))
				listing = l;
		if (listing == null) {
			reply(exchange, root, "failure", "The " + mlsName + " MLS has no listing " + listingId + " of this type.", "");
		} else if (update) {
			for (Element f : children(sent, "Field")) {
				String text = AccountService.text(f);
				if (text.length() == 0)
					continue;
				Element mine = find(listing, "Field", "id", f.getAttribute("id"));
				if (mine == null) {
					mine = (Element) listing.appendChild(_data.createElement("Field"));
					mine.setAttribute("id", f.getAttribute("id"));
				}
				mine.setTextContent(text);
			}
			reply(exchange, root, "success", "Listing " + listingId + " was updated.", "");
		} else {
			StringBuilder fields = new StringBuilder();
			for (Element f : children(listing, "Field"))
				fields.append("<Field id=\"").append(AccountService.escape(f.getAttribute("id"))).append("\">")
						.append(AccountService.escape(AccountService.text(f))).append("</Field>");
			reply(exchange, root, "success", "", fields.toString());
		}
	}

	private static void reply(HttpExchange exchange, String root, String status, String message, String fields)
			throws IOException {
		AccountService.send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + "><status>" + status
				+ "</status><message>" + AccountService.escape(message) + "</message>" + fields + "</" + root + ">");
	}

	private static String value(Element parent, String name) {
		return AccountService.text(AccountService.firstChild(parent, name));
	}

	private static String field(Element listing, String id) {
		return AccountService.text(find(listing, "Field", "id", id));
	}

	/** the child element of that name whose attribute has that value, or null */
	private static Element find(Node parent, String name, String attribute, String value) {
		for (Element e : children(parent, name))
			if (e.getAttribute(attribute).equals(value))
				return e;
		return null;
	}

	private static List<Element> children(Node parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
				if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name))
					list.add((Element) nodes.item(i));
		}
		return list;
	}
}
