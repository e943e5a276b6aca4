/*
 * Holds the header of a transaction document: transaction type, property type, two buyers, two
 * sellers and the property address, read from and written to a DOM header element. Each type is
 * kept twice, as an integer code and as an enum value, and the setters parse a code string and
 * derive the enum through fromInt. saveXml re-derives the enums from the integer codes before
 * writing, so the written code and name always agree, and it then hands off to the address and
 * person objects in a fixed order.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClsTxHeader {

    public enum enmTransactionType { Listing, Purchase, Lease;
        /**
         * Any value outside 0 to 2 returns null.
         */
        public static enmTransactionType fromInt(int val) {
            switch (val) {
            case 0:
                return Listing;
            case 1:
                return Purchase;
            case 2:
                return Lease;
            }
        return null;
        }
    }

    public enum enmPropertyType { Residential, Commercial, Industrial, Vacantland, Multiunit, FarmAndRanch, Condominium, ManufacturedHome;

        /**
         * Any value outside 0 to 7 returns null.
         */
        public static enmPropertyType fromInt(int val) {
            switch (val) {
            case 0:
                return Residential;
            case 1:
                return Commercial;
            case 2:
                return Industrial;
            case 3:
                return Vacantland;
            case 4:
                return Multiunit;
            case 5:
                return FarmAndRanch;
            case 6:
                return Condominium;
            case 7:
                return ManufacturedHome;
            }
        return null;
        }        
    }

    public enum enmDefaultName { TXTRANSACTIONTYPE, TXPROPERTYTYPE, TXPROPERTYADDRESS, TXPROPERTYCITY, TXPROPERTYSTATE, TXPROPERTYZIP, TXB1FIRSTNAME, TXB1MIDDLENAME, TXB1LASTNAME, TXB2FIRSTNAME, TXB2MIDDLENAME, TXB2LASTNAME, TXS1FIRSTNAME, TXS1MIDDLENAME, TXS1LASTNAME, TXS2FIRSTNAME, TXS2MIDDLENAME, TXS2LASTNAME };

    public int _intTransactiontype;
    public int _intPropertType;
    public enmTransactionType TransactionType;
    public enmPropertyType PropertyType;
    public ClsTxHeader_Person Buyer1 =  new ClsTxHeader_Person();
    public ClsTxHeader_Person Buyer2 =  new ClsTxHeader_Person();
    public ClsTxHeader_Person Seller1 = new ClsTxHeader_Person();
    public ClsTxHeader_Person Seller2 = new ClsTxHeader_Person();
    public ClsTxHeader_Address Address = new ClsTxHeader_Address();
    public ClsTransactionBase Transaction = new ClsTransactionDetail();
    public String LocationGuid = "";
    
    /**
     * A null or empty string and a non-numeric string both become code 0 (Listing). A numeric code
     * that is out of range is kept, for example "5" gives code 5 with TransactionType null.
     */
    public void setTransactionType (String type) {
        if (type == null || type.length() == 0) {
            type = "0";
        }
        try {
            _intTransactiontype = Integer.parseInt(type);
        }
        catch (NumberFormatException n) {
            _intTransactiontype = 0;
        }
        TransactionType = enmTransactionType.fromInt(_intTransactiontype);
    }

    /**
     * A null or empty string and "-1" become 0 (Residential), but a non-numeric string becomes 4
     * (Multiunit). An out-of-range number such as "9" is kept with PropertyType null.
     */
    public void setPropertyType (String type) {
          if (type == null || type.length() == 0) {
            type =  "0"; //"0=Residential,1=Commercial,2=Industrial,3=VacantLand,4=MultiUnit,5=FarmAndRanch,6=Condominium,7=ManufacturedHome"
        }
        try {
            _intPropertType = Integer.parseInt(type);
            if (_intPropertType == -1) {
                _intPropertType = 0;
            }
        }
        catch (NumberFormatException n) {
            _intPropertType = 4;
        }
        PropertyType = enmPropertyType.fromInt(_intPropertType);
    }

    /**
     * Called with a null element it changes nothing. A missing code attribute falls back to the
     * empty default, which the setters treat as 0. Buyer, seller and property blocks that are
     * absent leave the existing objects untouched.
     */
    public void loadXml (Element headerNode, ClsXmlDocument doc) {
        //Format
        //<transactionType code="0">Listing</transactionType>
        //<propertyType code="0">Residential</propertyType>
        if (headerNode == null) {
            return;
        }
        Node transactionTypeNode = ClsXmlDocument.getSingleNode(headerNode, "transactionType");
        String code = ClsXmlDocument.getNamedAttribute(transactionTypeNode, "code", "");
        setTransactionType(code);

        Node propertyTypeNode = ClsXmlDocument.getSingleNode(headerNode, "propertyType");
        String propType = ClsXmlDocument.getNamedAttribute(propertyTypeNode, "code", "");
        setPropertyType(propType);

        Node property = ClsXmlDocument.getSingleNode(headerNode, "property");
        if (property != null) {
            Address.loadXml((Element)property, doc);
        }
        Node buyer1 = ClsXmlDocument.getSingleNode(headerNode, "buyer1");
        if (buyer1 != null) {
            Buyer1.loadXml((Element)buyer1, doc);
        }
         Node buyer2 = ClsXmlDocument.getSingleNode(headerNode, "buyer2");
        if (buyer2 != null) {
            Buyer2.loadXml((Element)buyer2, doc);
        }
        Node seller1 = ClsXmlDocument.getSingleNode(headerNode, "seller1");
        if (seller1 != null) {
            Seller1.loadXml((Element)seller1, doc);
        }
        Node seller2 = ClsXmlDocument.getSingleNode(headerNode, "seller2");
        if (seller2 != null) {
            Seller2.loadXml((Element)seller2, doc);
        }        
    }

    /**
     * A code that has no enum value is reset to 0 before writing. For example, _intTransactiontype
     * 5 makes fromInt return null, setTransactionType("0") runs, and the written element has code
     * "0" and text "Listing". Elements are appended in this order: transactionType, propertyType,
     * property, buyer1, buyer2, seller1, seller2.
     */
    public void saveXml(Element headerNode, Document doc) {
        TransactionType = enmTransactionType.fromInt(_intTransactiontype);
        if (TransactionType == null) {
            setTransactionType("0");
        }
        Element node = doc.createElement("transactionType");
        node.setAttribute("code", "" + _intTransactiontype);
        node.setTextContent("" + TransactionType);
        headerNode.appendChild(node);

        PropertyType = enmPropertyType.fromInt(_intPropertType);
        if (PropertyType == null) {
            setPropertyType("0");
        }
        node = doc.createElement("propertyType");
        node.setAttribute("code", "" + _intPropertType);
        node.setTextContent("" + PropertyType);
        headerNode.appendChild(node);

        Address.saveXml(headerNode, doc);
        Buyer1.saveXml(headerNode, doc, "buyer1");
        Buyer2.saveXml(headerNode, doc, "buyer2");
        Seller1.saveXml(headerNode, doc, "seller1");
        Seller2.saveXml(headerNode, doc, "seller2");
    }
}
