/*
 * A state entry with a full name, a short name and an id, shown by its full name.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class clsState {
	public String _strState = "";
	public String _strShortname = "";
	public String _id = "";
	
	public String toString() {
		return _strState;
	}
}
