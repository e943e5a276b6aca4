/*
 * Holds three public flags, false by default, and current X and Y positions as longs that start at
 * zero.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsStikeOut {

    public boolean _boolIsStreamOpen;
    public boolean _boolIsMouseDown;
    public boolean _boolIsMouseDoubleClick;

    public long _strStrikerCurrentY;
    public long _strStrikerCurrentX;

    // Constructor
    public ClsStikeOut() {
        super();
        this._strStrikerCurrentY = 0;
        this._strStrikerCurrentX = 0;
    }
}
