/*
 * Holds one person's first, middle and last name and copies them to and from DOM XML. loadXml
 * reads three child values straight from the element it is given, while saveXml first creates a
 * wrapper element named by the caller under the given parent and writes the names inside it. To
 * read back what saveXml wrote, pass loadXml that wrapper element, not its parent.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//===============================================================================================================================
/**
 * Class ClsTxHeader_Person
 * 
 */
public class ClsTxHeader_Person 
{
	///////////////////////////////////////////////////////////////////////////////
	//	                           Public variables                             ///
	///////////////////////////////////////////////////////////////////////////////
	public String 		_strFirstName		= "";	
	public String  		_strMiddleName	= "";		
	public String 		_strLastName		= "";
	
	//~ Methods..............................................................................................................
	
	/**
	 * loadXml
	 * 		
	 * @param headerNode
	 * @param doc
	 * 
	 */
	public void loadXml(Element headerNode, ClsXmlDocument doc)
	{			
		// Each field is overwritten with whatever getChildValue returns for that tag, so values
		// from an earlier load do not survive.
		_strFirstName = ClsXmlDocument.getChildValue(headerNode, "firstName");
		_strMiddleName = ClsXmlDocument.getChildValue(headerNode, "middleName");
		_strLastName = ClsXmlDocument.getChildValue(headerNode, "lastName");		
	}
	
	/**
	 * saveXml
	 * 
	 * @param headerNode
	 * @param doc
	 * @param elementName
	 * 
	 */
	public void saveXml(Element headerNode, Document doc, String elementName)
	{		
		// The caller picks the wrapper's tag name, so one class can write several person blocks
		// under the same parent, each with its own element name.
		Node header_buyerOrSeller = doc.createElement(elementName);
		headerNode.appendChild(header_buyerOrSeller);
			
		Element node;
		
		// Children are written as firstName, middleName, lastName, the same tag names loadXml
		// looks up. setTextContent takes the raw field text, and the DOM escapes it when the
		// document is serialized.
		node = doc.createElement("firstName");
		node.setTextContent(_strFirstName);
		header_buyerOrSeller.appendChild(node);
		
		node = doc.createElement("middleName");
		node.setTextContent(_strMiddleName);
		header_buyerOrSeller.appendChild(node);
		
		node = doc.createElement("lastName");
		node.setTextContent(_strLastName);
		header_buyerOrSeller.appendChild(node);
	}
	//-------------------------------------------------------------------------------------------------------------------------------
}
