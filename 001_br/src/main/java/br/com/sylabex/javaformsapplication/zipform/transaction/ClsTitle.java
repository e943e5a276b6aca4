/*
 * Holds a clause title with text, level and category, and shows the title through toString. save
 * appends encoded Title and Text elements to a given clause element; level and category are not
 * written.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClsTitle {

    public String _strTitle;
    public String _strText;
    public String _strLevel;
    public String _strCategory;

    public ClsTitle() {
        super();
        this._strTitle = "";
        this._strText = "";
        this._strLevel = "";
        this._strCategory = "";
    }

    @Override
    public String toString() {
        return this._strTitle;
    }

    /**
     * Appends directly to zfoClause, so calling save twice on the same element adds a second Title
     * and Text pair.
     */
    public void save(Element zfoClause,Document doc) {
        Element title = doc.createElement("Title");
        title.setTextContent(XmlUtil.xmlEncode(this._strTitle, false));
        zfoClause.appendChild(title);
        Element text = doc.createElement("Text");
        text.setTextContent(XmlUtil.xmlEncode(this._strText,false));
        zfoClause.appendChild(text);
    }

}
