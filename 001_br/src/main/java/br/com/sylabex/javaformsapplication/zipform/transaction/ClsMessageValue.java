/*
 * Holds one message string, empty by default.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsMessageValue {

	public ClsMessageValue(){
		
	}
	
	public String _strMessageValue = "";
	
}
