/*
 * Holds one clause status record (id, class, name, description), writes it into a DOM tree and
 * serves its values to report code through Reportable lookups. save appends one clsStatusClass
 * element, toString turns the stored name into a display label, and getFieldValue answers two
 * column keys.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clsClauseStatus implements Reportable {

	public String _strStatusId = "";
	public String _strClass = "";
	public String _strName = "";
	public String _strDescription = "";

	/**
	 * Adds one clsStatusClass child under object, holding StatusId, Class, Name and Description in
	 * that order; doc must own object, since the elements are created from it.
	 */
	public void save(Element object, Document doc) {

		Element zfoClause = doc.createElement("clsStatusClass");
		object.appendChild(zfoClause);

		Element tmpElement = doc.createElement("StatusId");
		tmpElement.setTextContent(_strStatusId);
		zfoClause.appendChild(tmpElement);

		tmpElement = doc.createElement("Class");
		tmpElement.setTextContent(_strClass);
		zfoClause.appendChild(tmpElement);

		tmpElement = doc.createElement("Name");
		tmpElement.setTextContent(_strName);
		zfoClause.appendChild(tmpElement);

		tmpElement = doc.createElement("Description");
		tmpElement.setTextContent(_strDescription);
		zfoClause.appendChild(tmpElement);

	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	}

	public String toString() {
		String pet = _strName;
		// Matching ignores case, so "MemberClause" becomes "Agent Clause"; any other name is
		// returned unchanged.
		if (pet.toString().equalsIgnoreCase("globalclause"))
			pet = "Broker Clause";
		else if (pet.toString().equalsIgnoreCase("memberclause"))
			pet = "Agent Clause";
		else if (pet.toString().equalsIgnoreCase("locationclause"))
			pet = "Office Clause";
		else if (pet.toString().equalsIgnoreCase("libraryclause"))
			pet = "Library Clause";

		return pet;
	}

	public String getFieldValue(String fieldName) {
		// StatusName returns the raw stored name, not the toString label; unknown keys give null.
		if (fieldName.equalsIgnoreCase("StatusName")){
			return _strName;
		}else if(fieldName.equalsIgnoreCase("StatusId")){
			return _strStatusId;
		}

		return null;
	}

}
