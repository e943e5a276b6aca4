/*
 * Base for a signature-related field placed on a document page. initialize parses a
 * semicolon-separated parameter string into role, type and flags; setArea stores the position in
 * unscaled units, and getBounds returns it scaled by the editor zoom. The active and included
 * flags together decide willBeSent, and a change of active is reported to the owning TabPanel and
 * the RecipientBase. storeState and restoreState snapshot active and optional for undo, while
 * subclasses render into the PDF, serialize to XML and JSON, and attach the recipient.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.ZFEditorKit;

import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.preview.TabPanel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SignField implements Comparable<SignField>
{
	protected int documentID = -1;
	protected int pageNumber;
	protected int xPosition;
	protected int yPosition;
	protected int width;
	protected int height;

	protected String role;
	protected String displayRole;
	protected String type;
	protected String displayType;
	protected String radioGroup;
	protected String rel;

	protected boolean active = true;
	private boolean oldActive = true;
	private TabPanel panel;
	
	protected RecipientBase recipient;
	/**
	 * Defaults to false, so a new field is not sent until setIncluded(true) is called.
	 */
	protected boolean included;
	protected boolean required;
	protected boolean optional = false;
	protected boolean oldOptional = false;
	protected boolean live = true;
	
	public SignField(int page)
	{
		this.pageNumber = page;
	}

	public void initialize(String params)
	{
		/*
		Possible parameter pairs
			radiogroup=xxxx
			required=xxxxx
			rel=xxxxx
			role=xxxx
			type=xxxx
			optional=true|false
		*/
		
		if (params == null)
			params = "role=default;type=signature;required=true";
		
		// Lowercasing covers keys and values alike, so "Role=Buyer
		// Two;Type=Initials;required=TRUE" yields role "buyer two", type "initials" and required
		// true.
		params = params.toLowerCase();
		HashMap<String,String> parameters = new HashMap<String,String>(); 
		String pSplit[] = params.split(";");
	
		for(String param : pSplit)
		{
			String keyVal[] = param.split("=");
			// Pieces without exactly one '=' are skipped; a repeated key keeps its last value.
			if (keyVal.length == 2)
				parameters.put(keyVal[0].trim(), keyVal[1].trim());
		}
		
		role = parameters.get("role");
		if (role == null)
			role = "buyer one";
		
		displayRole = ESignaturesUtil.capitalize(this.role);
		// A missing required key parses as false.
		required = Boolean.parseBoolean(parameters.get("required"));
		type = parameters.get("type");
		
		if (type == null)
			type = "signature";
		
		displayType = ESignaturesUtil.capitalize(type);
		radioGroup = parameters.get("radiogroup");
		
		String strOpt = parameters.get("optional");
		// optional keeps its previous value when the key is absent.
		if (strOpt != null)
			optional = Boolean.parseBoolean(strOpt);
		
		//optional even for signatures, but where present 
		//it's used to match signatures and markers together
		rel = parameters.get("rel");
	}
	
	public void setArea(Rectangle area)
	{
		this.xPosition = (int) area.x;
		this.yPosition = (int) area.y;
		this.width = (int) area.width;
		this.height = (int) area.height;
	}

	public abstract void renderSignature(PdfWriter writer);

	public boolean isRequired()
	{
		return required;
	}

	public boolean isOptional()
	{
		return optional;
	}
	
	public boolean setOptional(boolean val)
	{
		optional = val;
		return val;
	}
	
	/**
	 * Ignored unless a recipient is attached and reports isAdded true, which RecipientBase itself
	 * never does.
	 */
	public void setRole(String role)
	{
		if (recipient != null && recipient.isAdded())
		{
			this.role = role;
			displayRole = ESignaturesUtil.capitalize(this.role);
		}
	}

	public String getRole()
	{
	    return role;
	}

	public String getDisplayRole()
	{
	    return displayRole;
	}

	public String getDisplayType()
	{
		return displayType;
	}

	public String getType()
	{
	    return type;
	}

	public String getRawType()
	{
	    return type;
	}

	/**
	 * Fields with no recipient report 0, and compareTo sorts them by that value.
	 */
	public int getRecipientID()
	{
		if (recipient != null)
			return recipient.getId();
		else
			return 0;
	}

	public int getDocumentID()
	{
	    return documentID;
	}

	public void setDocumentID(int docId)
	{
		documentID = docId;
	}

	public int getPageNumber()
	{
	    return pageNumber;
	}

	public void setPageNumber(int value)
	{
	    pageNumber = value;
	}

	public String getRadioGroupName()
	{
		return radioGroup;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	//the new active state is passed on to the containing panel and, when it
	//changes, back to the recipient, whose active state depends on its fields
	public boolean setActive(boolean active)
	{
		// The change is computed before the assignment; the panel is told on every call, even when
		// the value stays the same.
		boolean change = this.active != active;
		this.active = active;
		
		//recalc active/optional
		if (panel != null)
			panel.fieldActive(this.active);
		
		//update recipient legend
		if (change && recipient != null)
			recipient.notifyActiveChange(this.active);
		
		return active;
	}
	
	public void storeState()
	{
		oldOptional = optional;
		oldActive = active;
	}

	/**
	 * Writes the flags directly, so neither the panel nor the recipient is told about the restored
	 * state.
	 */
	public void restoreState()
	{
		optional = oldOptional;
		active = oldActive;
	}
	
	/**
	 * Scales each raw coordinate by ZOOM_FACTOR and rounds, e.g. a factor of 1.5 turns x=101 into
	 * 152; getRawBounds returns the unscaled values. Each call builds a new Rectangle, so changing
	 * it does not affect this field.
	 */
	public Rectangle getBounds()
	{
		Rectangle bounds = new Rectangle();
		bounds.x	 	 = Math.round(xPosition * ZFEditorKit.ZOOM_FACTOR);
		bounds.y 		 = Math.round(yPosition * ZFEditorKit.ZOOM_FACTOR);
		bounds.width 	 = Math.round(width * ZFEditorKit.ZOOM_FACTOR);
		bounds.height 	 = Math.round(height * ZFEditorKit.ZOOM_FACTOR);
		
		return bounds;
	}

	public Rectangle getRawBounds()
	{
		Rectangle bounds = new Rectangle();
		bounds.x	 	 = xPosition;
		bounds.y 		 = yPosition;
		bounds.width 	 = width;
		bounds.height 	 = height;
		
		return bounds;
	}

	public abstract String toXml();
	
	public abstract String toJson();

	/**
	 * Orders by recipient ID only, so all fields of the same recipient compare equal.
	 */
	public int compareTo(SignField o)
	{
		if (getRecipientID() < o.getRecipientID())
			return -1;

		if (getRecipientID() > o.getRecipientID())
			return 1;
		
		return 0;
	}

	/**
	 * A fresh empty list on each call, so adding to it changes nothing; only subclasses that
	 * override this method have children.
	 */
	public List<SignField> getChildren()
	{
		return new ArrayList<SignField>();
	}

	public boolean isAdded()
	{
		return false;
	}
	
	public void setAdded(boolean val)
	{
		return;
	}
	
	public void setPanel(TabPanel tabPanel)
	{
		this.panel = tabPanel;
	}
	
	public TabPanel getPanel()
	{
		return panel;
	}
	
	public abstract void setRecipient(RecipientBase recipient);

	public RecipientBase getRecipient()
	{
		return recipient;
	}

	public boolean isLive()
	{
		//always live
		return true;
	}
	
	public void setLive(boolean live)
	{
	}
	
	public boolean isIncluded()
	{
		return included;
	}
	
	//sign field and its children are included/excluded as a pair
	public void setIncluded(boolean val)
	{
		// Recurses through getChildren, so nested children are set as well.
		included = val;
		
		for(SignField child : getChildren())
			child.setIncluded(val);
	}

	public boolean willBeSent()
	{
		// Needs both flags; a field that is inactive or not included does not count against
		// RecipientBase.unsigned.
		return active && included;
	}

	public String getRel()
	{
		return rel;
	}

	public void updateGroup(boolean active) 
	{
		//no-op by default
	}
}
