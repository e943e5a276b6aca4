/*
 * Talks to an MLS proxy that takes XML requests. login only stores the configuration and
 * credentials and always returns true; each search or update then has MlsConfig build an XML body
 * with those credentials and posts it with a fresh HttpClient. login must run before either call,
 * since both read mlsConfig. Search replies are read into a map with DOM and update replies with
 * RetsParser over SAX, while checkResponseStatus throws for every status except 200.
 */
package com.pelvaren.javaforms.mlsconnect.client;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.mlsconnect.MlsConfig;
import com.pelvaren.javaforms.mlsconnect.data.RetsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MlsClientProxyImp implements MlsClient{
    
    
    private MlsConfig mlsConfig;
    
    /**
     * Kept after login and placed in every request body, since no session is opened.
     */
    private String userName;
    private String password;
    
        
    protected MlsClientProxyImp(){}

    
    public boolean login(MlsConfig mlsConfig, String userName, String password) throws MlsClientException{
        
        // For the proxy we will only get the info necessary to make a call to the proxy
        this.mlsConfig = mlsConfig;
        this.userName = userName;
        this.password = password;
        
        return true;
    }
    
    
    
    public void logout(){
        // no loging was made so no need to logout
    }
    
    
    
    /**
     * Posts the XML search request for one listing and reads the reply with DOM. On success the
     * map holds status and message (empty when those elements are missing), plus one entry per
     * Field with non-empty text, keyed by its id attribute; for example, a Field with id ListPrice
     * and text 250000 gives ListPrice=250000. A normal return is never null, because any non-200
     * status throws first.
     */
    public Map<String, String> searchTrasaction(final String mlsId) 
    throws MlsClientException
    {

      HashMap<String, String> retsData = null; 
      
      // A new client is made per call, so nothing carries over between searches.
      HttpClient client = new HttpClient();
      PostMethod post = new PostMethod(mlsConfig.getSearchUrl());
      System.out.println("MlsClientProxyImp.searchTrasaction(): " + mlsConfig.getSearchUrl());
      post.setRequestHeader("Content-Type","text/xml");
      
      
      InputStream is = null;
      

      try{
          // build the request payload
          String searchRequest = mlsConfig.getSearchRequest(userName, password, mlsId);
          
          // The body is encoded as UTF-8; this constructor declares UnsupportedEncodingException,
          // which is reported as SERVER_ERROR.
          StringRequestEntity requestEntity = new StringRequestEntity(
                  searchRequest,
                  "text/xml",
                  "UTF-8");
          post.setRequestEntity(requestEntity);

          int searchStatus = client.executeMethod(post);
          is = post.getResponseBodyAsStream();
          
          
          if( checkResponseStatus(searchStatus) ){
              retsData = new HashMap<String, String>();
              DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
              // the response comes from a remote server, so external entities are not resolved
              builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
              builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              DocumentBuilder builder = builderFactory.newDocumentBuilder();
              Document xml = builder.parse(is);
              
              // get the status
              String status = "";
              // Only the first status element is read, and getElementsByTagName matches that name
              // at any depth in the document.
              Node stsNd = xml.getElementsByTagName("status").item(0);
              if( stsNd != null ){
                  status = stsNd.getTextContent();
              }
              retsData.put("status", status);
              
              // get the message
              String message = "";
              Node msgNd = xml.getElementsByTagName("message").item(0);
              if( msgNd != null ){
                  message = msgNd.getTextContent();
              }
              retsData.put("message", message);
                            
              
              // get all the fields
              NodeList fieldNodes = xml.getElementsByTagName("Field");
              // Fields with empty text are skipped, so they never overwrite a value stored under
              // the same id. A later Field with a repeated id replaces the earlier value, and a
              // Field with no id attribute is stored under the empty string.
              for(int i=0; i < fieldNodes.getLength(); i++){
                  Element field = (Element)fieldNodes.item(i);
                  String value = field.getTextContent();
                  if( value != null && !"".equals(value) ){
                      retsData.put(field.getAttribute("id"), value);
                  }
              }
              
          }
      }catch(UnsupportedEncodingException e){
          // UnsupportedEncodingException extends IOException, so it must be caught before the
          // IOException clause for it to map to SERVER_ERROR instead of NO_SERVICE.
          e.printStackTrace();
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
      }catch(HttpException e){
          System.out.println(e.getMessage());
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
      }catch(IOException e){
          System.out.println(e.getMessage());
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
      }catch(ParserConfigurationException e){
          e.printStackTrace();
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
      }catch(SAXException e){
          e.printStackTrace();
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
      }finally{
          if( is != null ){
              try{
                  is.close();
              }catch(IOException e){
                  System.out.println("MlsClientImp.searchTrasaction: Error closing input stream. "+e.getMessage());
              }
          }
          post.releaseConnection();
      }

      return retsData;
      
    }
    
    
    /**
     * Check the HTTP response status code. 
     * @param statusCode the HTTP response code 
     * @return true if the request succeeded
     * @throws MlsClientException if an unsuccess response is received
     */
    private boolean checkResponseStatus(int statusCode) throws MlsClientException {
        
        // Returns true only for 200 and otherwise throws, so callers never see false. 302 and 503
        // give NO_SERVICE; 404, 405 and 501 give INVALID_MLS; any other code, such as 401 or 500,
        // gives SERVER_ERROR.
        boolean success = true;
        String errMsg = "";
        
         /*
         * Server Response Codes:  
         */
        switch(statusCode){
         /*
         * The file was successfully retrieved.
         */
         case HttpStatus.SC_OK:
         break;
         /* 
         * No MLS service is available on this server.
         * */
         case HttpStatus.SC_MOVED_TEMPORARILY:
         case HttpStatus.SC_SERVICE_UNAVAILABLE:
         success = false;
         errMsg = Resources.global.getString("MLS_CONNECT_NO_SERVICE");
         break;
         /* 
         * No MLS service is available for the specified MLS ID.
         */
         case HttpStatus.SC_NOT_FOUND:
         case HttpStatus.SC_METHOD_NOT_ALLOWED:
         case HttpStatus.SC_NOT_IMPLEMENTED: //For 'POST' method does not support
         success = false;
         errMsg = Resources.global.getString("MLS_CONNECT_INVALID_MLS");
         break;
         /*
         * Anything else is a server error
         */
         default:
         success = false;
         errMsg = Resources.global.getString("MLS_CONNECT_SERVER_ERROR");
         break;
        }
        
        if( !success ){
            System.out.println("Request failed. Server error code: "+statusCode);
            throw new MlsClientException(errMsg);
        }
       
        return success;
    }
    
    
    private void printResponse(InputStream is)  throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while((line=reader.readLine())!=null){
          System.out.println(line);
        }
    }
    
    
    /**
     * Posts the XML update that MlsConfig builds from xmap and the stored credentials to the
     * update URL. The reply is parsed with a RetsParser that is given UpdateResponse through
     * setIngnorableRoot. A non-200 status throws, so a normal return carries the parser's map, and
     * exceptions map to the same messages as in searchTrasaction.
     */
    public Map<String, String> updateMlsListing(String xmap) throws MlsClientException{

      HashMap<String, String> responseData = null; 
      
      HttpClient client = new HttpClient();
      PostMethod post = new PostMethod(mlsConfig.getUpdateUrl());
      System.out.println("MlsClientProxyImp.updateMlsListing(): " + mlsConfig.getUpdateUrl());
      post.setRequestHeader("Content-Type","text/xml");
      
      
      InputStream is = null;
      

      try{
          // build the request payload
          String updateRequest = mlsConfig.getUpdateRequest(userName, password, xmap);
          
          StringRequestEntity requestEntity = new StringRequestEntity(
                  updateRequest,
                  "text/xml",
                  "UTF-8");
          post.setRequestEntity(requestEntity);

          int searchStatus = client.executeMethod(post);
          is = post.getResponseBodyAsStream();
          
          
          if( checkResponseStatus(searchStatus) ){
              RetsParser retsParser = new RetsParser();
              retsParser.setIngnorableRoot("UpdateResponse");
              // Create a "parser factory" for creating SAX parsers 
              SAXParserFactory factory = SAXParserFactory.newInstance();
              // the response comes from a remote server, so external entities are not resolved
              factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
              factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              // Now use the parser factory to create a SAXParser object 
              SAXParser saxParser = factory.newSAXParser();
              // RetsParser is the SAX handler here, and the reply is parsed directly, with no
              // stylesheet step.
              saxParser.parse(is, retsParser);

              responseData = retsParser.getData();
              
          }
      }catch(UnsupportedEncodingException e){
          e.printStackTrace();
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
      }catch(HttpException e){
          System.out.println(e.getMessage());
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
      }catch(IOException e){
          System.out.println(e.getMessage());
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
      }catch(ParserConfigurationException e){
          e.printStackTrace();
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
      }catch(SAXException e){
          e.printStackTrace();
          throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
      }finally{
          if( is != null ){
              try{
                  is.close();
              }catch(IOException e){
                  System.out.println("MlsClientImp.searchTrasaction: Error closing input stream. "+e.getMessage());
              }
          }
          post.releaseConnection();
      }

      return responseData;
    }

}
