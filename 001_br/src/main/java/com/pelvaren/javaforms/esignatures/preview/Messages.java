package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;

import java.util.MissingResourceException;

/**
 * Texts of the signature preview, from the esignpreview bundle.
 */
public class Messages {

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return Resources.esignpreview.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	// comma separated lists, e.g. the names of the field types
	public static String[] getStringArray(String key) {
		String[] items = getString(key).split(",");
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}
}
