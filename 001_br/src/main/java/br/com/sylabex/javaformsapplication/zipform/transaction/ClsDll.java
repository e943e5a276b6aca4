/*
 * Plain holder of four string fields, each empty by default.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsDll {
	public String _strFullpath = "";
	public String _strGuId = "";
	public String _strVersion = "";
	public String _strOriginalName = "";

	public ClsDll(){
		
	}
}
