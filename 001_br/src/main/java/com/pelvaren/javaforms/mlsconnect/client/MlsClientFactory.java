/*
 * Gives every caller the same MlsClient instance, created once when the class loads.
 */
package com.pelvaren.javaforms.mlsconnect.client;

public class MlsClientFactory {

	private static MlsClient client = new MlsClientProxyImp();
	
	public static MlsClient newClient(){
		return client;
	}
}
