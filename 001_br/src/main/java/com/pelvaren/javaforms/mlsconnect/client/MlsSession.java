package com.pelvaren.javaforms.mlsconnect.client;

/**
 * A utility class that serves as data object to perform
 * communication operations with the MLS system.
 *   
 */
public class MlsSession {
    
    

    /**
     * The absolute URI built by login, i.e. the login URL's directory plus the last segment of the
     * server's value.
     */
    private String searchUri;
    
    private String logoutUri;
    
    /**
     * Sent verbatim as the Cookie header on every search and logout request.
     */
    private String cookie;
    


    /**
     * The cookie comes first in the arguments, then the search URI, then the logout URI.
     */
    public MlsSession(String cookie, String searchUri, String logoutUri){
        this.cookie = cookie;
        this.searchUri = searchUri;
        this.logoutUri = logoutUri;
    }
    
    /**
     * @return Returns the searchUri.
     */
    public String getSearchUri() {
        return searchUri;
    }
    /**
     * @param searchUrl The searchUri to set.
     */
    public void setSearchUri(String searchUrl) {
        this.searchUri = searchUrl;
    }
    /**
     * @return Returns the logoutUri.
     */
    public String getLogoutUri() {
        return logoutUri;
    }
    /**
     * @param logoutUrl The logoutUri to set.
     */
    public void setLogoutUri(String logoutUrl) {
        this.logoutUri = logoutUrl;
    }
    /**
     * @return Returns the cookie.
     */
    public String getCookie() {
        return cookie;
    }
    /**
     * @param cookie The cookie to set.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
    
    
    
}
