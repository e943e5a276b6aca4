/*
 * Defines the contract for an MLS client that logs in with a config and credentials, runs search
 * and update requests, and logs out. It also gathers the HTTP header and RETS query constants that
 * implementations share. Search and update return string maps and report failures through
 * MlsClientException.
 */
package com.pelvaren.javaforms.mlsconnect.client;

import com.pelvaren.javaforms.mlsconnect.MlsConfig;

import java.util.Map;

public interface MlsClient {
	String CONTENT_TYPE_KEY = "Content-Type";
	String CONTENT_TYPE = "application/x-www-form-urlencoded";
	String CONTENT_TYPE_XML = "text/xml";
	String ENCODING = "UTF-8";
	
	String RETS_VERSION_KEY = "RETS-Version";
	
	String ACCEPT_KEY = "Accept";
	String ACCEPT = "*/*";
	
	String CONNECTION_KEY = "Connection";
	String CONNECTION = "Keep-Alive";
	
	String QUERY_TYPE_KEY = "QueryType";
	String QUERY_TYPE = "DMQL2";
	
	String COUNT_KEY = "Count";
	String COUNT = "0";
	
	String SEARCH_TYPE_KEY = "SearchType";
	String SEARCH_TYPE = "Property";
	
	String STANDARD_NAMES_KEY = "StandardNames";
	String STANDARD_NAMES = "1";
	
	String QUERY_KEY = "Query";
	/**
	 * QUERY and QUERY_SUFFIX wrap a listing id, so id 123 becomes (ListingID=123).
	 */
	String QUERY = "(ListingID=";
	String QUERY_SUFFIX = ")";
	
	String USER_AGENT_KEY = "User-Agent";
	
	String CLASS_KEY = "Class";
	
	String SET_COOKIE="Set-Cookie";
	String COOKIE="Cookie";
	
	String LOGIN="Login";
	String SEARCH="Search";
	String LOGOUT="Logout";
	
	String SEARCH_RESPONSE_ROOT = "SearchResponse";
	String UPDATE_RESPONSE_ROOT = "UpdateResponse";
	
	public boolean login(MlsConfig mlsConfig, String userName, String password)throws MlsClientException ;
	public void logout();
	public Map<String, String> searchTrasaction(String request) throws MlsClientException;
	public Map<String, String> updateMlsListing(String request) throws MlsClientException;

}
