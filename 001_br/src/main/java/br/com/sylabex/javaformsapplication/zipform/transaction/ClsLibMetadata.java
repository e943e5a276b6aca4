/*
 * Mutable library settings: strikeout allowed by default, strings empty, feature number zero.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsLibMetadata {
	public boolean isStrikeoutAllowed = true;
	public String libAcronym = "";
	public String version = "";
	public String addendum = "";
	public String bigedit = "";
	public int libFeatures = 0;

	public String mlsMeta = "";
	
	public ClsLibMetadata() {
	}
}
