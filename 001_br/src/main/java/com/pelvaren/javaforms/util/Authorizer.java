/*
 * Runs a browser-based authorization round trip. Setters fill the query fields, then authorize
 * starts a LocalServer, opens authUrl plus the built query in the desktop browser, and blocks
 * until the server returns a token. Response types and scopes are joined with spaces. The state
 * parameter carries the local server's URI, Base64-encoded and then URL-encoded, while
 * redirect_uri comes from the setter.
 */
package com.pelvaren.javaforms.util;

import com.pelvaren.javaforms.esignatures.DocusignLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import java.util.Base64;

/**
 * Helper class to process authorization process
 * for signatures currently only Docusign is supported
 * 
 */
public class Authorizer {

	private String responseType;
	private String authUrl;
	private String clientId;
	private String scopes;
	private String redirectUri;
	private String state;

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setResponseTypes(Collection<String> responseTypes) {
		this.responseType = join(responseTypes, ' ');
	}

	public void setScopes(Collection<String> scopes) {
		this.scopes = join(scopes, ' ');
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	/**
	 * Authorize via third party
	 * @return
	 */
	public DocusignLogin authorize() {
        LocalServer server = new LocalServer();
        String localUri = server.getOauthUri();
        // authUrl is used as given, and the query, which starts with "?", is appended directly.
        String url = authUrl + buildQuery(localUri);
        browse(url);
        DocusignLogin tokenResp = server.waitForToken();
        // Stopped only after a token arrives, which frees the local listener.
        server.stop();
        return tokenResp;
    }

	/**
	 * Open third party page to obtain auth token
	 * @param url
	 */
	public void browse(String url) {
		DesktopBrowserLauncher.openUrl(url);
	}

	private String buildQuery(String localUri) {
		ArrayList<String> qparams = new ArrayList<>();
		qparams.add("client_id=" + encode(clientId));
		qparams.add("response_type=" + encode(responseType));
		qparams.add("scope=" + encode(scopes));
	    // getBytes uses the platform default charset.
	    String b64state = Base64.getEncoder().encodeToString(localUri.getBytes());
		try {
			// URL-encoding is needed because Base64 output can contain "+", "/" and "=".
			state = URLEncoder.encode(b64state, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		qparams.add("state=" + state);
		qparams.add("redirect_uri=" + encode(redirectUri));
		return "?" + join(qparams, '&');
	}

	private String encode(String value) {
		// String.valueOf turns a field that was never set into the text "null" instead of
		// throwing.
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	/**
	 * ["openid","signature"] with ' ' gives "openid signature"; an empty collection gives "".
	 */
	private String join(Collection<String> coll, char separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String item : coll) {
			if (!first) sb.append(separator);
			sb.append(item);
			first = false;
		}
		return sb.toString();
	}
}
