/*
 * Holds one location record as public fields and writes it into an XML DOM. Callers assign the
 * fields directly, then call save, which appends one child element per field under a parent they
 * supply. Each element is created through the given Document, so that Document must own the parent
 * element or the DOM rejects the append with an exception.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clsLocations {

	/**
	 * All string fields start empty rather than null, so save writes an empty element for any
	 * field that was never assigned.
	 */
	public String _locationId = "";
	public String _statusId = "";
	public String _statusName = "";
	public String _statusDescription = "";
	public String _name = "";
	public String _description = "";
	public String _address = "";
	public String _city = "";
	public String _state = "";
	public String _zip = "";
	public String _phone = "";
	public String _phoneExt = "";
	public String _fax = "";
	public String _created = "";
	public String _statusClass = "";
	public int _addressId = 0;
	
	/**
	 * The text form is only the location id, which stays empty until that field is assigned.
	 */
	public String toString() {

		return _locationId;
	}

	
	/**
	 * The order of the child elements comes from the order of these calls (LocationId, StatusId,
	 * AddressId, StatusName and so on), not from the order the fields are declared, so moving a
	 * block changes the XML produced.
	 */
	public void save(Element zfoClause, Document doc) {
		Element LocationId = doc.createElement("LocationId");
		LocationId.setTextContent(_locationId);
		zfoClause.appendChild(LocationId);

		Element StatusId = doc.createElement("StatusId");
		StatusId.setTextContent(_statusId);
		zfoClause.appendChild(StatusId);

		Element AddressId = doc.createElement("AddressId");
		// String concatenation turns the int into text, so the default 0 is written as "0" and
		// this element is never empty.
		AddressId.setTextContent(_addressId + "");
		zfoClause.appendChild(AddressId);

		Element StatusName = doc.createElement("StatusName");
		StatusName.setTextContent(_statusName);
		zfoClause.appendChild(StatusName);

		Element StatusClass = doc.createElement("StatusClass");
		StatusClass.setTextContent(_statusClass);
		zfoClause.appendChild(StatusClass);

		Element StatusDescription = doc.createElement("StatusDescription");
		StatusDescription.setTextContent(_statusDescription);
		zfoClause.appendChild(StatusDescription);

		Element Name = doc.createElement("Name");
		Name.setTextContent(_name);
		zfoClause.appendChild(Name);

		Element Description = doc.createElement("Description");
		Description.setTextContent(_description);
		zfoClause.appendChild(Description);

		Element Address = doc.createElement("Address");
		Address.setTextContent(_address);
		zfoClause.appendChild(Address);

		Element City = doc.createElement("City");
		City.setTextContent(_city);
		zfoClause.appendChild(City);

		Element State = doc.createElement("State");
		State.setTextContent(_state);
		zfoClause.appendChild(State);

		Element Zip = doc.createElement("Zip");
		Zip.setTextContent(_zip);
		zfoClause.appendChild(Zip);

		Element Phone = doc.createElement("Phone");
		Phone.setTextContent(_phone);
		zfoClause.appendChild(Phone);

		Element PhoneExt = doc.createElement("PhoneExt");
		PhoneExt.setTextContent(_phoneExt);
		zfoClause.appendChild(PhoneExt);

		Element Fax = doc.createElement("Fax");
		Fax.setTextContent(_fax);
		zfoClause.appendChild(Fax);

		Element Created = doc.createElement("Created");
		Created.setTextContent(_created);
		zfoClause.appendChild(Created);
	}
}
