/*
 * Describes one library and its forms, and maps them to and from a "library" XML element. save and
 * load handle the attributes and the encoded description text. saveLibAndForms and loadLibAndForms
 * wrap these and add a nested "forms" element with one header per form. Addendum forms are
 * collected on first query and cached, so forms added after that are not seen. Sorting and
 * toString both use "name - description".
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClsLibraryDetail implements Comparable<ClsLibraryDetail> {

	public ClsLibraryDetail() {
	}

	public String _strGuId = "";
	public String _strName = "";
	public String _strFullName = "";
	public String _strDescription = "";
	public String _strVersion = "";
	public String _strLocalLibraryXml = "";
	public Boolean _boolWasLoaded = false;

	public String _strLibColor = "";
	public String _strRevisionUrl = "";

	public String _strExpiredDate = "";
	public String _strStatus = "";
	public String _strReplacedBy = "";
	public String _strReplacedProductId = "";

	public int wasAdded = 0;
	public ArrayList<ClsFormDetail> _forms = new ArrayList<ClsFormDetail>();
	
	/**
	 * Null means the addendum cache has not been built yet.
	 */
	protected ArrayList<ClsFormDetail> _addendums = null;
	
	public boolean _notUseAddenda = false;
	/**
	 * True only when load found a non-empty notUseAddenda attribute, so an explicit false can be
	 * told apart from an absent one.
	 */
	public boolean _notUseAddendaSet = false;
	
	public String toString() {
		return _strName + " - " + _strDescription;
	}

	public Element save(Node root) {
		Document doc = root.getOwnerDocument();
		Element lib = doc.createElement("library");
		root.appendChild(lib);

		lib.setAttribute("GUID", _strGuId);
		lib.setAttribute("name", _strName);
		lib.setAttribute("fullName", _strFullName);
		lib.setAttribute("version", _strVersion);
		lib.setAttribute("bgcolor", _strLibColor);
		// The description is stored XML-encoded as element text, and load decodes it.
		lib.setTextContent(XmlUtil.xmlEncode(_strDescription, false));

		lib.setAttribute("ExpiredDate", _strExpiredDate);
		lib.setAttribute("Status", _strStatus);
		lib.setAttribute("WasAdded", String.valueOf(wasAdded));
		lib.setAttribute("ReplacedBy", _strReplacedBy);
		lib.setAttribute("ReplacedId", _strReplacedProductId);
		lib.setAttribute("notUseAddenda", String.valueOf(_notUseAddenda));
		return lib;
	}

	public void load(Element lib) {
		_strGuId = lib.getAttribute("GUID");
		_strName = lib.getAttribute("name");
		_strFullName = lib.getAttribute("fullName");
		_strVersion = lib.getAttribute("version");
		_strLibColor = lib.getAttribute("bgcolor");
		_strExpiredDate = lib.getAttribute("ExpiredDate");
		_strDescription = XmlUtil.xmlDecode(lib.getTextContent()); 
		_strStatus = lib.getAttribute("Status");
		String sAdded = lib.getAttribute("WasAdded");
		// A missing or blank WasAdded reads as 0; non-numeric text throws NumberFormatException.
		if (sAdded == null || sAdded.trim().length() == 0)
			sAdded = "0";
		wasAdded = Integer.parseInt(sAdded);
		_strReplacedBy = lib.getAttribute("ReplacedBy");
		_strReplacedProductId = lib.getAttribute("ReplacedId");
		
		String notUseAddenda = lib.getAttribute("notUseAddenda");
		// An empty attribute keeps the current values; "true" in any case sets true, and anything
		// else sets false.
		if (notUseAddenda.length() > 0) {
			_notUseAddenda = Boolean.parseBoolean(notUseAddenda);
			_notUseAddendaSet = true;
		}
	}

	/**
	 * Uppercases the GUID and adds missing braces, e.g. "ab-12" gives "{AB-12}" and "{ab" gives
	 * "{AB}".
	 */
	public void MakeEmbrace(){
    	this._strGuId =	_strGuId.toUpperCase();
		if (_strGuId.toString().indexOf("{")==-1 )
			this._strGuId = "{" + _strGuId ;
		if (_strGuId.toString().indexOf("}")==-1 )
			this._strGuId =	_strGuId + "}" ;
		}
	
	public void saveLibAndForms(Element libraries){
		Element lib = this.save(libraries);
		Document doc = lib.getOwnerDocument();
		
		 // The forms element is written even when there are no forms.
		 Element forms = doc.createElement("forms");
				lib.appendChild(forms);
				if(this._forms != null){
				for (ClsFormDetail form : _forms)
					form.saveXmlHeader(forms, doc);
				}
	} 
	
	public void loadLibAndForms(Element nodeLib){
		
		// Loaded first so that _strGuId is set before each form takes it as its library id.
		this.load(nodeLib);

    	// Searches all descendants but reads only the first "forms" match; children that are not
    	// elements, such as whitespace, are skipped.
    	NodeList formRoot = nodeLib.getElementsByTagName("forms");
        
        if(formRoot.getLength()>0)
        {
        NodeList formsList = formRoot.item(0).getChildNodes();
        for (int i = 0; i < formsList.getLength(); i++) {
			Node form = formsList.item(i);
			if (form != null && form.getNodeType() == Node.ELEMENT_NODE){
				ClsFormDetail oForm = new ClsFormDetail(null);
				oForm._strLibraryId = _strGuId;
				oForm.loadXmlHeader((Element) form);
				this._forms.add(oForm);
			}
		}}
        
	}
	
	/**
	 * Compares the "name - description" text, so ordering is case-sensitive by name, then
	 * description.
	 */
	public int compareTo(ClsLibraryDetail other) {
		return toString().compareTo(other.toString());
	}
	
	/**
	 * Blank input keeps the old expiry; other input is stored untrimmed.
	 */
	public void setTestDateExpired(String DateExpired){
	    	if(DateExpired.trim().length()>0){
	    		String str_date=DateExpired;
		    	this._strExpiredDate = str_date;
		    }
	}

	private void findAddendums()
		{
		_addendums = new ArrayList<ClsFormDetail>();
		// form type 2 marks an addendum
		for (ClsFormDetail form : _forms)
			if (form._FormType == 2)
				_addendums.add(form);
		Collections.sort(_addendums);
		}
	
	public boolean hasAddendum()
		{
		if (_addendums == null)
			findAddendums();
		return _addendums.size() > 0;
		}
	
	/**
	 * Returns the addendum only when exactly one exists; none or several gives null.
	 */
	public ClsFormDetail getAddendum()
		{
		if (_addendums == null)
			findAddendums();
		if (_addendums.size() == 0)
			return null;
		if (_addendums.size() == 1)
			return _addendums.get(0);
		return null;
		}

	/**
	 * Returns the cached list itself, so changes a caller makes alter the cache.
	 */
	public List<ClsFormDetail> getAddendumList()
		{
		if (_addendums == null)
			findAddendums();
		return _addendums;
		}
	}
