/*
 * Holds one transaction's metadata, reads it from and writes it to an XML transaction node, and
 * works out the .xzfx file path for it. loadXml reads the node's child elements, copies address
 * and party names from the document header, then takes the lock state and password from the
 * document's system details. saveXml writes the same elements back, stripping the name first.
 * Dates are stored as UTC strings and kept in memory shifted by the local zone offset;
 * formatZipStringToDate and formatDateToZipString apply that shift in opposite directions.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class ClsTransactionDetail extends ClsTransactionBase
{
	public boolean _Locked;
	public String _strPassword = "";
	public String _strZfxFileName = "";
	public String _strLocationOwnerId;
	
	public HashMap < Long, String > _globalData            = new HashMap < Long, String > ();
	public ArrayList < ClsFormDetail > _forms         = new ArrayList < ClsFormDetail >();
	
	File _fileStored;
	
	/**
	 * A file set through setStoredFile takes priority; otherwise the path is built from the name
	 * and GUID.
	 */
	public String getXzfxPath(){
		if (_fileStored != null) {
			return _fileStored.getPath();
		}
		return getInferredFileName();
	}
	
	public String getInferredFileName(){
		return getInferredFileName(true);
	}
	
	/**
	 * Needs _strGuId of at least 8 characters, or substring throws. Example: name "Smith" with
	 * GUID "{1234abcd-…}" gives "Smith__{1234abc.xzfx", since an opening brace counts toward the
	 * 8.
	 */
	public String getInferredFileName(boolean fullPath){
		String path = "";
		
		if (fullPath){
			// Templates and local transactions sit in different folders, both taken from static
			// fields of MainPanel.
			path += isTemplate()?MainPanel._strTemplatePath:MainPanel._strLocalPath;
			path += File.separator;
		}
		 
		path += _strName + "__" + _strGuId.substring(0, 8) + ".xzfx";
		return path;
	}
	
	// library 
	public String _libraryGUID = "";
	
	//embrace the GUID with braces IF NEEDED
	public void MakeEmbrace()
	{	
		// Each brace is checked on its own, so "abc}" becomes "{abc}", and calling this again
		// changes nothing.
		if(_strGuId.toString().indexOf("{") == -1)
			_strGuId = "{" + _strGuId;
		if(_strGuId.toString().indexOf("}") == -1)
			_strGuId = _strGuId  + "}";
	}
	
	
	@Override
	public String toString()
	{
		return _strName;
	}
	
	@Override
	public void loadXml(Node transNode, ClsXmlDocument doc)
	{
		_strGuId = ClsXmlDocument.getChildValue(transNode, "GUID");
		_strName = ClsXmlDocument.getChildValue(transNode, "name");
		// Strips characters before the name is used in the file name built by getInferredFileName.
		decodeTransactionName();
		_strModifiedBy = ClsXmlDocument.getChildValue(transNode, "ModifiedBy"); 

		_strStatus = ClsXmlDocument.getChildValue(transNode, "status"); 
		
		String strLastUpdate = ClsXmlDocument.getChildValue(transNode, "lastModified");
		// The lastModified element, parsed with the lastModified format, is preferred. The
		// LastUpdate element with the lastUpdate format is the fallback. If both are empty,
		// DateModified keeps its prior value.
		if(strLastUpdate != null && strLastUpdate.length() > 0)
		{
			DateModified = formatZipStringToDate(strLastUpdate, false);
		}
		else
		{
			strLastUpdate = ClsXmlDocument.getChildValue(transNode, "LastUpdate");
			
			if(strLastUpdate != null && strLastUpdate.length() > 0)
				DateModified = formatZipStringToDate(strLastUpdate, true);
		}
		
		_strLocationOwnerId = ClsXmlDocument.getChildValue(transNode, "locationOwnerId");
		retention = ClsXmlDocument.parseInt(ClsXmlDocument.getChildValue(transNode, "retention"), 0);
		String strOverride = ClsXmlDocument.getChildValue(transNode, "expirationOverride");
		// An empty override means none, and saveXml writes a null override as "", so it reads back
		// as null.
		expirationOverride = strOverride.length() > 0 ? formatZipStringToDate(strOverride, false) : null;
		
		_strAddress = doc.oHeader.Address._strAddress;
		_strCity = doc.oHeader.Address._strCity;
		_strState = doc.oHeader.Address._strState;
		_strZip = doc.oHeader.Address._strZip;
		// Name parts are joined with single spaces, so an empty middle name leaves a double space.
		_strBuyer = doc.oHeader.Buyer1._strFirstName + " " + doc.oHeader.Buyer1._strMiddleName + " " + doc.oHeader.Buyer1._strLastName;
		_strSeller = doc.oHeader.Seller1._strFirstName + " " + doc.oHeader.Seller1._strMiddleName + " " + doc.oHeader.Seller1._strLastName;
		// parseBoolean yields false for a missing element. saveXml writes these elements only when
		// true, so an absent flag reads back false.
		_hasSignixStatus = Boolean.parseBoolean(ClsXmlDocument.getChildValue(transNode, "hasSignixStatus"));
		_hasCyberSecurity = Boolean.parseBoolean(ClsXmlDocument.getChildValue(transNode, "hasCyberSecurity"));
		loadSystemInfo(doc);
	
	}
	
	public void loadSystemInfo(ClsXmlDocument doc){
		_Locked = doc.oSystemDetail._isLocked;
		_strPassword = doc.oSystemDetail._strPassword;
	}
	
	
	public void decodeTransactionName()
	{
		// Example: "a/b:c?" becomes "abc".
		_strName = _strName.replace("/", "");		
		_strName = _strName.replace("\\", "");		
		_strName = _strName.replace(":", "");		
		_strName = _strName.replace("*", "");		
		_strName = _strName.replace("?", "");		
		_strName = _strName.replace("\"", "");
		_strName = _strName.replace("<", "");		
		_strName = _strName.replace(">", "");		
		_strName = _strName.replace("|", "");	
		
	}
	
	@Override
	public void saveXml(Node transNode, Document doc)
	{
		Element node = doc.createElement("GUID");
		node.setTextContent(_strGuId);
		transNode.appendChild(node);
		
		node = doc.createElement("name");
		
		// Stripped again so the saved name matches the name used in the file path.
		decodeTransactionName();
		
		node.setTextContent(_strName);
		transNode.appendChild(node);
		
		node = doc.createElement("ModifiedBy");
		node.setTextContent(_strModifiedBy);
		transNode.appendChild(node);
		
		node = doc.createElement("lastModified");
		String strLastUpdate = formatDateToZipString(DateModified);
		node.setTextContent(strLastUpdate);
		transNode.appendChild(node);
		
		node = doc.createElement("retention");
		node.setTextContent(String.valueOf(retention));
		transNode.appendChild(node);
		
		node = doc.createElement("expirationOverride");
		strLastUpdate = formatDateToZipString(expirationOverride);
		node.setTextContent(strLastUpdate);
		transNode.appendChild(node);
		
		node = doc.createElement("status");
		node.setTextContent(_strStatus);
		transNode.appendChild(node);	
		
		if (_hasSignixStatus){
			node = doc.createElement("hasSignixStatus");
			node.setTextContent("true");
			transNode.appendChild(node);
		}
		
		if (_hasCyberSecurity){
			node = doc.createElement("hasCyberSecurity");
			node.setTextContent("true");
			transNode.appendChild(node);
		}
		
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		
	}
	
	
	/**
	 * Returns null if parsing fails, after printing the stack trace. The offset added is the
	 * default zone's offset at the current moment. For a zone at UTC-3 it is -10,800,000 ms.
	 */
	public Date formatZipStringToDate(String zipString, boolean useLastUpdateFormat)
	{
		Date ret = null;
		
		try 
		{
			Date date = null;
			if(!useLastUpdateFormat)
			{				
				date = lastModified.parse(zipString);
			}
			else
			{				
				date = lastUpdate.parse(zipString);
			}
			//date is in UTC time zone, need to convert to local timezone
			//db files expects local timezone
			
			TimeZone tz=TimeZone.getDefault();		 	
			// Moves the parsed UTC instant by the local offset, giving the local-time value that
			// the callers keep in memory.
			ret = new Date(date.getTime() + tz.getOffset(new Date().getTime()));
			
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	public String formatDateToZipString(Date date)
	{
		if(date != null)
		{
			//date is in local timezone, need to convert to UTC time zone
			TimeZone tz=TimeZone.getDefault();		 	
			// Reverses the shift in formatZipStringToDate. A date read and then written back gives
			// the same string as long as the zone offset is the same at both calls.
			Date ret = new Date(date.getTime() - tz.getOffset(new Date().getTime()));
			// Always uses the lastModified format, so a date read from a LastUpdate element is
			// saved in the lastModified format.
			return (lastModified.format(ret));
		}
		else
			return ("");
	}
	
	public void setStoredFile(File file) {
		this._fileStored = file;
	}

	public File getStoredFile() {
		return this._fileStored;
	}
	
	/**
	 * Submission status is stored in the _hasSignixStatus flag, which saveXml writes as
	 * hasSignixStatus.
	 */
	public boolean hasSubmissionStatus(){
		return _hasSignixStatus;
	}
	
	public boolean hasCyberSecurity(){
		return _hasCyberSecurity;
	}
	
	public void setHasSubmissionStatus(boolean val){
		_hasSignixStatus = val;
	}
	
	public void setHasCyberSecurity(boolean val){
		_hasCyberSecurity = val;
	}
	
}
