/*
 * Represents one field placed in a PDF (signature, initials, radio button, checkbox or text), with
 * optional links to a date field and to a Section of covered fields. toXml writes the field as
 * Signix XML and renderSignature adds it to the PDF as a form field. Both produce nothing unless
 * willBeSent holds. Radio buttons are counted and grouped through the shared SignixGroups
 * instance.
 */
package com.pelvaren.javaforms.ws.signix;

import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class SignInfo extends SignField 
{
	private String signFieldName; // is field name in PDF
	private SignField dateField; //the field receiving the signing date
	private Section section;
	private boolean isAdded = false;

	private SignField oldDateField;
	private Section oldSection;
	
	/**
	 * This counter is shared by every instance: each constructor takes the next number, so names
	 * run Field1, Field2 and so on until resetFieldIndex restarts them at 1.
	 */
	private static int fieldIndex = 1;  //FieldIndex counts all signature field 
	
	public SignInfo(int page)
	{
		super(page);
		signFieldName = "Field" + fieldIndex++;
	}


	public void initialize(String params)
	{
		super.initialize(params); 
		if(type.equals("radiobutton")) //for radiobutton, we must keep track of its radio group ( number of members in it while pdf is being generated )
			SignixGroups.getInstance().increment(radioGroup);
	}
		
	public void setArea(Rectangle area)
	{
		super.setArea(area);
	}
	
	/**
	 * Gets the signFieldName (field name in PDF) or the name of its group (if it is the case)
	 */
	public String getSignFieldName() 
	{
		String parent = SignixGroups.getInstance().getParent(signFieldName);
		// When SignixGroups has a parent for this field, that parent name is returned instead.
		// This lets grouped radio buttons appear once in Section.toXml.
		return (parent == null) ? signFieldName : parent;
	}

 	public void updateGroup(boolean active)
	{	
		// Only radio buttons change the group count. Call this once per state change, because
		// repeated calls with the same flag keep incrementing or decrementing the count.
		if(type.equals("radiobutton"))
		{
			if(active)
				SignixGroups.getInstance().increment(radioGroup);
			else
				SignixGroups.getInstance().decrement(radioGroup);
		}
	}
	
	public static void resetFieldIndex()
	{
		fieldIndex = 1;
	}

	public String toXml()
	{
		if(!willBeSent())
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		// Only the signature and initials types get a wrapping element; other types emit the inner
		// elements bare.
		if(type.equals("signature"))
			sb.append("<SignatureLine>");
		else if(type.equals("initials"))
			sb.append("<InitialLine>");

		//set tag MemberInfoNumber to the recipientID
		sb.append("<MemberInfoNumber>" + getRecipientID() + "</MemberInfoNumber>");
		sb.append("<SignField>" + signFieldName + "</SignField>");

		// The date element is written only when the date field is itself active and live. The cast
		// requires the date field to be a SignInfo.
		if(dateField != null && dateField.isActive() && dateField.isLive())
		{
			sb.append("<DateSignedField>" + ((SignInfo)dateField).signFieldName + "</DateSignedField>");
			sb.append("<DateSignedFormat>MM/dd/yyyy</DateSignedFormat>");
		}

		if(optional)
			sb.append("<SignatureIsOptional>yes</SignatureIsOptional>");

		if(section != null)
		{
			sb.append("<Covers section=\"" + section.getName() + "\" editInDocument=\"true\"/>");
		}
		
		if(type.equals("signature"))
			sb.append("</SignatureLine>");
		else if(type.equals("initials"))
			sb.append("</InitialLine>");
		
		return sb.toString();
	}	

	public String toJson()
	{
		return "";
	}

	public void renderSignature(PdfWriter writer) 
	{
		if(writer != null && willBeSent())
		{
			// PDF coordinates grow upward from the bottom, while yPosition is measured from the
			// top, so y is flipped. For example, with a page height of 792, yPosition 100 and
			// height 50, lly is 642 and ury is 692.
			float pageHeight = writer.getPageSize().getHeight();
			
			float llx = (float)xPosition;
			float lly = (float)(pageHeight - (yPosition+height));
			float urx = (float)(xPosition+width);
			float ury = (float)(pageHeight - yPosition);
			
			com.lowagie.text.Rectangle rect = new com.lowagie.text.Rectangle(llx, lly, urx, ury);

			if(type.equals("signature") || type.equals("initials"))
			{
				writer.getAcroForm().addSignature(signFieldName, llx, lly, urx, ury);
			}
			else if(type.equals("radiobutton"))
			{
				RadioCheckField radio = new RadioCheckField(writer, rect, signFieldName, signFieldName);
				radio.setBorderColor(Color.BLACK);
				SignixGroups.getInstance().add(radioGroup, writer, radio);
			}
			else if(type.equals("checkbox"))
			{
				RadioCheckField check = new RadioCheckField(writer, rect, signFieldName, signFieldName);
				check.setCheckType(3);
				check.setBorderColor(Color.BLACK);
				try
				{
					// A failure here is printed and caught, so rendering of other fields
					// continues.
					writer.addAnnotation(check.getCheckField());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				TextField textField = new TextField(writer, rect, signFieldName);
				try
				{
					writer.addAnnotation(textField.getTextField());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
		}
	}

	public List<SignField> getChildren()
	{
		// The date field comes first, then every covered field. The list is new on each call, so
		// editing it leaves the links unchanged.
		List<SignField> result = new ArrayList<SignField>();
		
		if(dateField != null)
			result.add(dateField);	
		
		if(section != null)
			result.addAll(section.getCovers());
		
		return result;
	}

	public SignField getDateField()
	{
		return dateField;
	}
	
	public void setDateField(SignField date) 
	{
		dateField = date;
	}

	public void addCoveredField(SignField covered) 
	{
		if(section == null)
			section = new Section(signFieldName);
		
		section.add(covered);
	}

	public Section getSection()
	{
		return section;
	}
	
	public void storeState()
	{
		super.storeState();
		oldDateField = dateField;
		oldSection = section;
		if(oldSection != null)
			oldSection.storeState();
	}
	
	public void restoreState() 
	{
		super.restoreState();
		dateField = oldDateField;
		section = oldSection;
		if(section != null)
			section.restoreState();
	}

	public boolean isAdded() 
	{
		return isAdded;
	}

	public void setAdded(boolean val)
	{
		isAdded = val;
	}


	public void remove(SignField field) 
	{
		if(dateField == field)
			dateField = null;
		
		if(section != null)
		{
			section.remove(field);
			
			// An empty section is dropped so that toXml writes no Covers element for it.
			if(section.isEmpty())
				section = null;
		}
	}


	public void setRecipient(RecipientBase rec)
	{
		this.recipient = rec;
		for(SignField field : getChildren())
			field.setRecipient(rec);
	}

	public boolean isLive()
	{
		return live;
	}
	
	public void setLive(boolean live) 
	{
		this.live = live;	
		for(SignField child : getChildren())
			child.setLive(live);
	}

	public boolean willBeSent() 
	{
		// All three flags must be true. An inactive, excluded or non-live field is left out of
		// both the XML and the PDF.
		return active && included && live;
	}
	
}
