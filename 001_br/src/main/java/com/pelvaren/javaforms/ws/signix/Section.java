/*
 * Collects the fields a signature covers and writes them as one Section element, with one
 * FormField per distinct sign-field name among the covered fields that will be sent. storeState
 * copies the current list into a snapshot, and restoreState copies it back.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class represents a Section tag in Signix web service.
 */
public class Section
{
	private List<SignField> coveredFields = new ArrayList<SignField>();
	private List<SignField> oldFields = new ArrayList<SignField>();
	private String sectionName;
	private static final String validationMessage = Resources.global.getString("SIGNIX_VALIDATION_MESSAGE");
	public Section(String name)
	{
		// The prefix keeps the section name apart from the field name it is built from; for
		// example, Field3 gives SectionField3.
		sectionName = "Section" + name;
	}
	
	public void add(SignField covered)
	{
		coveredFields.add(covered);
	}
	
	public String getName()
	{
		return sectionName;
	}
	
	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<Section name=\"" + sectionName + "\">");
		// The set collapses fields that report the same name, such as radio buttons under a shared
		// group name, so each name is written once. Its iteration order is not the order in which
		// fields were added.
		HashSet<String> names = new HashSet<String>();

		for(SignField field : coveredFields)
		{
			// Every covered field must be a SignInfo, or this cast throws.
			SignInfo info = (SignInfo)field;
			if(info.willBeSent()) // only add FormFields for fields that will be sent
			{
				String name = ((SignInfo)info).getSignFieldName();
				names.add(name);
			}
		}
			
		for(String name : names)
		{
			sb.append("<FormField name=\"" + name + "\">");
			sb.append("</FormField>");
		}
		
		sb.append("</Section>");
		return sb.toString();
	}


	public List<SignField> getCovers()
	{
		return coveredFields;
	}

	public void remove(SignField field)
	{
		coveredFields.remove(field);
	}

	public boolean isEmpty()
	{
		return coveredFields.isEmpty();
	}
	
	public void storeState() 
	{
		copy(coveredFields, oldFields);
	}
	
	public void restoreState()
	{
		copy(oldFields, coveredFields);
	}
	
	private void copy(List<SignField> src, List<SignField> dst)
	{
		// dst is cleared first, so the target ends up equal to the source. Only references are
		// copied, not the field objects. Restoring before any store leaves the list empty.
		dst.clear();
		for(SignField field : src)
			dst.add(field);
	}
}
