/*
 * Holds one row of seller and buyer default values as seven strings and exposes them to a table
 * through the Reportable interface. getFieldValue maps a column header text to its field.
 * setValueAt writes by column index 0 through 6, in the same order the fields are declared. The
 * header texts come from resources, so lookups by name depend on the resource values while writes
 * depend only on the column position.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;

public class ClsSellersDefaults implements Reportable {

    public String _strName;
    public String _strConv;
    public String _strVA;
    public String _strFNA;
    public String _strASSM;
    public String _strOwner;
    public String _strCash;

    /**
     * Read once when the class loads, so later changes to the resources do not affect matching.
     */
    private static final String FIELD_ITEM = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ITEM");
    private static final String FIELD_CONV = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CONV");
    private static final String FIELD_VA = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_VA");
    private static final String FIELD_FNA = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_FNA");
    private static final String FIELD_ASSM = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_ASSM");
    private static final String FIELD_OWNER = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_OWNER");
    private static final String FIELD_CASH = Resources.global.getString("FORM_SELLER_BUYER_DEFAULTS_HEADER_CASH");

    public ClsSellersDefaults() {
        super();
        _strName = "";
        _strConv = "";
        _strVA = "";
        _strFNA = "";
        _strASSM = "";
        _strOwner = "";
        _strCash = "";
    }

    @Override
    public String getFieldValue(String fieldName) {

        // fieldName must not be null, since equalsIgnoreCase is called on it. Case is ignored, so
        // a header in any case selects the same field, and a name that matches no header returns
        // null.
        if (fieldName.equalsIgnoreCase(FIELD_ITEM)) {
            return this._strName;

        } else if (fieldName.equalsIgnoreCase(FIELD_CONV)) {
            return this._strConv;

        } else if (fieldName.equalsIgnoreCase(FIELD_VA)) {
            return this._strVA;

        } else if (fieldName.equalsIgnoreCase(FIELD_FNA)) {
            return this._strFNA;

        } else if (fieldName.equalsIgnoreCase(FIELD_ASSM)) {
            return this._strASSM;

        } else if (fieldName.equalsIgnoreCase(FIELD_OWNER)) {
            return this._strOwner;

        } else if (fieldName.equalsIgnoreCase(FIELD_CASH)) {
            return this._strCash;

        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        // A non-String value throws ClassCastException before any field changes, while null is
        // accepted and stored. The row argument is not used.
        final String newValue = (String) value;
        // Example: col 2 sets _strVA, while col 7 or -1 matches no case and leaves the object
        // unchanged.
        switch (col) {
            case 0:
                this._strName = newValue;
                break;
            case 1:
                this._strConv = newValue;
                break;
            case 2:
                this._strVA = newValue;
                break;
            case 3:
                this._strFNA = newValue;
                break;
            case 4:
                this._strASSM = newValue;
                break;
            case 5:
                this._strOwner = newValue;
                break;
            case 6:
                this._strCash = newValue;
                break;
        }
    }

}
