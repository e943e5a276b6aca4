/*
 * Holds one tree node's text and key, plus parent, checked and selected flags.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsNodesCol {
	
	public ClsNodesCol(){
	}
	
	public String _strNodeText = "";
	public String _strNodeKey = "";
	public boolean _boolNodeParent;
	public boolean _boolNodeChecked;
	public boolean _boolNodeSelected;
	
}
