/*
 * Holds one form's reference id, description, PDF file name, detail, version, selected pages and
 * per-recipient view map until the Signix XML is built. Each setter only stores its value, with no
 * checks.
 */
package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.util.Map;

/**
 * Keeps pdf, members, signing fields and other signing information temporarily
 * until it is converted to a Signix Xml structure.
 */
public class SignForm 
{
	private String refID;
	private String description;
	private int formIndex;
	private String fileName;
	private String detail;
	private String version;
	private String selectedPages; // selected pages list
	
	private Map<RecipientBase, ViewItem> views; 

	public SignForm(){ }

	public String getRefID()
	{
		return refID;
	}
	public void setRefID(String id)
	{
		this.refID = id;
	}

	public String getDesc()
	{
		// Each read passes the stored description through ESignaturesUtil.restrictTo with a limit
		// of 100, while the setter keeps the full text.
		return ESignaturesUtil.restrictTo(description, 100);
	}
	public void setDesc(String name)
	{
		this.description = name;
	}

	public byte[] getPDFBytes()
	{
		// The bytes are fetched through ESignaturesUtil from fileName on every call, so
		// setFileName must be called before this. Nothing is cached here.
		return ESignaturesUtil.getFileBytes(fileName);
	}

	public int getId()
	{
		return formIndex;
	}
	
	public void setId(int index)
	{
		formIndex = index;
	}
	
	public void setFileName(String name)
	{
		fileName = name;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}
	
	public String getDetail()
	{
		return detail;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getSelectedpages()
	{
		return selectedPages;
	}
	
	public void setSelectedpages(String selectedPages)
	{
		this.selectedPages = selectedPages;
	}

	public void setViews(Map<RecipientBase, ViewItem> views)
	{
		this.views = views;
	}
	
	public Map<RecipientBase, ViewItem> getViews()
	{
		return views;
	}

}
