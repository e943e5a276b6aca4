/*
 * Runs an OAuth authorization-code request for the signing service on a new thread and passes the
 * resulting DocusignLogin to a callback. Endpoint, client id and redirect path come from
 * ServiceConfig; the redirect host comes from the zfows-config bundle.
 */
package com.pelvaren.javaforms.esignatures;

import com.pelvaren.javaforms.util.Authorizer;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;

import java.util.Arrays;
import java.util.ResourceBundle;

public class DocusignOauth implements Runnable {

	public interface OauthComplete {

		public void complete(DocusignLogin login);

	}

	private String authUrl = ServiceConfig.getProperty("docusign.auth.url");
	private String clientId = ServiceConfig.getProperty("docusign.auth.clientid");
	private String proxyPath = ServiceConfig.getProperty("docusign.auth.proxy.path");
	private OauthComplete oauthComplete;

	private DocusignOauth(OauthComplete oauthComplete) {
		this.oauthComplete = oauthComplete;
	}

	public static void execute(OauthComplete oauthComplete) {
		DocusignOauth self = new DocusignOauth(oauthComplete);
		Thread t = new Thread(self);
		t.start();
	}

	@Override
	public void run() {
		Authorizer auth = new Authorizer();
		// No separator is inserted, so the configured auth URL must end with its own slash.
		auth.setAuthUrl(authUrl + "oauth/auth");
		auth.setResponseTypes(Arrays.asList("code"));
		auth.setScopes(Arrays.asList("signature"));
		auth.setClientId(clientId);

		String server = ResourceBundle.getBundle("resources/zfows-config").getString("WS_SERVER_URL");
		auth.setRedirectUri(server + proxyPath);

		// complete is called on this background thread, not on the thread that called execute.
		DocusignLogin tokenResponse = auth.authorize();

		// callback
		oauthComplete.complete(tokenResponse);
	}

}
