/*
 * Implements the signing-service interface by posting SOAP XML over HTTP and handing each reply
 * stream to a shared response processor. Each public operation asks the SOAP factory for a request
 * body (a String, or a temporary file for envelopes), sends it through one of two sendRequest
 * overloads, which open a POST connection via getConnection and read the reply via getResponse,
 * then turns the stream into a result. The target URL lives in the mutable serviceUrl field: login
 * points it at the credential service and then back to the default API, while setCredentials may
 * switch it to an account-specific base URL. setCredentials reads the password stored by login, so
 * login must run first for that password to be set.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;
import com.pelvaren.javaforms.ws.docusign.soap.DocusignServiceResponseProcessor;
import com.pelvaren.javaforms.ws.docusign.soap.DocusignServiceSoapFactory;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DocusignServiceImp implements DocusignService {

    /**
     * Endpoint settings are read once at class load; API_SERVICE_DYNAMIC_ENDPOINT is a suffix that
     * setCredentials appends to an account's base URL.
     */
    private static final String API_SERVICE = ServiceConfig.getProperty("docusign.api.service.url");
    private static final String CREDENTIAL_SERVICE = ServiceConfig.getProperty("docusign.credentials.service.url");
    private static final String API_SERVICE_DYNAMIC_ENDPOINT = ServiceConfig.getProperty("docusign.api.service.dynamic.endpoint");
    private DocusignServiceSoapFactory soapFactory = new DocusignServiceSoapFactory();
    private DocusignServiceResponseProcessor responseProcessor = DocusignServiceResponseProcessor.getInstance();
    /**
     * Target of every request, replaced by initServiceUrl and shared by all operations on this
     * instance.
     */
    private URL serviceUrl;
    /**
     * Password from the last login call, passed to the security handler by setCredentials; null
     * until login runs.
     */
    private String password;

    public DocusignServiceImp() {
        initServiceUrl(API_SERVICE);
    }

    /**
     * On a malformed URL the error is only printed and serviceUrl keeps its previous value, which
     * is null if this is the first call.
     */
    private void initServiceUrl(String url) {
        try {
            serviceUrl = new URL(url);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the create-envelope body as a temporary file, streams it to the service and parses
     * the reply into an EnvelopeStatus. Service and email exceptions pass through unchanged; any
     * other failure is printed and becomes a generic DocusignServiceException.
     */
    @Override
    public EnvelopeStatus createEnvelope(Envelope envelope) throws DocusignServiceException, EmailException {

        File soapFile = null;
        EnvelopeStatus response = null;
        InputStream is = null;
        FileInputStream fis = null;
        try {
            soapFile = soapFactory.getCreateEnvelopeSoap(envelope);
            fis = new FileInputStream(soapFile);
            is = sendRequest(fis, DocusignServiceSoapFactory.CREATE_ENVELOPE_ACTION);
            response = responseProcessor.processCreateEnvelopeResponse(is);
        }
        catch (DocusignServiceException e) {
            throw e;
        }
        catch (EmailException e) {
            throw e;
        }      
        catch (Exception e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
        }
        finally {
            // The file stream is closed before the temporary file is deleted so the delete is not
            // blocked on platforms that refuse to remove open files; an IOException from that
            // first close skips both the delete and the reply close.
            try {
                if(fis != null){
                    fis.close();
                }
                if (soapFile != null) {
                    soapFile.delete();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }
    
	/**
	 * Same flow as createEnvelope but with the create-and-send body and SOAP action; the reply is
	 * parsed by the same processCreateEnvelopeResponse.
	 */
	@Override
	public EnvelopeStatus createAndSendEnvelope(Envelope envelope) throws DocusignServiceException, EmailException {
		File soapFile = null;
        EnvelopeStatus response = null;
        InputStream is = null;
        FileInputStream fis = null;

        try {
            soapFile = soapFactory.getCreateAndSendEnvelopeSoap(envelope);
            fis = new FileInputStream(soapFile);
            is = sendRequest(fis, DocusignServiceSoapFactory.CREATE_AND_SEND_ENVELOPE_ACTION);
            response = responseProcessor.processCreateEnvelopeResponse(is);
        }
        catch (DocusignServiceException e) {
            throw e;
        } catch (EmailException e) {
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
        }
        finally {
            try {
                if(fis != null){
                    fis.close();
                }
                if (soapFile != null) {
                    soapFile.delete();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        return response;
	}

	@Override
	public AccountMembershipFeaturesList getAccountMembershipFeaturesList(String accountId) throws DocusignServiceException {
		// The SOAP body is built before the try, so anything thrown while building it reaches the
		// caller without being wrapped.
		String soapXml = soapFactory.getGetAccountMembershipFeaturesListSoap(accountId);
        AccountMembershipFeaturesList response = null;
        InputStream is = null;

        try {
            is = sendRequest(soapXml, DocusignServiceSoapFactory.GET_ACCOUNT_MEMBERSHIP_FEATURES_LIST_ACTION);
            response = responseProcessor.processGetAccountMembershipFeaturesListResponse(is);
        }
        catch (DocusignServiceException e) {
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
	}
	

	/**
	 * Never throws: any failure is printed and false is returned, so false means either a negative
	 * reply or no usable reply at all.
	 */
	@Override
	public boolean ping() {
		String soapXml = soapFactory.getPingSoap();
        boolean response = false;
        InputStream is = null;
        try {
            is = sendRequest(soapXml, DocusignServiceSoapFactory.PING_ACTION);
            response = responseProcessor.processPingResponse(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
	}


	@Override
	public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException {
		// Login is sent to the credential service, so the URL is switched first; the inner finally
		// restores the default API URL whether the call succeeds or fails, which also discards any
		// account-specific URL set earlier by setCredentials.
		initServiceUrl(CREDENTIAL_SERVICE);
		String email = dsLogin.getEmail();
		String password = dsLogin.getPassword();
		// Stored before the request is sent, so it is kept for setCredentials even when this login
		// fails.
		this.password = password;
        String soapXml = soapFactory.getLoginSoap(email, password);
        LoginResult response = null;
        InputStream is = null;

        try {
            is = sendRequest(soapXml, DocusignServiceSoapFactory.LOGIN_ACTION);
            response = responseProcessor.processLoginResponse(is);
            
        } catch (DocusignServiceException e) {
        	throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally{
            	initServiceUrl(API_SERVICE);
            }
        }
        return response;
	}

	@Override
	public String getAuthenticationToken(String envelopeId) throws DocusignServiceException {
		String soapXml = soapFactory.getGetAuthenticationTokenSoap(envelopeId);
        String response = null;
        InputStream is = null;

        try {
            is = sendRequest(soapXml, DocusignServiceSoapFactory.GET_AUTHENTICATION_TOKEN_ACTION);
            response = responseProcessor.processGetAuthenticationTokenResponse(is);
        } catch (DocusignServiceException e) {
        	throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
	}

    /**
     * Content-Length is the UTF-8 byte count, not the character count, so a body containing 'é'
     * counts it as two bytes. The output stream is closed only after the reply is obtained, and
     * the returned input stream is left open for the caller to close.
     */
    private InputStream sendRequest(String soapXml, String soapAction) throws Exception {
        byte[] bytes = soapXml.getBytes("UTF-8");
        int contentLength = bytes.length;
        OutputStream os = null;
        InputStream is = null;

        try {
            HttpURLConnection conn = getConnection(soapAction, contentLength);

            os = conn.getOutputStream();
            os.write(bytes);
            is = getResponse(conn);
        }
        catch(IOException e){      	
            e.printStackTrace();
            // Connection and write failures become a connection-failed DocusignServiceException;
            // non-IO exceptions from getResponse pass through the throws clause unchanged.
            throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
        }
        finally {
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
    
	private InputStream sendRequest(FileInputStream fis, String soapAction) throws Exception  {
    	// available() is read before any bytes are consumed, so for a file stream it gives the
    	// remaining file size, which is sent as Content-Length.
    	int contentLength = fis.available();
        OutputStream os = null;
        InputStream is = null;
        
        try {
            HttpURLConnection conn = getConnection(soapAction, contentLength);

            os = conn.getOutputStream();
            // Copies the file in 1024-byte chunks, writing only bytesRead bytes from the last,
            // partly filled chunk.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = fis.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is = getResponse(conn);
        }
        catch(IOException e){      	
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
        }
        finally {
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
     * Asking for the response code sends the request and waits for the reply. For 200 the normal
     * input stream is returned; for any other code the error stream goes to processError, and if
     * that returns normally the error stream itself becomes the result.
     */
    private InputStream getResponse(HttpURLConnection conn) throws Exception{
    	InputStream is = null;
    	try{
	    	int rc = conn.getResponseCode();
	        if (rc == HttpURLConnection.HTTP_OK) {
	            is = conn.getInputStream();
	        }
	        else {
	            System.out.println("Response Code" + ": " + rc);
	            is = conn.getErrorStream();
	            responseProcessor.processError(rc, is);            
	        }
	        return is;
	    }
	    catch(IOException e){      	
	        e.printStackTrace();
	        throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
	    }
    }
    
    /**
     * Opens a fresh connection to the current serviceUrl for every request; the caller must supply
     * the exact body length because it is set as Content-Length before the body is written.
     */
    private HttpURLConnection getConnection(String soapAction, int contentLength) throws IOException, ProtocolException{
    	HttpURLConnection httpsConnection = (HttpURLConnection) serviceUrl.openConnection();
        httpsConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
        httpsConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        httpsConnection.setRequestProperty("SOAPAction", soapAction);
        httpsConnection.setRequestProperty("Accept", "");
        httpsConnection.setRequestProperty("User-Agent", "");
        httpsConnection.setDoOutput(true);
        httpsConnection.setDoInput(true);
        httpsConnection.setRequestMethod("POST");
        return httpsConnection;
    }

	/**
	 * Registers the user id and the password saved by login with the SOAP factory's security
	 * handler, then points later requests at the account's base URL plus the dynamic-endpoint
	 * suffix; a null or empty base URL falls back to the default API URL. A later login resets the
	 * URL to the default API again.
	 */
	@Override
	public void setCredentials(DocusignCredentials credentials) {
		soapFactory.makeSecurityHandler(credentials.getUserId(), this.password);
		String url = credentials.getBaseUrl();
		
		if(url != null && url.length() > 0 ) {
			initServiceUrl(url + API_SERVICE_DYNAMIC_ENDPOINT);
		} else {
			initServiceUrl(API_SERVICE);
		}
	}

}
