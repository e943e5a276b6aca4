/*
 * A plain holder for five address strings, all starting empty. ClsUserDetail keeps two instances,
 * one personal and one company, and fills them field by field in loadXml.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

/**
 * Class: ClsUserDetailAddress
 * 
 */
public class ClsUserDetailAddress 
{
	///////////////////////////////////////////////////////////////////////////////
	//                              Public variables                             ///
	///////////////////////////////////////////////////////////////////////////////
	public String _strAddress1 = "";
	public String _strAddress2 = "";
	public String _strCity = "";
	public String _strState = "";
	public String _strZip = "";
	
	//-------------------------------------------------------------------------------------------------------------------------------
}
