/*
 * Echoes a template XML document into a string through SAX callbacks, copying each element and its
 * attributes but replacing the text inside elements with values taken from a data document. Text
 * between tags is buffered by characters and flushed by both startElement and endElement. A flush
 * reads the buffer as a "|"-separated list of field references and appends the first one that has
 * a value in data. The finished XML is read with getResult after parsing ends.
 */
package com.pelvaren.javaforms.mlsconnect.data;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses data metadata template
 * converting it to MLS update XML
 * 
 */
public class MlsUpdateXmlBuilder extends DefaultHandler {
	private StringBuilder result;
	private ClsXmlDocument data;
	private StringBuilder text = new StringBuilder();

	public MlsUpdateXmlBuilder(ClsXmlDocument data) {
		this.data = data;
		result = new StringBuilder();
	}

	public String getResult() {
		return result.toString();
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	private void flushText() {
		String fieldMappings = text.toString();
		// Cleared before parsing, so text flushed at one tag never carries into the next segment.
		text.setLength(0);
		if (fieldMappings.trim().length() > 0) {
			String[] fields = fieldMappings.split("\\|");
			for (String field : fields) {
				// Each reference loses its first character and the rest must be an integer: " F12
				// " trims to "F12", then becomes 12. A non-numeric rest throws
				// NumberFormatException out of the handler.
				int fieldId = Integer.parseInt(field.trim().substring(1));
				String value = data.getDatumValue(fieldId);
				if (value != null && !"".equals(value)) {
					result.append(XmlUtil.xmlEncode(value, true));
					// The first non-empty value wins, so later references act as fallbacks.
					break;
				}
			}
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		flushText();

		result.append("</");
		result.append(name);
		result.append(">");
	}

	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		flushText();
		result.append("<");
		result.append(name);
		for (int i = 0; i < attributes.getLength(); i++) {
			result.append(" ");
			result.append(attributes.getLocalName(i));
			result.append("=\"");
			result.append(attributes.getValue(i));
			result.append("\"");
		}
		result.append(">");
	}

}
