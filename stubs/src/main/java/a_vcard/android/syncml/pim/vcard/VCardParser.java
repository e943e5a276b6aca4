/*
 * Stand-in for: the a_vcard (Android syncml pim) vCard library's VCardParser, which FormContacts
 * imports; no registry serves that library. Reads vCard 2.1 and 3.0 text (folded lines,
 * TYPE parameters in both forms, quoted-printable values) into a VDataBuilder.
 */
package a_vcard.android.syncml.pim.vcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;

public class VCardParser {

	/**
	 * Parses every vCard of the text into the builder.
	 * @return true when at least one vCard was read
	 * @throws VCardException on a property outside a vCard, a line without ':' or a vCard not ended
	 */
	public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException, IOException {
		boolean found = false;
		for (String line : unfold(text)) {
			if (line.trim().length() == 0)
				continue;
			int colon = line.indexOf(':');
			if (colon < 0)
				throw new VCardException("Invalid vCard line: " + line);
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].trim();
			if (name.indexOf('.') >= 0)
				name = name.substring(name.indexOf('.') + 1); // group prefix, e.g. item1.EMAIL
			String value = line.substring(colon + 1);
			if (name.equalsIgnoreCase("BEGIN")) {
				if (builder.inRecord())
					throw new VCardException("BEGIN:" + value + " inside a vCard");
				builder.startRecord(value.trim().toUpperCase(Locale.US));
				found = true;
				continue;
			}
			if (name.equalsIgnoreCase("END")) {
				builder.endRecord();
				continue;
			}
			if (!builder.inRecord())
				throw new VCardException("Property outside a vCard: " + line);
			PropertyNode prop = new PropertyNode();
			prop.propName = name.toUpperCase(Locale.US);
			boolean quotedPrintable = false;
			String valueCharset = charset;
			for (int i = 1; i < head.length; i++) {
				String param = head[i].trim();
				String upper = param.toUpperCase(Locale.US);
				if (upper.startsWith("ENCODING=")) {
					quotedPrintable = upper.endsWith("QUOTED-PRINTABLE");
				} else if (upper.equals("QUOTED-PRINTABLE")) {
					quotedPrintable = true;
				} else if (upper.startsWith("CHARSET=")) {
					valueCharset = param.substring(8);
				} else {
					String types = upper.startsWith("TYPE=") ? upper.substring(5) : upper;
					for (String type : types.split(","))
						if (type.indexOf('=') < 0 && type.length() > 0)
							prop.paramMap_TYPE.add(type);
				}
			}
			prop.propValue = quotedPrintable ? decodeQuotedPrintable(value, valueCharset) : unescape(value);
			builder.addProperty(prop);
		}
		if (builder.inRecord())
			throw new VCardException("vCard without END");
		return found;
	}

	/** joins folded lines (leading blank) and quoted-printable soft line breaks (trailing '=') */
	private static List<String> unfold(String text) {
		List<String> lines = new ArrayList<String>();
		StringBuilder current = null;
		for (String raw : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
			boolean softBreak = current != null && current.length() > 0 && current.charAt(current.length() - 1) == '='
					&& current.toString().toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
			if (current != null && softBreak) {
				current.setLength(current.length() - 1);
				current.append(raw);
			} else if (current != null && (raw.startsWith(" ") || raw.startsWith("\t"))) {
				current.append(raw.substring(1));
			} else {
				if (current != null)
					lines.add(current.toString());
				current = new StringBuilder(raw);
			}
		}
		if (current != null)
			lines.add(current.toString());
		return lines;
	}

	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(i + 1);
				if (next == 'n' || next == 'N') {
					sb.append('\n');
					i++;
					continue;
				}
				if (next == ',' || next == '\\') {
					sb.append(next);
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String decodeQuotedPrintable(String value, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length()) {
				try {
					out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: keep the '='
				}
			}
			out.write(c);
		}
		return out.toString(charset == null ? "UTF-8" : charset);
	}
}
