/*
 * Static helpers used on their own. They cover entity encoding and decoding of text, reading
 * attributes with typed defaults, finding child elements by name or XPath, creating and
 * serialising DOM documents, and xsd:dateTime conversion. Failures are mostly turned into "",
 * defaults or null rather than thrown, apart from the date methods.
 */
package br.com.sylabex.components;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for the XML of forms, transactions and web service answers.
 */
public class XmlUtil {

	/**
	 * Encodes the markup characters and every character outside ASCII as entities.
	 * @param dataIN text to encode
	 * @param flagQuotes also encode double quotes
	 */
	public static String xmlEncode(String dataIN, boolean flagQuotes) {
		if (dataIN == null || dataIN.length() == 0)
			return dataIN;
		// The ampersand is replaced first, so the entities added by the later steps are not
		// escaped a second time.
		dataIN = dataIN.replace("&", "&amp;");
		dataIN = dataIN.replace("@", "&#x40;");
		dataIN = dataIN.replace("<", "&lt;");
		dataIN = dataIN.replace(">", "&gt;");
		if (flagQuotes)
			dataIN = dataIN.replace("\"", "&quot;");
		dataIN = dataIN.replace("\u2019", "&apos;");

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dataIN.length(); i++) {
			char ch = dataIN.charAt(i);
			// CR, LF and characters 32 to 127 are kept. Any other character becomes a decimal
			// reference, e.g. é (233) becomes &#233;. The entities inserted above are ASCII, so
			// they pass through untouched.
			if (ch == 13 || ch == 10 || (ch >= 32 && ch <= 127))
				sb.append(ch);
			else
				sb.append("&#").append((int) ch).append(';');
		}
		return sb.toString();
	}

	/**
	 * Turns the entities written by xmlEncode (and numeric references) back into characters.
	 */
	public static String xmlDecode(String dataIN) {
		// Text without any ampersand is returned as it is.
		if (dataIN == null || dataIN.indexOf('&') < 0)
			return dataIN;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < dataIN.length()) {
			char ch = dataIN.charAt(i);
			int end = ch == '&' ? dataIN.indexOf(';', i) : -1;
			// An ampersand with no semicolon within 10 characters is copied literally, and
			// scanning moves on by one character.
			if (end < 0 || end - i > 10) {
				sb.append(ch);
				i++;
				continue;
			}
			String entity = dataIN.substring(i + 1, end);
			String value = null;
			if (entity.equals("amp"))
				value = "&";
			else if (entity.equals("lt"))
				value = "<";
			else if (entity.equals("gt"))
				value = ">";
			else if (entity.equals("quot"))
				value = "\"";
			else if (entity.equals("apos"))
				value = "'";
			else if (entity.startsWith("#")) {
				// Handles hex (#x or #X) and decimal forms, e.g. &#x40; and &#64; both give @.
				// NumberFormatException and the invalid code point error from toChars are both
				// IllegalArgumentException, so either leaves value null.
				try {
					int code = entity.startsWith("#x") || entity.startsWith("#X")
							? Integer.parseInt(entity.substring(2), 16)
							: Integer.parseInt(entity.substring(1));
					value = new String(Character.toChars(code));
				} catch (IllegalArgumentException e) {
					value = null;
				}
			}
			// For an unknown entity, only the ampersand is copied and the rest is rescanned as
			// plain text.
			if (value == null) {
				sb.append(ch);
				i++;
			} else {
				sb.append(value);
				i = end + 1;
			}
		}
		return sb.toString();
	}

	/**
	 * A web service answer carries its XML result escaped as text: turn it back into markup.
	 */
	public static String xmlDecodeSoap(String soap) {
		if (soap == null)
			return null;
		// Only these three entities are turned back; all other text stays as it is.
		return soap.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
	}

	public static String getAttribute(Node node, String name) {
		// A missing node, a node without attributes or a missing attribute all give "", which the
		// typed overloads below rely on.
		if (node == null || node.getAttributes() == null)
			return "";
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? "" : attr.getNodeValue();
	}

	public static boolean getAttribute(Node node, String name, boolean defValue) {
		String val = getAttribute(node, name);
		if (val.length() == 0)
			return defValue;
		// An empty value gives the default. Otherwise only true or yes (in any case) or exactly 1
		// give true.
		return val.equalsIgnoreCase("true") || val.equals("1") || val.equalsIgnoreCase("yes");
	}

	public static int getAttribute(Node node, String name, int defValue) {
		try {
			// A missing attribute becomes "", which fails to parse and so returns the default, as
			// does any non-numeric text. The short and float overloads work the same way.
			return Integer.parseInt(getAttribute(node, name).trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static short getAttribute(Node node, String name, short defValue) {
		try {
			return Short.parseShort(getAttribute(node, name).trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static float getAttribute(Node node, String name, float defValue) {
		try {
			return Float.parseFloat(getAttribute(node, name).trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * @return the first child element of node with the given name, null if none
	 */
	public static Node getSingleNode(Node node, String name) {
		if (node == null)
			return null;
		// Only direct children are searched, matching element nodes by their full node name,
		// prefix included.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
				return child;
		}
		return null;
	}

	/**
	 * @return the text of the first element with the given name under node, "" if none
	 */
	public static String getSingleNodeContent(Node node, String name) {
		Node found = getSingleNode(node, name);
		// When no direct child matches, the search falls back to the first matching descendant in
		// document order, for element nodes only.
		if (found == null && node instanceof Element) {
			NodeList list = ((Element) node).getElementsByTagName(name);
			if (list.getLength() > 0)
				found = list.item(0);
		}
		return found == null ? "" : found.getTextContent();
	}

	/**
	 * @return the child elements of node with the given name, never null
	 */
	public static List<Node> getNodes(Node node, String name) {
		List<Node> nodes = new ArrayList<Node>();
		if (node == null)
			return nodes;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
				nodes.add(child);
		}
		return nodes;
	}

	/**
	 * @return the elements named name inside the child element named child of node, never null
	 */
	public static List<Node> getNodes(Node node, String child, String name) {
		// A missing intermediate child gives a null node, which getNodes turns into an empty list.
		return getNodes(getSingleNode(node, child), name);
	}

	public static NodeList selectNodes(String xpath, Node node) {
		if (node == null)
			return null;
		try {
			// A new XPath object is created on each call. Evaluation errors are printed and give
			// null, as does a null node.
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Element appendChild(Element parent, String name, String text) {
		// The parent must belong to a document, because the new element is created by its owner
		// document.
		Element elem = parent.getOwnerDocument().createElement(name);
		elem.setTextContent(text);
		parent.appendChild(elem);
		return elem;
	}

	public static Document getDOMDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the parsed document, null when the stream is not XML
	 */
	public static Document getDOMDocument(InputStream in) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String xmlToString(Node node) {
		StringWriter writer = new StringWriter();
		transform(node, new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Writes node without an XML declaration.
	 */
	public static void writeFragment(Node node, OutputStream out) {
		transform(node, new StreamResult(out));
	}

	private static void transform(Node node, StreamResult result) {
		// A null node writes nothing, so xmlToString returns "".
		if (node == null)
			return;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Identity transform without a declaration. Errors are printed, and the output may be
			// left partial.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(node), result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Calendar parseXsdDateTime(String value) throws ParseException {
		try {
			// Trims the value first. A null value, text that does not parse or a missing datatype
			// factory all become a ParseException at offset 0.
			XMLGregorianCalendar xcal = DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim());
			return xcal.toGregorianCalendar();
		} catch (DatatypeConfigurationException | IllegalArgumentException | NullPointerException e) {
			throw new ParseException("Not an xsd:dateTime: " + value, 0);
		}
	}

	public static String printXsdDateTime(Calendar cal) {
		try {
			// The calendar's instant and time zone are copied into a GregorianCalendar, so the
			// output carries that zone's offset.
			java.util.GregorianCalendar gcal = new java.util.GregorianCalendar(cal.getTimeZone());
			gcal.setTimeInMillis(cal.getTimeInMillis());
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal).toXMLFormat();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
