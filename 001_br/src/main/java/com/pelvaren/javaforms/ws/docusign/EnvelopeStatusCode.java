/*
 * Names the envelope statuses found in DocuSign replies, each with its reply text. fromValue scans
 * the constants in declaration order and compares ignoring case. A null or unknown name matches
 * none and throws IllegalArgumentException carrying that name.
 */
package com.pelvaren.javaforms.ws.docusign;

public enum EnvelopeStatusCode {
	ANY("Any"),
	VOIDED("Voided"),
	CREATED("Created"),
	DELETED("Deleted"),
	SENT("Sent"),
	DELIVERED("Delivered"),
	SIGNED("Signed"),
	COMPLETED("Completed"),
	DECLINED("Declined"),
	TIMED_OUT("TimedOut"),
	TEMPLATE("Template"),
	PROCESSING("Processing");

	private final String value;

	private EnvelopeStatusCode(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	// SOAP replies give "Sent", REST replies "sent"
	public static EnvelopeStatusCode fromValue(String v) {
		for (EnvelopeStatusCode c : EnvelopeStatusCode.values()) {
			if (c.value.equalsIgnoreCase(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
