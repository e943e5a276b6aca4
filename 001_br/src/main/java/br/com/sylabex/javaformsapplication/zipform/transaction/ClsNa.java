/*
 * Holds a form name, field ID and value, each empty by default.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsNa {
	public ClsNa(){
		
	}

	public String _strFormName = "";
	public String _strFieldID= "";
	public String _strValue="";
}
