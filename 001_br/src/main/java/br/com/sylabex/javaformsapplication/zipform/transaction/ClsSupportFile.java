/*
 * Holds a support file's name, version and numeric type, starting as two empty strings and zero.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsSupportFile {

    public String _strFileName;
    public String _strVersion;
    public int _intTypeSupport;

    public ClsSupportFile() {
        super();
        this._strFileName = "";
        this._strVersion = "";
        this._intTypeSupport = 0;
    }
}
