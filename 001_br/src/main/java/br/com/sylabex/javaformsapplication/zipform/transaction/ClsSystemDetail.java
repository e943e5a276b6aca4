/*
 * Holds system settings (service URLs, a send URI with password and lock, brand link, mode,
 * session data and several true/false switches), with defaults set where the fields are declared.
 * loadXml reads them from a system element through the ClsXmlDocument helpers, and saveXml writes
 * them back as child elements. The getForm and getLibrary paths are stored with the host in front,
 * and saveXml strips that host again, so a load followed by a save keeps them relative. Flags read
 * as true only for the text "true" in any case, and are written as Java's "true" or "false".
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClsSystemDetail {

    public String _strSessionGUID = "";
    public String _strSiteName = "ZipForm Online";
    public String _strTimeout = "5000";
    public boolean _isdemo;
    public boolean _isNetSheets;
    public boolean _isDocusignAllowed;
    public String _strDocusignUrl = "http://www.formsvendor.example/products/zipformdocusign/index.asp";
    public boolean _isReadyOnly;
    public boolean _isXmlImportAllowed = false;
    
    public boolean _isAllFormsAdded;
    public boolean _isDummyData;

    /**
     * Neither loadXml nor saveXml reads or sets this field.
     */
    public Document _xmlDocument = null;

    /**
     * These defaults last only until loadXml finds a URLs element; then each is replaced by what
     * the helpers return for its child.
     */
    public String _strHost = "https://www0.formsonline.example";
    public String _strGetBase = "/modules/business/getObject.asp?szAction=basezfx";
    public String _strGetform = "/modules/business/getObject.asp?szAction=form";
    public String _strGetLibrary = "/modules/business/getObject.asp?szAction=library";
    public String _strGetLogo = "/modules/business/getObject.asp?szAction=support";
    public String _strGetSupportFile = "/modules/business/getObject.asp?szAction=support";
    public String _strHelp = "http://support.formsvendor.example";
    public String _strSaveURI = "/modules/business/postObject.asp?szAction=Save";
    public String _strSessionURI = "/modules/business/postObject.asp?szAction=Session";
    public String _strStatusURI = "/modules/business/postObject.asp?szAction=Status";
    public String _strSendURI = "";
    public boolean _isEnable = true;
    public boolean _isVisible = true;
    public boolean _isLocked = false;
    public String _strPassword = "";
    public String _strToolTip = "Visit ZipFormOnline";
    public String _strBrandUrlText = "http://www.formsonline.example";

    public String _strModeType = "3";
    public String _strModeText = "Open Transaction";

    public void loadXml(Element SystemNode, ClsXmlDocument doc) {

        // Without a URLs element, every URL field, the send URI, the password and the locked flag
        // keep their current values.
        final Node urls = ClsXmlDocument.getSingleNode(SystemNode, "URLs");
        if (urls != null) {
            this._strHost = ClsXmlDocument.getNamedAttribute(urls, "host", "");
            // Unlike getForm and getLibrary, the getBase, getLogo and other paths are stored as
            // read, with no host in front.
            this._strGetBase = ClsXmlDocument.getChildValue(urls, "getBase");
            // Example: host "H" and getForm "/f" store "H/f"; saveXml writes "/f" back.
            this._strGetform = this._strHost + ClsXmlDocument.getChildValue(urls, "getForm");
            this._strGetLibrary = this._strHost + ClsXmlDocument.getChildValue(urls, "getLibrary");
            this._strGetLogo = ClsXmlDocument.getChildValue(urls, "getLogo");
            this._strGetSupportFile = ClsXmlDocument.getChildValue(urls, "getSupportFile");
            this._strHelp = ClsXmlDocument.getChildValue(urls, "help");
            this._strSaveURI = ClsXmlDocument.getChildValue(urls, "saveURI");
            this._strSessionURI = ClsXmlDocument.getChildValue(urls, "sessionURI");
            this._strStatusURI = ClsXmlDocument.getChildValue(urls, "statusURI");

            // The send URI text, password and locked flag change only when this child exists.
            final Node sendURI = ClsXmlDocument.getSingleNode(urls, "SendURI");
            if (sendURI != null) {
                this._strSendURI = sendURI.getTextContent();
                this._strPassword = ClsXmlDocument.getNamedAttribute(sendURI, "password", "");
                // compareToIgnoreCase returns 0 only for equal text, so "TRUE" locks; any other
                // value, including the "" used for a missing attribute, unlocks.
                if (ClsXmlDocument.getNamedAttribute(sendURI, "locked", "").compareToIgnoreCase("true") == 0) {
                    this._isLocked = true;
                } else {
                    this._isLocked = false;
                }
            }
        }

        Node brandUrl = ClsXmlDocument.getSingleNode(SystemNode, "brandURL");
        // enable and visible follow the same rule: true only for "true" in any case, so a missing
        // attribute, read as "", gives false.
        if (ClsXmlDocument.getNamedAttribute(brandUrl, "enable", "").compareToIgnoreCase("true") == 0) {
            this._isEnable = true;
        } else {
            this._isEnable = false;
        }

        // A missing tooltip attribute becomes "" and replaces the default tooltip.
        this._strToolTip = ClsXmlDocument.getNamedAttribute(brandUrl, "tooltip", "");
        if (ClsXmlDocument.getNamedAttribute(brandUrl, "visible", "").compareToIgnoreCase("true") == 0) {
            this._isVisible = true;
        } else {
            this._isVisible = false;
        }

        // When no brandURL element exists, the brand text becomes empty instead of keeping its
        // default.
        brandUrl = ClsXmlDocument.getSingleNode(SystemNode, "brandURL");

        if (brandUrl != null) {
            this._strBrandUrlText = brandUrl.getTextContent();
        } else {
            this._strBrandUrlText = "";
        }

        final Node mode = ClsXmlDocument.getSingleNode(SystemNode, "mode");

        // Without a mode element, type and text keep their previous values.
        if (mode != null) {
            this._strModeType = ClsXmlDocument.getNamedAttribute(mode, "type", "");
            this._strModeText = mode.getTextContent();
        }

        // Copied as returned, with no fallback here, so these replace the declared defaults.
        this._strSessionGUID = ClsXmlDocument.getChildValue(SystemNode, "sessionGUID");
        this._strSiteName = ClsXmlDocument.getChildValue(SystemNode, "siteName");
        this._strTimeout = ClsXmlDocument.getChildValue(SystemNode, "timeout");

        // Each flag from here on is set true only for the text "true" in any case; any other text
        // sets it false, so no flag keeps its previous value.
        if (ClsXmlDocument.getChildValue(SystemNode, "isdemo").compareToIgnoreCase("true") == 0) {
            this._isdemo = true;
        } else {
            this._isdemo = false;
        }

        if (ClsXmlDocument.getChildValue(SystemNode, "netsheets").compareToIgnoreCase("true") == 0) {
            this._isNetSheets = true;
        } else {
            this._isNetSheets = false;
        }

        if (ClsXmlDocument.getChildValue(SystemNode, "docusignallowed").compareToIgnoreCase("true") == 0) {
            this._isDocusignAllowed = true;
        } else {
            this._isDocusignAllowed = false;
        }

        // Stored as read, replacing the declared default URL.
        this._strDocusignUrl = ClsXmlDocument.getChildValue(SystemNode, "docusignurl");

        if (ClsXmlDocument.getChildValue(SystemNode, "readonly").compareToIgnoreCase("true") == 0) {
            this._isReadyOnly = true;
        } else {
            this._isReadyOnly = false;
        }

        if (ClsXmlDocument.getChildValue(SystemNode, "xmlimportallowed").compareToIgnoreCase("true") == 0) {
            this._isXmlImportAllowed = true;
        } else {
            this._isXmlImportAllowed = false;
        }
    }

    public void saveXml(Element systemNode, Document doc) {
        Element node1;

        // URLs is attached to systemNode first and filled afterward; its children appear in the
        // order created below.
        final Element URLs = doc.createElement("URLs");
        URLs.setAttribute("host", this._strHost);
        systemNode.appendChild(URLs);

        node1 = doc.createElement("getBase");
        node1.setTextContent(this._strGetBase);
        URLs.appendChild(node1);

        node1 = doc.createElement("getForm");
        // Removes the host that loadXml put in front. A value that does not start with the host is
        // written unchanged, and "H/f" with host "H" writes "/f".
        node1.setTextContent(this._strGetform.startsWith(this._strHost) ? this._strGetform.substring(this._strHost.length()) : this._strGetform);
        URLs.appendChild(node1);

        node1 = doc.createElement("getLibrary");
        node1.setTextContent(this._strGetLibrary.startsWith(this._strHost) ? this._strGetLibrary.substring(this._strHost.length()) : this._strGetLibrary);
        URLs.appendChild(node1);

        node1 = doc.createElement("getLogo");
        node1.setTextContent(this._strGetLogo);
        URLs.appendChild(node1);

        node1 = doc.createElement("getSupportFile");
        node1.setTextContent(this._strGetSupportFile);
        URLs.appendChild(node1);

        node1 = doc.createElement("help");
        node1.setTextContent(this._strHelp);
        URLs.appendChild(node1);

        final Element SendURI = doc.createElement("SendURI");
        SendURI.setTextContent(this._strSendURI);
        // String concatenation turns the flag into "true" or "false", which loadXml reads back
        // through the same case-insensitive test.
        SendURI.setAttribute("locked", this._isLocked + "");
        SendURI.setAttribute("password", this._strPassword);
        URLs.appendChild(SendURI);

        node1 = doc.createElement("saveURI");
        node1.setTextContent(this._strSaveURI);
        URLs.appendChild(node1);

        node1 = doc.createElement("sessionURI");
        node1.setTextContent(this._strSessionURI);
        URLs.appendChild(node1);

        node1 = doc.createElement("statusURI");
        node1.setTextContent(this._strStatusURI);
        URLs.appendChild(node1);

        final Element brandUrl = doc.createElement("brandURL");
        brandUrl.setAttribute("enable", this._isEnable + "");
        brandUrl.setAttribute("tooltip", this._strToolTip);
        brandUrl.setAttribute("visible", this._isVisible + "");
        brandUrl.setTextContent(this._strBrandUrlText);
        systemNode.appendChild(brandUrl);

        final Element mode = doc.createElement("mode");
        mode.setAttribute("type", this._strModeType);
        mode.setTextContent(this._strModeText);
        systemNode.appendChild(mode);

        node1 = doc.createElement("sessionGUID");
        // The element is appended even when the value is empty, then left with no text; only
        // non-empty values pass through XmlUtil.xmlEncode.
        if (this._strSessionGUID.length() > 0) {
            node1.setTextContent(XmlUtil.xmlEncode(this._strSessionGUID, true));
        }
        systemNode.appendChild(node1);

        node1 = doc.createElement("siteName");
        if (this._strSiteName.length() > 0) {
            node1.setTextContent(XmlUtil.xmlEncode(this._strSiteName, true));
        }
        systemNode.appendChild(node1);

        node1 = doc.createElement("timeout");
        if (this._strTimeout.length() > 0) {
            node1.setTextContent(XmlUtil.xmlEncode(this._strTimeout, true));
        }
        systemNode.appendChild(node1);

        node1 = doc.createElement("isdemo");
        // Flags are written even when false, so a reload sets each one explicitly.
        node1.setTextContent(XmlUtil.xmlEncode(this._isdemo + "", true));
        systemNode.appendChild(node1);
        
        node1 = doc.createElement("netsheets");
        node1.setTextContent(XmlUtil.xmlEncode(this._isNetSheets + "", true));
        systemNode.appendChild(node1);

        node1 = doc.createElement("docusignallowed");
        node1.setTextContent(XmlUtil.xmlEncode(this._isDocusignAllowed + "", true));
        systemNode.appendChild(node1);

        node1 = doc.createElement("docusignurl");
        node1.setTextContent(XmlUtil.xmlEncode(this._strDocusignUrl, true));
        systemNode.appendChild(node1);

        node1 = doc.createElement("readonly");
        node1.setTextContent(XmlUtil.xmlEncode(this._isReadyOnly + "",  true));
        systemNode.appendChild(node1);

        node1 = doc.createElement("xmlimportallowed");
        node1.setTextContent(XmlUtil.xmlEncode(this._isXmlImportAllowed + "", true));
        systemNode.appendChild(node1);
    }
}
