/*
 * Stores a script's text together with a packed attribute word, in which bits 14–15 hold the type
 * and bits 12–13 the auto index. It is loaded from the heap as a 2-byte attribute word followed by
 * text, or from an XML node's type attribute and text content.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.LoadContext;

import org.w3c.dom.Node;

public class CffScript {

    public static final short ST_EXPRESSION = 0;
    public static final short ST_COMMAND = 1;

    class un_ScriptAtt {
        short  all;
        short autoIndex() { return         (short)(( all & 0x3000 ) >> 12); }                  
        short type() { return              (short)(( all & 0xC000 ) >> 14); }
        /**
         * Clears bits 14–15 and then stores the low 2 bits of type there, leaving the other bits
         * alone. For example, type 1 sets 0x4000.
         */
        void setType(short type) { 
            all &= ~0xC000;
            type <<= 14;
            all |= type & 0xC000;
        }
    };

    protected String m_csText = "";
    protected un_ScriptAtt m_Attributes = new un_ScriptAtt();

    public short ScriptType;

    public String getCode() {
        return m_csText;
    }

    public void setCode(String value) {
            m_csText = value;
    }
	
    void load(LoadContext context, int offset) {
        if (offset > 0) {
            m_Attributes.all    = context.readHeap(offset, 2).getShort();
            m_csText            = context.readHeapText(offset + 2);
            
            // fix scripts with bad attributes in file version 9 and lower
            if(context.getFileVersion() <= 9 && m_Attributes.all == 1) {
                    m_Attributes.setType(ST_COMMAND); // default return type pre v10
            }        
        }
    }
	
    public void load(Node node) {
        if (node != null) {
            // Only the type bits change, and a null node leaves both the text and the attributes
            // as they were.
            m_Attributes.setType(XmlUtil.getAttribute(node, "type", (short) 0));
            m_csText = node.getTextContent();   
        }        
    }

    /**
     * The check is a case-insensitive substring test, so text such as "Results" counts as
     * containing a result.
     */
    public boolean isMissingResult() {
        return !(m_csText.toLowerCase().contains("result"));
    }
    
    /**
     * Clears only the text; the attribute word keeps its type.
     */
    public void clear()  {
        m_csText = "";
    }
}
