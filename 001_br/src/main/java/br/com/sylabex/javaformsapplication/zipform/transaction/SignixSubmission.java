/*
 * Keeps one signing submission: its time, token id, string values keyed by Names, and the forms
 * that were sent. The time is parsed from either of two text formats and written back in the
 * first. The signer data string "role=email;role=email" is split into a map. Submissions sort by
 * time.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One submission of the transaction's forms to Signix: when, the token it used,
 * the property address, transaction and document set ids, the status link, the
 * forms sent and the signers ("role=email;role=email").
 */
public class SignixSubmission implements Comparable<SignixSubmission> {

	/**
	 * Keys of the values map: property address, transaction id, document set id, status link, and
	 * signer data.
	 */
	public enum Names {
		ADDRESS, TRANS, DOC, LINK, DATA
	}

	/**
	 * getTimestamp writes with the first format, so its output always parses back through the
	 * first try in the String constructor.
	 */
	private static final String[] TIME_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy hh:mm:ss a z" };

	private Date time;
	private int tokenId;
	private Map<Names, String> values = new EnumMap<Names, String>(Names.class);
	private List<String> forms = new ArrayList<String>();

	public SignixSubmission(Date time) {
		this.time = time;
	}

	/**
	 * Tries each format in order, in US locale; if none parses, the time falls back to Date(0),
	 * which sorts before every real submission.
	 */
	public SignixSubmission(String timestamp) {
		for (String format : TIME_FORMATS) {
			try {
				time = new SimpleDateFormat(format, Locale.US).parse(timestamp);
				return;
			} catch (ParseException e) {
			}
		}
		time = new Date(0);
	}

	public Date getTime() {
		return time;
	}

	public String getTimestamp() {
		return new SimpleDateFormat(TIME_FORMATS[0], Locale.US).format(time);
	}

	public int getTokenId() {
		return tokenId;
	}

	public void setTokenId(int tokenId) {
		this.tokenId = tokenId;
	}

	public void add(Names name, String value) {
		values.put(name, value);
	}

	public String get(Names name) {
		return values.get(name);
	}

	public void addForm(String form) {
		forms.add(form);
	}

	public List<String> getFormList() {
		return forms;
	}

	// the forms, one per line, for a label
	public String getForms() {
		StringBuilder sb = new StringBuilder("<html>");
		for (String form : forms) {
			// "&" is escaped before "<" so the "&lt;" produced is not escaped again; "A<B & C"
			// becomes "A&lt;B &amp; C".
			sb.append(form.replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
		}
		return sb.append("</html>").toString();
	}

	public String getSigningData() {
		String data = values.get(Names.DATA);
		return data == null ? "" : data;
	}

	public Map<String, String> getSigningDataMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// "r1=a;r2=b" gives {r1=a, r2=b}. Entries with no "=" or with "=" first are skipped, and a
		// repeated role keeps its first position but takes the last value.
		for (String entry : getSigningData().split(";")) {
			int eq = entry.indexOf('=');
			if (eq > 0)
				map.put(entry.substring(0, eq), entry.substring(eq + 1));
		}
		return map;
	}

	public boolean forAddress(String address) {
		String own = values.get(Names.ADDRESS);
		// Compares trimmed text, ignoring case; false when either address is null.
		return own != null && address != null && own.trim().equalsIgnoreCase(address.trim());
	}

	public int compareTo(SignixSubmission o) {
		return time.compareTo(o.time);
	}

	public String toString() {
		// Shows the time in the default locale, with a medium date and a short time.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(time);
	}
}
