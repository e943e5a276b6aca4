/*
 * Turns the JSON bodies of DocuSign REST responses into the application's model objects: the login
 * user-info body into a LoginResult with its accounts, an envelope-creation body into an
 * EnvelopeStatus, a sender-view body into its URL, and an error body into a thrown
 * DocusignServiceException. Every method reads the whole stream with the json-simple parser,
 * decoding it with the platform default charset, and none of them close the stream. The single
 * shared processor holds no data of its own.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import com.pelvaren.javaforms.ws.docusign.Account;
import com.pelvaren.javaforms.ws.docusign.DocusignServiceException;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatus;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatusCode;
import com.pelvaren.javaforms.ws.docusign.LoginResult;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DocusignRestResponseProcessor
{
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static DocusignRestResponseProcessor instance;

	private DocusignRestResponseProcessor()
	{
	}

	public static DocusignRestResponseProcessor getInstance()
	{
		if (instance == null)
			instance = new DocusignRestResponseProcessor();
		return instance;
	}

	/**
	 * Builds one Account per entry of the "accounts" array and moves the default account to index
	 * 0, so callers can take the first account as the default. Read and parse failures are printed
	 * and turned into a null result rather than thrown.
	 */
	public LoginResult processLoginResponse(InputStream is)
	{
		try {
			Object obj = new JSONParser().parse(new InputStreamReader(is));
			JSONObject jobj = (JSONObject) obj;
			// Any non-null "error" value marks the login as failed, yet accounts are still built
			// if an "accounts" array is also present; with no array the result holds null
			// accounts.
			String errorCode = (String) jobj.get("error");
			JSONArray ja = (JSONArray) jobj.get("accounts");
			Account[] accounts = null;
			if (ja != null) {
				int len = ja.size();
				accounts = new Account[len];
				// The user's email, name and subject id are read once from the top level and
				// copied into every account.
				String email = (String) jobj.get("email");
				String userName = (String) jobj.get("name");
				String userId = (String) jobj.get("sub");
				int idxDefaultAccount = 0;
				for (int i = 0; i < len; i++) {
					JSONObject accObj = (JSONObject) ja.get(i);
					String accountID = (String) accObj.get("account_id");
					Boolean isDefault = (Boolean) accObj.get("is_default");
					if (isDefault) {
						idxDefaultAccount = i;
					}
					String accountName = (String) accObj.get("account_name");
					String baseUrl = (String) accObj.get("base_uri");
					Account account = new Account();
					account.setAccountID(accountID);
					account.setAccountName(accountName);
					account.setBaseUrl(baseUrl);
					account.setEmail(email);
					account.setUserID(userId);
					account.setUserName(userName);
					accounts[i] = account;
				}
				// TROCAR OS ÍNDICES
				if (idxDefaultAccount > 0) {
					Account tmp = accounts[0];
					accounts[0] = accounts[idxDefaultAccount];
					accounts[idxDefaultAccount] = tmp;
				}
			}
			LoginResult result = new LoginResult();
			result.setSuccess(errorCode == null);
			result.setErrorCode(errorCode);
			result.setAccounts(accounts);
			return result;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The "status" string is mapped through EnvelopeStatusCode.fromValue. Unlike the login parser,
	 * read and parse errors propagate to the caller here.
	 */
	public EnvelopeStatus processCreateEnvelopeResponse(InputStream is) throws Exception
	{
		Object obj = new JSONParser().parse(new InputStreamReader(is));
		JSONObject jobj = (JSONObject) obj;
		String envelopeId = (String) jobj.get("envelopeId");
		String status = (String) jobj.get("status");
		EnvelopeStatus envelopeStatus = new EnvelopeStatus();
		envelopeStatus.setEnvelopeID(envelopeId);
		envelopeStatus.setStatus(EnvelopeStatusCode.fromValue(status));
		return envelopeStatus;
	}

	/**
	 * Always ends by throwing. Codes above 500 (501 and up) throw the service-unavailable message
	 * without reading the stream; any other code, including 500, has its body parsed for
	 * "errorCode" and "message", logged, and the message is used as the exception text.
	 */
	public void processError(int responseCode, InputStream errorStream) throws Exception
	{
		if (responseCode > 500) {
			throw new DocusignServiceException(ErrorHandler.getServiceUnavailableMessage());
		}
		else {
			// If parsing fails these stay empty, so the exception carries an empty message; a
			// parsed body without these keys gives null instead.
			String errorCode = "";
			String errorMsg = "";
			try {
				Object obj = new JSONParser().parse(new InputStreamReader(errorStream));
				JSONObject jobj = (JSONObject) obj;
				errorCode = (String) jobj.get("errorCode");
				errorMsg = (String) jobj.get("message");
			}
			catch (Exception e) {
				System.out.println("DocusignServiceResponseProcessor.processError() - Failure parsing error stream: " + e.getMessage());
			}
			System.out.println("Error code: " + errorCode);
			System.out.println("Error reason: " + errorMsg);
			throw new DocusignServiceException(errorMsg);
		}
	}

	/**
	 * Returns the "url" member of the body, or null if it is absent; parse failures propagate.
	 */
	public String processGetAuthenticationTokenResponse(InputStream is) throws Exception
	{
		Object obj = new JSONParser().parse(new InputStreamReader(is));
		JSONObject jobj = (JSONObject) obj;
		return (String) jobj.get("url");
	}
}
