/*
 * Holds one entry of a transaction file index and serves it as a Reportable row. getFieldValue
 * matches a localized column header, ignoring case, and returns the matching field. Numeric type
 * codes become readable names, and the modified date is formatted. Header texts are read from
 * Resources once, when the class loads.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class clsIDXFileStruct implements Reportable {
    /**
     * Because these are static, a later change of resource bundle does not change which headers
     * match.
     */
    private static final String FIELD_BUYER = Resources.global.getString("MANAGE_FILES_HEADER_BUYER");
    private static final String FIELD_SELLER = Resources.global.getString("MANAGE_FILES_HEADER_SELLER");
    private static final String FIELD_SYNC_STATUS = Resources.global.getString("MANAGE_FILES_HEADER_SYNC");
    private static final String FIELD_LAST_UPDATED = Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD");
    private static final String FIELD_MODIFIED_BY = Resources.global.getString("MANAGE_FILES_HEADER_MOD_BY");
    private static final String FIELD_TRANSACTION_NAME = Resources.global.getString("MANAGE_FILES_HEADER_TXN_NAME");
    private static final String FIELD_TEMPLATE_NAME = Resources.global.getString("MANAGE_FILES_HEADER_TPL_NAME");
    private static final String FIELD_PROPERTY_TYPE = Resources.global.getString("MANAGE_FILES_HEADER_PROPERTY_TYPE");
    private static final String FIELD_TRANSACTION_TYPE = Resources.global.getString("MANAGE_FILES_HEADER_TRANSACTION_TYPE");
    private static final String FIELD_TRANSACTION_STATUS = Resources.global.getString("MANAGE_FILES_HEADER_STATUS");
    private static final String FIELD_TRANSACTION_ADDRESS = Resources.global.getString("MANAGE_OLD_FILES_ADDRESS");

    public String _strName = "";
    public String _strFullName = "";
    public String _strTransactionType = "";
    public String _strPropertyType = "";
    public String _strAddress = "";
    public String _strSeller1 = "";
    public String _strBuyer1 = "";
    public String _strDateModified = "";
    public Date DateModified;
    public String _strErrorDuringConvertion = "";

    /**
     * Shared month-day-year format with dashes, using US locale rules for every row.
     */
    public final static DateFormat gridDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    public String getFieldValue(String fieldName) {
        // Headers are checked in this order and the first match wins.
        if (fieldName.equalsIgnoreCase(FIELD_TRANSACTION_NAME)) {
            return _strName;
        }
        if (fieldName.equalsIgnoreCase(FIELD_TRANSACTION_TYPE)) {
            String strType = "";
            // Only the codes "0" to "2" map to names; any other value, including empty, returns
            // "".
            if (_strTransactionType.equals("0")) {
                strType = "Listing";
            } else if (_strTransactionType.equals("1")) {
                strType = "Purchase";
            } else if (_strTransactionType.equals("2")) {
                strType = "Lease";
            }
            return strType;
        }
        if (fieldName.equalsIgnoreCase(FIELD_PROPERTY_TYPE)) {
            String strType = "";
            // Codes "0" to "7" map to names, for example "3" gives "Vacant Land"; any other code
            // returns "".
            if (_strPropertyType.equals("0")) {
                strType = "Residential";
            } else if (_strPropertyType.equals("1")) {
                strType = "Commercial";
            } else if (_strPropertyType.equals("2")) {
                strType = "Industrial";
            } else if (_strPropertyType.equals("3")) {
                strType = "Vacant Land";
            } else if (_strPropertyType.equals("4")) {
                strType = "Multi Unit";
            } else if (_strPropertyType.equals("5")) {
                strType = "Farm nad Ranch";
            } else if (_strPropertyType.equals("6")) {
                strType = "Condominium";
            } else if (_strPropertyType.equals("7")) {
                strType = "Manufactured Home";
            }
            return strType;
        }
        if (fieldName.equalsIgnoreCase(FIELD_TRANSACTION_ADDRESS)) {
            return _strAddress;
        }
        if (fieldName.equalsIgnoreCase(FIELD_SELLER)) {
            return _strSeller1;
        }
        if (fieldName.equalsIgnoreCase(FIELD_BUYER)) {
            return _strBuyer1;
        }
        if (fieldName.equalsIgnoreCase(FIELD_LAST_UPDATED)) {
            // The date is formatted from DateModified, not from _strDateModified.
            return gridDateFormat.format(DateModified);
        }
        // Sync status, modified by, template name and transaction status have header constants but
        // no branch, so they fall through to null.
        return null;
    }

    /**
     * Does nothing, so edits made through the row have no effect.
     */
    public void setValueAt(Object value, int row, int col) {
        // none cases yet
    }

    /**
     * Lists and combos that call toString show the entry's name.
     */
    public String toString() {
        return _strName;
    }
}
