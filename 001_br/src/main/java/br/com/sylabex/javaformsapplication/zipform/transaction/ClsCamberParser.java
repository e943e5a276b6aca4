/*
 * Reads form metadata from a property set stream with Apache POI HPSF and stores it in public
 * fields. parseByte takes the first section and reads property ids 2 to 15 in order into the
 * fields, trimming the title and building _libraryVersion from the integers at ids 5 and 6.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;

public class ClsCamberParser
{
	public String _title, _category, _libraryName;
	public ClsVersion _libraryVersion;
	public boolean _isMandatory;
	public int _formType;
	public Date revision;
	public boolean _formVisible;
	public String _logos;
	public String _formNumber, _formRevision, _formId;
	public short _formVersion;

	public void parseByte(byte[] dataStream)
	{
		// Any exception, such as a missing property or a value of another type than the cast
		// expects, is swallowed: fields set before it keep their new values and the rest keep
		// their earlier ones.
		try
		{
			int major, minor;
			PropertySet property;
			Section section;
			
			property=PropertySetFactory.create(new ByteArrayInputStream(dataStream));
			section=property.getFirstSection(); 
			_title=section.getProperty(2).toString();
			_title = _title.trim();
			_category=section.getProperty(3).toString();
			_libraryName=section.getProperty(4).toString();
			major=(Integer) section.getProperty(5);
			minor=(Integer) section.getProperty(6);
			_libraryVersion=new ClsVersion(major, minor);
			revision=(Date) section.getProperty(7);
			_isMandatory=(Boolean) section.getProperty(8);
			_formType=(Integer) section.getProperty(9);
			_formVisible=(Boolean) section.getProperty(10);
			_logos=section.getProperty(11).toString();
			_formNumber=section.getProperty(12).toString();
			_formRevision=section.getProperty(13).toString();
			_formId=section.getProperty(14).toString();
			// Narrowing to short keeps only the low 16 bits of the stored integer.
			_formVersion=((Integer) section.getProperty(15)).shortValue();
		}
		catch (Exception err)
		{
		}
	}
}
