/*
 * Wraps a single inner data class that holds an element name, its attribute list and its text.
 * Because clsXMLText is a non-static inner class, it can only be created through an instance of
 * ClsXmlText.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

//===============================================================================================================================
/**
 * Class: ClsXmlText
 * 
 */
public class ClsXmlText 
{
	/*----------------------------------------------------------------------------*/
	public class clsXMLText
	{
		public String _strName				= "";
		/**
		 * A raw ArrayList, so the element type of the attributes is not fixed by this class.
		 */
		public ArrayList attributes 		= new ArrayList();
		public String _strText				= "";
	};
	/*----------------------------------------------------------------------------*/
}
