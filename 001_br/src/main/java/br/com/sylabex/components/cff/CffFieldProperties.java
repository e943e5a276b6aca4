/*
 * Holds the display, tab-stop, edit-mode and formatting settings of one form field. They are
 * filled either from a binary record through a LoadContext or from an XML node. In the binary path
 * the fixed-size values are read in sequence first, and text is then fetched from heap offsets.
 * Several settings arrive as packed 16-bit words, and the inner classes split them into bit
 * ranges. The tab and display condition results are set from outside and combined with the stored
 * behaviours. formatDateToDisplay turns the date display bits into a DateFormat.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.IPersist;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.w3c.dom.Node;

public class CffFieldProperties implements IPersist {

    public static final short CFF_TS_ALWAYS = 0;
    public static final short CFF_TS_NEVER = 1;
    public static final short CFF_TS_CONDITIONAL = 2;
    public static final short CFF_TS_PREVFIELD = 3;
    public static final short CFF_TS_PREVOCCUR = 4;

    public static final int CFF_DO_ALWAYS = 0;
    public static final int CFF_DO_NEVER = 1;
    public static final int CFF_DO_CONDITIONAL = 2;

    public static final short CFF_EM_EDITBOX = 0;
    public static final short CFF_EM_COMBOBOX = 1;
    public static final short CFF_EM_COMPOUND = 2;
    public static final short CFF_EM_RADIOBUTTON = 3;
    public static final short CFF_EM_CHECKBOX = 4;
    public static final short CFF_EM_COMBOBOX_FORMATTED = 5;

    public static final short CFF_CB_SIMPLE = 0;
    public static final short CFF_CB_DROPDOWN = 1;
    public static final short CFF_CB_DROPLIST = 2;

    public static final int CFF_CO_FREE = 0;
    public static final int CFF_CO_UPPERCASE = 1;
    public static final int CFF_CO_LOWER = 2;
    public static final int CFF_CO_NOUN = 3;
    public static final int CFF_CO_SENTENCE = 4;
    /**
     * CFF_CO_* are the values returned by txt_caseOption, which reads the low 3 bits of the format
     * word.
     */
    public static final int CFF_CO_LAST = CFF_CO_SENTENCE;

    public static final short CFF_SO_LEGAL = 0;
    public static final short CFF_SO_CHECK = 1;
    public static final short CFF_SO_INDEX = 2;
    public static final short   CFF_SO_LAST = CFF_SO_INDEX;

    public static final short CFF_DF_MMDDYY = 0;
    public static final short CFF_DF_MMDDYYYY = 1;
    public static final short CFF_DF_DDMMYY = 2;
    public static final short CFF_DF_DDMMYYYY = 3;
    public static final short CFF_DF_YYMMDD = 4;
    public static final short CFF_DF_YYYYMMDD = 5;
    public static final short CFF_DF_MMYY = 6;
    public static final short CFF_DF_MMYYYY = 7;
    public static final short CFF_DF_CUSTOM = 8;
    public static final short CFF_DF_LAST = CFF_DF_CUSTOM;

    public static final short CFF_NS_PARENTHESIS = 0;
    public static final short CFF_NS_PRECEDES = 1;
    public static final short CFF_NS_FOLLOWS = 2;
    public static final short CFF_NS_LAST = CFF_NS_FOLLOWS;

    public static final short CFF_CS_NO = 0;
    public static final short CFF_CS_BEFORE = 1;
    public static final short CFF_CS_BEFORE_WITH_SPACE = 2;
    public static final short CFF_CS_AFTER = 3;
    public static final short CFF_CS_AFTER_WITH_SPACE = 4;
    public static final short CFF_CS_LAST = CFF_CS_AFTER_WITH_SPACE;

    public boolean m_bHasMatch;

    // Properties
    public String m_fieldDesc = "";              // Field description
    public FieldObject parentField;
    public short m_sTabStop;                     // Tab stop Behavior
    /**
     * Stays an empty script when the record's condition offset is 0 or the XML has no
     * tabstopcondition element.
     */
    public CffScript m_TabCondition = new CffScript();           // tab stop condition expression
    public short m_sDisplay;                     // Display Behavior
    public CffScript m_DispCondition = new CffScript();          // display condition expression
    public short m_sTabOrder;
    public String m_sectionHeader;
    public short m_LUIDindex;
    public short m_FUIDvalue;
    /**
     * The three packed words below are decoded only through their inner-class accessors, which
     * share the raw bits; m_sFormatOpt2 is filled only by binary records of version 14 or later.
     */
    public un_CFF_FORMAT_OPTIONS m_sFormatOpt = new un_CFF_FORMAT_OPTIONS();
    public un_CFF_FORMAT_OPTIONS2 m_sFormatOpt2 = new un_CFF_FORMAT_OPTIONS2();
    public un_CFF_EDIT_MODE_AND_OPTIONS m_sEditModeAndOptions = new un_CFF_EDIT_MODE_AND_OPTIONS();
    public String m_formatAddInfo;          // additional format information
    public String m_valueToStore;
    public String m_customDateFormat; // custom date format string
    public String m_UnitNameSing = "", m_UnitNamePlural = "";
    public String m_FractionNameSing = "", m_FractionNamePlural = "";
    public String m_CurrencySymbol;
    public String m_PercentSuffix;

    /**
     * Defaults to true, so a conditional tab stop is reachable until SetTabCond(false) is called.
     */
    boolean m_bTabCondResult = true;
    boolean m_bDispCondResult = true;
    /**
     * Set only by the XML load, and forced off there when the current form does not allow addendum
     * use.
     */
    public boolean m_bBigEdit = false;
    public CffSmartScript m_SmartScript = new CffSmartScript();

    public void SetDisplayCond(boolean result) {
        m_bDispCondResult = result;
    }

    public boolean GetDisplayCond() {
        return m_bDispCondResult;
    }

    @Override
    public short getID() {
        return 515;
    }

    /**
     * Returns 1 after reading. The getInt/getShort calls must follow the record layout exactly,
     * because each one advances the context; reordering or dropping one shifts every later value.
     */
    @Override
    public short load(LoadContext context) {
        int DescOffset      = 0;
        int SectionOffset   = 0;
        int TabConditionOffset  = 0;
        int FormattingOffset    = 0;
        int DisplayCondOffset   = 0;

        DescOffset          = context.getInt();
        m_sTabStop          = context.getShort();
        TabConditionOffset  = context.getInt();
        m_sTabOrder         = context.getShort();
        SectionOffset       = context.getInt();
        m_sDisplay          = context.getShort();
        DisplayCondOffset   = context.getInt();
        m_sEditModeAndOptions.all       = context.getShort();
        m_sFormatOpt.all    = context.getShort();
        FormattingOffset    = context.getInt();
        // In versions 11 and 12 one int carries both values: the high 16 bits are the LUID index
        // and the low 16 bits are the FUID. For example 0x00030007 gives index 3 and FUID 7.
        if ((context.getFileVersion() > 10) && (context.getFileVersion() <= 12))  { // LUID index and FUID value packed in one int
            int fuid			= context.getInt();
            m_LUIDindex 		= (short)(fuid >> 16);
            m_FUIDvalue 		= (short)fuid;
        } else if (context.getFileVersion() > 12){
            m_LUIDindex 		= context.getShort();
            m_FUIDvalue 		= context.getShort();
        } else {
            m_LUIDindex 		= 0;
            m_FUIDvalue 		= 0;
        }
        // Below version 14 this short is not in the record, and m_sFormatOpt2.all keeps its
        // current value, which is 0 for a new instance.
        if (context.getFileVersion() >= 14)
            m_sFormatOpt2.all    = context.getShort();

        // An offset of 0 marks absent text, so the description keeps its "" default.
        if (DescOffset>0)
        {
            m_fieldDesc = context.readHeapText(DescOffset);
        }
        
        m_TabCondition.load(context, TabConditionOffset);
       
        // Load section header text into the field properties
        if (SectionOffset>0) {
            m_sectionHeader = context.readHeapText(SectionOffset);
        } else {
            m_sectionHeader = "";
        }

        m_DispCondition.load(context, DisplayCondOffset);
        
        // With no formatting text, m_formatAddInfo stays null and the unit and fraction names keep
        // their current values.
        if (FormattingOffset>0) {
            m_formatAddInfo = context.readHeapText(FormattingOffset);
            setUnitAndFractionName(m_formatAddInfo);
        }
        return 1;
    }

    public void load(Node node) {        
        m_sTabStop          = XmlUtil.getAttribute(node, "tabstop", (short) 0);
        m_sTabOrder         = XmlUtil.getAttribute(node, "taborder", (short) 0);
        short tmpDisp       = XmlUtil.getAttribute(node, "display", (short) 0);
        // XML swaps the values 0 and 1
        m_sDisplay          = (tmpDisp > 1 ? tmpDisp : (tmpDisp == 1 ? (short) 0 : (short) 1));         
        
        short tmpMode       = XmlUtil.getAttribute(node, "editmode", (short) 0);
        short tmpStyle      = XmlUtil.getAttribute(node, "comboboxstyle", (short) 0);
        short lsb           = tmpMode; // low 4 bits
        short msb           = tmpStyle; // high 4 bits
        // Packs editmode into the low 4 bits and comboboxstyle above them. For example, editmode 1
        // and comboboxstyle 2 give 0x21, so mode() is 1, style() is 2 and isDropList() is true. An
        // editmode above 15 is not masked and would spill into the style bits.
        m_sEditModeAndOptions.all       = (short) ((short)(msb<<4) | lsb);
        m_sFormatOpt.all    = XmlUtil.getAttribute(node, "format", (short) 0);
        m_fieldDesc         = XmlUtil.getAttribute(node, "description");
        
        m_TabCondition.load(XmlUtil.getSingleNode(node, "tabstopcondition"));
        // The XML form carries no section header, so it is always empty here.
        m_sectionHeader     = "";
        m_DispCondition.load(XmlUtil.getSingleNode(node, "displaycondition"));
        m_formatAddInfo     = XmlUtil.getAttribute(node, "formatstr");
        // formatstr takes priority, and valuetostore is used only when formatstr is empty.
        if (m_formatAddInfo.length() == 0) 
            m_formatAddInfo = XmlUtil.getAttribute(node, "valuetostore");
        setUnitAndFractionName(m_formatAddInfo);
        
        m_bBigEdit          = XmlUtil.getAttribute(node, "bigedit", false);
        
        // Reads the current form from the MainPanel singleton; when no form is current, the
        // bigedit attribute value is kept.
        ClsFormDetail currentForm = MainPanel.getInstance()._spyglassPanel._currentForm;
        if(currentForm != null && !currentForm._allowToUseaddendum)
            m_bBigEdit = false;
                
        m_SmartScript.load(XmlUtil.getSingleNode(node, "SmartScript"));                
    }

    /**
     * Splits on newlines. At least two parts set the lower-cased singular and plural unit names;
     * exactly four parts also set the fraction names. For example "Dollar\nDollars\nCent\nCents"
     * gives dollar/dollars and cent/cents. Three parts leave the fraction names unchanged, and one
     * part changes nothing.
     */
    private void setUnitAndFractionName(String formatAddInfo) {
        String[] values = formatAddInfo.split("\n");
        if (values != null && values.length > 1)
        {
            m_UnitNameSing = values[0].toLowerCase();
            m_UnitNamePlural = values[1].toLowerCase();
            if (values.length == 4)
            {
                m_FractionNameSing = values[2].toLowerCase();
                m_FractionNamePlural = values[3].toLowerCase();
            }
        }
    }

    /**
     * Overwrites the whole edit-mode word with 3, giving mode() 3 and style() 0, which drops any
     * combo-box style bits.
     */
    public void setNewSignatureEditMode() {
         m_sEditModeAndOptions.all = 3;        
    }

    /**
     * True only for either combo-box mode whose style bits equal CFF_CB_DROPLIST (2).
     */
    public boolean isDropList() {
        return ((m_sEditModeAndOptions.mode() == CFF_EM_COMBOBOX || m_sEditModeAndOptions.mode() == CFF_EM_COMBOBOX_FORMATTED) && m_sEditModeAndOptions.style() == CFF_CB_DROPLIST);
    }

    public boolean isRadioButton() {
        return (m_sEditModeAndOptions.mode() == CFF_EM_RADIOBUTTON);
    }

    public FieldObject getRainierField() {
        return parentField;
    }

    public void SetTabCond(boolean b) {
        m_bTabCondResult = b;
    }

    /**
     * CFF_TS_NEVER alone always yields false. The conditional, previous-field and
     * previous-occurrence modes return the last value set through SetTabCond, and CFF_TS_ALWAYS or
     * any unknown value yields true.
     */
    public boolean GetTabCond() {
        switch(m_sTabStop) {
            case CFF_TS_ALWAYS:
                return true;
            case CFF_TS_CONDITIONAL:
            case CFF_TS_PREVFIELD:
            case CFF_TS_PREVOCCUR:
                return m_bTabCondResult;
            case CFF_TS_NEVER:
                return false;
            default:
                return true;
        }
    }

    /**
     * The same 16 bits are read differently depending on the field's kind. Bit 0 is at once
     * number_spelledOut, timeMode, usstate_mode and part of txt_caseOption, so callers must use
     * only the accessors that fit the field.
     */
    public class un_CFF_FORMAT_OPTIONS {
        short all;        
        
        public short txt_caseOption() {
            return (short)(all & 0x0007);  // last 3 (low) bits are Editboxes Case Option
        }

        public short number_spelledOut() {
            return (short)(all & 0x0001);
        }

        public short number_blankIfZero() {
            // Bits 12–13, giving 0 to 3; masking before the shift keeps the sign bit of the short
            // out of the result.
            return (short) ((all & 0x3000)>>12);
        }

        short number_Rounding() {
            // Bits 14–15, giving 0 to 3; the int mask 0xc000 removes the sign extension of a
            // negative short.
            return (short) ((all & 0xc000)>>14);
        }

        public short digit_currencySymbol() {
            return (short)((all & 0x000E)>>1);
        }

        public short digit_negSymbol() {
            return (short)((all & 0x0030)>>4);
        }

        public short digit_posSymbol() {
            return (short)((all & 0x00c0)>>6);
        }

        public short digit_thousandSep() {
            return (short)((all & 0x0100)>>8);
        }

        public short digit_leftZeroes() {
            // Bits 9–10, giving 0 to 3.
            return (short)((all & 0x0600)>>9);
        }

        public short digit_ordinal() {
            return (short) ((all & 0x0800)>>11);
        }

        public short spell_showZeroAfterDecimalPoint() {
            return (short) ((all & 0x0002)>>1);
        }

        public short spell_showParenthesis() {
            return (short) ((all & 0x0004)>>2);
        }

        public short spell_unitGender() {
            return (short) ((all & 0x0008)>>3);
        }

        public short spell_fractionGender() {
            return (short) ((all & 0x0010)>>4);
        }

        public short spell_Style() {
            // Bits 5–7, giving 0 to 7.
            return (short) ((all & 0x00e0)>>5);
        }

        public short spell_SaveSpace() {
            return (short) ((all & 0x0100)>>8);
        }

        public short date_editFormat() {
            return (short) (all & 0x000f); // low 4 bits - edit format
        }

        /**
         * Bits 4–7, giving 0 to 15; values 0 to 8 match the CFF_DF_* constants used by
         * formatDateToDisplay.
         */
        public short date_displayFormat() {
            return (short) ((all & 0x00f0)>>4);
        }

        public short timeMode() { // time mode
            return (short) (all & 0x0001);
        }

        public short displaymin() { // time mode
            return (short) ((all & 0x0002)>>1);
        }

        public short time_spellsout() { // time mode
            return (short) ((all & 0x0004)>>2);
        }

        public short time_displaysec() {
            return (short) ((all & 0x0008)>>3);
        }

        public short usstate_mode() { // usstate mode
            return (short) (all & 0x0001);
        }

        public short postalcode_mode() { // postal code mode
            return (short) (all & 0x0003);
        }
    }

    /**
     * Bit 0 is partifzero, and bits 1–2 form point (0 to 3).
     */
    public class un_CFF_FORMAT_OPTIONS2 {
        short all;
        
        public short partifzero() {
             return (short) (all & 0x0001);
        }

        public short point() {
             return (short) ((all & 0x0006)>>1);
        }    
    }

    /**
     * style() reads bits 4–5, while cb() reads bits 4–9 and so includes the style bits. For
     * example all = 0x21 gives mode 1, style 2 and cb 2.
     */
    public class un_CFF_EDIT_MODE_AND_OPTIONS {
        short all;      
        
        public short mode() { // low 4 bits
             return (short) (all & 0x000f);
        }

        public short style() { // hi bits
            return (short) ((all & 0x0030)>>4);
        }

        public short cb() { // hi bits
            return (short) ((all & 0x03f0)>>4);
        }
    }

    /**
     * Builds a new formatter on each call, all with the US locale. CFF_DF_CUSTOM uses
     * m_formatAddInfo as the pattern source, and the display values 9 to 15 fall back to the long
     * date style. For example, display bits 0x30 give 3, which yields "dd/MM/yyyy".
     */
    public DateFormat formatDateToDisplay() {
        DateFormat dateFormat = null;
        switch (m_sFormatOpt.date_displayFormat()) {
            case CFF_DF_MMDDYY:
                dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
                break;
            case CFF_DF_MMDDYYYY:
                dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                break;
            case CFF_DF_DDMMYY:
                dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
                break;
            case CFF_DF_DDMMYYYY:
                dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                break;
            case CFF_DF_YYMMDD:
                dateFormat = new SimpleDateFormat("yy/MM/dd", Locale.US);
                break;
            case CFF_DF_YYYYMMDD:
                dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                break;
            case CFF_DF_MMYY:
                dateFormat = new SimpleDateFormat("MM/yy", Locale.US);
                break;
            case CFF_DF_MMYYYY:
                dateFormat = new SimpleDateFormat("MM/yyyy", Locale.US);
                break;
            case CFF_DF_CUSTOM:
                dateFormat = new I32DateCustomFormat(m_formatAddInfo);
                break;
            default:
                dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
                break;
        }
        return dateFormat;
    }
    
    /**
     * Hands the component, value and page number straight to the field's smart script.
     */
    public void actOnSmartScript(Component field, String value, int pageNumber)
    {
        m_SmartScript.act(field, value, pageNumber);
    }

}
