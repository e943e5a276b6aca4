/*
 * Flattens an XML document into a map keyed by the dotted path of element names. startElement
 * pushes each name onto a RetsPath stack, and endElement builds the key from that stack, stores
 * the element's text and then pops. The lmap bundle can redirect a path to a comma list of target
 * keys. A root name set with setIngnorableRoot before parsing is kept out of the path.
 */
package com.pelvaren.javaforms.mlsconnect.data;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser to process XML structure
 * and save data in lookup map
 * 
 */
public class RetsParser extends DefaultHandler {

	/**
	 * Loaded once for the class; if the bundle is missing, class initialization fails.
	 */
	private static ResourceBundle lMapProps = ResourceBundle.getBundle("resources/lmap");
	private RetsPath xmlPath = new RetsPath();
	private HashMap<String,String> lMap = new HashMap<String, String>();
	private String elementData = "";
	private String ingnorableRoot;
	
	/**
	 * Returns map containg parsed data
	 * @return
	 */
	public HashMap<String, String> getData() {
		return lMap;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		elementData += String.copyValueOf(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		elementData += String.copyValueOf(ch, start, length);
	}
	
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Text is reset at every start and end tag, so whitespace-only elements (most containers)
		// store nothing.
		if (elementData.trim().length() > 0) {
			String key = xmlPath.getPathAsString(".");
			try {
				String propValue = lMapProps.getString(key);
				String[] fields = propValue.split(",");
				for (String field : fields) {
					String ev = lMap.get(field);
					// The first non-empty value kept for a target key wins. If "A.B" maps to
					// "X,Y", both X and Y get the text unless already filled.
					if (ev == null || "".equals(ev)) {
						lMap.put(field, elementData);
					}
				}
			} catch (MissingResourceException e) {
				// Unmapped paths are stored under the path itself, and a later element with the
				// same path overwrites the value.
				lMap.put(key, elementData);
			}
		}

		// The ignored root was never pushed, so its end tag can arrive with an empty stack.
		if (!xmlPath.isEmpty()) {
			xmlPath.pop();
		}
		elementData = "";
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		elementData = "";
		if (ingnorableRoot != null) {
			if (!ingnorableRoot.equalsIgnoreCase(name)) {
				xmlPath.push(name);
			} 
		} else {
			xmlPath.push(name);
		}
	}
	
	public void setIngnorableRoot(String rootName) {
		ingnorableRoot = rootName;
	}
}
