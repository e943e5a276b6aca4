package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.fields.TextMask;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.DatumRecGroup;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.IDatum;
import br.com.sylabex.components.i32.IPersist;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JSource;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.components.i32.LookUpField;
import br.com.sylabex.components.i32.Variant;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;

import com.pelvaren.javaforms.util.MaskUtil;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.w3c.dom.Node;

/**
 * The CffDataProperties object contains information about a datum.
 */
public class CffDataProperties implements IPersist, IDatum {
	public static final short FORM_SCOPE = 0;
	public static final short PAGE_SCOPE = 1;
	public static final short APPDATUM_SCOPE = 2;

	public static final short CFF_NEVER = 0; /* Extended Significance Values */
	public static final short CFF_ALWAYS = 1;
	public static final short CFF_CONDITIONAL = 2;

	public static final short CFF_TEXT = 0; /*
											 * Extended Data Types (Not User
											 * Specified)
											 */
	public static final short CFF_CURRENCY = 1;
	public static final short CFF_DATE = 2;
	public static final short CFF_BOOLEAN = 3;
	public static final short CFF_NUMBER = 4;
	public static final short CFF_PERCENT = 5;
	public static final short CFF_TIME = 6;
	public static final short CFF_USSTATE = 7;
	public static final short CFF_POSTALCODE = 8;

	public static final short CFF_SPECIAL = 100;

	public static final short CFF_LLO_NOLIST = 0; /* List editing extensions */
	public static final short CFF_LLO_FIXED = 1;
	public static final short CFF_LLO_EXTERNAL = 2;
	public static final short CFF_LLO_HISTORY = 3;
	public static final short CFF_LLO_EXTERNAL_HISTORY = 4;
	public static final short CFF_EE_ALLOW_FREE_TEXT = 1;
	public static final short CFF_EE_COMPOUND_DATUM = 2;

	// Sequence values.
	public static final short CFF_CB_NOSORT = 1;
	public static final short CFF_CB_SORT = 0;

	public class CFF_EDIT_OPTIONS {

		short all;

		public CFF_EDIT_OPTIONS() {
		}

		//
		// Bit layout:
		// bit 0 = check spelling
		// bits 1-2 = edit extensions (CFF_EE_...)
		// bits 4-7 = list loading options (CFF_LLO_...)
		// bit 15 = sort (CFF_CB_...)
		//
		public short checkSpell() {
			return (short) (0x0001 & all);
		}

		public short editExtensions() {
			return (short) ((0x0006 & all) >> 1);
		}

		public short listLoadOption() {
			return (short) ((0x00f0 & all) >> 4);
		}

		public short sort() {
			return (short) ((0x8000 & all) >> 15);
		}

		public void setListLoadOption(short lstOption) {
			all = (short) (all & 0xFF0F); /* kill the bits we had */
			all |= (lstOption << 4); /* set new bits */
		}
	}

	public class CFF_OVERRIDE_OPTIONS {
		short all;

		public CFF_OVERRIDE_OPTIONS() {
		}

		//
		// Bit layout:
		// bit 0 = allow calculation expression override
		// bit 1 = allow intellifill expression override
		// bit 2 = allow validation expression override
		// bit 3 = allow significance condition override
		// bit 4 = external dependency
		//

		public short allowCalcOvrd() {
			return (short) (0x0001 & all);
		}

		public short allowIntellifillOvrd() {
			return (short) ((0x0002 & all) >> 1);
		}

		public short allowValidationOvrd() {
			return (short) ((0x0004 & all) >> 2);
		}

		public short allowSignificanceOvrd() {
			return (short) ((0x0008 & all) >> 3);
		}

		public short externalDependency() {
			return (short) ((0x0010 & all) >> 4);
		}

		public void setAllowCalcOvrd(boolean b) {
			if (b)
				all |= 1;
			else
				all &= ~1;
		}

		public void setAllowIntellifillOvrd(boolean b) {
			if (b)
				all |= 2;
			else
				all &= ~2;
		}

		public void setAllowValidationOvrd(boolean b) {
			if (b)
				all |= 4;
			else
				all &= ~4;
		}

		public void setAllowSignificanceOvrd(boolean b) {
			if (b)
				all |= 8;
			else
				all &= ~8;
		}
	}

	public CFF_EDIT_OPTIONS m_sEditOptions = new CFF_EDIT_OPTIONS();
	public CFF_OVERRIDE_OPTIONS m_sOvrdOptions = new CFF_OVERRIDE_OPTIONS();
	private short m_sDataIdScope;
	private ClsData m_data;
	private TextMask textMask;

	private boolean firstActivation = true;
	private boolean isFreetextMode;
	// Internal flags for renewed data mode.
	public static final int NOT_INTIALIZE = 0;
	public static final int FIRST_INTIALIZE = 1;
	public static final int RE_INTIALIZE = 2;

	public boolean m_bHasTabStopField;
	protected boolean m_treebuilt;

	//
	// Fields of this class object.
	//
	public int m_sDataId;
	public short m_sDataType;
	public short m_sDataLength;
	public short m_sDecimalPlaces;
	public int m_sSubDatumBaseDataId; /* base data id of the subform */
	public short m_sSignificance;
	public short m_sCalcOvrdPermitted;

	public CffScript m_IntelliFill = new CffScript(); /*
													 * formula for running
													 * intellifill
													 */
	public CffScript m_Calculation = new CffScript(); /* formula for calculation */
	public CffScript m_Validation = new CffScript(); /*
													 * formula for additional
													 * validation
													 */
	public CffScript m_Significance = new CffScript(); // condition for
														// significance/Spell
														// Check

	ArrayList<CffCustomDataProperty> m_CustomDataPropertiesList = new ArrayList<CffCustomDataProperty>(); // This list
																	// stores
																	// all the
																	// entries
																	// of Custom
																	// Data
																	// property
																	// entity

	public String m_Label; /* datum label for use in dialogs */
	public String m_ValidationMsg; /* validation error message for datum */
	public String m_Mask; /* mask for data */
	public String m_ListTag; /* tag of lookup list information in tag dico */
	public String m_ListItems; /* items to restrict selection to */
	public String m_MutexGroup; /* mutually exclusive group, for checkbox fields */
	public String m_Caption; /* default caption */
	public String m_SubForm;
	public String m_help;
	public String m_hint;

	public boolean m_bIsVirtual;
	public boolean m_bIsSubDatum; /*
									 * Compound datum -- subdata defined on an
									 * sdf
									 */
	public boolean m_bMixedDataInSubform;
	public boolean m_bHasMatch;

	public DatumRecGroup m_pSubDatumRecGroup; /*
											 * pointer to lookup rec grp for
											 * sub-data (corresponding to a
											 * row/col in the table)
											 */

	public CffDataProperties(short type) {
		m_sDataType = type;
	}

	public CffDataProperties(int id) {
		m_sDataId = id;
		m_sDataType = CffDataProperties.CFF_TEXT;
	}

	public boolean isEmpty() {
		return (m_data != null && m_data.isEmptyValue());
	}

	public boolean isTreed() {
		return m_treebuilt;
	}

	public LinkedList<FieldPagePair> FieldPageMap = new LinkedList<FieldPagePair>();

	//
	// Additional methods to evaluate the class fields and their properties.
	//

	public boolean Calculated() {
		return (m_Calculation.getCode() != null && m_Calculation.getCode().length() > 0);
	}

	public boolean Intellifilled() {
		return m_IntelliFill.getCode().length() > 0;
	}

	public boolean IsDate() {
		return CffDataProperties.CFF_DATE == m_sDataType;
	}

	public boolean IsText() {
		return CffDataProperties.CFF_TEXT == m_sDataType;
	}

	public boolean IsTextMask() {
		return IsText() && m_Mask.length() > 0;
	}

	public boolean hasTextMask() {
		return textMask != null;
	}

	public boolean IsNumeric() {
		return (CffDataProperties.CFF_CURRENCY == m_sDataType || CffDataProperties.CFF_NUMBER == m_sDataType || CffDataProperties.CFF_PERCENT == m_sDataType);
	}

	public boolean IsCurrency() {
		return (CffDataProperties.CFF_CURRENCY == m_sDataType);
	}

	public boolean IsTime() {
		return (CffDataProperties.CFF_TIME == m_sDataType);
	}

	public boolean IsState() {
		return (CffDataProperties.CFF_USSTATE == m_sDataType);
	}

	public boolean IsZip() {
		return (CffDataProperties.CFF_POSTALCODE == m_sDataType);
	}

	public boolean IsBoolean() {
		return (CffDataProperties.CFF_BOOLEAN == m_sDataType);
	}

	public boolean IsPercent() {
		return (CffDataProperties.CFF_PERCENT == m_sDataType);
	}

	public boolean AcceptFreeText() {
		return m_sEditOptions.editExtensions() == CFF_EE_ALLOW_FREE_TEXT
				&& (IsDate() || IsNumeric() || IsTextMask());
	}

	public boolean HasListItems() {
		return m_ListItems.length() > 0;
	}

	// ===========================================================================
	// Data lifecycle support methods.
	// ===========================================================================
	/**
	 * Read the persistent data from the file.
	 * 
	 * @param context
	 *            the context of loading the data see @LoadContext.
	 * @return whether loaded successfully.
	 */
	@Override
	public short load(LoadContext context) {
		int LabelOffset = 0;
		int MaskOffset = 0;
		int EditModeAdditionalInfoOffset = 0;
		int IntelliFillOffset = 0;
		int CalcOffset = 0;
		int SignCondOffset = 0;
		int ValidExprOffset = 0;
		int ValidMsgOffset = 0;
		int CaptionOffset = 0;
		int HelpOffset = 0;
		int HintOffset = 0;

		if (context.hasShortDataID()) {
			short sDataId16 = context.getShort();
			m_sDataId = sDataId16;
		} else {
			m_sDataId = context.getInt();
		}
		LabelOffset = context.getInt();

		short shAux = context.getShort();
		m_sDataType = shAux;

		m_sDataLength = context.getShort();
		if ((m_sDataType != CffDataProperties.CFF_TEXT)
				&& (m_sDataLength == (short) -1)) {
			m_sDataLength = 0;
		}
		m_sDecimalPlaces = context.getShort();
		MaskOffset = context.getInt();

		m_sEditOptions.all = context.getShort();
		EditModeAdditionalInfoOffset = context.getInt();
		IntelliFillOffset = context.getInt();
		CalcOffset = context.getInt();
		m_sSignificance = context.getShort();
		SignCondOffset = context.getInt();
		ValidExprOffset = context.getInt();
		ValidMsgOffset = context.getInt();
		CaptionOffset = context.getInt();
		HelpOffset = context.getInt();
		HintOffset = context.getInt();

		//
		// Override options exist from file version 9 on. Version 9 files
		// may keep these flags in the upper four bits; they are moved to
		// the bit pattern described in the class declaration.
		//
		if (context.getFileVersion() >= 9) {
			m_sOvrdOptions.all = context.getShort();
			if (context.getFileVersion() == 9
					&& (m_sOvrdOptions.all & 0xf000) > 0) {
				m_sOvrdOptions
						.setAllowCalcOvrd((m_sOvrdOptions.all & 0x8000) == 0x8000);
				m_sOvrdOptions
						.setAllowIntellifillOvrd((m_sOvrdOptions.all & 0x4000) == 0x4000);
				m_sOvrdOptions
						.setAllowValidationOvrd((m_sOvrdOptions.all & 0x2000) == 0x2000);
				m_sOvrdOptions
						.setAllowSignificanceOvrd((m_sOvrdOptions.all & 0x1000) == 0x1000);
				m_sOvrdOptions.all &= 0x0fff;
			}
		}
		if (context.getFileVersion() >= 15) {
			m_sCalcOvrdPermitted = context.getShort();
			short CountCustomDataProperties = 0;
			CountCustomDataProperties = context.getShort();
			if (CountCustomDataProperties > 0) {
				for (int count = 0; count < CountCustomDataProperties; count++) {
					CffCustomDataProperty customDataProp = new CffCustomDataProperty();
					customDataProp.load(context);
					this.m_CustomDataPropertiesList.add(customDataProp);
				}
			}
		}

		// Loading string parts of the CffDatum.

		m_Label = "";
		if (LabelOffset > 0) // datum name
			m_Label = context.readHeapText(LabelOffset);

		m_Mask = "";
		if (MaskOffset > 0) // data mask
		{
			m_Mask = context.readHeapText(MaskOffset);
			textMask = new TextMask(MaskUtil.I32MaskToJavaMask(m_Mask));
		}

		// intialize edit strings
		m_MutexGroup = "";
		m_SubForm = "";
		m_ListItems = "";
		m_ListTag = "";

		// The EditModeAdditional may contain the mutually exclusive group
		// string, a subform to load values from, or the list information.
		if (EditModeAdditionalInfoOffset > 0) {
			int currentPos = context.getCurrentPosition();
			context.setCurrentPosition(EditModeAdditionalInfoOffset);
			if (m_sDataType == CffDataProperties.CFF_BOOLEAN) {
				m_MutexGroup = context.ReadCString();
			} else if (m_sEditOptions.editExtensions() == CFF_EE_COMPOUND_DATUM) {
				m_SubForm = context.ReadCString();
				if (context.hasShortDataID()) {
					short sSubDatumDataId16 = context.getShort(); /*
																 * the base
																 * data ID was
																 * saved as a
																 * short once
																 * again we need
																 * to cast the
																 * 16-bit ID up
																 * to 32
																 */
					m_sSubDatumBaseDataId = sSubDatumDataId16;
				} else {
					/* the base data ID was apparently saved as an int */
					m_sSubDatumBaseDataId = context.getInt();
				}

				// we have an extension is not also a list load option so we
				// have to reset the load option in order for the class to
				// function properly
				m_sEditOptions.setListLoadOption(CFF_LLO_NOLIST);
			} else
				switch (m_sEditOptions.listLoadOption()) {
				case CFF_LLO_FIXED:
					m_ListItems = (String) context.ReadCString();
					break;
				case CFF_LLO_EXTERNAL:
				case CFF_LLO_EXTERNAL_HISTORY:
					m_ListTag = (String) context.ReadCString();
					break;
				default:
					m_sEditOptions.setListLoadOption(CffDataProperties.CFF_LLO_NOLIST);
					break;
				}
			context.setCurrentPosition(currentPos);
		}

		m_IntelliFill.load(context, IntelliFillOffset);
		m_Calculation.load(context, CalcOffset);
		m_Significance.load(context, SignCondOffset);
		m_Validation.load(context, ValidExprOffset);
		// Optional heap strings, read only when their offset is set.
		if (ValidMsgOffset > 0) {
			m_ValidationMsg = context.readHeapText(ValidMsgOffset);
		}

		if (CaptionOffset > 0) {
			m_Caption = context.readHeapText(CaptionOffset);
		}

		if (HelpOffset > 0) {
			m_help = context.readHeapText(HelpOffset);
		}

		if (HintOffset > 0) {
			m_hint = context.readHeapText(HintOffset);
		}
		return 1;
	}

	public void load(Node node) {

		m_sDataId = XmlUtil.getAttribute(node, "id", 0);

		m_sDataType = XmlUtil.getAttribute(node, "type", CffDataProperties.CFF_TEXT);
		m_sDataLength = XmlUtil.getAttribute(node, "length", (short) 0x000a);
		if ((m_sDataType != CffDataProperties.CFF_TEXT) && (m_sDataLength == (short) -1)) {
			m_sDataLength = 0;
		}

		m_sDecimalPlaces = XmlUtil.getAttribute(node, "decimalplaces", (short)0);

		short checkspell = (short) (XmlUtil.getAttribute(node, "checkspelling", false) ? 1 : 0);
		short allowfreetext = (short) (XmlUtil.getAttribute(node, "allowfreetext", false) ? 1 : 0);
		short compounddatum = (short) (XmlUtil.getAttribute(node, "subform", false) ? 1 : 0);
		short listloadoption = (short) (XmlUtil.getAttribute(node, "listloadtype", (short) -1) + 1);
		short sort = XmlUtil.getAttribute(node, "sort",(short)0);
		m_sEditOptions.all = (short) ((sort << 15) | (listloadoption << 4) | (compounddatum << 2) | (allowfreetext << 1) | checkspell);


		m_sSignificance = XmlUtil.getAttribute(node, "significance", CFF_NEVER);
		m_Label = XmlUtil.getAttribute(node, "label");
		m_Mask = XmlUtil.getAttribute(node, "mask");
		if (m_Mask.length() > 0) {
			textMask = new TextMask(MaskUtil.I32MaskToJavaMask(m_Mask));
		}
		m_MutexGroup = "";
		m_SubForm = "";
		m_ListItems = "";
		m_ListTag = "";
		String editModeAdditional = XmlUtil.getAttribute(node,"editmodeadditional");
		if (editModeAdditional.length() > 0) {
			if (m_sDataType == CffDataProperties.CFF_BOOLEAN) {
				m_MutexGroup = editModeAdditional;
			} else if (m_sEditOptions.editExtensions() == CFF_EE_COMPOUND_DATUM) {
				m_SubForm = editModeAdditional;
				// we have an extension is not also a list load option so we
				// have to reset the load option,
				// in order for the class to function properly
				m_sEditOptions.setListLoadOption(CFF_LLO_NOLIST);
			} else
				switch (m_sEditOptions.listLoadOption()) {
				case CFF_LLO_FIXED:
					m_ListItems = editModeAdditional.replaceAll("\\|","\r\n");
					break;
				case CFF_LLO_EXTERNAL:
				case CFF_LLO_EXTERNAL_HISTORY:
					m_ListTag = editModeAdditional;
					break;
				default:
					m_sEditOptions.setListLoadOption(CffDataProperties.CFF_LLO_NOLIST);
					break;
				}
		}

		// scripts of the datum
		m_IntelliFill.load(XmlUtil.getSingleNode(node, "intelli"));
		m_Calculation.load(XmlUtil.getSingleNode(node, "calculation"));
		m_Significance.load(XmlUtil.getSingleNode(node, "required"));
		Node valNode = XmlUtil.getSingleNode(node, "validation");
		m_Validation.load(valNode);

		if (m_Validation.m_csText.length()>0) {
			m_ValidationMsg = XmlUtil.getAttribute(valNode, "msg");
		}

		m_Caption = XmlUtil.getAttribute(node, "caption");
		m_help = XmlUtil.getAttribute(node, "help");
		m_hint = XmlUtil.getAttribute(node, "hint");
	}

	// -----------------------------------------------------
	// Persistent object interface
	@Override
	public short getID() {
		return 0x0026;
	}

	public void copyFrom(CffDataProperties datum) {
	}

	public void setScope(short scope) {
		m_sDataIdScope = scope;
	}

	public short getScope() {
		return m_sDataIdScope;
	}

	//
	// Specific methods for the class.
	//

	public void setData(ClsData clsData) {
		m_data = clsData;
	}

	public ClsData getData() {
		return m_data;
	}

	@Override
	public short getDataType() {
		return m_sDataType;
	}

	@Override
	public double getDouble() {
		double dbl = 0;

		if(m_data!=null){
			dbl = m_data.getDouble();
		}

		return dbl;
	}

	@Override
	public int getInt() {
		int i = 0;

		if(m_data!=null){
			i = m_data.getInt();
		}

		return i;
	}

	@Override
	public String getValue() {
		String r = "";

		if(m_data!=null){
			r = m_data.getValue();
		}

		return r;
	}

	@Override
	public void setValue(String value) {
		if(m_data!=null){
			m_data.setValue(value);
		}
	}

	public boolean setValue(Variant variant) {
		if(variant == null || variant.getValue() == null){
			return false;
		}
		if(variant.getValue().getClass() == String.class){
			this.setValue((String)variant.getValue());
		}
		return true;
	}

	@Override
	public boolean getBool() {
		return false;
	}

	public TextMask getTextMask() {
		return textMask;
	}

	public void ClearRecalcTree(boolean bWithChildren) {
	}

	public boolean isAcceptFreeText() {
		return m_sEditOptions.editExtensions() == CFF_EE_ALLOW_FREE_TEXT
				&& (IsDate() || IsNumeric() || IsTextMask());
	}

	public boolean getFreeTextMode() {
		return isFreetextMode;
	}

	public void setFreeTextMode(boolean flag) {
		isFreetextMode = flag;
	}

	public void calcFirstActivation(FieldObject field) {
		if (firstActivation && Calculated() && isEmpty()) {
			field.getImage().renewDatumValue(field);
		}
		firstActivation = false;
	}

	public boolean loadStringContent(JSource source, int contentLength) {
		setValue(source.ReadCString(contentLength));
		return true;
	}

	public boolean loadSignatureContent(JSource source, int contentLength) {
		return false; // not kept: the reader skips it
	}

	public boolean loadImagecontent(JSource source, int contentLength) {
		return false; // not kept: the reader skips it
	}

	public boolean loadEngineContent(JSource source, int contentLength) {
		return true;
	}

	@Override
	public boolean isOverride() {
		return isFreetextMode;
	}

	public void setIntelliCopyValue() {
		DatumModel oModel = getDataModel();
		String sss = getValue().trim();
		String ss = oModel.intelliFillString.trim();
		if (sss.length() == 0 && ss.length() == 0 && m_lookupField != null) {
			ss = m_lookupField.getItem(0).trim();
		}
		if (sss.length() > 0 && !ss.equalsIgnoreCase(sss)) {
			// Removing initial value if present.
			if (ss.indexOf(sss) > -1) {
				ss = ss.replace(sss, "").trim();
			}
		}
		setValue(ss);
	}

	/**
	 * The combo box model backed by this datum.
	 *
	 */
	public class DatumModel extends AbstractListModel implements ComboBoxModel {
		CffDataProperties dataIntellifill = null;
		String intelliFillString = "";
		int fixedSize = -1;
		String fixedItems[];

		DatumModel() {

		}

		public void setIntelliFillString(String value) {
			intelliFillString = value;
		}

		public String getIntelliFillString() {
			return intelliFillString;
		}

		@Override
		public Object getElementAt(int index) {
			if (fixedSize > -1) {
				return fixedItems[index];
			}
			if (m_lookupField != null) {
				if (intelliFillString.length() > 0) {
					if (index == 0) {
						return intelliFillString;
					}
					if (index == 1) {
						return "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";
					}
					index -= 2;
				}
				return m_lookupField.getItem(index);
			}
			return null;
		}

		@Override
		public int getSize() {
			// If this data doesn't have a lookup field
			// then we create it.
			createLookupData();
			int size = 0;
			short editOptions = m_sEditOptions.listLoadOption();
			switch (editOptions) {
			case CFF_LLO_FIXED:
				if (fixedSize == -1) {
					if (m_ListItems != null && m_ListItems.length() > 0) {
						fixedItems = m_ListItems.split("\r\n");
						fixedSize = fixedItems.length;
					} else {
						fixedSize = 0;
					}
				}
				size = fixedSize;
				break;
			case CFF_LLO_EXTERNAL:
			case CFF_LLO_EXTERNAL_HISTORY:
				size = m_lookupField.getComboSize();
				if (intelliFillString.length() > 0) {
					size += 2;
				}
				break;
			default:
				if (intelliFillString.length() > 0) {
					size += 2;
				}
				break;
			}
			return size;
		}

		@Override
		public void setSelectedItem(Object anItem) {
			if (anItem != null) {
				String value = anItem.toString();
				if (textMask != null && !isOverride()) {
					value = textMask.apply(value.toCharArray());
					value = textMask.getUnmaskedValue();
				}
				String currentData = getValue();
				if (value.startsWith("- - - - - ")) {
					setValue(currentData);
				} else {
					setValue(value);
				}
			}
		}

		@Override
		public Object getSelectedItem() {
			return getValue();
		}

		public void setListChanged() {
			if (m_lookupField != null) {
				fireContentsChanged(this, 0, m_lookupField.toArray().length);
			}
			if (m_ListItems.length() > 0) {
				fireContentsChanged(this, 0, m_ListItems.length());
			}
		}

		/**
		 * Creates the lookup field if it does not exist yet.
		 */
		public void createLookupData() {
			if (m_lookupField == null) {
				boolean needToSort = false;
				short opt = m_sEditOptions.sort();
				if (opt == CFF_CB_SORT) {
					needToSort = true;
				}
				m_lookupField = FieldsLookUpManager.getInstance().connect(
						m_ListTag, needToSort);
				if (m_lookupField == null) {
					m_lookupField = new LookUpField(null, needToSort); // this
																		// is
																		// just
																		// a
																		// first
																		// initialization.
				}
			}
		}
	}

	private DatumModel dataModel;
	public LookUpField m_lookupField;

	public DatumModel getDataModel() {
		if (dataModel == null) {
			dataModel = new DatumModel();
		}
		return dataModel;
	}

	public boolean hasDataModel() {
		return dataModel != null;
	}

	/**
	 * Fires the change in the combo box data model, if any.
	 */
	public void updateDataModel() {
		if (dataModel != null) {
			dataModel.setListChanged();
		}
	}

	public void setDataModelIntellifill(String intelliFill) {
		dataModel.setIntelliFillString(intelliFill);
	}

	/**
	 * Adds an item on the list history for history type lookup field.
	 */
	public void addLookupItem(String item) {
		if (m_lookupField != null && item != null && item.length() > 0) {
			if(!m_lookupField.isLocked()){
				m_lookupField.addItem(item);
			}
		}
	}

	public void runIntelliFill(boolean overwrite, CffFieldProperties properties) {
		runIntelliFill(true, overwrite, properties);
	}

	public void runIntelliFill(CffFieldProperties properties) {
		runIntelliFill(false, false, properties);
	}

	public void runIntelliFill(boolean setValue, boolean overwrite, CffFieldProperties properties) {
		// Without a data model, a datum that already has a value is not
		// refilled unless a value set is requested.
		if (!hasDataModel() && getValue().length() > 0 && setValue == false) {
			return;
		}
		CffScript oScript = null;
		if (Intellifilled()) { // Is intellifill defined in properties?
			oScript = m_IntelliFill;
		} else if (m_Calculation.getCode().length() > 0) {
			// Is Calculation defined in properties?
			oScript = m_Calculation;
		}
		// We don't have intellifill neither calculation for this datum?. Return.
		JLanForm oForm = MainPanel.getInstance().getCurrentForm();
		if (oScript == null || oForm == null) {
			return;
		}

		Variant varResult = new Variant();

		CScriptInfo scriptInfo = new CScriptInfo();
		scriptInfo.m_pRdDatum = this;
		scriptInfo.m_Ignore = false;
		scriptInfo.m_pRdField = properties;
		scriptInfo.m_pScript = oScript;
		scriptInfo.currentPage = getData()._intPage;
		boolean success = oForm.RunScript(varResult, scriptInfo);
		String sOldValue = getValue().trim();

		if (success) {
			if (varResult.getValue() != null) {
				if (hasDataModel()) {
					String strIntellifill = "";
					if (m_IntelliFill.getCode().length() > 0) {
						strIntellifill = getValue();
					}
					if (varResult.getValue().toString().length() > 0) {
						if (strIntellifill.length() > 0
								&& !strIntellifill.endsWith(varResult
										.getValue().toString())) {
							strIntellifill += "\r\n"
									+ varResult.getValue().toString();
						} else {
							strIntellifill = varResult.getValue().toString();
						}
					}
					setDataModelIntellifill(strIntellifill);
					if (setValue && (sOldValue.length()==0 || (sOldValue.length()>0 && overwrite))) {
						success = setValue(varResult);
					}
				} else {
					if (getValue().length()==0) {
						success = setValue(varResult);
					}
				}
			}
		}

	}

}
