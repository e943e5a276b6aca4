/*
 * Sends requests to the Signix web service as HTTP POSTs and turns the replies into result
 * objects. Each public call follows the same path: SignixServiceHtmlFactory writes the request
 * body to a temporary file, sendRequest streams that file to the configured URL, getResponse
 * checks the status code, and SignixServiceResponseProcessor parses the returned stream. The
 * public methods own the file stream, the temporary file and the response stream, and release all
 * three in their finally blocks. A SignixServiceException passes through with its own message; any
 * other exception is logged and replaced by the generic error message.
 */
package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.ws.docusign.ServiceConfig;
import com.pelvaren.javaforms.ws.signix.http.SignixErrorHandler;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceResponseProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class SignixService {
	private SignixServiceHtmlFactory htmlFactory;
	private SignixServiceResponseProcessor responseProcessor;
	/**
	 * Read once in the constructor from the signix.api.service.url property; every request opens a
	 * new connection on it.
	 */
	private URL serviceUrl;
	
	public SignixService(SignixServiceHtmlFactory htmlFactory) {
		this.htmlFactory = htmlFactory;
		responseProcessor = SignixServiceResponseProcessor.getInstance();
		
		try {
			serviceUrl = new URL(ServiceConfig.getProperty("signix.api.service.url"));
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * previewMyDox is only forwarded to the factory, which then adds the suspend fragment to the
	 * request.
	 */
	public SubmissionStatus submitDocument(Submission submission, boolean previewMyDox) throws SignixServiceException {
		SubmissionStatus response = null;		
		InputStream is = null;
		FileInputStream fis = null;
		File htmlFile = null;

		try {
			// Prints the javax.net.ssl.trustStore system property, or null when it is not set.
			System.out.println("trustStore: " + System.getProperty("javax.net.ssl.trustStore"));			
			// create HTML file containing the soap message
			htmlFile = htmlFactory.getSubmitDocumentHtml(submission, previewMyDox);
			fis = new FileInputStream(htmlFile);

			// send the html file to the service
			is = sendRequest(fis);

			// process the response: get status of submit document request
			response = responseProcessor.processSubmitDocumentResponse(is);
		}
		catch (SignixServiceException e) {
			// Rethrown unchanged so the specific message from sendRequest, getResponse or the
			// response processor reaches the caller instead of the generic one.
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SignixServiceException(SignixErrorHandler.getGenericErrorMessage());
		}
		finally {
			// close everything before returning
			try {
				// Each resource is null-checked because any earlier step may have failed before it
				// was created; the temporary request file is removed here, whether the call
				// succeeded or not.
				if (fis != null) {
					fis.close();
				}
				
				if (htmlFile != null) {
					htmlFile.delete();
				}
				
				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		return response;
	}
	
	/**
	 * The factory writes only one selector into the request: the last non-null one in the order
	 * phase, docId, transId.
	 */
	public DocumentStatus queryDocumentStatus(String phase, String docId, String transId) 
			throws SignixServiceException {
		DocumentStatus response = null;
		FileInputStream fis = null;
		File htmlFile = null;		
		InputStream is = null;
		
		
		try {
			// create HTML file containing the soap message
			htmlFile = htmlFactory.getQueryDocumentStatusHtml(phase, docId, transId);
			fis = new FileInputStream(htmlFile);

			// send the html file to the service
			is = sendRequest(fis);

			// process the response: get status/data of query document request
			response = responseProcessor.processQueryDocumentStatusResponse(is);
		}
		catch (SignixServiceException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SignixServiceException(SignixErrorHandler.getGenericErrorMessage());
		}
		finally {
			// close everything before returning
			try {
				if (fis != null) {
					fis.close();
				}
				
				if (htmlFile != null) {
					htmlFile.delete();
				}

				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		return response;
		
	}
	
	/**
	 * Same write, send, parse and clean-up sequence as submitDocument; the link text comes from
	 * processGetAccessLinkResponse.
	 */
	public String getMyDoxLink(String id) throws SignixServiceException {
		String response = "";		
		FileInputStream fis = null;
		File htmlFile = null;
		InputStream is = null;
		
		
		try {
			// create an html file contain soap message
			htmlFile = htmlFactory.getAccessLinkHtml(id);
			fis = new FileInputStream(htmlFile);

			// send the html file to the service
			is = sendRequest(fis);

			// process the response: get link for viewing myDox document
			response = responseProcessor.processGetAccessLinkResponse(is);
		}
		catch (SignixServiceException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SignixServiceException(SignixErrorHandler.getGenericErrorMessage());
		}
		finally {						
			// close everything before returning
			try {
				if (fis != null) {
					fis.close();
				}
				
				if (htmlFile != null) {
					htmlFile.delete();
				}
				
				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return response;
	}
	
	/**
	 * Returns the open response stream, which the caller must close; IO failures while connecting,
	 * writing or reading the status become the connection-failed message.
	 */
	private InputStream sendRequest(FileInputStream fis) throws Exception {
        OutputStream os = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        
        // Read before any bytes are consumed, so on a freshly opened file it gives the whole file
        // size for the Content-Length header.
        int contentLength = fis.available();
        
        try {
            conn = this.getConnection(contentLength); // make the connection
            os = conn.getOutputStream(); // get the connection output stream
            
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            
            // write the html file data input stream to the connection stream
            while ((bytesRead = fis.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);            	
            }
           
            is = getResponse(conn);            
        } 
        catch (IOException e) {
            e.printStackTrace();
            throw new SignixServiceException(SignixErrorHandler.getConnectionFailedMessage());
        }
        finally {
        	// close the output stream; the response stream is closed by the caller
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return is;
	}		
	
	/**
	 * Returns an unconnected connection: the headers, method and output flag must be set before
	 * sendRequest calls getOutputStream, which starts the exchange.
	 */
	private HttpURLConnection getConnection(int contentLength) throws IOException, ProtocolException {
        // create an HttpURLConnection
        HttpURLConnection httpsConnection = (HttpURLConnection) serviceUrl.openConnection();
        
        // set various request properties on the connection
        httpsConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
        // The body is sent as form data, which is why the factory URL-encodes the text and
        // document data it writes.
        httpsConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        httpsConnection.setDoOutput(true);
        httpsConnection.setDoInput(true);
        httpsConnection.setRequestMethod("POST");
        
        return httpsConnection;
	}
	
    private InputStream getResponse(HttpURLConnection conn) throws Exception {
        InputStream is = null;
        
        try {
            int rc = conn.getResponseCode();
                        
            // Only exactly 200 counts as success; any other code, including other 2xx codes, takes
            // the error path.
            if (rc == 200) {
                is = conn.getInputStream();
            }
            else {
            	System.out.println("Response Code: " + rc);
            	
                is = conn.getErrorStream();
                // processError gets the code and the error body; getErrorStream can return null
                // when the server sent no body, and the callers' null checks cover that case.
                responseProcessor.processError(rc, is);
            }
        } 
        catch (IOException e) {
            e.printStackTrace();
            throw new SignixServiceException(SignixErrorHandler.getConnectionFailedMessage());
        }
        
        return is;
    }
}
