/*
 * Holds one MLS entry's settings as strings and copies them to and from a DOM element. loadXml
 * reads the "name" attribute and the text of ten named child elements, passing each through
 * XmlUtil.xmlDecode. saveXml does the reverse: it sets the attribute and appends one child element
 * per field, each value passed through XmlUtil.xmlEncode, using the same element names.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClsMlsDetail  {
  /**
   * Every field starts as an empty string, so calling saveXml on an instance that was never loaded
   * writes the attribute and every child element with empty values.
   */
  String _strName = "";
  String _srtRetsVersion = "";
  String _strMetaDataVersion = "";
  String _strLoginUrl = "";
  String _strUserName = "";
  String _strUserPwd = "";
  String _strClass = "";
  String _strBrokerCode = "";
  String _strUserAgent = "";
  String _strRequestFormat = "";
  String _strResidentialPropertyFilter = "";
  
  
  /**
   * Overwrites every field from mlsNode; the doc parameter is not used here, since child text
   * comes from the static ClsXmlDocument.getChildValue.
   */
  public void loadXml(Element mlsNode, ClsXmlDocument doc)
    {
	// If mlsNode has no "name" attribute, getNamedItem returns null and this line throws
	// NullPointerException before any field is changed.
	_strName = mlsNode.getAttributes().getNamedItem("name").getNodeValue();
    _srtRetsVersion = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "rets_version"));
    _strMetaDataVersion = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "metadata_version"));
    _strLoginUrl = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "login_url"));
    _strUserName = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "user_name"));
    _strUserPwd = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "user_pwd"));
    _strClass = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "class"));
    _strBrokerCode = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "broker_code"));
    _strUserAgent = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "user_agent"));
    _strRequestFormat = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "request_format"));
    _strResidentialPropertyFilter = XmlUtil.xmlDecode(ClsXmlDocument.getChildValue(mlsNode, "residential_property_filter"));
    }
  
  /**
   * Only appends and never removes, so calling it twice on the same element leaves duplicate child
   * elements; doc must own mlsNode, or DOM appendChild rejects the new nodes.
   */
  public void saveXml(Element mlsNode, Document doc)
  {
	  mlsNode.setAttribute("name", _strName);
	  // One node variable is reused for each child, and children are appended in the same order
	  // that loadXml reads them.
	  Element node = doc.createElement("rets_version");
	  node.setTextContent(XmlUtil.xmlEncode(_srtRetsVersion, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("metadata_version");
	  node.setTextContent(XmlUtil.xmlEncode(_strMetaDataVersion, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("login_url");
	  node.setTextContent(XmlUtil.xmlEncode(_strLoginUrl, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("user_name");
	  node.setTextContent(XmlUtil.xmlEncode(_strUserName, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("user_pwd");
	  node.setTextContent(XmlUtil.xmlEncode(_strUserPwd, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("class");
	  node.setTextContent(XmlUtil.xmlEncode(_strClass, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("broker_code");
	  node.setTextContent(XmlUtil.xmlEncode(_strBrokerCode, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("user_agent");
	  node.setTextContent(XmlUtil.xmlEncode(_strUserAgent, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("request_format");
	  node.setTextContent(XmlUtil.xmlEncode(_strRequestFormat, true));
	  mlsNode.appendChild(node);
	  
	  node = doc.createElement("residential_property_filter");
	  node.setTextContent(XmlUtil.xmlEncode(_strResidentialPropertyFilter, true));
	  mlsNode.appendChild(node);
  }
}
