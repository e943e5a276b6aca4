/*
 * Pairs a plan code with a description; toString shows the description.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class clsDocuSignPlan {

	public String _pgp = "";
	public String _strDescription = "";
	
	public String toString(){
		return _strDescription;
	}

}
