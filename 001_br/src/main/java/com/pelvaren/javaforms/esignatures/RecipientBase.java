/*
 * Base for a signing recipient: holds name parts, email, role, routing order and the SignFields
 * assigned to it, and keeps its active flag in step with those fields. setActive pushes a state
 * down to every field and its children. Each field that changes calls notifyActiveChange, which
 * pulls the recipient's state back up from the fields. storeState and restoreState snapshot the
 * editable values for undo, and subclasses supply the XML form.
 */
package com.pelvaren.javaforms.esignatures;

import com.pelvaren.javaforms.esignatures.preview.FormCreateField;
import com.pelvaren.javaforms.esignatures.preview.LegendItem;
import com.pelvaren.javaforms.ws.signix.ViewItem;

import java.util.ArrayList;
import java.util.List;

public abstract class RecipientBase implements Comparable<RecipientBase>
{
	protected int id;
	protected String role = "";
	protected String email = "";
	protected String displayRole = "";
	protected boolean active = true;
	
	protected String first = ""; 
	protected String mid = ""; 
	protected String last = "";
	protected List<SignField> signFields = new ArrayList<SignField>();
	private LegendItem legendItem; 

	//cache for undo functionality
	private boolean oldActive;
	private String oldFirst;
	private String oldMid;
	private String oldLast;
	private String oldEmail;


	protected int routingOrder = 1;
	protected String smsPhone = "";
	private String oldSMSPhone;
	
	public abstract String toXml();
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setActive(boolean b)
	{
		active = b;
		
		if (legendItem != null)
			legendItem.recActive(b);
		
		//active status cascades to fields and their children
		for(SignField field : signFields)
		{
			// Each field whose state changes calls notifyActiveChange here, which recomputes
			// active from the fields, so the flag can flip while this loop is still running.
			field.setActive(b);
			
			for(SignField child : field.getChildren())
				child.setActive(b);
		}
	}
	
	public void setFullName(String name)
	{
		// All three parts are cleared first, so a null name leaves the recipient with no name at
		// all.
		last = "";
		mid = "";
		first = "";
		
		if (name == null)
			return;
		
		// Splits on single spaces: one part gives only a first name, two add a last, three add a
		// middle, and four or more put everything after the middle into the last, so "Mary Ann van
		// Dyke" gives Mary / Ann / van Dyke.
		String parts[] = name.trim().split(" ");
		setFirst(parts[0]);
		
		switch(parts.length)
		{
			case 1:
				break;
				
			case 2:
				setLast(parts[1]);
				break;
				
			case 3:
				setMid(parts[1]);
				setLast(parts[2]);
				break;
				
			default:
				setMid(parts[1]);
				StringBuilder sb = new StringBuilder(); 
				for (int index = 2; index < parts.length; index++)
					sb.append(parts[index] + " ");
				
				setLast(sb.toString().trim());
				break;
		}
	}

	public String getFullName()
	{
		// A blank middle is left out so no double space appears; the final trim covers an empty
		// first or last name.
		String m = mid.trim().length() > 0 ? mid + " " : "";
		String result = first + " " + m + last;
		
		return result.trim();
	}

	public void setId(int id)
	{
	    this.id = id;
	}

	public int getId()
	{
	    return id;
	}

	public String getEmail()
	{
	    return email;
	}

	public void setEmail(String email)
	{
	    this.email = email == null ? "" : email.trim();
	}

	public String getRole()
	{
	    return role;
	}

	public void setRole(String role)
	{
	    this.role = role;
	    displayRole = ESignaturesUtil.capitalize(role);
	}

	public String getDisplayRole()
	{
	    return displayRole;
	}
	
	public int compareTo(RecipientBase o)
	{
		// Orders recipients by capitalized role, using case-sensitive String order.
		return displayRole.compareTo(o.displayRole);
	}

	public String getFirst()
	{
	
	    return first;
	}

	public void setFirst(String first)
	{
	
		if (first == null)
			first = "";
		
	    this.first = first.trim();
	}

	public String getMid()
	{
	
	    return mid;
	}

	public void setMid(String mid)
	{
	
		if (mid == null)
			mid = "";
		
	    this.mid = mid.trim();
	}

	public String getLast()
	{
	
	    return last;
	}

	public void setLast(String last)
	{
	
		if (last == null)
			last = "";
		
	    this.last = last.trim();
	}
	
	public void addSignField(SignField s)
	{
		signFields.add(s);
	}

	public List<SignField> getSignFields()
	{
		return signFields;
	}

	public void setLegend(LegendItem legendItem)
	{
		this.legendItem = legendItem;
	}

	public LegendItem getLegend()
	{
		return legendItem;
	}

	//set the active state of the recipient if necessary based on the state of the sign fields
	public void notifyActiveChange(boolean val)
	{
		// The argument is not used: the recipient is active exactly when at least one of its
		// fields is, so a recipient with no fields becomes inactive.
		boolean activeField = false;
		
		for(SignField field : signFields)
		{
			if (field.isActive())
			{
				activeField = true;
				break;
			}
		}
		
		if (activeField != active)
		{
			active = activeField;
			
			if (legendItem != null)
				legendItem.recActive(active);
		}
	}

	public boolean isAdded()
	{
		return false;
	}

	/**
	 * Copies straight into the fields, bypassing the setters, so the values are not trimmed or
	 * null-checked.
	 */
	public void saveInfo(FormCreateField fcf)
	{
		this.first = fcf.getFirstName();
		this.mid = fcf.getMiddleName();
		this.last = fcf.getLastName();
		this.email = fcf.getEmail();
	}
	
	public void getInfo(FormCreateField fcf)
	{
		fcf.setFirstName(this.first);
		fcf.setMiddleName(this.mid);
		fcf.setLastName(this.last);
		fcf.setEmail(this.email);
	}

	public void storeState()
	{
		oldActive = active;
		oldFirst = first;
		oldMid = mid;
		oldLast = last;
		oldEmail = email;
		oldSMSPhone = smsPhone;
	}

	/**
	 * Only meaningful after storeState; before any snapshot the names, email and phone become
	 * null.
	 */
	public void restoreState()
	{
		active = oldActive;
		first = oldFirst;
		mid = oldMid;
		last = oldLast;
		email = oldEmail;
		smsPhone = oldSMSPhone;
	}

	public void setView(int key, ViewItem value)
	{
		//no-op here
	}

	public boolean isIncluded()
	{
		return active;
	}

	/**
	 * True when no field is both active and included, which includes the case of no fields at all.
	 */
	public boolean unsigned()
	{
		for(SignField field : signFields)
			if (field.willBeSent())
				return false;
		
		return true;
	}

	public int getRoutingOrder() 
	{
		return routingOrder;
	}

	public void setRoutingOrder(int routingOrder) 
	{
		this.routingOrder = routingOrder;
	}

	public String getRoutingOrderDisplay() 
	{
		return active ? String.valueOf(routingOrder) : "";
	}
}
