/*
 * Holds what one signing request needs: the forms, recipients, signature fields, sender details
 * and a charge flag, all read by the request builder. Subject and sender message are limited when
 * read, not when set, and the submission id is built once from the current transaction and then
 * cached.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class Submission {
	   /**
	    * Starts empty and grows only through addForm; getForms returns this same list.
	    */
	   private List<SignForm> documents = new ArrayList<SignForm>();
       private String subject;
       /**
        * Null until set; writeMembers iterates the recipients without a null check, so
        * setMemberInfos must be called before the request is built.
        */
       private List<RecipientBase> recipients;
       private List<SignField> signInfos;
       private String senderEmail;
       private String senderName;
       private String senderMessage;
       private String id;
       private boolean doCharge;

       public void addForm(SignForm doc) {
                    documents.add(doc);
       }
       
       public List<SignForm> getForms() {
                    return documents;
       }

       public String getSubject() {
                    // The limit is applied on every read, so the field itself keeps the full text.
                    return ESignaturesUtil.restrictTo(subject, 100);
       }

       public void setSubject(String subject) {
                    this.subject = subject;
       }

       public List<SignField> getSignInfos() {
                    return signInfos;
       }

       public void setSignInfos(List<SignField> signInfos) {
                    this.signInfos = signInfos;
       }

       public List<RecipientBase> getMemberInfos() {
                    return recipients;
       }

       public void setMemberInfos(List<RecipientBase> recipients) {
                    this.recipients = recipients;
       }

       public String getID() {
                    // Built on first call and cached, so setCharge must come first. The
                    // transaction GUID loses its dashes and braces, which MessageFormat would
                    // otherwise read as pattern syntax. It then gets a charge digit and the
                    // submission count as at least three digits: GUID {AB-12} with charge on and
                    // count 7 gives AB121007.
                    if (id == null) {
                                 int count = MainPanel.getInstance()._Document.getSubmissions().size();
                                 id = MainPanel.getInstance()._Document.oTransDetail._strGuId;
                                 id = id.replaceAll("[-{}]", "");
                                 id = id + (doCharge ? "1{0,number,000}" : "0{0,number,000}");
                                 id = MessageFormat.format(id, count);
                    }
                    return id;
       }

       public String getSenderEmail() {
                    return senderEmail;
       }

       public void setSenderEmail(String senderEmail) {
                    this.senderEmail = senderEmail;
       }

       public String getSenderName() {
                    return senderName;
       }

       public void setSenderName(String senderName) {
                    this.senderName = senderName;
       }

       public String getSenderMessage() {
                    return ESignaturesUtil.restrictTo(senderMessage, 10000);
       }

       public void setSenderMessage(String senderMessage) {
                    this.senderMessage = senderMessage;
       }

       public void setCharge(boolean doCharge) {
                    this.doCharge = doCharge;
       }
}
