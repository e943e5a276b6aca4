/*
 * Holds a category name with its level, location id and list of titles; save writes only the name,
 * as a Category child of the given element.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClsCategories
{
	public ArrayList <ClsTitle> Titles;
	public String _strCategory;
	public String _strLevel;
	public String _strLocationId;
	
	public ClsCategories()
	{
		Titles = new ArrayList<ClsTitle>();
		_strCategory = "";
		_strLevel = "";
		_strLocationId = "";
	}
	
	public String toString()
	{
		return _strCategory;
	}
	
	public void save(Element zfoClause, Document doc)
	{
		Element category = doc.createElement("Category");
		category.setTextContent(_strCategory);
		zfoClause.appendChild(category);
	}
}
