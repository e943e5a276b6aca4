package com.pelvaren.javaforms.mlsconnect.data;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Helper class to hold XML metadata path
 * 
 */
public class RetsPath extends Stack<String> {

	private static final long serialVersionUID = -2838292706144381099L;

	/**
	 * Returns current path as delimited string
	 * @param separator
	 * @return
	 */
	public String getPathAsString(String separator) {
		// elements() runs bottom to top, so the path reads outermost first: pushing "A" then "B"
		// gives "A.B" with "."; an empty stack gives "".
		StringBuilder path = new StringBuilder();
		Enumeration<String> elements = this.elements();
		while (elements.hasMoreElements()) {
			if (path.length() > 0) path.append(separator);
			String element = elements.nextElement();
			path.append(element);
		}
		return path.toString();
	}
}
