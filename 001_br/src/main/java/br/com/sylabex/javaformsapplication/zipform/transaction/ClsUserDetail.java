/*
 * Holds a user's identity, contact data, two address blocks and branding settings, and maps most
 * of them to and from DOM XML. loadXml reads personal fields flat from the user element and
 * company fields from a nested company element, and saveXml writes the same layout. Every saved
 * value except the personal city goes through XmlUtil.xmlEncode first. The branding fields are not
 * read or written by either method. Close releases both address objects, so loadXml and saveXml
 * must not be called after it.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClsUserDetail 
{
	///////////////////////////////////////////////////////////////////////////////
	//                              Public variables                             ///
	///////////////////////////////////////////////////////////////////////////////
	public String _guId = "";
	public String _strUserName = "";
	public String _strFirstName = "";
	public String _srtMiddleName = "";
	public String _strLastName = "";
	
	public String _strPhone = "";
	public String _strFax = "";	
	public String _strEmail = "";
	
	/**
	 * Created here so loadXml can assign its fields directly. Close sets it to null, after which
	 * loadXml and saveXml would throw NullPointerException.
	 */
	public ClsUserDetailAddress address = new ClsUserDetailAddress();
	
	public String _strCompanyName = "";
	public String _strCompanyPhone = "";
	public String _strCompanyFax = "";
	
	/**
	 * A second, separate address instance for the company block, read from and written under the
	 * company element.
	 */
	public ClsUserDetailAddress companyAddress = new ClsUserDetailAddress();
	
	public String _strSiteBrandName = "";
	public String _strViewerBrandURL = "";
	/**
	 * Starts true and keeps its default unless other code changes it, because neither loadXml nor
	 * saveXml touches the branding fields.
	 */
	public boolean _boolViewerBrandURLEnabled = true;
	public String _strViewerBrandURLToolTip = "";
	public boolean _boolViewerBrandUrlVisible = true;
	public String _strSHelpFilespec = "";
	
	//-------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Close
	 * 
	 */
	public void Close()
	{
		// Only the two address references are cleared. The string fields keep their values.
		address = null;
		companyAddress = null;
	}

	/**
	 * loadXml
	 * 
	 * @param userNode
	 * @param doc
	 * 
	 */
	public void loadXml(Element userNode, ClsXmlDocument doc)
	{		
		// The GUID gets a brace on each side that lacks one. The check looks anywhere in the
		// string, not only at the ends: "abc" becomes "{abc}", "{abc" becomes "{abc}", and an
		// empty value becomes "{}".
		_guId =  ClsXmlDocument.getChildValue(userNode, "GUID");
		if(_guId.toString().indexOf("{") == -1)
			_guId = "{" + _guId;
		if(_guId.toString().indexOf("}") == -1)
			_guId = _guId + "}";
		_strUserName = ClsXmlDocument.getChildValue(userNode, "username");
		_strFirstName = ClsXmlDocument.getChildValue(userNode, "firstName");
		_srtMiddleName = ClsXmlDocument.getChildValue(userNode, "middleName");
		_strLastName = ClsXmlDocument.getChildValue(userNode, "lastName");
		
		// The personal address tags are direct children of the user element, not a nested block.
		address._strAddress1 = ClsXmlDocument.getChildValue(userNode, "address1");
		address._strAddress2 = ClsXmlDocument.getChildValue(userNode, "address2");
		address._strCity = ClsXmlDocument.getChildValue(userNode, "city");
		address._strState = ClsXmlDocument.getChildValue(userNode, "state");
		address._strZip = ClsXmlDocument.getChildValue(userNode, "zip");
		
		_strPhone = ClsXmlDocument.getChildValue(userNode, "phone");
		_strFax = ClsXmlDocument.getChildValue(userNode, "fax");		
		_strEmail = ClsXmlDocument.getChildValue(userNode, "email");
	
		// Company name, address, phone and fax are all looked up under this child element, so its
		// tags can reuse the names address1, city, phone and so on without clashing with the
		// personal ones.
		Node userCompany = ClsXmlDocument.getSingleNode(userNode, "company");	
		_strCompanyName = ClsXmlDocument.getChildValue(userCompany, "name");		
		
		companyAddress._strAddress1 = ClsXmlDocument.getChildValue(userCompany, "address1");
		companyAddress._strAddress2 = ClsXmlDocument.getChildValue(userCompany, "address2");
		companyAddress._strCity = ClsXmlDocument.getChildValue(userCompany, "city");
		companyAddress._strState = ClsXmlDocument.getChildValue(userCompany, "state");
		companyAddress._strZip = ClsXmlDocument.getChildValue(userCompany, "zip");
		
		_strCompanyPhone = ClsXmlDocument.getChildValue(userCompany, "phone");
		_strCompanyFax = ClsXmlDocument.getChildValue(userCompany, "fax");
	}
	
	/**
	 * saveXml
	 * 
	 * @param userNode
	 * @param doc
	 * 
	 */
	public void saveXml(Element userNode, Document doc)
	{		
		// Children are appended in a fixed order: identity, personal address, contact, then the
		// company block. The tag names are the ones loadXml reads.
		Element node;
		
		node = doc.createElement("GUID");
		node.setTextContent(XmlUtil.xmlEncode(_guId, true));
		userNode.appendChild(node);
		
		node = doc.createElement("username");
		node.setTextContent(XmlUtil.xmlEncode(_strUserName, true));
		userNode.appendChild(node);
		
		node = doc.createElement("firstName");
		node.setTextContent(XmlUtil.xmlEncode(_strFirstName, true));
		userNode.appendChild(node);
		
		node = doc.createElement("middleName");
		node.setTextContent(XmlUtil.xmlEncode(_srtMiddleName, true));
		userNode.appendChild(node);
		
		node = doc.createElement("lastName");
		node.setTextContent(XmlUtil.xmlEncode(_strLastName, true));
		userNode.appendChild(node);
				
		node = doc.createElement("address1");
		node.setTextContent(XmlUtil.xmlEncode(address._strAddress1, true));
		userNode.appendChild(node);
				
		node = doc.createElement("address2");
		node.setTextContent(XmlUtil.xmlEncode(address._strAddress2, true));
		userNode.appendChild(node);
				
		node = doc.createElement("city");
		node.setTextContent(address._strCity);
		userNode.appendChild(node);
				
		node = doc.createElement("state");
		node.setTextContent(XmlUtil.xmlEncode(address._strState, true));
		userNode.appendChild(node);
				
		node = doc.createElement("zip");
		node.setTextContent(XmlUtil.xmlEncode(address._strZip, true));
		userNode.appendChild(node);
		
		node = doc.createElement("phone");
		node.setTextContent(XmlUtil.xmlEncode(_strPhone, true));
		userNode.appendChild(node);
				
		node = doc.createElement("fax");
		node.setTextContent(XmlUtil.xmlEncode(_strFax, true));
		userNode.appendChild(node);
		
		node = doc.createElement("email");
		node.setTextContent(XmlUtil.xmlEncode(_strEmail, true));
		userNode.appendChild(node);
				
		// The company element is appended first and then filled, mirroring the nested lookup in
		// loadXml.
		Node userCompany = doc.createElement("company");
		userNode.appendChild(userCompany);
		
		node = doc.createElement("name");
		node.setTextContent(XmlUtil.xmlEncode(_strCompanyName, true));
		userCompany.appendChild(node);
		
		node = doc.createElement("address1");
		node.setTextContent(XmlUtil.xmlEncode(companyAddress._strAddress1, true));
		userCompany.appendChild(node);
		
		node = doc.createElement("address2");
		node.setTextContent(XmlUtil.xmlEncode(companyAddress._strAddress2, true));
		userCompany.appendChild(node);
		
		node = doc.createElement("city");
		node.setTextContent(XmlUtil.xmlEncode(companyAddress._strCity, true));
		userCompany.appendChild(node);
		
		node = doc.createElement("state");
		node.setTextContent(XmlUtil.xmlEncode(companyAddress._strState, true));
		userCompany.appendChild(node);
				
		node = doc.createElement("zip");
		node.setTextContent(XmlUtil.xmlEncode(companyAddress._strZip, true));
		userCompany.appendChild(node);
				
		node = doc.createElement("phone");
		node.setTextContent(XmlUtil.xmlEncode(_strCompanyPhone, true));
		userCompany.appendChild(node);
				
		node = doc.createElement("fax");
		node.setTextContent(XmlUtil.xmlEncode(_strCompanyFax, true));
		userCompany.appendChild(node);		
	}
	//-------------------------------------------------------------------------------------------------------------------------------	
}
