package com.norralix.docmanager;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 *  DMFile class is used to represent file object in the tree view of DocManager.
 */
public class DMFile extends DMObject {
	
	private static final ImageIcon pdfIcon = Resources.getImageResource("pdf16.gif");
	private static final ImageIcon pngIcon = Resources.getImageResource("png16.png");
	private static final ImageIcon docIcon = Resources.getImageResource("doc16.gif");
	private static final ImageIcon xclIcon = Resources.getImageResource("excel16.gif");
	private static final ImageIcon pptIcon = Resources.getImageResource("powerpoint16.gif");
	private static final ImageIcon genIcon = Resources.getImageResource("gen16.png");
	private static final ImageIcon fetchIcon = Resources.getImageResource("fetch.png");
	
	private String display;
	private String extension;
	private Date created;			// created date
	private Date updated;			// last updated date
	private int version;
	private long totalSize;			// total size of all versions  
	private int versionCount;		// number of version items
	private ImageIcon icon;			// object icon to render
	private File cachedFile;		// the physical file associated with this object
	private boolean isVersionItem;  // true if it is just a version item (not a main one)
	private SimpleDateFormat displayFmt;
	private long size;
	
	/**
	 * Constructor building the file object from its parts
	 * @param parts
	 */
	public DMFile(FileParts parts) {
		// The base display value is "name.ext". With an empty extension this gives a trailing dot,
		// for example "report.", which getFullName strips.
		super(parts.name + "." + parts.ext, parts.id, parts.parentId, parts.pos);
		// Each object gets its own formatter, so no formatter is shared between objects.
		displayFmt = new SimpleDateFormat("MM/dd/yyyy");
		
		display = parts.name;
		extension = parts.ext;
		size = parts.size;
		created = parts.created;
		updated = parts.updated;
		version = parts.ver;
		totalSize = parts.totalSize;
		versionCount = parts.verCount;
		
		// isVersionItem is still false here, so a file with more than one version gets the
		// combined icon until setIsFileVersion(true) is called.
		icon = selectIcon();
	}
	
	/**
	 * Return the final icon to display for this object
	 * @return 
	 */
	private ImageIcon selectIcon() {
		ImageIcon result = getBaseIcon();
		
		if (!isVersionItem && versionCount>1) {
			int width = result.getIconWidth();
			int height = result.getIconHeight();
			int newWidth = width + fetchIcon.getIconWidth();
			// The combined image is as wide as both icons together and as tall as the base icon.
			BufferedImage dest = new BufferedImage(newWidth, height, BufferedImage.TYPE_INT_ARGB);
	        Graphics2D g2d = dest.createGraphics();
	        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	        
	        fetchIcon.paintIcon(null, g2d, 0, 0);
	        result.paintIcon(null, g2d, width, 0);
	        result = new ImageIcon(dest);
		}
		
		return result;
	}
	
	/**
	 * Return the icon based on the file type
	 * @return
	 */
	private ImageIcon getBaseIcon() {
		ImageIcon result;
		
		if ("pdf".equalsIgnoreCase(extension)) { 
			result = pdfIcon;
		}
		else if ("png".equalsIgnoreCase(extension)) { 
			result = pngIcon;
		}
		else if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
			result = pngIcon;
		}
		else if ("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension)) { 
			result = docIcon;
		}
		else if ("xls".equalsIgnoreCase(extension) || "xlsx".equalsIgnoreCase(extension)) { 
			result = xclIcon;
		}
		else if ("ppt".equalsIgnoreCase(extension) || "pptx".equalsIgnoreCase(extension)) { 
			result = pptIcon;
		}
		else {
			result = genIcon;
		} 
		
		return result;
	}
	
	/**
	 * This is a convenient method to return user defined representation of the object.
	 * @return
	 */
	public String toString() {
		return display;
	}
	
	public ImageIcon getIcon() {
		return icon;
	}
	
	public boolean canRename() {
		return true;  // can always be renamed
	}
	
	public boolean isFolder() {
		return false;
	}
	
	public boolean isFileVersion() {
		return isVersionItem;
	}
	
	public void setIsFileVersion(boolean value) {
		// The icon is rebuilt because whether it gets the version overlay depends on this flag.
		isVersionItem = value;
		icon = selectIcon();
	}
	
	/**
	 * Rename this object to a new name
	 * @param ws - web service driver handler
	 * @param newName - new name to assign
	 * @param tag - tag to identify the rename to filter out
	 * @return Status.OK if everything is successful
	 */
	public DMObject.Status rename(WebServices ws, String newName, String tag) {		
		if (ws.RenameFile(id, version, parentId, newName, tag)) {
			display = newName;
			obj = newName + "." + extension;
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/** 
	 * Delete this object from the database.  The version number is only
	 * passed for a version item; otherwise 0 is passed.
	 * @param ws - web service driver handler
	 * @return Status. OK if successful or Status.ERR otherwise
	 */
	public DMObject.Status delete(WebServices ws) {
		// Version 0 asks for the whole file to be deleted. A version item sends its own version
		// number so that only that version is removed.
		if (ws.DeleteFile(id, isVersionItem ? version : 0)) {
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/**
	 * Objects cannot be added to a file; always returns Status.NA.
	 * @param ws
	 * @param se
	 * @param pos
	 * @return
	 */
	public DMObject.Status add(WebServices ws, DMObject se, float pos) {
		return DMObject.Status.NA;
	}
	
	public DMObject.Status addFromVersion(WebServices ws, DMObject se, float pos) {
		return DMObject.Status.NA;
	}
	
	/**
	 * Move this object to another position. If the new position is under the same parent,
	 * only index order is affected.  If the new position under a new parent, the item must
	 * be added to the new parent and removed from the old parent.
	 * @param ws - web service driver handler
	 * @param parentId - the new parent node ID to move to
	 * @param pos - the new index position
	 * @return Status.OK if the item is successfully moved to the new location.
	 */
	public DMObject.Status move(WebServices ws, long parentId, float pos) {
		boolean result = false;
		
		if (this.parentId == parentId) {
			result = ws.ChangeFileOrder(id, pos);
		}
		else {
			result = ws.MoveFile(id, parentId, pos, display);
		}
		
		if (result) {
			this.parentId = parentId;
			position = pos;
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/**
	 * Convert this item to a version item under another file (refID)
	 * @param ws - webservice instance to perform network hits
	 * @param refID - the reference ID to put this object reated under
	 * @param folderId - the destination parent ID
	 * @param pos - the new index position
	 * @return DMObject.Status.OK on success; DMObject.Status.ERR otherwise
	 */
	public DMObject.Status toVersion(WebServices ws, long refID, long folderId, float pos) {
		int result = ws.File2Version(id, version, parentId, refID, folderId, pos);
		if (result>0) {
			id = refID;
			version = result;
			isVersionItem = true;
			versionCount = result; // record total number of items in the refenced file
			parentId = folderId;
			position = pos;
			totalSize = size;
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/**
	 * Convert this item from a version item to a main file item under a folder.
	 * @param ws - webservice instance to perform network hits
	 * @param folderId - new (destination) folder's ID
	 * @param pos - the new index position
	 * @return DMObject.Status.OK on success; DMObject.Status.ERR otherwise
	 */
	public DMObject.Status toFile(WebServices ws, long folderId, float pos) {
		long result = ws.Version2File(id, version, parentId, folderId, pos);
		if (result>0) {
			id = result;
			version = 1;
			parentId = folderId;
			position = pos;
			isVersionItem = false;
			versionCount = 1;
			totalSize = size;
			return DMObject.Status.OK;
		}
		return DMObject.Status.ERR;
	}
	
	/**
	 * Download file from the server
	 * @param ws - a web service driver object
	 * @return a physical file on the local client to reflect the document
	 * from the server.
	 */
	public String download(WebServices ws) {
		return ws.GetDocumentContent(id, version);
	}
	
	/**
	 * Return the full file name including the extension.  A trailing . is
	 * dropped when there is no extension.
	 * @return the full name containing . and extension.
	 */
	public String getFullName() {
		if (obj.endsWith(".")) {
			return obj.substring(0, obj.length()-1);
		}
		return obj;
	}
	
	/**
	 * Retrieve the name (without the extension)
	 * @return the file name withour extension
	 */
	public String getName() {
		return display;
	}
	
	/**
	 * Retrieve the extension of file
	 * @return the file extension
	 */
	public String getExtension() {
		return extension;
	}
	
	/**
	 * Get the size of the file
	 * @return
	 */
	public long getSize() {
		return size;
	}
	
	/**
	 * Get the version number of this file.
	 * @return
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * Set the new position (index) in the display list
	 * @param pos
	 */
	public void setPosition(float pos) {
		position = pos;
	}
	
	public void setTotalSize(long size) {
		totalSize = size;
	}
	
	/**
	 * Get the total size of all versions associated with this file
	 * @return
	 */
	public long getTotalSize() {
		return totalSize == 0 ? size : totalSize;
	}
	
	public void setVersionCount(int count) {
		versionCount = count;
	}
	
	public int getVersionCount() {
		return versionCount;
	}
	
	/**
	 * Get the created date in proper format
	 * @return formated, created date
	 */
	public String getCreatedDate() {
		return displayFmt.format(created);
	}
	
	/**
	 * Get the last updated date in proper format
	 * @return formated, updated date
	 */
	public String getUpdatedDate() {
		return displayFmt.format(updated);
	}
	
	/**
	 * Associate this remote object with a local file
	 * @param file
	 */
	public void setCachedFile(File file) {
		cachedFile = file;
	}
	
	/**
	 * Get the physical file of this remote object; returns null
	 * if the file does not exist or cannot be read
	 * @return
	 */
	public File getCachedFile() {
		if (cachedFile!=null && cachedFile.exists() && cachedFile.canRead()) {
			return cachedFile;
		}
		return null;
	}

	/**
	 * Get the list of items that consist the file version (old versions of file)
	 * @param ws
	 * @return
	 */
	public DMFile[] getVersions(WebServices ws) {
		Node refNode = ws.GetFileVersions(id);
		if (refNode!=null) {
			NodeList nodes = refNode.getChildNodes();
			DMFile[] result = new DMFile[nodes.getLength()];
			for (int ndx=0; ndx<nodes.getLength(); ndx++) {
				Node refChild = nodes.item(ndx);
				FileParts parts = new FileParts(refChild);
				parts.parentId = parentId; // assign parent ID
				parts.pos = position;
				parts.verCount = versionCount;
				result[ndx] = new DMFile(parts);
				result[ndx].setIsFileVersion(true);
			}
			return result;
		}
		return new DMFile[0];
	}
}
