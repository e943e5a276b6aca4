/*
 * Represents a signing recipient that defaults to the signer type and renders itself as a
 * Recipient XML element. An inactive recipient renders as an empty string, so it drops out of a
 * concatenated recipient list. The name, email and role pass through restrictTo with a limit of
 * 100 and are then XML-encoded before being inserted.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;

public class Recipient extends RecipientBase {
	
	/**
	 * toString returns the text written to XML, so appending type writes, for example,
	 * "CarbonCopy" rather than the constant name.
	 */
	public enum RecipientTypeCode {
		SIGNER ("Signer"), 
		CARBONCOPY ("CarbonCopy"), 
		CERTIFIEDDELIVERY ("CertifiedDelivery"), 
		INPERSONSIGNER ("InPersonSigner")
		;

	   private final String value;

	   private RecipientTypeCode(String val) {
	      this.value = val;
	   }

	   public String toString() {
	      return this.value;
	   }
	};
    
    private RecipientTypeCode type;
    private boolean requireIdLookup;
    
    public Recipient() {
    	type = RecipientTypeCode.SIGNER;
    	requireIdLookup = false;
    }
    
    //Getter/Setter Methods - Simple Element Properties
    public RecipientTypeCode getType() { return type; }
    public void setType(RecipientTypeCode type) { this.type = type; }    
    
    public boolean getRequireIdLookup() { return this.requireIdLookup; }
    public void setRequireIdLookup(boolean requireIdLookup) { this.requireIdLookup = requireIdLookup; }
    
    /**
     * Text is restricted before it is encoded, so an escape sequence such as "&amp;" produced by
     * encoding is never cut in half by the restriction.
     */
    private String xmlUserName() {
    	String name = ESignaturesUtil.restrictTo(getFullName(), 100);
    	return XmlUtil.xmlEncode(name, true);
    }
    
    private String xmlEmail() {
    	String semail = ESignaturesUtil.restrictTo(email, 100);
    	return XmlUtil.xmlEncode(semail, true);
    }
    
    private String xmlRole() {
    	String srole = ESignaturesUtil.restrictTo(displayRole, 100);
    	return XmlUtil.xmlEncode(srole, true);
    }
    
    @Override
	public String toXml() {
    	// An empty string rather than null lets callers append the result unconditionally.
    	if (!isActive()) return "";
    	StringBuilder sb = new StringBuilder();
		sb.append("<Recipient>");
		// The inherited id and routingOrder values are inserted as they are, with no encoding.
		sb.append("<ID>" + id + "</ID>");
		sb.append("<UserName>" + xmlUserName() + "</UserName>");
		sb.append("<Email>" + xmlEmail() + "</Email>");
		sb.append("<Type>" + type + "</Type>");
		sb.append("<AccessCode></AccessCode>");
		sb.append("<RequireIDLookup>false</RequireIDLookup>");
		sb.append("<RoutingOrder>" + routingOrder + "</RoutingOrder>");
		sb.append("<RoleName>" + xmlRole() + "</RoleName>");
		sb.append("</Recipient>");
		return sb.toString();
	}
}
