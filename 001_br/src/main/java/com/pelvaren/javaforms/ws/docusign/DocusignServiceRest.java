/*
 * Talks to a remote e-signature REST API over HttpURLConnection. setCredentials must run first to
 * build the base service URL, and login stores the bearer token that later envelope and
 * sender-view requests send. Envelope creation has the factory write the envelope as a JSON temp
 * file, streams it together with each document's PDF bytes as one multipart/form-data POST, passes
 * the reply to the shared response processor, and then deletes the temp file. login first
 * refreshes a nearly expired token through a proxy, and getAuthenticationToken asks for a sender
 * view whose return URL points at a local server that waits on a background thread.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;
import com.pelvaren.javaforms.util.LocalServer;
import com.pelvaren.javaforms.ws.docusign.rest.DocusignRestResponseProcessor;
import com.pelvaren.javaforms.ws.docusign.rest.DocusignServiceJsonFactory;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DocusignServiceRest implements DocusignService {

	/**
	 * Base of the OAuth endpoints; login appends "oauth/userinfo" straight onto it, so the
	 * configured value has to end with a slash for the path to join.
	 */
	private String authDest = ServiceConfig.getProperty("docusign.auth.url");
	/**
	 * Path on the application's own web-service server; refreshToken appends it to WS_SERVER_URL
	 * to build the refresh request.
	 */
	private String proxyPath = ServiceConfig.getProperty("docusign.auth.proxy.path");
	private DocusignServiceJsonFactory jsonFactory;
	/**
	 * Set only by setCredentials, and relative paths such as "envelopes" resolve against it. With
	 * a base ending in "a/", "envelopes" resolves to "a/envelopes"; without the trailing slash the
	 * last segment would be replaced instead.
	 */
	private URL serviceUrl;
	private DocusignRestResponseProcessor responseProcessor;
	/**
	 * Copied from the login object in login and sent as the Bearer header by both connection
	 * builders; it is null until login reaches that line.
	 */
	private String accessToken;
	
	public DocusignServiceRest() {
		jsonFactory = new DocusignServiceJsonFactory();
		responseProcessor = DocusignRestResponseProcessor.getInstance();		
	}
	
	/**
	 * A malformed URL only prints the trace and leaves serviceUrl at its previous value, which is
	 * null on a fresh instance.
	 */
	private void initServiceUrl(String url) {		
		try {
			serviceUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Service and email exceptions pass through unchanged, and any other failure becomes a generic
	 * DocusignServiceException. The finally block deletes the temp JSON file whether or not the
	 * upload worked.
	 */
	@Override
	public EnvelopeStatus createEnvelope(Envelope envelope)
			throws DocusignServiceException, EmailException {
		File jsonFile = null;
		EnvelopeStatus response = null;
		try {
			jsonFile = jsonFactory.getCreateEnvelopeJson(envelope);
			response = submit(jsonFile, envelope);
		} catch (DocusignServiceException e) {
			throw e;
		} catch (EmailException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
		} finally {
			if (jsonFile != null) {
				jsonFile.delete();
			}
		}
		return response;
	}

	/**
	 * Follows the same flow as createEnvelope and differs only in which factory method builds the
	 * JSON file.
	 */
	@Override
	public EnvelopeStatus createAndSendEnvelope(Envelope envelope)
			throws DocusignServiceException, EmailException {
		File jsonFile = null;
		EnvelopeStatus response = null;
		try {
			jsonFile = jsonFactory.getCreateAndSendEnvelopeSoap(envelope);
			response = submit(jsonFile, envelope);
		} catch (DocusignServiceException e) {
			throw e;
		} catch (EmailException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
		} finally {
			if (jsonFile != null) {
				jsonFile.delete();
			}
		}
		return response;		
	}
	
	/**
	 * Streams the JSON file and the envelope's documents to the "envelopes" path and parses the
	 * reply. A failure while closing the streams is only printed.
	 */
	private EnvelopeStatus submit(File jsonFile, Envelope envelope) throws Exception {
		EnvelopeStatus response = null;
		InputStream is = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(jsonFile);
			is = sendMultipartRequest(fis, envelope.getDocuments(), "envelopes");
			response = responseProcessor.processCreateEnvelopeResponse(is);				
		} finally {
			try {
				if (fis != null) fis.close();
				if (is != null) is.close();										
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	@Override
	public AccountMembershipFeaturesList getAccountMembershipFeaturesList(
			String accountId) throws DocusignServiceException {
		return null;
	}

	@Override
	public boolean ping() {
		
		return false;
	}

	@Override
	public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException {
		// Tokens with less than 60 seconds left are refreshed first: an expiresIn of 45 triggers a
		// refresh, while 3600 skips it. If the refresh fails, refreshToken has already cleared the
		// OAuth data, so the user settings are saved and null is returned.
		if (dsLogin.getExpiresIn() < 60) {
			if (!refreshToken(dsLogin)) {
				MainPanel.getInstance().getUserManager().save(MainPanel._FromApplet);
				return null;
			}
		}
		InputStream is = null;
		LoginResult response = null;
		try {
			URL authUrl = new URL(authDest + "oauth/userinfo");
			HttpURLConnection conn = (HttpURLConnection) authUrl.openConnection();			
			conn.setRequestProperty("Authorization", "Bearer " + dsLogin.getAccessToken());
			is = getResponse(conn);
			// The token is stored only after getResponse returns without throwing.
			accessToken = dsLogin.getAccessToken();				
			response = responseProcessor.processLoginResponse(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}	

	@Override
	public String getAuthenticationToken(String envelopeId) throws DocusignServiceException {
		// The envelope ID fills the path, so "abc" becomes "envelopes/abc/views/sender" relative
		// to serviceUrl.
		String relUrl = String.format("envelopes/%s/views/sender", envelopeId);
		String response = null;
		InputStream is = null;
		// Calling getReturnUrl here starts the local server and its waiting thread even if the
		// request below then fails.
		String retUrl = "{\"returnUrl\":\"" + getReturnUrl() + "\"}";
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(retUrl.getBytes("UTF-8"));
			is = sendRequest(bais, relUrl);
			response = responseProcessor.processGetAuthenticationTokenResponse(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * Starts a LocalServer and a background thread that blocks in waitForToken and then stops the
	 * server, so the returned URI keeps being served until a token arrives without holding up the
	 * caller.
	 */
	private String getReturnUrl() {
		final LocalServer ls = new LocalServer();
		String retUrl = ls.getReturnUri();
		new Thread(new Runnable() {		
			@Override
			public void run() {
				ls.waitForToken();
				ls.stop();			
			}
		}).start();
		return retUrl;
	}
	
	@Override
	public void setCredentials(DocusignCredentials credentials) {
		String baseUrl = credentials.getBaseUrl();
		String acctId = credentials.getAccountId();
		// The configured pattern is filled by MessageFormat, with the base URL as {0} and the
		// account ID as {1}.
		String url = ServiceConfig.getProperty("docusign.rest.api.url", baseUrl, acctId);
		initServiceUrl(url);
	}
	
	/**
	 * Calls the application's own proxy with the refresh token as a query parameter. It returns
	 * true only after storing the new access token, expiry and refresh token and saving user data.
	 * A failure in the call or in parsing clears the OAuth data through removeOauth and returns
	 * false.
	 */
	private boolean refreshToken(DocusignLogin dsLogin) {
		InputStream is = null;
		try {
			// URL-encoding keeps characters such as '+', '/' or '&' in the token from breaking the
			// query string.
			String refreshToken = URLEncoder.encode(dsLogin.getRefreshToken(), "UTF-8");
			String server = ResourceBundle.getBundle("resources/zfows-config").getString("WS_SERVER_URL");
			String strProxyUrl = server + proxyPath + "?refresh_token=" + refreshToken;
			URL proxyUrl = new URL(strProxyUrl);
			HttpURLConnection conn = (HttpURLConnection) proxyUrl.openConnection();
			is = getResponse(conn);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is == null) {
			dsLogin.removeOauth();
			return false;
		}
		try {
			JSONParser parser = new JSONParser();
			Object obj = parser.parse(new InputStreamReader(is));
			JSONObject jobj = (JSONObject)obj;
			dsLogin.setAccessToken((String)jobj.get("access_token"));
			// json-simple parses JSON integers as Long, so this cast matches a numeric expires_in.
			// A string value would throw ClassCastException and fall into the catch, which clears
			// the OAuth data.
			dsLogin.setExpiresIn((Long)jobj.get("expires_in"));
			dsLogin.setRefreshToken((String)jobj.get("refresh_token"));
			MainPanel.getInstance().getUserManager().save(MainPanel._FromApplet);
			return true;
		} catch (Exception e) {
			dsLogin.removeOauth();
			e.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * POSTs a JSON body, copied in 1 KB chunks, to a path relative to serviceUrl; "method" is that
	 * path, not the HTTP verb. A null input sends no body. An IOException becomes the
	 * connection-failed error, and the caller must close the returned stream.
	 */
	private InputStream sendRequest(InputStream fis, String method) throws Exception {
		OutputStream os = null;
		InputStream is = null;
		try {			
			HttpURLConnection conn = getConnection(method);
			if (fis != null) {
				os = conn.getOutputStream();
				byte[] buffer = new byte[1024];
			    int bytesRead = 0;
			    while ( (bytesRead = fis.read(buffer)) != -1 ) {
			        os.write(buffer, 0, bytesRead);
			    }				
			}			
			is = getResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return is;
	}
	
	/**
	 * Writes the body in this order: a JSON part, then one application/pdf part per document, then
	 * the closing delimiter. The random UUID in the boundary makes it unlikely to appear inside
	 * the JSON or PDF bytes, and the boundary here must match the one given in the Content-Type
	 * header.
	 */
	private InputStream sendMultipartRequest(FileInputStream fis, List<Document> docs, String method) throws Exception {
		OutputStream os = null;
		InputStream is = null;
		try {
			String boundary = "zipdocus" + UUID.randomUUID().toString();
			HttpURLConnection conn = getMultipartConnection(method, boundary);
			if (fis != null) {
				os = conn.getOutputStream();
				// The leading CRLF comes before the first delimiter and forms an empty preamble.
				os.write( ("\r\n--" + boundary + "\r\n").getBytes() );
				os.write( "Content-Type: application/json\r\n".getBytes() );
	            os.write( "Content-Disposition: form-data\r\n\r\n".getBytes() );
				byte[] buffer = new byte[16 * 1024];
			    int bytesRead = 0;
			    while ( (bytesRead = fis.read(buffer)) != -1 ) {
			        os.write(buffer, 0, bytesRead);
			    }
			    os.write( "\r\n".getBytes() );
			}
			if (docs != null) {
				// For a document named "a.pdf" with ID 2, this gives filename="a.pdf";
				// documentid=2, which ties the PDF part to the document entry in the JSON.
				String dispTempl = "Content-Disposition: file; filename=\"%s\"; documentid=%d\r\n\r\n";
				for (Document doc : docs) {
					os.write( ("--" + boundary + "\r\n").getBytes() );
					os.write( "Content-Type: application/pdf\r\n".getBytes() );
					os.write( String.format(dispTempl, doc.getName(), doc.getID()).getBytes() );
					doc.writeBytes(os);
					os.write( "\r\n\r\n".getBytes() );
				}
			}
			// The delimiter ending in "--" marks the end of the multipart body.
			os.write( ("--" + boundary + "--\r\n").getBytes() );
	        os.flush();			
			is = getResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return is;
	}
	
	/**
	 * Only 200 and 201 count as success; getResponseCode is where the request is actually
	 * completed. Any other code is printed and its error stream is passed to processError. If
	 * processError returns normally, that error stream is returned to the caller.
	 */
	private InputStream getResponse(HttpURLConnection conn) throws Exception {
		InputStream is = null;
		try {
			int rc = conn.getResponseCode();
		    if ((rc != HttpURLConnection.HTTP_OK) && (rc != HttpURLConnection.HTTP_CREATED)) {
		    	System.out.println("Response Code: " + rc);
		    	is = conn.getErrorStream();
			    responseProcessor.processError(rc, is);			    
		    }
		    else {
		    	is = conn.getInputStream();
		    }
		    return is;
		} catch (IOException e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		}
	}
	
	/**
	 * Builds an authenticated JSON POST to serviceUrl plus the relative path. setDoOutput(true) is
	 * required before getOutputStream can be called.
	 */
	private HttpURLConnection getConnection(String method) throws IOException,
			ProtocolException {
		URL destUrl = new URL(serviceUrl, method);
		HttpURLConnection httpsConnection = (HttpURLConnection) destUrl
				.openConnection();
		httpsConnection.setRequestProperty ("Content-Type", "application/json; charset=utf-8");
		httpsConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		httpsConnection.setDoOutput(true);
		httpsConnection.setDoInput(true);
		httpsConnection.setRequestMethod("POST");
		return httpsConnection;
	}
	
	/**
	 * Same as getConnection except that the content type carries the multipart boundary.
	 */
	private HttpURLConnection getMultipartConnection(String method, String boundary) throws IOException, ProtocolException {
		URL destUrl = new URL(serviceUrl, method);
		HttpURLConnection httpsConnection = (HttpURLConnection) destUrl
				.openConnection();
		httpsConnection.setRequestProperty ("Content-Type", "multipart/form-data; boundary=" + boundary);
		httpsConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		httpsConnection.setDoOutput(true);
		httpsConnection.setDoInput(true);
		httpsConnection.setRequestMethod("POST");
		return httpsConnection;
	}	
	
}
