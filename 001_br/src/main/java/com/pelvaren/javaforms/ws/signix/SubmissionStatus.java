package com.pelvaren.javaforms.ws.signix;

/**
 * Carries the parsed result of a submit request: a status code with its description, the document
 * set id and two token and link pairs. Every field starts null and is set only through its setter;
 * nothing is checked or derived.
 */
public class SubmissionStatus {
	private SubmissionStatusCode statusCode;
	private String statusDesc;
	
	private String documentSetID;
	
	private String pickupToken;
	private String pickupLink;
	
	private String submitterToken;
	private String submitterLink;
	
	/**
	 * Returns null until setStatus has been called.
	 */
	public SubmissionStatusCode getStatus() {
		return statusCode;
	}
	
	public void setStatus(SubmissionStatusCode status) {
		this.statusCode = status;
	}
	
	public String getDocumentSetID() {
		return documentSetID;
	}
	
	public void setDocumentSetID(String documentSetID) {
		this.documentSetID = documentSetID;
	}
	
	public String getPickupToken() {
		return pickupToken;
	}
	
	public void setPickupToken(String pickupToken) {
		this.pickupToken = pickupToken;
	}
	
	public String getPickupLink() {
		return pickupLink;
	}
	
	public void setPickupLink(String pickupLink) {
		this.pickupLink = pickupLink;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getSubmitterToken() {
		return submitterToken;
	}

	public void setSubmitterToken(String submitterToken) {
		this.submitterToken = submitterToken;
	}

	public String getSubmitterLink() {
		return submitterLink;
	}

	public void setSubmitterLink(String submitterLink) {
		this.submitterLink = submitterLink;
	}
}
