/*
 * Holds the details of a stored file or folder and fills them from a file name, from folder values
 * or from an XML element. Each public constructor first calls the private one, which sets the UTC
 * date format used when dates are parsed. The XML constructor reads each value as the text of the
 * first matching tag and converts it with a parse helper.
 */
package com.norralix.docmanager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileParts {
	public String name, ext;
	public long id, size;
	public int ver;
	public Date created = new Date(), updated = new Date();
	public long parentId;
	public float pos;
	public long totalSize;
	public int  verCount;
	public String nodeType;

	
	private DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private FileParts() {
		dbDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/*
	 * Split into file name and extension
	 */
	public FileParts(String fileName) {
		this();
		// Splits at the last dot: report.v2.pdf gives name report.v2 and ext pdf; a dot at index
		// 0, as in .profile, or no dot keeps the whole name with an empty ext.
		int idx = fileName.lastIndexOf('.');
		if (idx > 0 && idx < fileName.length()+1) {
			this.name = fileName.substring(0, idx);
			this.ext = fileName.substring(idx+1);
		} else  {
			this.name = fileName;
			this.ext = "";
		}
	}
	
	/*
	 * Create new folder structure
	 */
	public FileParts(String folderName, long folderId, long folderParentId, float folderPos) {
		this();
		this.name = folderName;
		this.id = folderId;
		this.parentId = folderParentId;
		this.pos = folderPos;
	}
	/*
	 * Pick up file details from an XML node
	 */
	public FileParts(Node node) {
		this();
		this.id = this.getChildLong(node, "ID");
		this.parentId = this.getChildLong(node, "ParentId");
		this.name = this.getChildValue(node, "Name");
		this.pos = this.getChildFloat(node, "Position");
		this.ext = this.getChildValue(node, "ContentType");
		this.size = this.getChildLong(node, "Size");
		this.ver = this.getChildInt(node, "Version");
		this.created = this.getChildDate(node, "Created");
		this.updated = this.getChildDate(node, "LastUpdated");		
		this.totalSize = this.getChildLong(node, "TotalSize");
		this.verCount = this.getChildInt(node, "VersionsCount");
		this.nodeType = this.getChildValue(node, "ItemType");
	}
	/**
	 * A missing tag yields an empty string, which makes this and the other numeric helpers throw
	 * NumberFormatException, so each numeric tag must be present.
	 */
	private int getChildInt(Node node, String name) {
	    String val = getChildValue(node, name);
		return Integer.parseInt(val);
	}
	private long getChildLong(Node node, String name) {
		String val = getChildValue(node, name);
		return Long.parseLong(val);
	}	
	private float getChildFloat(Node node, String name) {
		String val = getChildValue(node, name);
		return Float.parseFloat(val);
	}		
	private Date getChildDate(Node node, String name) {
		String val = getChildValue(node, name);
		Date result = new Date();
		try {
			// On a ParseException the result stays the current time; any text after the seconds
			// field is ignored by DateFormat.parse.
			result = this.dbDateFormat.parse(val);
		} catch (ParseException e) {
		}
		return result;
	}	
	private String getChildValue(Node node, String name) {
		if(node instanceof Element){
   		 Element ele = (Element) node;
   		 // getElementsByTagName searches all descendants, not only direct children, and the first
   		 // match in document order wins.
   		 NodeList nodes = ele.getElementsByTagName( name );
   		 if ( null!= nodes && nodes.getLength() > 0 ) {
			    return  nodes.item(0).getTextContent();
   		 }
   	}
   	return "";
	}	

}
