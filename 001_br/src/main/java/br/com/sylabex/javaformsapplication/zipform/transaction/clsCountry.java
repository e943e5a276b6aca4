/*
 * Holds a country's name, short name and id with its list of clsState entries; toString shows the
 * country name.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

public class clsCountry {

	public String _strCountry = "";
	public String _strShortname = "";
	public String _id = "";
	public ArrayList<clsState> States = new ArrayList<clsState>();

	public String toString() {
		return _strCountry;
	}

}
