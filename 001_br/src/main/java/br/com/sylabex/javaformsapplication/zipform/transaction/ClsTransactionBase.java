/*
 * Abstract base for a transaction record that holds the descriptive fields, status and date
 * formatters shared by subclasses, which must supply loadXml and saveXml. The defaults are empty
 * strings, except the name, which is read from resources, and the status "Active". isTemplate
 * treats the statuses global, agent and office as templates.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ClsTransactionBase {

    public String _strGuId;
    public String _strName;
    public String _strSeller;
    public String _strBuyer;
    public String _strStatus ;
    public String _strModifiedBy;
    public String _strCreated;
    public String _strAddress;
    public String _strCity;
    public String _strState;
    public String _strZip;
    public String _strPropertyType;
    public String _strTransactionType;
    public boolean _hasSignixStatus;
    public boolean _hasCyberSecurity;
    public DateFormat dateFormat;
    public DateFormat lastModified;
    public DateFormat lastUpdate;
    public Date DateModified;
    /**
     * Stays null unless a caller sets it.
     */
    public Date expirationOverride = null;

    public enum enmTXAccess {
        Full,
        Edit,
        ReadOnly1
    }
    public int retention ;

    // Constructor
    public ClsTransactionBase() {
        super();
        this._strGuId = "";
        this._strName = Resources.global.getString("DEFAULT_TXN_NAME");
        this._strSeller = "";
        this._strBuyer = "";
        this._strStatus = "Active";
        this._strModifiedBy = "";
        this._strCreated = "";
        this._strAddress = "";
        this._strCity = "";
        this._strState = "";
        this._strZip = "";
        this._strPropertyType = "";
        this._strTransactionType = "";
        this._hasSignixStatus = false;
        this._hasCyberSecurity = false;
        // All three formatters use the US locale. SimpleDateFormat is not safe for concurrent use,
        // so sharing one instance across threads needs care.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        this.lastModified = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        // hh is the 12-hour field and this pattern has no AM/PM marker, so 14:05:09 and 02:05:09
        // format the same.
        this.lastUpdate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
        this.retention = 0;
    }

    public abstract void saveXml(Node sNode, Document doc);

    public abstract void loadXml(Node sNode, ClsXmlDocument doc);

    public boolean isTemplate() {
        // Case is ignored, so "Agent" or "OFFICE" count as templates; the default "Active" does
        // not.
        return  this._strStatus.equalsIgnoreCase("global") || this._strStatus.equalsIgnoreCase("agent") || this._strStatus.equalsIgnoreCase("office");
    }
}
