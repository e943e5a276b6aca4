/*
 * Carries one subform's descriptive values as public fields: loadSubformMetaData copies them from
 * the child elements of a subform node, and saveSubformMetaData appends them as child elements of
 * a given element. Each element that save writes is read back by load under the same name, so a
 * saved subform can be reloaded into a fresh instance.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SubFormsMetaData {

	/**
	 * Each field starts as an empty string or false and keeps that value when load finds no
	 * matching element.
	 */
	public String _strName = "";
	public String _strFullName = "";
	public String _strProductGuid = "";
	public String _strVersion = "";
	public String _strStatusGuid = "";
	public String _strExpiration = "";
	public String _strLibraryItemNumber = "";
	public String _strLibrarySeats = "";
	public String _strInstalls = "";
	public String _strLibraryClauses = "";
	public String _strDescription = "";
	public Boolean _IsEngine = false;
	public Boolean _IsDues = false;
	public Boolean _IsDisabled = false;
	public String _strState = "";

	/**
	 * A missing element leaves its field untouched, so loading into an already filled object keeps
	 * the older value for that field rather than resetting it.
	 */
	public void loadSubformMetaData(Node subform) {

		Node node;

		node = ClsXmlDocument.getSingleNode(subform, "Name");
		if (node != null)
			_strName = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "FullName");
		if (node != null)
			_strFullName = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "ProductGuid");
		if (node != null)
			_strProductGuid = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "Version");
		if (node != null)
			_strVersion = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "StatusGuid");
		if (node != null)
			_strStatusGuid = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "Expiration");
		if (node != null)
			_strExpiration = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "LibraryItemNumber");
		if (node != null)
			_strLibraryItemNumber = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "LibrarySeats");
		if (node != null)
			_strLibrarySeats = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "Installs");
		if (node != null)
			_strInstalls = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "Description");
		if (node != null)
			_strDescription = node.getTextContent();

		node = ClsXmlDocument.getSingleNode(subform, "IsEngine");
		// Boolean.parseBoolean ignores case: "TRUE" gives true, while "yes", "1" or empty text
		// give false.
		if (node != null)
			_IsEngine = Boolean.parseBoolean(node.getTextContent());

		node = ClsXmlDocument.getSingleNode(subform, "IsDues");
		if (node != null)
			_IsDues = Boolean.parseBoolean(node.getTextContent());

		node = ClsXmlDocument.getSingleNode(subform, "IsDisabled");
		if (node != null)
			_IsDisabled = Boolean.parseBoolean(node.getTextContent());

		node = ClsXmlDocument.getSingleNode(subform, "State");
		if (node != null)
			_strState = node.getTextContent();
	}

	public void saveSubformMetaData(Element subForm) {

		// Elements are made by the target's own document because a DOM node can only be appended
		// within the document that created it.
		Document doc = subForm.getOwnerDocument();

		// New elements go after any existing children in the fixed order Name through State;
		// calling this twice on one element duplicates every entry.
		Element Name = doc.createElement("Name");
		Name.setTextContent(_strName);
		subForm.appendChild(Name);

		Element FullName = doc.createElement("FullName");
		FullName.setTextContent(_strFullName);
		subForm.appendChild(FullName);

		Element ProductGuid = doc.createElement("ProductGuid");
		ProductGuid.setTextContent(_strProductGuid);
		subForm.appendChild(ProductGuid);

		Element Version = doc.createElement("Version");
		Version.setTextContent(_strVersion);
		subForm.appendChild(Version);

		Element StatusGuid = doc.createElement("StatusGuid");
		StatusGuid.setTextContent(_strStatusGuid);
		subForm.appendChild(StatusGuid);

		Element Expiration = doc.createElement("Expiration");
		Expiration.setTextContent(_strExpiration);
		subForm.appendChild(Expiration);

		Element LibraryItemNumber = doc.createElement("LibraryItemNumber");
		LibraryItemNumber.setTextContent(_strLibraryItemNumber);
		subForm.appendChild(LibraryItemNumber);

		Element LibrarySeats = doc.createElement("LibrarySeats");
		LibrarySeats.setTextContent(_strLibrarySeats);
		subForm.appendChild(LibrarySeats);

		Element Installs = doc.createElement("Installs");
		Installs.setTextContent(_strInstalls);
		subForm.appendChild(Installs);

		Element Description = doc.createElement("Description");
		Description.setTextContent(_strDescription);
		subForm.appendChild(Description);

		Element IsEngine = doc.createElement("IsEngine");
		// Concatenation writes true or false, or null if the field was set to null, which load
		// reads back as false.
		IsEngine.setTextContent("" + _IsEngine);
		subForm.appendChild(IsEngine);

		Element IsDues = doc.createElement("IsDues");
		IsDues.setTextContent("" + _IsDues);
		subForm.appendChild(IsDues);

		Element State = doc.createElement("State");
		State.setTextContent(_strState);
		subForm.appendChild(State);
	}
}
