/*
 * Looks up a transaction datum for a signer role. Two role-to-datum-id tables are parsed once from
 * resource strings, and each lookup reads from the document the main panel held when this object
 * was built.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.util.HashMap;

public class DataFetcher {

	private static final HashMap<String, Integer> emailMap;
	private static final HashMap<String, Integer> nameMap;

	static {
		// Each value is a semicolon-separated list of key=id pairs, e.g. "a=12;b=14" maps "a" to
		// 12. A pair without "=" or with a non-integer id throws while the class initializes.
		String[] entries = Resources.global.getString("ESIGNATURE_ROLE_EMAIL_DATA").split(";");
		String vals[] = null;
		emailMap = new HashMap<>();
		for (String entry : entries) {
			vals = entry.split("=");
			emailMap.put(vals[0], Integer.parseInt(vals[1]));
		}

		entries = Resources.global.getString("ESIGNATURE_ROLE_NAME_DATA").split(";");
		nameMap = new HashMap<>();
		for (String entry : entries) {
			vals = entry.split("=");
			nameMap.put(vals[0], Integer.parseInt(vals[1]));
		}
	}

	private ClsXmlDocument	document;

	public DataFetcher() {
		MainPanel mp = MainPanel.getInstance();
		if (mp != null)
			document = mp._Document;
	}

	public String getEmail(String role) {
		if (document != null) {
			// The role is lowercased first, so only lowercase resource keys can match. An unknown
			// role or no document gives null.
			Integer dataId = emailMap.get(role.toLowerCase());
			if (dataId != null)
				return document.getDatumValue(dataId);
		}
		return null;
	}

	public String getName(String role) {
		if (document != null) {
			Integer dataId = nameMap.get(role.toLowerCase());
			if (dataId != null)
				return document.getDatumValue(dataId);
		}
		return null;
	}
}
