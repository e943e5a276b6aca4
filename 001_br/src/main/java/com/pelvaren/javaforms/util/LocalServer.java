/*
 * Runs a small HTTP server on a loopback port chosen by the system; the DocuSign pages send the
 * browser back to it. Both paths answer with the same fixed page and put the decoded query
 * parameters into a one-slot queue. waitForToken takes them from that queue and builds a
 * DocusignLogin, and stop closes the server.
 */
package com.pelvaren.javaforms.util;

import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A listener on a free localhost port where the browser lands after the DocuSign
 * pages: /oauth brings the tokens of an authorisation (access_token, expires_in,
 * refresh_token), /return marks the end of the sender view.
 */
public class LocalServer {

	private static final String OAUTH_PATH = "/oauth";
	private static final String RETURN_PATH = "/return";
	private static final long WAIT_MINUTES = 10;
	private static final String PAGE = "<html><body><p>Done. You can close this window and go back to the program.</p></body></html>";

	private HttpServer server;
	/**
	 * Capacity one: while one arrival is waiting to be taken, later ones are dropped by offer.
	 */
	private BlockingQueue<Map<String, String>> arrivals = new ArrayBlockingQueue<Map<String, String>>(1);

	public LocalServer() {
		try {
			// Port 0 lets the system choose a free port; a backlog of 0 selects the system
			// default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext(OAUTH_PATH, new Handler());
			server.createContext(RETURN_PATH, new Handler());
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getBase() {
		// If the server could not be created, the URIs carry port 0.
		return "http://localhost:" + (server == null ? 0 : server.getAddress().getPort());
	}

	public String getOauthUri() {
		return getBase() + OAUTH_PATH;
	}

	public String getReturnUri() {
		return getBase() + RETURN_PATH;
	}

	/**
	 * Blocks until the browser arrives (at most ten minutes); returns the tokens it
	 * brought, or null when it did not come.
	 */
	public DocusignLogin waitForToken() {
		Map<String, String> params = null;
		try {
			// An interrupt ends the wait and returns null, just as a timeout does.
			params = arrivals.poll(WAIT_MINUTES, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
		}
		if (params == null)
			return null;
		DocusignLogin login = new DocusignLogin();
		login.setAccessToken(params.get("access_token"));
		// A parameter the browser did not bring is set as null.
		login.setExpiresIn(params.get("expires_in"));
		login.setRefreshToken(params.get("refresh_token"));
		return login;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without "=" or with an empty name, such as "flag" or "=x", are skipped.
			if (eq <= 0)
				continue;
			try {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return params;
	}

	private class Handler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			// The raw query is split first and then decoded, so an encoded "&" or "=" inside a
			// value does not split it.
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = PAGE.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
			// Queued after the page is sent, so the browser gets its answer even when the queue is
			// full and these parameters are dropped.
			arrivals.offer(params);
		}
	}
}
