/*
 * Makes the request a browser redirect would make to LocalServer's OAuth address and checks that
 * waitForToken turns its query parameters into a login. stop runs in finally, so the server is
 * shut even when an assertion fails.
 */
package com.pelvaren.javaforms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaren.javaforms.esignatures.DocusignLogin;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

/** The browser's arrival after the DocuSign authorisation, as Authorizer waits for it. */
class LocalServerTest {

	@Test
	void redirectWithTokensGivesTheLogin() throws Exception {
		LocalServer server = new LocalServer();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server.getOauthUri()
					+ "?access_token=tok%2B1&expires_in=3600&refresh_token=ref").openConnection();
			assertEquals(200, conn.getResponseCode());
			DocusignLogin login = server.waitForToken();
			// %2B in the query is decoded to +.
			assertEquals("tok+1", login.getAccessToken());
			assertEquals("ref", login.getRefreshToken());
			// expires_in is kept as time remaining, so it may already be a few seconds below 3600.
			assertTrue(login.getExpiresIn() > 3590 && login.getExpiresIn() <= 3600);
			assertTrue(login.hasOauth());
		} finally {
			server.stop();
		}
	}
}
