/*
 * Holds one named stream of a page as raw bytes and moves it to and from an "s" element of a DOM
 * document. On save, a body whose first byte is '<' is parsed as XML and added as a child element,
 * and any other body is written as Base64 text. On load, a text first child is Base64-decoded, and
 * an element first child is serialized back to UTF-8 bytes. The suffix checks sort a stream by the
 * end of its name, ignoring case.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.util.Base64Mig;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClsPageStream {

    public String _guId;
    public int _page;
    public String _streamName;
    /**
     * Stays null until it is set or loaded; saveXml then writes an "s" element that carries only
     * its id.
     */
    public byte[] _body;

    // Constructor
    public ClsPageStream() {
        super();
        this._guId = "";
        this._page = 0;
        this._streamName = "";
    }

    public void saveXml(Node sNode, Document doc) {
        Element node = doc.createElement("s");
        node.setAttribute("id", this._streamName);

        if (this._body != null) {
            // Only the first byte is tested, so "<x/>" is parsed as XML and "abc" is
            // Base64-encoded; an empty array also takes the Base64 branch.
            if (this._body.length > 0 && this._body[0] == "<".codePointAt(0)) {
                @SuppressWarnings("static-access")
                Document fragment = XmlUtil.getDOMDocument(new ByteArrayInputStream(this._body));

                // If parsing gives no document, the element is still appended, with no body.
                if (fragment != null) {
                    // A node from another document cannot be appended directly, so importNode with
                    // deep=true copies the parsed root and its whole subtree into doc.
                    Node fragNode = doc.importNode(fragment.getDocumentElement(), true);  //Create ImportedNode in doc
                    node.appendChild(fragNode);     //Link ImportedNode to doc
                }
            } else { // not "<"
                String base = Base64Mig.encodeToString(this._body, true);
                node.setTextContent(base);
            }
        }
        sNode.appendChild(node);
    }

    public void loadXml(Node sNode) {
        // An element with no text at all, such as one saved from a null body, leaves every field
        // unchanged, including the name.
        if (sNode.getTextContent().length() != 0) {
            String s = sNode.getAttributes().getNamedItem("id").getNodeValue();
            this._streamName = s;
            // Only the first child decides the format, matching the single child or text that
            // saveXml writes.
            if (sNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                try {
                    String strBase64 = sNode.getTextContent();
                    this._body = Base64Mig.decode(strBase64);
                } catch (DOMException e) {
                    e.printStackTrace();
                }
            } else {// fragment
                String strXml = XmlUtil.xmlToString(sNode.getFirstChild());
                // Encoding the fragment back to UTF-8 keeps the leading '<', so the next saveXml
                // restores it as XML and not as Base64.
                ByteBuffer bb = Charset.forName("UTF-8").encode(strXml);
                this._body = new byte[bb.remaining()];
                bb.get(this._body);
            }
        }
    }

    public boolean isCamberStream() {
        // Example: "Page1_STRM" lowercases to "page1_strm" and matches.
        return this._streamName.toLowerCase().endsWith("_strm");
    }

    public boolean isStickerstream() {
        return this._streamName.toLowerCase().endsWith("_sk");
    }

    public boolean isStrikeoutStream() {
        return this._streamName.toLowerCase().endsWith("_so");
    }

    public boolean isFieldcolorStream() {
        return this._streamName.toLowerCase().endsWith("_fc");
    }
    
    public boolean isHighlightStream() {
        return this._streamName.toLowerCase().endsWith("_hi");
    }
    
    public boolean isAddendumStream() {
        return this._streamName.toLowerCase().endsWith("_ad");
    }
}
