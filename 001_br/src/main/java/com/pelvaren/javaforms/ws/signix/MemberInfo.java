/*
 * Writes an active signer as a MemberInfo XML fragment for a form-encoded Signix request; an
 * inactive one writes the empty string. Each value is restricted to a field limit, XML-escaped and
 * then URL-encoded, while the tags stay plain. The SMS flag and phone decide whether a mobile
 * number is included.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A Signix signer (MemberInfo of a SubmitDocument request). Its id is the
 * MemberInfoNumber the signature lines refer to.
 */
public class MemberInfo extends RecipientBase {

	private boolean added = false;
	private boolean enableIdentityVerification = false;
	private boolean enableIdentitySMS = false;

	public MemberInfo() {
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public String getEnableIdentitySMSPhone() {
		return smsPhone;
	}

	public void setEnableIdentitySMSPhone(String phone) {
		// Null is stored as "", so toXml has a string to trim when this setter was used.
		smsPhone = phone == null ? "" : phone;
	}

	public boolean getEnableIdentityVerification() {
		return enableIdentityVerification;
	}

	public void setEnableIdentityVerification(boolean b) {
		enableIdentityVerification = b;
	}

	public boolean getEnableIdentitySMS() {
		return enableIdentitySMS;
	}

	public void setEnableIdentitySMS(boolean b) {
		enableIdentitySMS = b;
	}

	// the request is form-encoded: values are xml-escaped and url-encoded, tags are not
	private static String enc(String value, int limit) {
		// restrictTo runs on the raw text before escaping, so the limit counts characters before &
		// becomes &amp;. The catch is not reached in practice, since every Java platform supports
		// UTF-8.
		String val = XmlUtil.xmlEncode(ESignaturesUtil.restrictTo(value, limit), false);
		try {
			return URLEncoder.encode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return val;
		}
	}

	public String toXml() {
		if (!isActive())
			return "";
		StringBuilder sb = new StringBuilder();
		sb.append("<MemberInfo>");
		sb.append("<RefID>" + enc(displayRole, 100) + "</RefID>");
		sb.append("<FirstName>" + enc(first, 30) + "</FirstName>");
		sb.append("<MiddleName>" + enc(mid, 30) + "</MiddleName>");
		sb.append("<LastName>" + enc(last, 30) + "</LastName>");
		sb.append("<Email>" + enc(email, 50) + "</Email>");
		sb.append("<Service>SelectOneClick</Service>");
		// The mobile number goes out only when SMS is enabled and the phone is not blank, trimmed
		// and held to 20. enableIdentityVerification is not written here.
		if (enableIdentitySMS && smsPhone.trim().length() > 0) {
			sb.append("<MobileNumber>" + enc(smsPhone.trim(), 20) + "</MobileNumber>");
			sb.append("<SMSCount>1</SMSCount>");
		}
		sb.append("</MemberInfo>");
		return sb.toString();
	}

	public String toString() {
		return displayRole;
	}
}
