/*
 * Turns the XML bodies returned by the Signix service into status objects, and turns HTTP error
 * codes into exceptions. getInstance lazily builds one shared instance whose DocumentBuilder is
 * set up not to load external entities or DTDs. The three process methods follow the same path:
 * parse the stream, read StatusCode and StatusDesc, map the code through
 * SubmissionStatusCode.fromValue, and read the extra fields only when the code is SC_OK. On any
 * other code the description is printed to standard output and a partial result is returned rather
 * than thrown. processError covers the non-success HTTP path instead and always throws.
 */
package com.pelvaren.javaforms.ws.signix.http;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.ws.signix.DocumentStatus;
import com.pelvaren.javaforms.ws.signix.SignixServiceException;
import com.pelvaren.javaforms.ws.signix.SubmissionStatus;
import com.pelvaren.javaforms.ws.signix.SubmissionStatusCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SignixServiceResponseProcessor
 *   This is a Singleton factory class used for 
 *   processing the responses of Signix service.
 */
public class SignixServiceResponseProcessor {

    /**
     * Created on the first getInstance call and reused by every later call; the public constructor
     * lets a caller supply its own parser instead.
     */
    private static SignixServiceResponseProcessor instance;
    /**
     * One parser serves every process method on this instance.
     */
    private DocumentBuilder parser;
    
    public SignixServiceResponseProcessor(DocumentBuilder parser){
        this.parser = parser; 
    }

    public static SignixServiceResponseProcessor getInstance(){
        if (instance==null){
            DocumentBuilder builder = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities or DTDs from service responses
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Entity references are kept as reference nodes instead of being replaced by their
                // text.
                factory.setExpandEntityReferences(false);
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            instance = new SignixServiceResponseProcessor(builder);
        }
        return instance;
    }
    
    /**
     * processSubmitDocumentResponse
     *   Process the XML response from 'SubmitDocument' request.
     * @param is
     * @return SubmissionStatus
     */
    public SubmissionStatus processSubmitDocumentResponse(InputStream is) throws Exception {        
        
        // Any parse failure leaves this method as an exception through the throws clause, before
        // any status object is built.
        Document doc = parser.parse(is);
        Element xml = doc.getDocumentElement();
        
        // Code and description are read before the branch, so both are recorded on success and on
        // failure alike.
        String statusCode        = XmlUtil.getSingleNodeContent(xml, "StatusCode");
        String statusDesc        = XmlUtil.getSingleNodeContent(xml, "StatusDesc");
        
        SubmissionStatusCode statusCodeVal = SubmissionStatusCode.fromValue(statusCode);
        
        SubmissionStatus submissionStatus = new SubmissionStatus();
        submissionStatus.setStatus(statusCodeVal);
        submissionStatus.setStatusDesc(statusDesc);
        
        // Only a success response carries the document set ID, tokens and links; for any other
        // code these setters are never called, and the object holds just the status and
        // description.
        if (statusCodeVal==SubmissionStatusCode.SC_OK){
            String documentSetID     = XmlUtil.getSingleNodeContent(xml, "DocumentSetID");
            String pickupToken       = XmlUtil.getSingleNodeContent(xml, "PickupToken");
            String pickupLink        = XmlUtil.getSingleNodeContent(xml, "PickupLink");
            String submitterToken    = XmlUtil.getSingleNodeContent(xml, "SubmitterToken");
            String submitterLink     = XmlUtil.getSingleNodeContent(xml, "SubmitterLink");
            
            submissionStatus.setDocumentSetID(documentSetID);
            submissionStatus.setPickupToken(pickupToken);
            submissionStatus.setPickupLink(pickupLink);
            submissionStatus.setSubmitterToken(submitterToken);
            submissionStatus.setSubmitterLink(submitterLink);
        }
        else {
            // The failure is reported only on the console and not thrown, so callers must check
            // the returned status.
            System.out.println("Signix: " + statusDesc);
        } 
        return submissionStatus;
    }
    
    
    /**
     * processQueryDocumentStatusResponse
     *   Process the XML response from 'QueryDocumentStatus' request.
     * @param is
     * @return DocumentStatus
     */
    public DocumentStatus processQueryDocumentStatusResponse(InputStream is) throws Exception{
        
        Document doc = parser.parse(is);
        Element xml = doc.getDocumentElement();
        
        String statusCode         = XmlUtil.getSingleNodeContent(xml, "StatusCode");
        String statusDesc         = XmlUtil.getSingleNodeContent(xml, "StatusDesc");
        
        SubmissionStatusCode statusCodeVal = SubmissionStatusCode.fromValue(statusCode);
        
        DocumentStatus status = new DocumentStatus();
        status.setStatus(statusCodeVal);
        status.setStatusDesc(statusDesc);
        
        if (statusCodeVal==SubmissionStatusCode.SC_OK){
            
            // getElementsByTagName matches descendants at any depth in document order. Each
            // DocumentSetInfo node is handed over as a raw DOM node, and zero matches adds
            // nothing.
            NodeList nodeList = xml.getElementsByTagName("DocumentSetInfo");
            for (int i=0; i<nodeList.getLength(); i++){
                Node docSetInfo = nodeList.item(i);
                status.addDocSetInfo(docSetInfo);
            }
        }
        else {
            System.out.println("Signix: " + statusDesc);
        } 
        return status;
    }
    
    public String processGetAccessLinkResponse(InputStream is) throws Exception{
                
        Document doc = parser.parse(is);
        Element xml = doc.getDocumentElement();
        
        String statusCode         = XmlUtil.getSingleNodeContent(xml, "StatusCode");
        String statusDesc         = XmlUtil.getSingleNodeContent(xml, "StatusDesc");
        
        SubmissionStatusCode statusCodeVal = SubmissionStatusCode.fromValue(statusCode);
        
        // Stays empty unless the status is SC_OK, so a failed request yields "" instead of an
        // exception.
        String result = "";
        if (statusCodeVal==SubmissionStatusCode.SC_OK){
            
            result = XmlUtil.getSingleNodeContent(xml, "AccessLink"); 
        }
        else {
            System.out.println("Signix: " + statusDesc);
        } 
        
        return result;
    }
    
    /**
     * printResponse
     *   Print the response of Signix Service to the standard output.
     * @param is
     */
    private void printResponse(InputStream is) throws IOException{
        
        // Decodes with the platform default charset and reads the stream to its end, so the stream
        // cannot be parsed afterwards.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        
        String line;
        while ((line=reader.readLine())!=null){
            System.out.println(line);
        }
    }
    
    /**
     * processError
     *   Map an HTTP error response code to a SignixServiceException.
     */
    public void processError(int responseCode, InputStream is) throws SignixServiceException{
        // Every branch throws, so the method never returns normally. For example, 503 and 404 give
        // the service-unavailable message and 400 the invalid-request message. 500 falls to the
        // default branch: it prints "Signix error: 500" and throws the generic message. The stream
        // argument is not read.
        switch (responseCode) {
            case 302:
            case 501: 
            case 401: 
            case 404:
            case 405:   
            case 503:  // used when the service is wrong
                throw new SignixServiceException(SignixErrorHandler.getServiceUnavailableMessage());
            case 400:  // used when the request is wrong
                throw new SignixServiceException(SignixErrorHandler.getInvalidRequestMessage());
            default:
                System.out.println("Signix error: " + responseCode);
                throw new SignixServiceException(SignixErrorHandler.getGenericErrorMessage());
        }
    }
}
