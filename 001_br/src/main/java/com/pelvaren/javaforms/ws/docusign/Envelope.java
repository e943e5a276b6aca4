/*
 * Holds one envelope's data for sending: account ID, documents, signing tabs, recipients and
 * subject. createEnvelope hands the envelope to the JSON factory, and submit reads its documents
 * for the multipart upload.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.List;

public class Envelope {
	//Attribute Properties
    protected String accountId;
    protected List<Document> documents;        
    protected List<SignField> tabs;
    protected List<RecipientBase> recipients;
    protected String subject;    
    
    //Getter/Setter Methods - Attribute Properties
    public String getAccountId() { return accountId; }
    public void setAccountId(String value) { this.accountId = value; }
    
    /**
     * Creates the list on first access, so callers can add documents directly and submit never
     * receives null. Every later call returns the same list instance.
     */
    public List<Document> getDocuments() {
    	if (documents == null) {
    		documents = new ArrayList<Document>();
    	}
    	return documents;
    }
  
    /**
     * The subject passes through restrictTo with a limit of 100 on every read, while the stored
     * field keeps the full text.
     */
    public String getSubject() { return ESignaturesUtil.restrictTo(subject, 100); }
    public void setSubject(String value) { this.subject = value; }
    
    /**
     * Unlike documents, tabs and recipients have no lazy initialization and stay null until set.
     */
    public List<SignField> getTabs() { return tabs; }
    public void setTabs(List<SignField> signTabs) { this.tabs = signTabs; }
    
	public List<RecipientBase> getRecipients() {
		return recipients;
	}
  
	public void setRecipients(List<RecipientBase> recipients) {
		this.recipients = recipients;
	}       
}
