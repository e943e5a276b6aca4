/*
 * Reads a transaction summary from a DOM node into fields inherited from ClsTransactionBase.
 * loadXml walks the node's direct children and matches tag names case-insensitively. It copies
 * text into the matching field, strips file-name characters from the name, reads address parts
 * from a nested property element, turns the modified date into a Date, and parses two boolean
 * flags. Children with other names, including whitespace text nodes, are skipped. The GUID is
 * stored as read, so MakeEmbrace has to be called separately to get the braced form.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ClsZFOTransactionDetail extends ClsTransactionBase
{
	/**
	 * One formatter per object. It parses in the JVM's default time zone, and because
	 * DateFormat.parse reads from the start of the string, trailing text after the seconds is
	 * ignored.
	 */
	DateFormat ZFOdateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	/**
	 * MakeEmbrace - Wraps the transaction GUID in curly braces where they are missing
	 * 
	 */
	public void MakeEmbrace()
	{
		// The braces are checked anywhere in the string, so "a}" becomes "{a}" and an empty GUID
		// becomes "{}".
		if(_strGuId.toString().indexOf("{") == -1)
			_strGuId = "{" + _strGuId;
		if(_strGuId.toString().indexOf("}") == -1)
			_strGuId = _strGuId + "}";
	}
	
	//===============================================================================================================================
	/**
	 * toString
	 * 
	 * @return String
	 * 
	 */
	@Override
	public String toString()
	{
		// Whenever the object is converted to text it shows the name, which has already had its
		// file-name characters removed if it came through loadXml.
		return _strName;
	}
	
	//===============================================================================================================================
	/**
	 * loadXml - Loads values from Node into the object's variables
	 * 
	 * @param transNode Node
	 * @param doc ClsXmlDocument
	 */
	@Override
	public void loadXml(Node transNode, ClsXmlDocument doc)
	{		
		// If a tag name appears more than once among the children, the last occurrence wins,
		// because each match overwrites the field.
		for(Node TransactionData=transNode.getFirstChild(); TransactionData != null; TransactionData=TransactionData.getNextSibling())
		{			
			if(TransactionData.getNodeName().compareToIgnoreCase("ID") == 0)
			{
				// Stored without braces being added.
				_strGuId = TransactionData.getTextContent();
			}
			else if (TransactionData.getNodeName().compareToIgnoreCase("NAME") == 0)
			{
				_strName = TransactionData.getTextContent();
				// Runs right after the name is read, so _strName never holds the removed
				// characters once it has been loaded.
				decodeTransactionName();
			}
			else if (TransactionData.getNodeName().compareToIgnoreCase("property") == 0)
			{
				// Only the direct children of property are examined. Unknown tags inside it leave
				// the address fields untouched.
				for(Node formPropertyAdd=TransactionData.getFirstChild(); formPropertyAdd != null; formPropertyAdd=formPropertyAdd.getNextSibling())
				{					
					if(formPropertyAdd.getNodeName().compareToIgnoreCase("ADDRESS") == 0)
					{
						_strAddress =formPropertyAdd.getTextContent();
					}
					else if(formPropertyAdd.getNodeName().compareToIgnoreCase("CITY") == 0)
					{
						_strCity =formPropertyAdd.getTextContent();
					}
					else if(formPropertyAdd.getNodeName().compareToIgnoreCase("STATE") == 0)
					{
						_strState =formPropertyAdd.getTextContent();
					}
					else if(formPropertyAdd.getNodeName().compareToIgnoreCase("ZIP") == 0)
					{
						_strZip =formPropertyAdd.getTextContent();
					}
				}
			}
			
			else if(TransactionData.getNodeName().compareToIgnoreCase("TransactionType") == 0)
			{
				_strTransactionType = TransactionData.getTextContent();
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("PropertyType") == 0)
			{
				_strPropertyType = TransactionData.getTextContent();
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("Buyer") == 0)
			{
				_strBuyer = TransactionData.getTextContent();			
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("Seller") == 0)
			{
				_strSeller = TransactionData.getTextContent();			
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("ModifiedDate") == 0)
			{
				// Becomes null when the text cannot be parsed.
				DateModified = formatZipStringToDate(TransactionData.getTextContent());	
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("ModifiedBy") == 0)
			{
				_strModifiedBy = TransactionData.getTextContent();
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("Status") == 0)
			{
				_strStatus = TransactionData.getTextContent();
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("hasSignixStatus") == 0)
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case. Any other
				// text, including an empty value, gives false.
				_hasSignixStatus = Boolean.parseBoolean(TransactionData.getTextContent());
			}
			else if(TransactionData.getNodeName().compareToIgnoreCase("hasCyberSecurity") == 0)
			{
				_hasCyberSecurity = Boolean.parseBoolean(TransactionData.getTextContent());
			}
		}
	}
		
	//===============================================================================================================================
	/**
	 * saveXml
	 * Description: Does nothing for this transaction type
	 * 
	 * @param transNode
	 * @param doc
	 * 
	 */
	@Override
	public void saveXml(Node transNode, Document doc)
	{		
	}
	//===============================================================================================================================
	/**
	 * Description: Removes characters that are not allowed in file names from the transaction name
	 * 
	 */
	public void decodeTransactionName()
	{
		// Every occurrence of each of the nine characters is removed, not replaced, so "A/B:C?"
		// becomes "ABC".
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
	//===============================================================================================================================
	/**
	 * setValueAt
	 * 
	 * @param value
	 * @param row
	 * @param col
	 * 
	 */
	public void setValueAt(Object value, int row, int col)
	{		
	}
	
	//===============================================================================================================================
	/**
	 * Parses a ZFO date string and shifts it by the current local time zone offset.
	 * Returns null if the string cannot be parsed.
	 */
	public Date formatZipStringToDate(String zipString) {
		Date ret = null;
		try 
		{
			// A ParseException here is caught below, the stack trace is printed, and null is
			// returned.
			Date date = ZFOdateFormat.parse(zipString);
			TimeZone tz = TimeZone.getDefault();
			// The current offset of the default zone is added to the parsed instant. That is the
			// offset at the moment of the call, not at the parsed time. With a zone at UTC-3,
			// getOffset returns -10800000 ms, so a parsed 10:00 ends up as 07:00.
			ret = new Date(date.getTime() + tz.getOffset(new Date().getTime()));
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return ret;
	}
	//===============================================================================================================================
}
