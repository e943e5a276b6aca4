/*
 * Holds a property address as four strings and moves them to and from XML. loadXml is given the
 * property element itself and reads its address, city, state and zip children. saveXml is given
 * the parent header instead: it creates the property element, with a code attribute of "0", and
 * then appends the four children to it.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClsTxHeader_Address {
    /**
     * The fields start empty, so saving before any load writes elements with empty text.
     */
    public String _strAddress = "";
    public String _strCity = "";
    public String _strState = "";
    public String _strZip = "";

    public void loadXml(Element headerNode, ClsXmlDocument doc) {
        _strAddress = ClsXmlDocument.getChildValue(headerNode, "address");
        _strCity = ClsXmlDocument.getChildValue(headerNode, "city");
        _strState = ClsXmlDocument.getChildValue(headerNode, "state");
        _strZip = ClsXmlDocument.getChildValue(headerNode, "zip");
    }

    public void saveXml(Element headerNode, Document doc) {
        Element property = doc.createElement("property");
        property.setAttribute("code", "0"); //hardcoded
        headerNode.appendChild(property);

        Element node = doc.createElement("address");
        node.setTextContent(_strAddress);
        property.appendChild(node);
        node = doc.createElement("city");
        node.setTextContent(_strCity);
        property.appendChild(node);
        node = doc.createElement("state");
        node.setTextContent(_strState);
        property.appendChild(node);
        node = doc.createElement("zip");
        node.setTextContent(_strZip);
        property.appendChild(node);
    }
}
