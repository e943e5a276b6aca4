/*
 * Pairs a text value with a flag, which start as an empty string and false.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class clsTXData
{
	public String value = "";
	public boolean inOverwrite = false;
	
	public clsTXData()
	{
		super();
	}
}
