/*
 * Holds one library status entry and writes it as "ZFOClause" elements under a parent element the
 * caller supplies. save writes one clause per title across every category. Each clause holds the
 * library fields, then the title's and category's own content, then the status and location
 * fields. With no categories it writes a single clause without title or category content, the same
 * shape saveforDeleted always writes. toString shows the status name; getFieldValue serves library
 * name and version by column name.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClsLevel implements Reportable {

	public ClsLevel() {
	}

	public String _strLibraryName = "", _strSupportId = "", _strVersion = "",
			_strType = "", _strStatusId = "", _strStatusClass = "",
			_strStatusName = "", _strParentNode = "", _strLibraryId = "",
			_strLocationId = "", _strMemberId = "", _strDescription = "",
			_strLocationName = "";
	/**
	 * Clauses multiply per title, so two categories holding three titles and one title give four
	 * clauses.
	 */
	public ArrayList<ClsCategories> Categories = new ArrayList<ClsCategories>();

	public String toString() {
		return _strStatusName;
	}

	public void save(Element object, Document doc) {

		// If categories exist but none holds a title, no clause is written at all.
		if (Categories.size() > 0) {

			for (ClsCategories cat : Categories) {

				for (ClsTitle title : cat.Titles) {

					Element zfoClause = doc.createElement("ZFOClause");
					// The clause is attached first and filled afterwards; child order follows
					// append order.
					object.appendChild(zfoClause);

					Element libraryName = doc.createElement("LibraryName");
					libraryName.setTextContent(_strLibraryName);
					zfoClause.appendChild(libraryName);

					Element suportID = doc.createElement("SupportId");
					suportID.setTextContent(_strSupportId);
					zfoClause.appendChild(suportID);

					Element version = doc.createElement("Version");
					version.setTextContent(_strVersion);
					zfoClause.appendChild(version);

					// Title content comes before category content, between Version and Type.
					title.save(zfoClause, doc);
					cat.save(zfoClause, doc);

					Element type = doc.createElement("Type");
					type.setTextContent(_strType);
					zfoClause.appendChild(type);

					// The variable type is reused for every element that follows.
					type = doc.createElement("StatusId");
					type.setTextContent(_strStatusId);
					zfoClause.appendChild(type);

					type = doc.createElement("StatusClass");
					type.setTextContent(_strStatusClass);
					zfoClause.appendChild(type);

					type = doc.createElement("StatusName");
					type.setTextContent(_strStatusName);
					zfoClause.appendChild(type);

					type = doc.createElement("ParentNode");
					type.setTextContent(_strParentNode);
					zfoClause.appendChild(type);

					type = doc.createElement("LibraryId");
					type.setTextContent(_strLibraryId);
					zfoClause.appendChild(type);

					type = doc.createElement("LocationId");
					type.setTextContent(_strLocationId);
					zfoClause.appendChild(type);

					type = doc.createElement("MemberId");
					type.setTextContent(_strMemberId);
					zfoClause.appendChild(type);

					type = doc.createElement("Description");
					type.setTextContent(_strDescription);
					zfoClause.appendChild(type);

				}

			}
		} else {

			// Same fields as a looped clause, minus title and category content.
			Element zfoClause = doc.createElement("ZFOClause");
			object.appendChild(zfoClause);

			Element libraryName = doc.createElement("LibraryName");
			libraryName.setTextContent(_strLibraryName);
			zfoClause.appendChild(libraryName);

			Element suportID = doc.createElement("SupportId");
			suportID.setTextContent(_strSupportId);
			zfoClause.appendChild(suportID);

			Element version = doc.createElement("Version");
			version.setTextContent(_strVersion);
			zfoClause.appendChild(version);

			Element type = doc.createElement("Type");
			type.setTextContent(_strType);
			zfoClause.appendChild(type);

			type = doc.createElement("StatusId");
			type.setTextContent(_strStatusId);
			zfoClause.appendChild(type);

			type = doc.createElement("StatusClass");
			type.setTextContent(_strStatusClass);
			zfoClause.appendChild(type);

			type = doc.createElement("StatusName");
			type.setTextContent(_strStatusName);
			zfoClause.appendChild(type);

			type = doc.createElement("ParentNode");
			type.setTextContent(_strParentNode);
			zfoClause.appendChild(type);

			type = doc.createElement("LibraryId");
			type.setTextContent(_strLibraryId);
			zfoClause.appendChild(type);

			type = doc.createElement("LocationId");
			type.setTextContent(_strLocationId);
			zfoClause.appendChild(type);

			type = doc.createElement("MemberId");
			type.setTextContent(_strMemberId);
			zfoClause.appendChild(type);

			type = doc.createElement("Description");
			type.setTextContent(_strDescription);
			zfoClause.appendChild(type);

		}

	}

	/**
	 * Ignores Categories and always writes exactly one clause.
	 */
	public void saveforDeleted(Element object, Document doc) {

		Element zfoClause = doc.createElement("ZFOClause");
		object.appendChild(zfoClause);

		Element libraryName = doc.createElement("LibraryName");
		libraryName.setTextContent(_strLibraryName);
		zfoClause.appendChild(libraryName);

		Element suportID = doc.createElement("SupportId");
		suportID.setTextContent(_strSupportId);
		zfoClause.appendChild(suportID);

		Element version = doc.createElement("Version");
		version.setTextContent(_strVersion);
		zfoClause.appendChild(version);

		Element type = doc.createElement("Type");
		type.setTextContent(_strType);
		zfoClause.appendChild(type);

		type = doc.createElement("StatusId");
		type.setTextContent(_strStatusId);
		zfoClause.appendChild(type);

		type = doc.createElement("StatusClass");
		type.setTextContent(_strStatusClass);
		zfoClause.appendChild(type);

		type = doc.createElement("StatusName");
		type.setTextContent(_strStatusName);
		zfoClause.appendChild(type);

		type = doc.createElement("ParentNode");
		type.setTextContent(_strParentNode);
		zfoClause.appendChild(type);

		type = doc.createElement("LibraryId");
		type.setTextContent(_strLibraryId);
		zfoClause.appendChild(type);

		type = doc.createElement("LocationId");
		type.setTextContent(_strLocationId);
		zfoClause.appendChild(type);

		type = doc.createElement("MemberId");
		type.setTextContent(_strMemberId);
		zfoClause.appendChild(type);

		type = doc.createElement("Description");
		type.setTextContent(_strDescription);
		zfoClause.appendChild(type);

	}


	@Override
	public String getFieldValue(String fieldName) {

		// Names match in any case, e.g. "library name"; any other name, such as "Status", returns
		// null.
		if (fieldName.equalsIgnoreCase("Library Name"))
			return _strLibraryName;
		if (fieldName.equalsIgnoreCase("Version"))
			return _strVersion;

		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	}

}
