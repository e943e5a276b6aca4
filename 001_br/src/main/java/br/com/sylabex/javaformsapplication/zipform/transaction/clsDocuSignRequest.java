/*
 * Collects account, member, address and credit-card details as public string fields and serializes
 * them in toString as a flat run of XML-style elements with no root wrapper. Values go into the
 * tags as stored, except the card type.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class clsDocuSignRequest {

	public String _accountName = "";
	public String _memberEmailAddress = "";
	public String _memberUserName = "";
	public String _memberPassword = "";
	public String _memberForgottenPasswordQuestion = "";
	public String _memberForgottenPasswordAnswer = "";
	public String _memberTitle = "";
	public String _memberFirstName = "";
	public String _memberMiddleName = "";
	public String _memberLastName = "";
	public String _memberSuffix = "";
	public String _address1 = "";
	public String _address2 = "";
	public String _city = "";
	public String _state = "";
	public String _zip = "";
	public String _phone = "";
	public String _fax = "";
	/**
	 * toString does not read this or _distributorPassword; it writes both distributor elements
	 * empty, and the same holds for _referrerProvidedCode.
	 */
	public String _distributorCode = "";
	public String _distributorPassword = "";
	public String _pgp = "";
	public String _ccNumber = "";
	public String _ccExpirationMonth = "";
	public String _ccExpirationYear = "";
	public String _ccType = "";
	public String _ccUserName = "";
	public String _ccCVV2 = "";
	public String _referrer = "";
	public String _referrerProvidedCode = "";

	/**
	 * Element order is fixed: account and member data, address, distributor and referral entries,
	 * a constant CreditCard payment method, then the card details.
	 */
	public String toString() {
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("<accountName>" + _accountName + "</accountName>");
		strBuild.append("<memberEmailAddress>" + _memberEmailAddress + "</memberEmailAddress>");
		strBuild.append("<memberUserName>" + _memberUserName + "</memberUserName>");
		strBuild.append("<memberPassword>" + _memberPassword + "</memberPassword>");
		strBuild.append("<memberForgottenPasswordQuestion>" + _memberForgottenPasswordQuestion + "</memberForgottenPasswordQuestion>");
		strBuild.append("<memberForgottenPasswordAnswer>" + _memberForgottenPasswordAnswer + "</memberForgottenPasswordAnswer>");
		strBuild.append("<memberTitle>" + _memberTitle + "</memberTitle>");
		strBuild.append("<memberFirstName>" + _memberFirstName + "</memberFirstName>");
		strBuild.append("<memberMiddleName>" + _memberMiddleName + "</memberMiddleName>");
		strBuild.append("<memberLastName>" + _memberLastName + "</memberLastName>");
		strBuild.append("<memberSuffix>" + _memberSuffix + "</memberSuffix>");
		strBuild.append("<address1>" + _address1 + "</address1>");
		strBuild.append("<address2>" + _address2 + "</address2>");
		strBuild.append("<city>" + _city + "</city>");
		strBuild.append("<state>" + _state + "</state>");
		strBuild.append("<zip>" + _zip + "</zip>");
		strBuild.append("<phone>" + _phone + "</phone>");
		strBuild.append("<fax>" + _fax + "</fax>");
		strBuild.append("<distributorCode></distributorCode>");
		strBuild.append("<distributorPassword></distributorPassword>");
		strBuild.append("<pgp>" + _pgp + "</pgp>");
		strBuild.append("<referrer>" + _referrer + "</referrer>");
		strBuild.append("<referrerProvidedCode></referrerProvidedCode>");
		strBuild.append("<paymentMethod>CreditCard</paymentMethod>");

		strBuild.append("<ccNumber>" + _ccNumber + "</ccNumber>");
		strBuild.append("<ccExpirationMonth>" + _ccExpirationMonth + "</ccExpirationMonth>");
		strBuild.append("<ccExpirationYear>" + _ccExpirationYear + "</ccExpirationYear>");
		// This rewrites the field itself, so after the first call _ccType reads "Amex" and
		// repeated calls give the same output.
		if (_ccType.equalsIgnoreCase("AmericanExpress"))
			_ccType = "Amex";
		strBuild.append("<ccType>" + _ccType + "</ccType>");
		strBuild.append("<ccUserName>" + _ccUserName + "</ccUserName>");
		strBuild.append("<ccCVV2>" + _ccCVV2 + "</ccCVV2>");
		return strBuild.toString();
	}

}
