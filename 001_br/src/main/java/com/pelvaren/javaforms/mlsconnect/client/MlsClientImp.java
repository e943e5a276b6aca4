/*
 * Signs in to a RETS server with HTTP Digest authentication, keeps the returned cookie and the
 * search and logout URLs in an MlsSession, and uses that session to search for a listing or to log
 * out. login must run first. It creates the HttpClient and stores mlsConfig, which getRealm and
 * every later request read, and it fills session only when the server answers with a good status
 * and a cookie. Until then searchTrasaction returns null and logout sends nothing. A search
 * response passes through the Rets15ToZipForm.xsl stylesheet into RetsParser, and
 * checkResponseStatus turns error status codes into MlsClientException.
 */
package com.pelvaren.javaforms.mlsconnect.client;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.mlsconnect.MlsConfig;
import com.pelvaren.javaforms.mlsconnect.data.RetsParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthState;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The class provides MLS services facility. It connects and login to the MLS system.
 * It also search for transactions. It implements the MlsClient interface.
 * 
 */
public class MlsClientImp implements MlsClient{
    
    /**
     * Created anew by each login and reused, with the credentials registered there, by logout and
     * searchTrasaction.
     */
    private HttpClient client; 
    
    /**
     * Null until a login succeeds; while it is null, searchTrasaction and logout make no request.
     */
    private MlsSession session = null;
        
    private MlsConfig mlsConfig;
    
        
    /**
     * Not public, so instances are made within this package or by subclasses, and none is usable
     * before login.
     */
    protected MlsClientImp(){}

    
    /**
     * Makes two POSTs to the configured search URL. The first, in getRealm, only reads the realm
     * from the server's challenge; the second carries Digest credentials scoped to that host, port
     * and realm. A good response must have a Set-Cookie header and a key=value body with Search
     * and Logout entries, and both are rebased on the login URL's directory. Returns false only
     * for status -1; error statuses and missing data throw MlsClientException.
     */
    public boolean login(MlsConfig mlsConfig, String userName, String password) throws MlsClientException{
        
        boolean success = false;
        // Stored before getRealm runs, because getRealm reads the URL, user agent and RETS version
        // from this field.
        this.mlsConfig = mlsConfig;
        
        // the search URL is also used as the login URL
        String logingUrl = mlsConfig.getSearchUrl();
        String baseUrl = logingUrl.substring(0, logingUrl.lastIndexOf('/'));
                    
        PostMethod post = null;
        int loginStatus = -1;          
        String cookie = "";
        client = new HttpClient();
        
        // prefer the Digest authentication scheme
        List<String> authPrefs = new ArrayList<String>(1);
        // Digest is the only scheme in the priority list the client uses when it answers a
        // challenge.
        authPrefs.add(AuthPolicy.DIGEST);
        client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
        
        // set connection timeout to 30 seconds
        client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
        
                
        InputStream is = null;
        try{
            if( logingUrl == null || "".equals(logingUrl) ){
                System.out.println("Invalid MLS URL: "+logingUrl);
                throw new MlsClientException(Resources.global.getString("MLS_CONNECT_INVALID_MLS"));
            }     
            
            // get realm
            String realm = getRealm();
            
                       
            URI uri = new URI(logingUrl);
            int port = (uri.getPort()!=-1)?uri.getPort():("https".equalsIgnoreCase(uri.getScheme())?443:80);
            // With a null or empty realm, no credentials are registered and the login POST is sent
            // without them.
            if( realm != null && !"".equals(realm) ){
                client.getState().setCredentials(
                        new AuthScope(uri.getHost(), port, realm),
                        new UsernamePasswordCredentials(userName, password)
                        );
            }
            
            post = new PostMethod(logingUrl);
            // Lets HttpClient answer the server's authentication challenge with the credentials
            // registered above.
            post.setDoAuthentication(true);
            post.setRequestHeader("Content-Type","application/x-www-form-urlencoded");
            post.setRequestHeader("User-Agent", mlsConfig.getUserAgent());
            post.setRequestHeader("RETS-Version",mlsConfig.getRetsVersion());
            post.setRequestHeader("Accept","*/*");
            post.setRequestHeader("Connection","Keep-Alive");
            
            loginStatus = client.executeMethod(post);
            is = post.getResponseBodyAsStream();
            
            // A status of -1 gives false and skips the session setup; error codes throw inside
            // checkResponseStatus instead of returning.
            success = checkResponseStatus(loginStatus);
            // if successful should have the cookie!!!
            if( success ){
                // A success status without a cookie still fails the login, since later requests
                // identify themselves only by sending this cookie.
                if( post.getResponseHeader("Set-Cookie") == null ){
                  throw new MlsClientException(Resources.global.getString("MLS_CONNECT_LOGIN_FAILED"));
                }
                cookie = post.getResponseHeader("Set-Cookie").getValue();            
                
                // The body is read as key=value lines, so a line such as Search=/rets/search
                // becomes the property Search.
                Properties props = new Properties();
                props.load(is);

                String searchUri = props.getProperty("Search");
                String logoutUri = props.getProperty("Logout");

                if( searchUri == null || "".equals(searchUri) ){
                    System.out.println("Error getting MLS Meta-data: no search URI");
                    throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
                }
                searchUri = baseUrl + getUriSuffix(searchUri);
                
                // validate logout URI
                if( logoutUri == null || "".equals(logoutUri) ){
                    System.out.println("Error getting MLS Meta-data: no logout URI");
                    throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
                }
                logoutUri = baseUrl + getUriSuffix(logoutUri);

                // Replaces any earlier session; from here on, searchTrasaction and logout send
                // this cookie to these URLs.
                session = new MlsSession(cookie, searchUri, logoutUri);
                
            }
            
            
        }catch(HttpException e){
            // HttpException and ConnectTimeoutException are subclasses of IOException, so they
            // must be caught before it. All three map to NO_SERVICE and keep the cause.
            System.out.println(e.getMessage());
            throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
        }catch(ConnectTimeoutException e){
            System.out.println(e.getMessage());
            throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
        }catch(IOException e){
            System.out.println(e.getMessage());
            throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
        }catch (URISyntaxException e) {
            // A malformed login URL, reported here or as an IllegalArgumentException while the
            // request is built, maps to INVALID_MLS without the cause.
            e.printStackTrace();
            throw new MlsClientException(Resources.global.getString("MLS_CONNECT_INVALID_MLS"));
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new MlsClientException(Resources.global.getString("MLS_CONNECT_INVALID_MLS"));
        }finally{
            // Runs on every path, including thrown exceptions, so the body stream is closed and
            // then the connection released even when the login fails.
            if( is != null ){
                try{
                    is.close();
                }catch(IOException e){
                    System.out.println("MlsClientImp.login: Error closing input stream. "+e.getMessage());
                }
            }
            if( post != null ){
                post.releaseConnection();
            }
        }
        
        return success;
    }
    
    
    /**
     * Sends a POST without credentials to the search URL and reads the realm from the host
     * authentication state the client recorded from the server's challenge. The status code is not
     * checked here, and the connection is released even if the request throws.
     */
    private String getRealm() throws HttpException, IOException{
        PostMethod post = new PostMethod(mlsConfig.getSearchUrl());
        post.setRequestHeader("Content-Type","application/x-www-form-urlencoded");
        post.setRequestHeader("User-Agent", mlsConfig.getUserAgent());
        post.setRequestHeader("RETS-Version",mlsConfig.getRetsVersion());
        post.setRequestHeader("Accept","*/*");
        post.setRequestHeader("Connection","Keep-Alive");
        
        String realm = "";
        try{
            client.executeMethod(post);
            
            AuthState hostAuthState = post.getHostAuthState();
            realm = hostAuthState.getRealm();
            
            System.out.println("REALM: " + realm);
       
        }finally{
            post.releaseConnection();
        }
        return realm;
    }
    
    
    /**
     * Posts to the session's logout URI with the session cookie, and does nothing without a
     * session. Request errors are printed and swallowed, so this never throws, and the session
     * object is kept.
     */
    public void logout(){
        if( session != null ){
            PostMethod post = new PostMethod(session.getLogoutUri());
            post.setRequestHeader("Content-Type","application/x-www-form-urlencoded");
            post.setRequestHeader("User-Agent", mlsConfig.getUserAgent());
            post.setRequestHeader("RETS-Version",mlsConfig.getRetsVersion());
            post.setRequestHeader("Accept","*/*");
            post.setRequestHeader("Connection","Keep-Alive");
            post.setRequestHeader("Cookie",session.getCookie());

            try{
                client.executeMethod(post);
            }catch(HttpException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }finally{
                post.releaseConnection();
            }
        }
    }
    
    
    
    /**
     * Posts a DMQL2 property query for one listing: mlsId 12345 gives Query=(ListingID=12345),
     * with Count=0 and StandardNames=1, and the session cookie. Returns null without a session or
     * when the status check gives false; otherwise it returns RetsParser's map. Network failures
     * map to NO_SERVICE, and stylesheet or XML failures to SERVER_ERROR.
     */
    public Map<String, String> searchTrasaction(final String mlsId) 
    throws MlsClientException
    {

      HashMap<String, String> retsData = null;
      
      if( session != null ){
          PostMethod post = new PostMethod(session.getSearchUri());
          post.setRequestHeader("Content-Type","application/x-www-form-urlencoded");
          post.setRequestHeader("RETS-Version",mlsConfig.getRetsVersion());
          post.setRequestHeader("Accept","*/*");
          post.setRequestHeader("User-Agent", mlsConfig.getUserAgent());
          post.addParameter("Class", mlsConfig.getClassName());
          post.addParameter("QueryType","DMQL2");
          post.addParameter("Count","0");
          post.addParameter("SearchType", "Property");
          post.addParameter("StandardNames", "1");
          post.addParameter("Query", "(ListingID=" + mlsId + ")");
          post.setRequestHeader("Cookie",session.getCookie());


          // used for debugging
          String queryStr = "";
          // Joins the form parameters as name=value pairs separated by & only for the printout; it
          // does not change what is sent.
          NameValuePair[] parameters = post.getParameters();
          for(int i=0; i<parameters.length; i++){
              if( i > 0 ){
                  queryStr += "&";
              }
              queryStr += parameters[i].getName()+"="+parameters[i].getValue();
          }
          System.out.println("Post URL: "+post.getPath()+"?"+queryStr);

          
          InputStream is = null;
          try{
              int searchStatus = client.executeMethod(post);
              
              is = post.getResponseBodyAsStream();
              
              if( checkResponseStatus(searchStatus) ){
                  // The stylesheet is read from the classpath and compiled into a new Transformer
                  // on every search.
                  TransformerFactory factory = TransformerFactory.newInstance();
                  StreamSource source = new StreamSource(getClass().getClassLoader().getResourceAsStream(
                                "resources/Rets15ToZipForm.xsl"));            
                  if( source == null ){
                      System.out.println("Stylesheet source is null!") ;
                  }
                  
                  // Rets15ToZipForm.xsl
                  Transformer transformer = factory.newTransformer(source);
                  RetsParser retsParser = new RetsParser();

                  // the response comes from a remote server, so external entities are not resolved
                  SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                  parserFactory.setNamespaceAware(true);
                  parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                  XMLReader reader = parserFactory.newSAXParser().getXMLReader();

                  // The reader parses the response body, the stylesheet transforms it, and the
                  // output goes as SAX events straight into RetsParser, so no intermediate
                  // document is built.
                  transformer.transform( new SAXSource(reader, new InputSource(is)), new SAXResult(retsParser));
                  retsData = retsParser.getData();
              }
          }catch(HttpException e){
              System.out.println(e.getMessage());
              throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
          }catch(IOException e){
              System.out.println(e.getMessage());
              throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"), e);
          }catch (TransformerConfigurationException e) {
              e.printStackTrace();
              throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
          }catch (TransformerException e) {
              e.printStackTrace();
              throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
          }catch (ParserConfigurationException e) {
              e.printStackTrace();
              throw new MlsClientException(Resources.global.getString("MLS_CONNECT_SERVER_ERROR"));
          }catch (SAXException e) {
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
      }

      return retsData;
    }
    
    public Map<String, String> updateMlsListing(String xmap) throws MlsClientException{
        // not supported by this client
        return null;
    }
    
    /**
     * Check the HTTP response status code. 
     * @param statusCode the HTTP response code 
     * @return true if the request succeeded
     * @throws MlsClientException if an unsuccess response is received
     */
    private boolean checkResponseStatus(int statusCode) throws MlsClientException {
        // Gives true for 200 and false for -1, the value login starts with. 302 throws NO_SERVICE;
        // 404, 405 and 501 throw INVALID_MLS; 400 and 401 throw LOGIN_FAILED.
        boolean success = true;
         /*
         * Server Response Codes:  
         */
        switch(statusCode){
         /*
         * No status was received.
         */
         case -1:
         success = false;
         break;
         /*
         * The file was successfully retrieved.
         */
         case HttpStatus.SC_OK:
         break;
         /* 
         * No RETS service is available on this server.
         */
         case HttpStatus.SC_MOVED_TEMPORARILY:
         success = false;
         throw new MlsClientException(Resources.global.getString("MLS_CONNECT_NO_SERVICE"));
         /* 
         * No RETS service is available for the specified MLS ID.
         */
         case HttpStatus.SC_NOT_FOUND:
         case HttpStatus.SC_METHOD_NOT_ALLOWED:
         case HttpStatus.SC_NOT_IMPLEMENTED: //For 'POST' method does not support
         success = false;
         throw new MlsClientException(Resources.global.getString("MLS_CONNECT_INVALID_MLS"));
         /* 
         * Validation of the transaction failed, but text content indicates reason.
         */
         case HttpStatus.SC_BAD_REQUEST:
         case HttpStatus.SC_UNAUTHORIZED:
         success = false;
         throw new MlsClientException(Resources.global.getString("MLS_CONNECT_LOGIN_FAILED"));
         /*
         * Anything else
         */
        default:
         break;
        }
        
        // Only status -1 reaches this point with success false, since the other failing codes have
        // already thrown.
        if( !success ){
            System.out.println("Request failed. Server error code: "+statusCode);
        }
       
        return success;
    }

    
    /**
     * Keeps the last slash and everything after it, so /rets/search gives /search; the input must
     * contain a slash.
     */
    private String getUriSuffix(String uri){
        uri = uri.substring(uri.lastIndexOf('/'), uri.length());
        return uri;
    }

}
